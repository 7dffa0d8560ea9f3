/*
 * Shows a paged list of server messages for one category and lets the user open, answer or delete
 * each one. init registers with RefreshSender, reads the category from the launching Intent and
 * binds the pull-to-refresh table to the shared JSONArray list. onResume asks the table for its
 * initial load, and getData posts category, page and size, then either replaces the list or
 * appends the returned array. onBindData fills each row: a tap routes on the row's code (often
 * with recordType or extendField) to a detail screen, the agree and disagree buttons post the
 * choice through invoke and close this screen, and a long press offers deletion through delMsg.
 * The flags isRef and isLoading mark requests in flight and are cleared in each request's complete
 * callback.
 */
package com.dordator.android.spsp.app.activitys.Message;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.CarGps.GpsCarLocationActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosives.CivilExplosivesDetailActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.ProfitCheckActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.ProfitDetailActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit.CivilApplyDetailActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit.GaCivilApplyCheckActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit.GaCivilBgCheckActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit.UnprofitDetailActivity;
import com.dordator.android.spsp.app.activitys.Crowdfunding.DetailActivity;
import com.dordator.android.spsp.app.activitys.EleAnBaoCard.EleanbaocardDetailActivity;
import com.dordator.android.spsp.app.activitys.EleAnBaoCard.EleanbaocardListActivity;
import com.dordator.android.spsp.app.activitys.FollowMovable.FollowMovableDetailActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.passengerAutonym.GaPassengerAutonymDetailActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.tenant.GaTenantDetailActivity;
import com.dordator.android.spsp.app.activitys.Psychiatry.PaintDetailActivity;
import com.dordator.android.spsp.app.activitys.Psychiatry.PaintHuiFangActivity;
import com.dordator.android.spsp.app.activitys.Psychiatry.PaintShangBaoActivity;
import com.dordator.android.spsp.app.activitys.Psychiatry.PaintTodayStateActivity;
import com.dordator.android.spsp.app.activitys.SafeTravel.ShareActivity;
import com.dordator.android.spsp.app.activitys.SecurityManage.BanSecurity.BanSecurityDetailActivity;
import com.dordator.android.spsp.app.activitys.SecurityManage.JuBao.MyJuBaoDetailActivity;
import com.dordator.android.spsp.app.activitys.TongJi.TongJiActivity;
import com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeFangPoliceDetailActivity;
import com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeFangZiZhuPoliceDetailActivity;
import com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeRenPoliceDetailActivity;
import com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeWuShiPoliceDetailActivity;
import com.dordator.android.spsp.app.activitys.ZiXun.ZiXunDetailActivity;
import com.dordator.android.spsp.app.activitys.tehang.passengerAutonym.PassengerAutonymDetailActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.widget.EasyDialog;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.util.Observable;
import java.util.Observer;

/**
 * 消息列表
 */


@ContentView(R.layout.activity_message_list)
public class MessageListActivity extends BaseAppActivity implements UITableViewDelegate, Observer {



    @ViewInject(R.id.messageRecyclerView)
    private UITableView messageRecyclerView;

    /**
     * Backing rows for the table, one message JSONObject per element. The same instance is handed
     * to setDataSource, cleared on refresh, delete and shenhe pushes, and appended to on
     * load-more, so onBindData's positions index it directly.
     */
    private JSONArray list;
    /**
     * Next page to request, starting at 1. It resets to 1 on refresh and rises by one only after a
     * non-empty page arrives, so an empty reply leaves it unchanged and the next load-more asks
     * for the same page again.
     */
    private int page = 1;
    /**
     * Fixed page size sent with every getData request.
     */
    private int size = 10;
    /**
     * 数据返回的状态
     * */
    private boolean isRef = false;
    /**
     * Read once from the launching Intent's extras; stays null if no extras were passed, and is
     * sent unchanged with every page request.
     */
    private String category;//消息类型

    /**
     * Set by getData and cleared only in its complete callback; onLoadMore checks it so a second
     * page request is not sent while one is pending.
     */
    private boolean isLoading = false;//是否正在加载

