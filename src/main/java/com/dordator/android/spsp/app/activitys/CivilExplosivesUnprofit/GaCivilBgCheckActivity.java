/*
 * Shows one civil-explosives change application to a police approver and submits that approver's
 * decision on it. On start it reads the record id from the intent and sets up a read-only list of
 * attached materials and a list of earlier audit steps. It then asks the server for the logged-in
 * user's real name and only loads the application detail after that reply, so the approver name is
 * known when the form is filled. The detail reply fills the company, legal-representative and
 * police fields and shows only the change sections whose new value is present. The reply's
 * roleCode and status choose which stage the decision form and button show. The shared status
 * field then drives the result sheet's default opinion and the checks and parameters sent when the
 * commit button is tapped, and the screen closes once the server accepts.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.graphics.Color;
import android.os.Bundle;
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
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 民爆物品变更审批界面（公安）
 */
@ContentView(R.layout.activity_ga_civil_bg_check)
public class GaCivilBgCheckActivity extends BaseTackPhotoActivity {
    /**
     * Record id taken from the detail reply, not from the intent; commit sends this one, so until
     * getData has succeeded it is null and the submit carries no id.
     */
    private String Id;
    /**
     * Stage of the application from the detail reply: 1 examination, 2 check, 3 approval, 4
     * completion. It selects the form labels, the result sheet's default opinion and the branch
     * used on commit.
     */
    private int status;
    @ViewInject(R.id.unprofit_danwei_name_check)
    private TextView unprofit_danwei_name_check;
    @ViewInject(R.id.unprofit_baopo_dwxkz_check)
    private TextView unprofit_baopo_dwxkz_check;
    //变更显示
    @ViewInject(R.id.layout_danwei_name_check)
    private LinearLayout layout_danwei_name_check;//变更单位名称
    /**
     * Like the name, representative and project sections beside it, this section is only ever
     * switched to visible by getData, when the matching new value in the reply is non-empty.
     */
    @ViewInject(R.id.layout_danwei_address_check)
    private LinearLayout layout_danwei_address_check;//单位地址
    @ViewInject(R.id.layout_faren_name_check)
    private LinearLayout layout_faren_name_check;//法定代表人
    @ViewInject(R.id.layout_jsfzr_name_check)
    private LinearLayout layout_jsfzr_name_check;//技术负责人
    @ViewInject(R.id.unprofit_police_check)
    private TextView unprofit_police_check;
    @ViewInject(R.id.unprofit_police_station_check)
    private TextView unprofit_police_station_check;
    @ViewInject(R.id.unprofit_faren_name_check)
    private TextView unprofit_faren_name_check;
    @ViewInject(R.id.unprofit_faren_ID_check)
    private TextView unprofit_faren_ID_check;
    @ViewInject(R.id.unprofit_faren_tel_check)
    private TextView unprofit_faren_tel_check;
    //单位名称变更
    private String faren_name;//当前登录用户的真实姓名
    @ViewInject(R.id.unprofit_old_danwei_name_check)
    private TextView unprofit_old_danwei_name_check;
    @ViewInject(R.id.unprofit_new_danwei_name_check)
    private TextView unprofit_new_danwei_name_check;
    //法定代表人变更
    @ViewInject(R.id.unprofit_old_faren_name_check)
    private TextView unprofit_old_faren_name_check;
    @ViewInject(R.id.unprofit_new_faren_name_check)
    private TextView unprofit_new_faren_name_check;
    //技术负责人变更
    @ViewInject(R.id.unprofit_old_jsfzr_name_check)
    private TextView unprofit_old_jsfzr_name_check;
    @ViewInject(R.id.unprofit_new_jsfzr_name_check)
    private TextView unprofit_new_jsfzr_name_check;
    //地址变更
    @ViewInject(R.id.unprofit_old_danwei_address_check)
    private TextView unprofit_old_danwei_address_check;
    /**
     * The new address is shown split into area here, street in unprofit_lu_check and detail in
     * unprofit_detial_address_check, while the old address is joined into this row's old-address
     * line.
     */
    @ViewInject(R.id.unprofit_new_danwei_address_check)
    private TextView unprofit_new_danwei_address_check;
    @ViewInject(R.id.unprofit_detial_address_check)//新地址
    private TextView unprofit_detial_address_check;
    @ViewInject(R.id.unprofit_lu_check)//新地址
    private TextView unprofit_lu_check;
    //附属材料
    @ViewInject(R.id.unprofit_fsclRecyclerView_check)
    private RecyclerView unprofit_fsclRecyclerView_check;
    /**
     * Same instance handed to the materials list in init; getData clears and refills it in place,
     * and each entry's path is both the row text and what the image browser receives.
     */
    private JSONArray picList;
    //审批进度
    @ViewInject(R.id.unprofit_shenheResult_RecyclerView_check)
    private RecyclerView unprofit_shenheResult_RecyclerView_check;
    /**
     * Audit history rows. getData points this field at the reply's auditlist array, and the row
     * binder reads the field, so rows are bound from whichever array was assigned last.
     */
    private JSONArray dataList;
    //审批的显示
    @ViewInject(R.id.layout_bg_shenhe)
    private LinearLayout layout_bg_shenhe;
    @ViewInject(R.id.bg_shenhe_person)
    private TextView bg_shenhe_person;//审批人
    @ViewInject(R.id.txt_bg_shenhe_person)
    private TextView txt_bg_shenhe_person;
    @ViewInject(R.id.bg_result)
    private TextView bg_result;//审批结果
    /**
     * A new sheet is built on every tap of the result field; the option listeners dismiss the
     * latest one through this field.
     */
    private BottomSheetDialog shenheDialog;
    @ViewInject(R.id.bg_sh_result)
    private TextView bg_sh_result;//审核结果
    /**
     * Decision sent as ifAgreet for stages 1 to 3; only the reject option sets it to 0, so a form
     * submitted without picking reject sends 1.
     */
    private int shenheId = 1;//1代表通过0代表不通过
    @ViewInject(R.id.bg_shenhe_opinion)
    private TextView bg_shenhe_opinion;
    @ViewInject(R.id.bg_shenhe_opinions)
    private TextView bg_shenhe_opinions;//审批意见
    @ViewInject(R.id.bg_commit)
    private Button bg_commit;//提交
    @ViewInject(R.id.layout_banjie)
    private LinearLayout layout_banjie;
    private String realName;
    private String sArea;
    private String street;
    private String detialAddress;
    private String sAreaN;
    private String streetN;
    private String detialAddressN;
    private String data;

