/*
 * Shows one application record for review and submits a pass or fail decision on it. init reads
 * the record id from the launching intent, wires the seven read-only attachment lists, the
 * removable upload list and the audit history list, then calls getDanWeiData. That call loads the
 * current user's real name and only then calls getData, so the reviewer name exists before the
 * review panel is filled. getData fills the fields and lists from the detail response and stores
 * statu, check and the audit id, which commitSheHeMessage reads later. The result sheet sets
 * shenHeId and the default opinion, the add button and takeSuccess feed uploads into picLists, and
 * the submit button checks and posts everything, finishing the activity on success.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesProfit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_profit_check)
public class ProfitCheckActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.check_profit_add)
    private LinearLayout check_profit_add;
    /**
     * Review panel holding reviewer, result and opinion; getData shows it only when check is 2 and
     * statu is 1, 2 or 3.
     */
    @ViewInject(R.id.layout70)
    private LinearLayout layout70;
    /**
     * Reviewer name, filled from faren_name and sent as username; an empty value blocks submission
     * at statu 1 to 3.
     */
    @ViewInject(R.id.person_sh)
    private TextView person_sh;
    /**
     * Result text; submission only checks that it is non-empty, and the decision actually sent is
     * shenHeId.
     */
    @ViewInject(R.id.sh_result)
    private TextView sh_result;
    /**
     * Opinion text, prefilled per statu by getData and per choice by the result sheet, and sent as
     * opinion.
     */
    @ViewInject(R.id.person_sh_ideas)
    private EditText person_sh_ideas;
    /**
     * Submit button whose label getData picks from statu; it is hidden when statu is outside 1 to
     * 4.
     */
    @ViewInject(R.id.btn_check)
    private Button btn_check;
    @ViewInject(R.id.layout69)
    private RelativeLayout layout69;
    /**
     * Survey image section; getData shows it only when the detail has at least one xckcList entry.
     */
    @ViewInject(R.id.layout65)
    private LinearLayout layout65;
    /**
     * Upload area for new survey images; shown at statu 1 and after choosing pass, hidden after
     * choosing fail and at statu 2 and 3.
     */
    @ViewInject(R.id.layout64)
    private LinearLayout layout64;
    @ViewInject(R.id.check_profit_faren_name)
    private TextView check_profit_faren_name;
    @ViewInject(R.id.check_profit_faren_phone)
    private TextView check_profit_faren_phone;
    @ViewInject(R.id.check_profit_faren_ID)
    private TextView check_profit_faren_ID;
    @ViewInject(R.id.check_profit_danwei_name)
    private TextView check_profit_danwei_name;
    @ViewInject(R.id.check_profit_police)
    private TextView check_profit_police;
    @ViewInject(R.id.check_profit_police1)
    private TextView check_profit_police1;
    /**
     * Shows the raw bpzyxkzPic path as text; tapping it opens that path in the single-image
     * viewer.
     */
    @ViewInject(R.id.profit_baopo_dwxkz_check)
    private TextView profit_baopo_dwxkz_check;
    @ViewInject(R.id.check_profit_item_name)
    private TextView check_profit_item_name;
    @ViewInject(R.id.check_profit_item_address)
    private TextView check_profit_item_address;
    @ViewInject(R.id.check_profit_item_danwei)
    private TextView check_profit_item_danwei;
    @ViewInject(R.id.check_profit_pinggu_danwei)
    private TextView check_profit_pinggu_danwei;
    @ViewInject(R.id.check_profit_jianli_danwei)
    private TextView check_profit_jianli_danwei;
    /**
     * This list and the five below it, plus checkProfitRecyclerView, are read-only lists that
     * showImage binds to picList1 to picList6 and picList.
     */
    @ViewInject(R.id.profit_check_blank_RecyclerView)
    private RecyclerView profit_check_blank_RecyclerView;
    @ViewInject(R.id.profit_check_xianji_ga_RecyclerView)
    private RecyclerView profit_check_xianji_ga_RecyclerView;
    @ViewInject(R.id.profit_check_heTong_RecyclerView)
    private RecyclerView profit_check_heTong_RecyclerView;
    @ViewInject(R.id.profit_check_scheme_RecyclerView)
    private RecyclerView profit_check_scheme_RecyclerView;
    @ViewInject(R.id.profit_check_pinggu_RecyclerView)
    private RecyclerView profit_check_pinggu_RecyclerView;
    @ViewInject(R.id.profit_check_jlht_RecyclerView)
    private RecyclerView profit_check_jlht_RecyclerView;
    @ViewInject(R.id.checkProfitRecyclerView)
    private RecyclerView checkProfitRecyclerView;
    /**
     * Images uploaded in this session, backed by picLists; unlike the lists above, its rows show
     * the path and can be removed.
     */
    @ViewInject(R.id.commitProfitRecyclerView)
    private RecyclerView commitProfitRecyclerView;
    /**
     * Audit history, backed by the list field.
     */
    @ViewInject(R.id.check_shenHeResultRecyclerView)
    private RecyclerView check_shenHeResultRecyclerView;
    /**
     * These three labels are renamed per statu so the panel reads as the current stage.
     */
    @ViewInject(R.id.result)
    private TextView result;
    @ViewInject(R.id.shenhe_persons)
    private TextView shenhe_persons;
    @ViewInject(R.id.shenhe_opinions)
    private TextView shenhe_opinions;
    /**
     * Audit history rows. getData assigns a new array here, which is fine because the history
     * delegate reads this field on every bind.
     */
    private JSONArray list;
    /**
     * Uploaded images for this session, each an object with a path key; arrToString joins them
     * into the xckc parameter.
     */
    private JSONArray picLists;
    /**
     * Survey images already on the server from xckcList; if this is non-empty, the three-image
     * minimum is waived.
     */
    private JSONArray picList;
    /**
     * picList1 to picList6 hold the six attachment groups. showImage captures these exact arrays,
     * so getData clears and refills them; assigning new arrays would leave the lists showing the
     * old ones.
     */
    private JSONArray picList1;
    private JSONArray picList2;
    private JSONArray picList3;
    private JSONArray picList4;
    private JSONArray picList5;
    private JSONArray picList6;
    /**
     * Record id from the intent extra "id"; it stays null when the intent has no extras.
     */
    private String mID;
    /**
     * Kept as a field so the option listeners in showShenHeResult can dismiss it.
     */
    private BottomSheetDialog shenheDialog;
    /**
     * Id of the tHbpzyAuditopinion object, sent as bpzyId; it is only set when check is 2.
     */
    private String sheheID;
    /**
     * Starts at 0 and addImage sets it to 1; upFile appends the uploaded path to picLists only
     * when it is 1.
     */
    private int position;
    /**
     * realName of the current user from PERSON_QUERY, shown as reviewer and sent as username.
     */
    private String faren_name;
    /**
     * Stage from the detail status field; 1 to 3 are the three review stages and 4 is closing. It
     * selects labels, checks and the parameters sent.
     */
    private int statu;
    /**
     * Detail check field; 1 hides the review panel, 2 runs the statu-driven setup, and any other
     * value changes nothing there.
     */
    private int check;
    /**
     * Decision sent as state: 1 for pass, 2 for fail. It starts at 1, so submitting without
     * opening the sheet sends a pass, matching the default result text.
     */
    private int shenHeId=1;

    /**
     * Sets up every list before any data arrives, then starts the two-step load through
     * getDanWeiData.
     */
    @Override
    protected void init() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
        }
        // Each array is created before showImage because that method's delegate keeps this
        // reference for clicks and binding.
        picList1 = new JSONArray();
        showImage(picList1, profit_check_blank_RecyclerView, this);
        picList2 = new JSONArray();
        showImage(picList2, profit_check_xianji_ga_RecyclerView, this);
        picList3 = new JSONArray();
        showImage(picList3, profit_check_heTong_RecyclerView, this);
        picList4 = new JSONArray();
        showImage(picList4, profit_check_scheme_RecyclerView, this);
        picList5 = new JSONArray();
        showImage(picList5, profit_check_pinggu_RecyclerView, this);
        picList6 = new JSONArray();
        showImage(picList6, profit_check_jlht_RecyclerView, this);
        picList = new JSONArray();
        showImage(picList, checkProfitRecyclerView, this);
        picLists = new JSONArray();
        // The upload list gets its own delegate because its rows show the path and keep the remove
        // icon.
        commitProfitRecyclerView.setDataSource(picLists);
        commitProfitRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        commitProfitRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // The row is inflated with no parent, as in showImage.
                View view = LayoutInflater.from(ProfitCheckActivity.this).inflate(R.layout.item_apply, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                final MyViewHolder holder = (MyViewHolder) baseViewHolder;
                final JSONObject object = (JSONObject) picLists.get(i);
                holder.name.setText(object.getString("path"));
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single upload opens in the photo viewer; otherwise the album opens at
                        // the tapped row.
                        if (picLists.size() == 1) {
                            showView(object.getString("path"));
                        } else {
                            showArrayView(i, picLists);
                        }
                    }
                });
                holder.opr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the row's bound index, hides the list once it is empty, and
                        // resets the data source to redraw.
                        picLists.remove(i);
                        if (picLists.size() == 0) {
                            commitProfitRecyclerView.setVisibility(View.GONE);
                        }
                        commitProfitRecyclerView.setDataSource(picLists);
                    }
                });


            }

        });
        // The history delegate below reads the list field rather than a captured array.
        list = new JSONArray();
        check_shenHeResultRecyclerView.setDataSource(list);
        check_shenHeResultRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        check_shenHeResultRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ProfitCheckActivity.this).inflate(R.layout.item_profit_shehe_result_show, parent, false);
                return new MyViewHolder1(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                MyViewHolder1 holder = (MyViewHolder1) baseViewHolder;
                JSONObject object = (JSONObject) list.get(i);
                // auditNode selects the stage labels; a missing node reads as 0 and matches no
                // case, so the row keeps only what resetRow set.
                int auditNode = object.getIntValue("auditNode");
                long time = object.getLongValue("auditTime");
                // Rows are recycled, and case 4 narrows the title and hides the opinion, so those
                // changes are undone before every bind.
                holder.resetRow();
                switch (auditNode) {
                    case 1:
                        holder.sp_leader.setText("业务科室审查");
                        holder.sp_persons.setText("审查人: " + Helper.value(object.getString("userName"), ""));
                        // A missing or zero auditTime leaves the date line blank instead of
                        // printing the epoch.
                        if (time > 0)
                            holder.sp_dates.setText("审查时间: " + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                        holder.sp_ideas.setText("审查意见: " + Helper.value(object.getString("opinion"), ""));
                        break;
                    case 2:
                        holder.sp_leader.setText("支队领导审核");
                        holder.sp_persons.setText("审核人: " + Helper.value(object.getString("userName"), ""));
                        if (time > 0)
                            holder.sp_dates.setText("审核时间: " + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                        holder.sp_ideas.setText("审核意见: " + Helper.value(object.getString("opinion"), ""));
                        break;
                    case 3:
                        holder.sp_leader.setText("局领导审批");
                        holder.sp_persons.setText("审批人: " + Helper.value(object.getString("userName"), ""));
                        if (time > 0)
                            holder.sp_dates.setText("审批时间: " + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                        holder.sp_ideas.setText("审批意见: " + Helper.value(object.getString("opinion"), ""));
                        break;
                    case 4:
                        // Two ems make the title a narrow column, so the newline-separated text
                        // below stacks vertically.
                        holder.sp_leader.setEms(2);
                        holder.sp_leader.setText("    ︵\n服治\n务安\n大支\n厅队\n    ︶\n  办\n  结");
                        holder.sp_persons.setText("办结人: " + Helper.value(object.getString("userName"), ""));
                        if (time > 0)
                            holder.sp_dates.setText("办结时间: " + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                        holder.sp_ideas.setVisibility(View.GONE);

                        break;
                }
                // State 1 shows pass in green and state 2 shows fail in orange, each with its own
                // icon and background.
                int state = object.getIntValue("state");
                if (state == 1) {
                    holder.tv_states.setText("已通过");
                    holder.tv_states.setTextColor(Color.parseColor("#43c681"));
                    holder.iv_states.setImageResource(R.drawable.civil_success_icon);
                    holder.shenhe_main.setBackgroundResource(R.drawable.check_success);
                } else if (state == 2) {
                    holder.tv_states.setText("未通过");
                    holder.tv_states.setTextColor(Color.parseColor("#ff802d"));
                    holder.iv_states.setImageResource(R.drawable.civil_fail_icon);
                    holder.shenhe_main.setBackgroundResource(R.drawable.check_fail);
                }

            }

        });
        // Loads the current user first; getData runs from that call's success.
        getDanWeiData();

    }

    @Event(R.id.check_profit_add)
    private void addImage(View view){
        position=1;
        addPic("");
    }

    @Event(R.id.shenhe_result)
    private void shenHeResult(View view){
        showShenHeResult();
    }

    /**
     * Posts the record id to GA_PROFIT_DETAIL and, on success, fills every field, list and flag
     * that the review panel and submission depend on.
     */
    private void getData(String id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.GA_PROFIT_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);

                check_profit_danwei_name.setText(Helper.value(object.getString("comName"), ""));
                check_profit_faren_name.setText(Helper.value(object.getString("userName"), ""));
                check_profit_faren_ID.setText(Helper.value(object.getString("idCard"), ""));
                check_profit_faren_phone.setText(Helper.value(object.getString("tel"), ""));

                check_profit_police.setText(Helper.value(object.getString("GajName"), ""));
                check_profit_police1.setText(Helper.value(object.getString("pcsName"), ""));
                // Final so the click listener below can open this path.
                final String path = object.getString("bpzyxkzPic");
                profit_baopo_dwxkz_check.setText(Helper.value(path, ""));
                profit_baopo_dwxkz_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showView(path);
                    }
                });
                check_profit_item_name.setText(Helper.value(object.getString("proName"), ""));
                check_profit_item_address.setText(Helper.value(object.getString("proUrl"), ""));
                check_profit_item_danwei.setText(Helper.value(object.getString("sgCompany"), ""));
                check_profit_pinggu_danwei.setText(Helper.value(object.getString("pgCompany"), ""));
                check_profit_jianli_danwei.setText(Helper.value(object.getString("jlCompany"), ""));


                // Each attachment array is cleared and then refilled by getImageList, which keeps
                // the reference showImage captured.
                picList1.clear();
                getImageList(picList1, profit_check_blank_RecyclerView, "bpzysqList", object);
                picList2.clear();
                getImageList(picList2, profit_check_xianji_ga_RecyclerView, "xjgabbList", object);
                picList3.clear();
                getImageList(picList3, profit_check_heTong_RecyclerView, "bpzyhtList", object);
                picList4.clear();
                getImageList(picList4, profit_check_scheme_RecyclerView, "sjsgfaList", object);
                picList5.clear();
                getImageList(picList5, profit_check_pinggu_RecyclerView, "pgbgList", object);
                picList6.clear();
                getImageList(picList6, profit_check_jlht_RecyclerView, "jlhtList", object);

                // The survey list also toggles layout65, and a non-empty result here waives the
                // upload minimum in commitSheHeMessage.
                picList.clear();
                JSONArray array = object.getJSONArray("xckcList");
                if (array != null && array.size() > 0) {
                    layout65.setVisibility(View.VISIBLE);
                    picList.addAll(array);
                } else {
                    layout65.setVisibility(View.GONE);
                }
                checkProfitRecyclerView.setDataSource(picList);
                // A new array is safe here because the history delegate reads the field.
                list = new JSONArray();
                JSONArray array1 = object.getJSONArray("tHbpzyAuditopinionList");
                if (array1 != null && array1.size() > 0) {
                    check_shenHeResultRecyclerView.setVisibility(View.VISIBLE);
                    list.addAll(array1);
                } else {
                    check_shenHeResultRecyclerView.setVisibility(View.GONE);
                }
                check_shenHeResultRecyclerView.setDataSource(list);

                // Both values are read as ints, so a missing key gives 0, which hides nothing
                // under check and falls to the last branch under statu.
                statu = object.getIntValue("status");
                check = object.getIntValue("check");
                if(check==1){
                    layout70.setVisibility(View.GONE);
                }else if(check==2){
                    // Stage 1 also shows the upload area, because only this stage can require new
                    // survey images.
                    if (statu == 1) {
                        layout70.setVisibility(View.VISIBLE);
                        btn_check.setVisibility(View.VISIBLE);
                        person_sh.setText(Helper.value(faren_name, ""));
                        sh_result.setText("同意");
                        btn_check.setText("审   查");
                        shenhe_persons.setText("审查人");
                        ProfitCheckActivity.this.result.setText("审查结果");
                        shenhe_opinions.setText("审查意见");
                        person_sh_ideas.setText("审查通过，拟提交支队领导审核！");
                        layout64.setVisibility(View.VISIBLE);

                    } else if (statu == 2) {
                        layout70.setVisibility(View.VISIBLE);
                        btn_check.setVisibility(View.VISIBLE);
                        person_sh.setText(Helper.value(faren_name, ""));
                        sh_result.setText("同意");
                        btn_check.setText("审   核");
                        shenhe_persons.setText("审核人");
                        ProfitCheckActivity.this.result.setText("审核结果");
                        shenhe_opinions.setText("审核意见");
                        person_sh_ideas.setText("已审核，请局领导审批！");
                        layout64.setVisibility(View.GONE);

                    } else if (statu == 3) {
                        layout70.setVisibility(View.VISIBLE);
                        btn_check.setVisibility(View.VISIBLE);
                        person_sh.setText(Helper.value(faren_name, ""));
                        sh_result.setText("同意");
                        btn_check.setText("审   批");
                        shenhe_persons.setText("审批人");
                        ProfitCheckActivity.this.result.setText("审批结果");
                        shenhe_opinions.setText("审批意见");
                        person_sh_ideas.setText("已审批 ，请服务大厅专员办理！");
                        layout64.setVisibility(View.GONE);
                    } else if (statu == 4) {
                        // Closing shows only the button; submitting then takes the fixed-state
                        // branch in commitSheHeMessage.
                        layout70.setVisibility(View.GONE);
                        btn_check.setVisibility(View.VISIBLE);
                        btn_check.setText("办   结");
                    } else {
                        layout70.setVisibility(View.GONE);
                        btn_check.setVisibility(View.GONE);
                    }
                    // The audit id for bpzyId is read only in the check 2 path.
                    JSONObject shenHe = object.getJSONObject("tHbpzyAuditopinion");
                    sheheID = shenHe.getString("id");
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Passes the string to FileUtil.showSelectDialog; the picked file comes back through
     * takeSuccess.
     */
    private void addPic(String str) {
        FileUtil.showSelectDialog(this, str);
    }

    @Event(R.id.btn_check)
    private void commitSheHeMessage(View view){
        EGRequestParams params = new EGRequestParams();
        String result = sh_result.getText().toString().trim();
        String name = person_sh.getText().toString().trim();
        String opinion = person_sh_ideas.getText().toString().trim();
        if (statu == 1) {
            if (StringUtils.isEmpty(result)) {
                showCustomToast("请选择审查结果");
                return ;
            }
            if (StringUtils.isEmpty(name)) {
                showCustomToast("未获取到审查人");
                return;
            }
            if (StringUtils.isEmpty(opinion)) {
                showCustomToast("未获取到审查意见");
                return;
            }
            // The minimum of three survey images applies only to a stage-1 pass, and only when the
            // server lists no survey images yet (xckcList empty).
            if(shenHeId==1){
                if (picList.size() == 0&&picLists.size()<3) {
                    showCustomToast("请至少上传3张现场勘验图片！");
                    return;
                }
            }

            params.addBodyParameter("state", shenHeId+"");
            params.addBodyParameter("opinion", opinion);
            params.addBodyParameter("username", name);
            // Only stage 1 sends the uploaded paths, joined by commas.
            params.addBodyParameter("xckc", arrToString(picLists));
        } else if (statu == 2) {
            if (StringUtils.isEmpty(result)) {
                showCustomToast("请选择审核结果");
                return ;
            }
            if (StringUtils.isEmpty(name)) {
                showCustomToast("未获取到审核人");
                return;
            }
            if (StringUtils.isEmpty(opinion)) {
                showCustomToast("未获取到审核意见");
                return;
            }
            params.addBodyParameter("state", shenHeId+"");
            params.addBodyParameter("opinion", opinion);
            params.addBodyParameter("username", name);
        } else if (statu == 3) {
            if (StringUtils.isEmpty(result)) {
                showCustomToast("请选择审批结果");
                return ;
            }
            if (StringUtils.isEmpty(name)) {
                showCustomToast("未获取到审批人");
                return;
            }
            if (StringUtils.isEmpty(opinion)) {
                showCustomToast("未获取到审批意见");
                return;
            }
            params.addBodyParameter("state", shenHeId+"");
            params.addBodyParameter("opinion", opinion);
            params.addBodyParameter("username", name);

        } else {
            params.addBodyParameter("state", "1");
            params.addBodyParameter("username", faren_name);

        }
        // bpzyId is added only when getData found an audit id.
        if (!StringUtils.isEmpty(sheheID)) {
            params.addBodyParameter("bpzyId", sheheID);
        }
        HttpUtil.post(this, UrlConfig.SHEN_HE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // A statu outside 1 to 4 shows no message but still finishes.
                if (statu == 1) {
                    showSuccess("已审查");
                } else if (statu == 2) {
                    showSuccess("已审核");
                } else if (statu == 3) {
                    showSuccess("已审批");
                } else if (statu == 4) {
                    showSuccess("已办结");
                }
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Builds a new bottom sheet on each call, with two options that write into the review panel.
     */
    private void showShenHeResult() {
        shenheDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_spinnercounty, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView yes = (TextView) v.findViewById(R.id.spinner_city);
        TextView no = (TextView) v.findViewById(R.id.spinner_nocity);
        yes.setText("通过");
        no.setText("不通过");
        yes.setOnClickListener(new View.OnClickListener() {
            // Pass sets shenHeId 1 and, for stages 1 and 2, replaces the opinion with that stage's
            // default; stage 1 also shows the upload area again.
            @Override
            public void onClick(View v) {
                sh_result.setText("通过");
                shenHeId=1;
                if (statu == 1) {
                    layout64.setVisibility(View.VISIBLE);
                    person_sh_ideas.setText("审查通过，拟提交支队领导研究！");
                } else if (statu == 2) {
                    person_sh_ideas.setText("已审核，请局领导审批！");
                } else if (statu == 3) {

                }
                shenheDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            // Fail sets shenHeId 2, hides the upload area and uses one opinion text for every
            // stage.
            @Override
            public void onClick(View v) {
                layout64.setVisibility(View.GONE);
                sh_result.setText("不通过");
                shenHeId=2;
                person_sh_ideas.setText("不同意,请重新提交！");
                shenheDialog.dismiss();
            }
        });
        shenheDialog.contentView(v).show();
    }


    private void upFile(File file) {
        // Files larger than 2 MiB (2,097,152 bytes) are refused.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            // Sends the file as fileName with compression turned off.
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    // The response body is stored directly as the image path.
                    if (position == 1) {
                        JSONObject object = new JSONObject();
                        object.put("path", result);
                        picLists.add(object);
                        commitProfitRecyclerView.setDataSource(picLists);
                        commitProfitRecyclerView.setVisibility(View.VISIBLE);
                    }
                    showCustomToast("图片上传成功");

                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

    @Override
    public void takeSuccess(String fileurl) {
        super.takeSuccess(fileurl);
        File file = new File(fileurl);
        upFile(file);
    }

    /**
     * Posts PERSON_QUERY with no parameters and takes data.realName as the reviewer name before
     * chaining to getData.
     */
    private void getDanWeiData() {
        EGRequestParams params = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject danwei = JSON.parseObject(result);
                JSONObject object = danwei.getJSONObject("data");
                faren_name=object.getString("realName");
                getData(mID);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Collects every path in the array and opens the viewer in album mode at the given index; for
     * example, tapping row 2 of three opens the third image.
     */
    private void showArrayView(int position, JSONArray ja) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_album");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ja.size(); i++) {
            JSONObject object = (JSONObject) ja.get(i);
            list.add(object.getString("path"));
        }
        bundle.putSerializable("images", (Serializable) list);
        bundle.putInt("position", position);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }
    /**
     * Appends the array found under key ja to the target array and rebinds it; a missing or empty
     * key leaves the target empty, since callers clear it first.
     */
    private void getImageList(JSONArray array, RecyclerView recyclerView, String ja, JSONObject objects) {
        JSONArray path = objects.getJSONArray(ja);
        if (path != null && path.size() > 0)
            array.addAll(path);
        recyclerView.setDataSource(array);
    }
    /**
     * Sets a single-column layout and a delegate over the given array, then binds it. The delegate
     * keeps this array, so callers must mutate it rather than replace it.
     */
    private void showImage(final JSONArray array, RecyclerView recyclerView, final Context context) {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_apply, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, final int position) {
                MyViewHolder holder = (MyViewHolder) hoderView;
                final JSONObject object = (JSONObject) array.get(position);
                // Attachments from the server cannot be removed here, so the remove icon is
                // hidden.
                holder.opr.setVisibility(View.GONE);
                // Shows logicName, whereas the upload list shows the raw path.
                holder.name.setText(object.getString("logicName"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One item opens the photo viewer; more than one opens the album at this
                        // row.
                        if (array.size() == 1) {
                            showView(object.getString("path"));
                        } else if (array.size() > 1) {
                            showArrayView(position, array);
                        }
                    }
                });
            }
        });
        recyclerView.setDataSource(array);
    }
    /**
     * Joins the path values with commas; for example, two objects with paths a and b give "a,b",
     * and a null or empty array gives "".
     */
    private String arrToString(JSONArray ja) {
        String str = "";
        if (ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject object = (JSONObject) ja.get(i);
                if (i == 0) {
                    str += object.getString("path");
                } else {
                    str += "," + object.getString("path");
                }
            }
        }
        return str;
    }
    /**
     * Opens the image viewer in single-photo mode for one path.
     */
    private void showView(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", str);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }
    /**
     * Row holder for item_apply: a remove icon and a name text.
     */
    private class MyViewHolder extends BaseViewHolder {
        ImageView opr;
        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            opr = (ImageView) itemView.findViewById(R.id.opr);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View view) {

        }

        /**
         * Returns false so a long press is not consumed.
         */
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
    /**
     * Row holder for one audit history entry: stage title, status icon and text, person, time,
     * opinion and the row background.
     */
    private class MyViewHolder1 extends BaseViewHolder {
        TextView sp_leader;
        ImageView iv_states;
        TextView tv_states;
        TextView sp_persons;
        TextView sp_dates;
        TextView sp_ideas;
        RelativeLayout shenhe_main;
        public MyViewHolder1(View itemView) {
            super(itemView);
            shenhe_main = (RelativeLayout) itemView.findViewById(R.id.shenhe_main);
            sp_leader = (TextView) itemView.findViewById(R.id.sp_leader);
            iv_states = (ImageView) itemView.findViewById(R.id.iv_states);
            tv_states = (TextView) itemView.findViewById(R.id.tv_states);
            sp_persons = (TextView) itemView.findViewById(R.id.sp_persons);
            sp_dates = (TextView) itemView.findViewById(R.id.sp_dates);
            sp_ideas = (TextView) itemView.findViewById(R.id.sp_ideas);
        }

        /**
         * Restores what case 4 changes, so a recycled row shows no narrow title, hidden opinion or
         * stale date.
         */
        private void resetRow() {
            // item_profit_shehe_result_show gives sp_leader no width, so these are the TextView's
            // own defaults, which setEms(2) replaces.
            sp_leader.setMinWidth(0);
            sp_leader.setMaxWidth(Integer.MAX_VALUE);
            sp_ideas.setVisibility(View.VISIBLE);
            sp_dates.setText("");
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }


}