    @Override
    protected void init() {
        // Registers for pushes handled in update; onDestroy removes this observer again, and the
        // two calls must stay paired so update is not called on a finished activity.
        RefreshSender.getInstances().addObserver(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            category = bundle.getString("category");
        }
        // Created before setDataSource so the table, the pull callbacks and the request callbacks
        // all share this one instance.
        list = new JSONArray();
        messageRecyclerView.setDataSource(list);
        messageRecyclerView.setDelegate(this);
        messageRecyclerView.isLoadMoreEnabled(true);
        messageRecyclerView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {

                // Skips load-more while a getData request is in flight, so the same page number is
                // not requested twice.
                if(!isLoading) {
                    getData(true);
                }

            }

            @Override
            public void onRefresh() {
                // Refresh restarts from page 1; getData(false) then clears the list only on
                // success, so the first page replaces the old rows.
                page = 1;
                getData(false);
            }

            @Override
            public boolean isLoading() {
                // Reports isRef, which both getData and delMsg raise, so the table also sees a
                // load as pending while a delete request runs.
                return isRef;
            }

            @Override
            public boolean hasLoadedAllItems() {
                // Always false, so the table never treats the list as exhausted; reaching the end
                // just yields empty pages that leave page unchanged.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back from a detail screen asks the
        // table for its initial load again.
        messageRecyclerView.initLoad();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the root layout params declared in the item XML are not
        // applied to the row.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_message, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int pos) {

        final MyViewHolder holder = (MyViewHolder) baseViewHolder;
        // The position indexes the shared list directly, so the list must stay in step with what
        // was last passed to setDataSource.
        final JSONObject object = (JSONObject)list.get(pos);

        // Every row uses layout28; layout27 is always hidden.
        holder.layout27.setVisibility(View.GONE);
        holder.layout28.setVisibility(View.VISIBLE);
        final String mID = object.getString("recordid");
        final String id = object.getString("id");
        String xinxi = Helper.value(object.getString("content"), "");
        String iconUrl = object.getString("smsImgUrl");
        holder.messageCompany.setText(xinxi);
        long time = object.getLongValue("createTime");
        String title = object.getString("title");
        final String staContent = object.getString("buttons");//底部显示内容
        holder.tv_title.setText("" + title);
        // Clearing the image when there is no URL keeps a recycled holder from showing the
        // previous row's icon.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageUtil.ShowIamge(holder.tongXunLu, iconUrl);
        } else {
            holder.tongXunLu.setImageDrawable(null);
        }
        // fastjson's getLongValue gives 0 for a missing createTime, so a missing or zero time
        // shows an empty label.
        if(time > 0 ) {
            holder.messagesTime.setText(TimerHelper.GetGoodTime2(time));
        } else {
            holder.messagesTime.setText("");
        }

        final String flag = object.getString("flag");
        // Reset first because holders are reused; only the missing-or-zero flag path may then fill
        // it from the buttons text.
        holder.messageState.setText("");
        // Flag missing or 0 hides both buttons and shows the buttons text; flag 2 hides both
        // buttons and shows rl_bottom; any other number, for example 1, shows agree and disagree.
        if (!TextUtils.isEmpty(flag) && Integer.valueOf(flag) != 0) {
            if(Integer.valueOf(flag) == 2) {//隐藏按钮
                holder.btn_disagree.setVisibility(View.GONE);
                holder.btn_agree.setVisibility(View.GONE);
                holder.rl_bottom.setVisibility(View.VISIBLE);
            } else {//显示按钮
                holder.btn_disagree.setVisibility(View.VISIBLE);
                holder.btn_agree.setVisibility(View.VISIBLE);

            }
        } else {
            holder.btn_disagree.setVisibility(View.GONE);
            holder.btn_agree.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(staContent)) {
                holder.messageState.setText(staContent);
            }
        }