    /**
     * Id passed in through the intent extras under "id"; it is only used to request the detail.
     */
    private String mID;
    private int positon;
    private JSONArray picList1;
    private JSONArray picList2;

    /**
     * Overrides the base activity's init hook. Both lists are wired to their arrays and row
     * binders before any data arrives, then the user lookup starts, which in turn starts the
     * detail load.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras mID stays null.
            mID = bundle.getString("id");
        }
        picList = new JSONArray();
        unprofit_fsclRecyclerView_check.setDataSource(picList);
        unprofit_fsclRecyclerView_check.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        //附属材料列表
        unprofit_fsclRecyclerView_check.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(GaCivilBgCheckActivity.this).inflate(R.layout.item_apply, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(final BaseViewHolder hoderView, final int i) {
                MyViewHolder holder = (MyViewHolder) hoderView;
                final JSONObject object = (JSONObject) picList.get(i);
                // The shared item layout's operation icon is hidden; a tap on the row only opens
                // the image browser.
                holder.opr.setVisibility(View.GONE);
                holder.name.setText(object.getString("path"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the whole list and the tapped index so the browser can page
                        // through every attachment starting from this one.
                        showArrayView(i, picList);
                    }
                });
            }
        });
        dataList = new JSONArray();
        unprofit_shenheResult_RecyclerView_check.setDataSource(dataList);
        unprofit_shenheResult_RecyclerView_check.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        //办理进度
        unprofit_shenheResult_RecyclerView_check.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(GaCivilBgCheckActivity.this).inflate(R.layout.item_profit_shehe_result_show, viewGroup, false);
                return new MyViewHolder1(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int i) {

                MyViewHolder1 holder = (MyViewHolder1) hoderView;
                JSONObject object = (JSONObject) dataList.get(i);
                // auditNode picks the row title and the field prefixes: 1 department examination,
                // 2 detachment leader check, 3 bureau leader approval, 4 completion. For example
                // node 2 with state 1 shows the check title, "审核人:" plus the user name and the
                // pass styling; any other node sets no title.
                int auditNode = object.getIntValue("auditNode");
                long time = object.getLongValue("auditTime");
                // Holders are recycled, so the completion row's narrow title and hidden opinion
                // are undone before each bind, and the date is blanked for rows whose time is
                // missing.
                holder.resetRow();
                switch (auditNode) {
                    case 1:
                        holder.sp_leader.setText("业务科室审查");
                        holder.sp_persons.setText("审查人:" + Helper.value(object.getString("userName"), ""));
                        // The time is shown only when it is positive, because getLongValue returns
                        // 0 when the field is missing; otherwise resetRow leaves it blank.
                        if (time > 0) {
                            holder.sp_dates.setText("审查时间:" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                        }
                        holder.sp_ideas.setText("审查意见:" + Helper.value(object.getString("opinion"), ""));
                        break;
                    case 2:
                        holder.sp_leader.setText("支队领导审核");
                        holder.sp_persons.setText("审核人:" + Helper.value(object.getString("userName"), ""));
                        if (time > 0) {
                            holder.sp_dates.setText("审核时间:" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                        }
                        holder.sp_ideas.setText("审核意见:" + Helper.value(object.getString("opinion"), ""));
                        break;
                    case 3:
                        holder.sp_leader.setText("局领导审批");
                        holder.sp_persons.setText("审批人:" + Helper.value(object.getString("userName"), ""));
                        if (time > 0) {
                            holder.sp_dates.setText("审批时间:" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                        }
                        holder.sp_ideas.setText("审批意见:" + Helper.value(object.getString("opinion"), ""));
                        break;
                    case 4:
                        // Two ems make the title narrow enough for the pre-broken lines below to
                        // sit as a vertical stack.
                        holder.sp_leader.setEms(2);
                        holder.sp_leader.setText("    ︵\n" +
                                "服治\n" +
                                "务安\n" +
                                "大支\n" +
                                "厅队\n" +
                                "    ︶\n" +
                                "  办\n" +
                                "  结");
                        holder.sp_persons.setText("办结人:" + Helper.value(object.getString("userName"), ""));
                        if (time > 0) {
                            holder.sp_dates.setText("办结时间:" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                        }
                        // Completion has no opinion, so the line is hidden; resetRow shows it
                        // again when this holder is reused for another node.
                        holder.sp_ideas.setVisibility(View.GONE);
                        break;
                }
                // state 1 marks a pass and 2 a fail, each with its own text, color, icon and
                // background; getIntValue gives 0 for a missing state, which matches neither
                // branch.
                int state = object.getIntValue("state");
                if (state == 1) {
                    holder.tv_states.setText("通过");
                    holder.tv_states.setTextColor(Color.parseColor("#43c681"));
                    holder.iv_states.setImageResource(R.drawable.civil_success_icon);
                    holder.shenhe_main.setBackgroundResource(R.drawable.check_success);
                } else if (state == 2) {
                    holder.tv_states.setText("不通过");
                    holder.tv_states.setTextColor(Color.parseColor("#ff802d"));
                    holder.iv_states.setImageResource(R.drawable.civil_fail_icon);
                    holder.shenhe_main.setBackgroundResource(R.drawable.check_fail);
                }
            }
        });

        // Starts the chain: the detail is only requested once the current user's name has come
        // back.
        getDanWeiData();
    }

    /**
     * Posts to the detail endpoint and fills the whole screen from the reply's model object, its
     * materialList and auditlist arrays and its roleCode.
     */
    private void getData(String id) {
        EGRequestParams params = new EGRequestParams();
        if (!StringUtils.isEmpty(id)) {
            params.addBodyParameter("id", mID);
        }
        HttpUtil.post(this, UrlConfig.GA_BG_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                // In the reply, model holds the record itself, while the two lists and roleCode
                // sit beside it at the top level.
                JSONObject dataObj = JSON.parseObject(data);
                JSONObject object = dataObj.getJSONObject("model");
                Id = object.getString("id");
                //基本信息
                String new_company_name = object.getString("comNameN");
                String new_faren_name = object.getString("userNameN");
                String new_company_address = object.getString("comAddrN");
                String new_jsfzr_name = object.getString("projectNameN");
                String old_danwei_name = object.getString("comName");
                String old_company_address = object.getString("comAddr");
                String old_faren_name = object.getString("userName");
                String old_jsfzr_name = object.getString("projectName");
                unprofit_danwei_name_check.setText(Helper.value(old_danwei_name, ""));
                // Final so the click listener below can capture it; the text shown is this value,
                // and tapping it hands the same value to the image browser as a single photo.
                final String image_url = object.getString("bpzyxkz");
                unprofit_baopo_dwxkz_check.setText(Helper.value(image_url, ""));
                unprofit_baopo_dwxkz_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showView(image_url);
                    }
                });
                unprofit_police_check.setText(Helper.value(object.getString("gajName"), ""));
                unprofit_police_station_check.setText(Helper.value(object.getString("pcsName"), ""));
                unprofit_faren_name_check.setText(Helper.value(old_faren_name, ""));
                unprofit_faren_ID_check.setText(Helper.value(object.getString("idCard"), ""));
                unprofit_faren_tel_check.setText(Helper.value(object.getString("tel")));
                //变更显示
                //1单位信息变更
                if (!StringUtils.isEmpty(new_company_name)) {
                    layout_danwei_name_check.setVisibility(View.VISIBLE);
                    unprofit_old_danwei_name_check.setText(Helper.value(old_danwei_name, ""));
                    unprofit_new_danwei_name_check.setText(Helper.value(new_company_name, ""));
                }
                //2单位地址变更
                if (!StringUtils.isEmpty(new_company_address)) {
                    layout_danwei_address_check.setVisibility(View.VISIBLE);
                    //一个JSON转换成一个对象AddressModel
                    AddressModel am = JSON.parseObject(old_company_address, AddressModel.class);
                    if (am != null) {
                        sArea = am.getAddressName();
                        detialAddress = am.getAddressDetail();
                        street = am.getStreet();
                        // The raw JSON text is searched for "street", so the street part is joined
                        // in only when that text appears; e.g. area "X", street "Y", detail "Z"
                        // gives "XYZ", and without the key "XZ".
                        if (old_company_address.contains("street")){
                            unprofit_old_danwei_address_check.setText(Helper.value(ValueUtils.getValue(sArea+street+detialAddress),""));
                        }else{
                            unprofit_old_danwei_address_check.setText(Helper.value(ValueUtils.getValue(sArea+detialAddress),""));
                        }
                    }
                    AddressModel am1 = JSON.parseObject(new_company_address, AddressModel.class);
                    if(am1!=null){
                        sAreaN = am1.getAddressName();
                        detialAddressN = am1.getAddressDetail();
                        streetN = am1.getStreet();
                        unprofit_new_danwei_address_check.setText(Helper.value(ValueUtils.getValue(sAreaN), ""));
                        unprofit_lu_check.setText(Helper.value(ValueUtils.getValue(streetN), ""));
                        unprofit_detial_address_check.setText(Helper.value(ValueUtils.getValue(detialAddressN), ""));
                    }

                }
                //3法定代表人变更
                if (!StringUtils.isEmpty(new_faren_name)) {
                    layout_faren_name_check.setVisibility(View.VISIBLE);
                    unprofit_old_faren_name_check.setText(Helper.value(old_faren_name, ""));
                    unprofit_new_faren_name_check.setText(Helper.value(new_faren_name, ""));
                }
                //4项目负责人变更
                if (!StringUtils.isEmpty(new_jsfzr_name)) {
                    layout_jsfzr_name_check.setVisibility(View.VISIBLE);
                    unprofit_old_jsfzr_name_check.setText(Helper.value(old_jsfzr_name, ""));
                    unprofit_new_jsfzr_name_check.setText(Helper.value(new_jsfzr_name, ""));
                }
                // Cleared and refilled in place so the list keeps the array it was given in init;
                // with no materials the list is hidden rather than shown empty.
                picList.clear();
                JSONArray array = dataObj.getJSONArray("materialList");
                if (array != null && array.size() > 0) {
                    unprofit_fsclRecyclerView_check.setVisibility(View.VISIBLE);
                    picList.addAll(array);
                } else {
                    unprofit_fsclRecyclerView_check.setVisibility(View.GONE);
                }
                unprofit_fsclRecyclerView_check.setDataSource(picList);

                dataList.clear();
                // The field now points at the reply's own array, which is handed to the list only
                // when it has entries.
                dataList = dataObj.getJSONArray("auditlist");
                if (dataList != null && dataList.size() > 0) {
                    unprofit_shenheResult_RecyclerView_check.setVisibility(View.VISIBLE);
                    unprofit_shenheResult_RecyclerView_check.setDataSource(dataList);
                } else {
                    unprofit_shenheResult_RecyclerView_check.setVisibility(View.GONE);
                }
                // Stored on the activity because the result sheet and the commit step read it
                // later.
                status = object.getIntValue("status");
                // roleCode 1 hides the decision form and button, and 2 shows the stage matching
                // status; any other value changes neither, leaving the layout's own visibility.
                // For example roleCode 2 with status 2 labels the form for the check stage and
                // fills the pass opinion asking bureau leaders to approve.
                int roleCode = dataObj.getIntValue("roleCode");
                if (roleCode == 1) {
                    layout_bg_shenhe.setVisibility(View.GONE);
                    bg_commit.setVisibility(View.GONE);
                } else if (roleCode == 2) {
                    if (status == 1) {//审查
                        layout_bg_shenhe.setVisibility(View.VISIBLE);
                        bg_commit.setVisibility(View.VISIBLE);
                        layout_banjie.setVisibility(View.VISIBLE);
                        bg_shenhe_person.setText("审查人");
                        // The approver shown is the logged-in user's name fetched before this
                        // call, which is why getDanWeiData runs first.
                        txt_bg_shenhe_person.setText(faren_name);
                        bg_result.setText("审查结果");
                        bg_shenhe_opinions.setText("审查意见");
                        bg_commit.setText("审   查");
                        bg_shenhe_opinion.setText("审查通过，拟提交支队领导审核！");
                    } else if (status == 2) {//审核
                        layout_bg_shenhe.setVisibility(View.VISIBLE);
                        bg_commit.setVisibility(View.VISIBLE);
                        layout_banjie.setVisibility(View.VISIBLE);
                        bg_shenhe_person.setText("审核人");
                        txt_bg_shenhe_person.setText(faren_name);
                        bg_result.setText("审核结果");
                        bg_shenhe_opinions.setText("审核意见");
                        bg_commit.setText("审   核");
                        bg_shenhe_opinion.setText("已审核，请局领导审批！");
                    } else if (status == 3) {//审批
                        layout_bg_shenhe.setVisibility(View.VISIBLE);
                        bg_commit.setVisibility(View.VISIBLE);
                        layout_banjie.setVisibility(View.VISIBLE);
                        bg_shenhe_person.setText("审批人");
                        txt_bg_shenhe_person.setText(faren_name);
                        bg_result.setText("审批结果");
                        bg_shenhe_opinions.setText("审批意见");
                        bg_commit.setText("审   批");
                        bg_shenhe_opinion.setText("已审批，请服务大厅专员办理!");
                    } else if (status == 4) {//办结
                        layout_bg_shenhe.setVisibility(View.VISIBLE);
                        bg_commit.setVisibility(View.VISIBLE);
                        bg_shenhe_person.setText("办结人");
                        txt_bg_shenhe_person.setText(faren_name);
                        bg_result.setText("办结结果");
                        layout_banjie.setVisibility(View.GONE);
                        bg_commit.setText("办   结");
                        layout_bg_shenhe.setVisibility(View.GONE);
                    } else {
                        layout_bg_shenhe.setVisibility(View.GONE);
                        bg_commit.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    /**
     * Tapping the result field opens the pass or fail sheet.
     */
    @Event(R.id.bg_result)
    private void result(View view) {
        showShenHeResult();
    }

    /**
     * Submits with the id from the detail reply, not the one from the intent.
     */
    @Event(R.id.bg_commit)
    private void commit(View view) {
        commitBgShenHeMessage(Id);
    }

    /**
     * Builds a fresh bottom sheet from a two-item layout whose views are relabelled as pass and
     * fail; picking one sets shenheId, the shown result and the opinion, then closes the sheet.
     */
    private void showShenHeResult() {
        shenheDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_spinnercounty, null);
        ThemeDrawable themeDrawable = new ThemeDrawable(R.array.bg_window);
        ViewUtil.setBackground(v, themeDrawable);
        TextView yes = (TextView) v.findViewById(R.id.spinner_city);
        TextView no = (TextView) v.findViewById(R.id.spinner_nocity);
        yes.setText("通过");
        no.setText("不通过");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bg_sh_result.setText("通过");
                shenheId = 1;
                // Pass restores the stage's default opinion, which undoes the reject text if
                // reject was picked first; at status 4 or any other value the opinion is left as
                // it is.
                if (status == 1) {
                    bg_shenhe_opinion.setText("审查通过，拟提交支队领导审核！");
                } else if (status == 2) {
                    bg_shenhe_opinion.setText("已审核，请局领导审批！");
                } else if (status == 3) {
                    bg_shenhe_opinion.setText("已审批，请服务大厅专员办理!");
                }
                shenheDialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shenheId = 0;
                bg_sh_result.setText("不通过");
                // Reject uses one opinion text for every stage.
                bg_shenhe_opinion.setText("不同意，请重新提交！");
                shenheDialog.dismiss();
            }
        });
        shenheDialog.contentView(v).show();
    }

    /**
     * 提交审批信息
     *
     * @param id 变更记录的id
     */
    private void commitBgShenHeMessage(String id) {
        // Reads the approver, result and opinion back from the screen, so the request carries
        // exactly what is displayed.
        EGRequestParams params = new EGRequestParams();
        String shenhe_name = txt_bg_shenhe_person.getText().toString().trim();
        String shenhe_result = bg_sh_result.getText().toString().trim();
        String shenhe_opinion = bg_shenhe_opinion.getText().toString();
        if (!StringUtils.isEmpty(id)) {
            params.addBodyParameter("id", id);
        }
        // Stages 1 to 3 share the same three checks and parameters: an empty approver, result or
        // opinion stops with a toast and nothing is posted.
        if (status == 1) {
            if (StringUtils.isEmpty(shenhe_name)) {
                showCustomToast("未获取到审核人");
                return;
            }
            if (StringUtils.isEmpty(shenhe_result)) {
                showCustomToast("请选择审核结果");
                return;
            }
            if (StringUtils.isEmpty(shenhe_opinion)) {
                showCustomToast("未获取到审核意见");
                return;
            }
            params.addBodyParameter("userName", shenhe_name);
            params.addBodyParameter("ifAgreet", shenheId + "");
            params.addBodyParameter("opinion", shenhe_opinion);
        } else if (status == 2) {
            if (StringUtils.isEmpty(shenhe_name)) {
                showCustomToast("未获取到审核人");
                return;
            }
            if (StringUtils.isEmpty(shenhe_result)) {
                showCustomToast("请选择审核结果");
                return;
            }
            if (StringUtils.isEmpty(shenhe_opinion)) {
                showCustomToast("未获取到审核意见");
                return;
            }
            params.addBodyParameter("userName", shenhe_name);
            params.addBodyParameter("ifAgreet", shenheId + "");
            params.addBodyParameter("opinion", shenhe_opinion);
        } else if (status == 3) {
            if (StringUtils.isEmpty(shenhe_name)) {
                showCustomToast("未获取到审核人");
                return;
            }
            if (StringUtils.isEmpty(shenhe_result)) {
                showCustomToast("请选择审核结果");
                return;
            }
            if (StringUtils.isEmpty(shenhe_opinion)) {
                showCustomToast("未获取到审核意见");
                return;
            }
            params.addBodyParameter("userName", shenhe_name);
            params.addBodyParameter("ifAgreet", shenheId + "");
            params.addBodyParameter("opinion", shenhe_opinion);
        } else if (status == 4) {
            // Completion skips the checks and sends a fixed pass with the logged-in user's name
            // and no opinion.
            params.addBodyParameter("ifAgreet", 1 + "");
            params.addBodyParameter("userName", faren_name);
        }
        // On success the toast names the stage just done and the activity finishes.
        HttpUtil.post(this, UrlConfig.GA_CIVIL_BG_CHECK, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                if (status == 1) {
                    showCustomToast("已审查");
                } else if (status == 2) {
                    showCustomToast("已审核");
                } else if (status == 3) {
                    showCustomToast("已审批");
                } else if (status == 4) {
                    showCustomToast("已办结");
                }
                finish();
            }

            @Override
            public void complete(String data) {

            }
        });
    }


    //获取当前用户信息
    private void getDanWeiData() {
        // Queries the current user and keeps realName in faren_name; getData is only called from
        // this success callback, so the detail load waits on this reply.
        final EGRequestParams params = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject obj = JSON.parseObject(data);
                JSONObject o = obj.getJSONObject("data");
                faren_name = o.getString("realName");
                getData(mID);
            }

            @Override
            public void complete(String data) {
            }
        });
    }

    /**
     * Row for one attachment holding the operation icon and the name text; clicks come from the
     * listener set in onBindData, so the holder's own click hooks do nothing.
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
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Row for one audit step; its views are looked up once here and rewritten on every bind.
     */
    private class MyViewHolder1 extends BaseViewHolder {
        RelativeLayout shenhe_main;//背景颜色改变
        TextView sp_leader;
        ImageView iv_states;//图片改变
        TextView tv_states;//是否通过改变
        TextView sp_persons;//审批人
        TextView sp_dates;//审批时间
        TextView sp_ideas;//审批意见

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
         * Restores what the completion case changes, plus the date, so a reused row starts from
         * plain defaults before the next bind.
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
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Turns the list into its path strings and opens the image browser in album mode at index i;
     * tapping the second of three attachments passes all three paths and position 1.
     */
    private void showArrayView(int i, JSONArray ja) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_album");
        List<String> strings = new ArrayList<>();
        for (int j = 0; j < ja.size(); j++) {
            JSONObject object = (JSONObject) ja.get(j);
            strings.add(object.getString("path"));
        }
        // The list built above is an ArrayList, which is Serializable, so the cast holds.
        bundle.putSerializable("images", (Serializable) strings);
        bundle.putInt("position", i);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);

    }

    private String arrToString(JSONArray ja) {
        String result = "";
        if (ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject object = (JSONObject) ja.get(i);
                if (i == 0) {
                    result += object.getString("path");
                } else {
                    result += "," + object.getString("path");
                }
            }
        }
        return result;
    }

    /**
     * Opens a single image in photo mode, passing the value under "path" rather than as a list
     * with a position.
     */
    private void showView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", url);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

}