        // Read once and captured by the click listeners below; fastjson returns null for either
        // field when the key is absent.
        final String code = object.getString("code");
        final String recordType = object.getString("recordType");
        holder.btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are hidden at once so the same row cannot send a second choice.
                holder.btn_disagree.setVisibility(View.GONE);
                holder.btn_agree.setVisibility(View.GONE);
                // Every code branch sends type 1 with the same message, so agree always posts type
                // 1 for this row's recordid and id.
                if (code.equals("10")) {
                    invoke(mID, "执行成功", "1", id);
                } else if (code.equals("11")) {
                    invoke(mID, "执行成功", "1", id);
                } else if(code.equals("3")){
                    invoke(mID, "执行成功", "1", id);
                } else if(code.equals("4")){

                    invoke(mID, "执行成功", "1", id);
                } else {
                    invoke(mID, "执行成功", "1", id);
                }
            }
        });
        holder.btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btn_disagree.setVisibility(View.GONE);
                holder.btn_agree.setVisibility(View.GONE);

                // Disagree posts type 2 for the same recordid and id.
                invoke(mID, "执行成功", "2", id);
            }
        });


        // A long press shows a small popup above the row; tapping its tv view deletes this
        // message.
        holder.layout28.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final EasyDialog dlog = new EasyDialog(MessageListActivity.this);
                dlog.setLayoutResourceId(R.layout.layout_tip_text)
                        .setBackgroundColor(0xff555555)
                        .setLocationByAttachedView(holder.layout28)
                        .setGravity(EasyDialog.GRAVITY_TOP)
                        .setAnimationAlphaShow(600, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(600, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(24, 24)
                        .setOutsideColor(0)
                        .show();
                dlog.getContentView().findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlog.dismiss();

                        // Uses the row object captured when the listener was set, so the id is the
                        // one bound at that time.
                        delMsg(object.getString("id"));
                    }
                });

                // Returning true consumes the long press, so the row's click listener does not
                // run when the finger lifts.
                return true;
            }
        });
        // Routes on code: each branch builds a Bundle, usually carrying mID (the row's recordid),
        // and opens the matching screen with a title; a code with no branch does nothing.
        holder.layout28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 17 passes the recordid under aqcxId.
                if ("17".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("aqcxId", mID);
                    startActivity(ShareActivity.class, "出行分享", bundle);
                } else if ("26".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    // Code 26 always opens DetailActivity, with the title chosen by recordType 1,
                    // 2 or 3; any other recordType opens nothing.
                    if (recordType.equals("1")) {
                        // 协助追逃
                        startActivity(DetailActivity.class,
                                "协助追逃详情", bundle);
                    } else if (recordType.equals("2")) {
                        // 协助举证
                        startActivity(DetailActivity.class,
                                "协助举证详情", bundle);
                    } else if (recordType.equals("3")) {
                        // 协助寻人
                        startActivity(DetailActivity.class,
                                "协助寻人详情", bundle);
                    }
                } else if ("19".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    String type = object.getString("recordType");
                    // personal sends type 1; any other recordType, null included, sends type 2
                    // plus selectId 3.
                    if ("personal".equals(type)) {
                        bundle.putInt("type", 1);
                    } else {
                        bundle.putInt("type", 2);
                        bundle.putString("selectId", "3");
                    }

                    startActivity(CivilExplosivesDetailActivity.class,
                            "民爆详情", bundle);
                } else if ("22".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    String type = object.getString("recordType");
                    // personal opens ProfitDetailActivity; any other recordType opens
                    // ProfitCheckActivity with the same bundle.
                    if ("personal".equals(type)) {
                        startActivity(ProfitDetailActivity.class,
                                "详情", bundle);
                    } else {
                        startActivity(ProfitCheckActivity.class,
                                "详情", bundle);
                    }
                } else if ("27".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    String type = object.getString("recordType");
                    // Same split as code 22: personal opens CivilApplyDetailActivity, anything
                    // else GaCivilApplyCheckActivity.
                    if ("personal".equals(type)) {
                        startActivity(CivilApplyDetailActivity.class,
                                "详情", bundle);
                    } else {
                        startActivity(GaCivilApplyCheckActivity.class,
                                "详情", bundle);
                    }
                } else if ("30".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    String type = object.getString("recordType");
                    // Same split again: personal opens UnprofitDetailActivity, anything else
                    // GaCivilBgCheckActivity.
                    if ("personal".equals(type)) {
                        startActivity(UnprofitDetailActivity.class,
                                "详情", bundle);
                    } else {
                        startActivity(GaCivilBgCheckActivity.class,
                                "详情", bundle);
                    }
                } else if ("33".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    startActivity(GaTenantDetailActivity.class,
                            "详情", bundle);
                } else if ("35".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    bundle.putString("recordType", recordType);
                    // back opens the card detail; any other recordType opens the card list with
                    // type 1. recordType is passed in both cases.
                    if("back".equals(recordType)){
                        startActivity(EleanbaocardDetailActivity.class,
                                "详情", bundle);
                    }else{
                        bundle.putInt("type", 1);
                        startActivity(EleanbaocardListActivity.class,
                                "列表", bundle);
                    }
                } else if("37".equals(code)){
                    Bundle bundle = new Bundle();
                    // This screen reads the id under juBaoId rather than id.
                    bundle.putString("juBaoId", mID);
                    bundle.putString("recordType", recordType);
                    startActivity(MyJuBaoDetailActivity.class,
                            "详情", bundle);

                } else if ("34".equals(code)) {
                    // Code 34 passes the row's title and icon with isTehang false.
                    String mtitle = "平安播报详情";
                    String title = object.getString("title");
                    String icon = object.getString("icon");
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    bundle.putString("title", title);
                    bundle.putString("icon", icon);
                    bundle.putBoolean("isTehang", false);
                    startActivity(ZiXunDetailActivity.class, mtitle, bundle);
                } else if ("25".equals(code)) {
                    // Opens the same screen as code 34, but with isTehang true and an empty icon.
                    String mtitle = "特行布控详情";
                    String title = object.getString("title");

                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    bundle.putString("title", title);
                    bundle.putString("icon", "");
                    bundle.putBoolean("isTehang", true);
                    startActivity(ZiXunDetailActivity.class, mtitle, bundle);
                } else if ("36".equals(code)) {
                    // extendField holds a JSON object. If it is missing or malformed, the
                    // exception is caught and no screen opens.
                    try {
                        String mtitle = "详情";
                        String extendField = object.getString("extendField");
                        JSONObject o = JSON.parseObject(extendField);
                        Bundle bundle = new Bundle();
                        bundle.putString("wfid", o.getString("wfid"));
                        bundle.putString("workId", o.getString("workId"));
                        bundle.putString("flag", o.getString("flag"));
                        bundle.putString("wfName", o.getString("wfName"));
                        startActivity(BanSecurityDetailActivity.class, mtitle, bundle);
                    } catch (Exception e) {
                    }
                } else if ("15".equals(code)) {
                    try {
                        String mtitle = "当前位置";
                        String extendField = object.getString("extendField");
                        JSONObject o = JSON.parseObject(extendField);
                        Bundle bundle = new Bundle();
                        // The key in extendField is DeviceID, but the bundle key is deviceID.
                        bundle.putString("deviceID", o.getString("DeviceID"));
                        bundle.putString("brandName", o.getString("brandName"));
                        startActivity(GpsCarLocationActivity.class, mtitle, bundle);
                    } catch (Exception e) {
                    }
                } else if("39".equals(code) || "40".equals(code) || "41".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    bundle.putString("userType", recordType);
                    bundle.putBoolean("isShow", false);
                    String mtitle = "详情";
                    String feedBackType = "";
                    String extendField = object.getString("extendField");
                    if (!TextUtils.isEmpty(extendField)) {
                        try {
                            JSONObject obj = JSONObject.parseObject(extendField);
                            feedBackType = obj.getString("feedBackType");
                            // patID from extendField is passed under paint_id.
                            bundle.putString("paint_id",obj.getString("patID"));
                        } catch (Exception e) {
                        }
                    }
                    // 1, 2 and 3 pick PaintDetailActivity, PaintShangBaoActivity and
                    // PaintHuiFangActivity; these are separate ifs, but feedBackType matches at
                    // most one value, so at most one screen starts.
                    if ("1".equals(feedBackType)) {
                        startActivity(PaintDetailActivity.class, mtitle, bundle);
                    }
                    if ("2".equals(feedBackType)){
                        startActivity(PaintShangBaoActivity.class, mtitle, bundle);
                    }
                    if ("3".equals(feedBackType)) {
                        startActivity(PaintHuiFangActivity.class, mtitle, bundle);
                    }
                } else if("42".equals(code)){
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    String type = object.getString("recordType");
                    // Code 42 picks one of four screens by recordType: thing, person, 1 or 2;
                    // other values open nothing.
                    if ("thing".equals(type)) {
                        // 公民网格物品录入
                        startActivity(WangGeWuShiPoliceDetailActivity.class,
                                "详情", bundle);
                    } else if ("person".equals(type)) {
                        // 公民网格人口录入
                        startActivity(WangGeRenPoliceDetailActivity.class,
                                "详情", bundle);
                    }else if ("1".equals(type)) {
                        // 网格房屋录入
                        startActivity(WangGeFangPoliceDetailActivity.class,
                                "详情", bundle);
                    }else if ("2".equals(type)) {
                        // 自助网格房屋录入
                        startActivity(WangGeFangZiZhuPoliceDetailActivity.class,
                                "详情", bundle);
                    }
                }else if("43".equals(code)){
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    startActivity(FollowMovableDetailActivity.class,
                            "活动圈详情", bundle);
                }else if("44".equals(code)){
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    startActivity(PassengerAutonymDetailActivity.class,
                            "乘客实名详情", bundle);
                }else if("45".equals(code)){
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mID);
                    startActivity(GaPassengerAutonymDetailActivity.class,
                            "乘客实名详情", bundle);
                }else if("46".equals(code)){
                    // Code 46 takes sTime and eTime from extendField and passes mID under the key
                    // type.
                    String extendField = object.getString("extendField");
                    JSONObject object = JSON.parseObject(extendField);
                    String sTime = object.getString("sTime");
                    String eTime = object.getString("eTime");
                    Bundle bundle = new Bundle();
                    bundle.putString("type", mID);
                    bundle.putString("sTime", sTime);
                    bundle.putString("eTime", eTime);
                    startActivity(TongJiActivity.class,
                            "使用统计", bundle);
                }else if("47".equals(code)){
                    // Code 47 renames startTime and endTime from extendField to sTime and eTime.
                    String extendField = object.getString("extendField");
                    JSONObject object = JSON.parseObject(extendField);
                    String sTime = object.getString("startTime");
                    String eTime = object.getString("endTime");
                    Bundle bundle = new Bundle();
                    bundle.putString("sTime", sTime);
                    bundle.putString("eTime", eTime);
                    startActivity(PaintTodayStateActivity.class,
                            "患者当日状态", bundle);
                }

            }
        });
        // The whole-row click does nothing; taps on the content are handled by layout28's
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }


    /**
     * Deletes one message on the server; on success it empties the list and reloads from page 1
     * through initLoad.
     */
    private void delMsg(String msgId) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", msgId);
        // isRef is lowered when this request completes, whether or not it succeeds.
        isRef = true;
        HttpUtil.postNoProcess(MessageListActivity.this, UrlConfig.smsRemove, params, new HttpUtil.Ok() {

            @Override
            public void complete(String result) {
                isRef = false;
            }

            @Override
            public void success(String result) {

                // The toast shows the server's reply text.
                showCustomToast(result);
                // Clearing the list and resetting page before initLoad makes the reload start at
                // the first page with no stale rows.
                list.clear();
                messageRecyclerView.setDataSource(list);
                page = 1;
                messageRecyclerView.initLoad();
            }

        });
    }
    /**
     * Posts one page request; false replaces the list and true appends to it. Example: page 1
     * returns 10 rows, page becomes 2, and the next load-more sends page 2 and appends its rows
     * after the first 10.
     */
    private void getData( final boolean isLoadMore) {
        isLoading = true;
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("category", category);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("size", size + "");
        isRef = true;
        HttpUtil.postNoProcess(MessageListActivity.this, UrlConfig.MESSAGE_LEIXING, params, new HttpUtil.Ok() {

            @Override
            public void complete(String result) {
                // Clears both in-flight flags and tells the table that loading has finished, so
                // pull and load-more can fire again.
                isRef = false;
                isLoading = false;
                messageRecyclerView.setComplete();

            }

            @Override
            public void success(String result) {
                // A refresh clears only once the reply is in, so the old rows stay visible while
                // the request runs.
                if(!isLoadMore) {
                    list.clear();
                }

                // The reply must parse as a JSON array. An empty array leaves both page and list
                // as they were.
                JSONArray array = JSON.parseArray(result);
                if (array.size() > 0) {
                    page++;
                    list.addAll(array);
                }
                // The same list is handed to the table again so it redraws with the new rows.
                messageRecyclerView.setDataSource(list);


            }

        });
    }

    /**
     * Looks up each view of list_item_message once per inflated row, so onBindData can set them
     * without repeated findViewById calls.
     */
    private class MyViewHolder extends BaseViewHolder {

        private LinearLayout layout27;
        private TextView messageTime;
        private TextView messageTitle;
        private TextView messageContent;
        private LinearLayout layout28;
        private TextView messageState;
        private TextView messageCompany;
        private TextView messagesTime;
        private Button btn_agree;
        private Button btn_disagree;
        private ImageView tongXunLu;
        private RelativeLayout rl_bottom;
        private TextView tv_title;

        public MyViewHolder(View itemView) {
            super(itemView);
            layout27 = (LinearLayout) itemView.findViewById(R.id.layout27);
            messageTime = (TextView) itemView.findViewById(R.id.messageTime);
            messageTitle = (TextView) itemView.findViewById(R.id.messageTitle);
            messageContent = (TextView) itemView.findViewById(R.id.messageContent);
            layout28 = (LinearLayout) itemView.findViewById(R.id.layout28);
            messageState = (TextView) itemView.findViewById(R.id.messageState);
            messageCompany = (TextView) itemView.findViewById(R.id.messageCompany);
            messagesTime = (TextView) itemView.findViewById(R.id.messagesTime);
            btn_agree = (Button) itemView.findViewById(R.id.btn_agree);
            btn_disagree = (Button) itemView.findViewById(R.id.btn_disagree);
            tongXunLu = (ImageView) itemView.findViewById(R.id.tongXunLu);
            rl_bottom = (RelativeLayout) itemView.findViewById(R.id.rl_bottom);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
        }

        /**
         * Holder-level click and long-click do nothing; row interactions are attached in
         * onBindData.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Receives pushes from RefreshSender as a JSON string. Type shenhe empties the list, resets
     * page to 1 and fetches the first page directly with getData; other types are ignored.
     */
    @Override
    public void update(Observable observable, Object arg) {
        JSONObject object = JSON.parseObject(arg.toString());
        if(object !=null){
            if ("shenhe".equals(object.getString("type"))) {
                list.clear();
                messageRecyclerView.setDataSource(list);
                page = 1;
                getData( false);
            }

        }
    }


    /**
     * Posts the agree or disagree choice with recordid, message id and type (1 from agree, 2 from
     * disagree). On success it shows the given message and finishes the activity, so the user
     * leaves the list after any choice.
     */
    private void invoke(String recordid, final String message, String type, String id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("recordid", recordid);
        params.addBodyParameter("id", id);
        params.addBodyParameter("type", type);
        HttpUtil.post(MessageListActivity.this, UrlConfig.smsInvoke, params, new HttpUtil.Ok() {

            @Override
            public void complete(String result) {

            }

            @Override
            public void success(String result) {

                showCustomToast(message);
                finish();
            }

        });
    }

    /**
     * Posts an id to HAOYOUNO; on success it shows the given message and finishes the activity.
     */
    private void getNoHaoYou(String id, final String message) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(MessageListActivity.this, UrlConfig.HAOYOUNO, params, new HttpUtil.Ok() {

            @Override
            public void complete(String result) {

            }

            @Override
            public void success(String result) {
                showCustomToast(message);
                finish();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in init so RefreshSender stops notifying this activity once it is
        // destroyed.
        RefreshSender.getInstances().deleteObserver(this);
    }
}
