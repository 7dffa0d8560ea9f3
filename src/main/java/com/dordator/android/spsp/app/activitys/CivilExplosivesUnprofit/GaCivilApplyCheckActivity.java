/*
 * Shows one civil-explosives application for review and lets a reviewer pass or reject it at its
 * current workflow stage. init binds read-only image lists, an editable list of uploaded
 * expert-opinion images and an audit-history list to their RecyclerViews, then calls
 * getDanWeiData. getDanWeiData stores the current user's real name and only then calls getData, so
 * that name is ready before getData fills the form and chooses the review panel from roleCode and
 * status. The pass/fail dialog sets shenheID, the photo flow adds to picList12, and
 * shenHeCommitMessage posts the decision for the stage held in status.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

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
import com.dordator.android.core.LogUtil;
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

@ContentView(R.layout.activity_ga_civil_apply_check)
public class GaCivilApplyCheckActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.check_apply_danwei_name)
    private TextView check_apply_danwei_name;
    @ViewInject(R.id.check_apply_danwei_address)
    private TextView check_apply_danwei_address;
    @ViewInject(R.id.check_apply_zuoye_address)
    private TextView check_apply_zuoye_address;
    @ViewInject(R.id.check_apply_police5)
    private TextView check_apply_police5;
    @ViewInject(R.id.check_apply_police7)
    private TextView check_apply_police7;
    @ViewInject(R.id.check_apply_faren_name)
    private TextView check_apply_faren_name;
    @ViewInject(R.id.check_apply_faren_ID)
    private TextView check_apply_faren_ID;
    @ViewInject(R.id.check_apply_faren_phone)
    private TextView check_apply_faren_phone;
    @ViewInject(R.id.check_apply_yyzz_RecyclerView)
    private RecyclerView check_apply_yyzz_RecyclerView;
    @ViewInject(R.id.check_apply_ckxkz_RecyclerView)
    private RecyclerView check_apply_ckxkz_RecyclerView;
    @ViewInject(R.id.check_apply_safe_RecyclerView)
    private RecyclerView check_apply_safe_RecyclerView;
    @ViewInject(R.id.check_apply_jsfzrzl_RecyclerView)
    private RecyclerView check_apply_jsfzrzl_RecyclerView;
    @ViewInject(R.id.check_apply_bpzyryzl_RecyclerView)
    private RecyclerView check_apply_bpzyryzl_RecyclerView;
    @ViewInject(R.id.check_apply_qszm_RecyclerView)
    private RecyclerView check_apply_qszm_RecyclerView;
    @ViewInject(R.id.check_apply_safe_ysjl_RecyclerView)
    private RecyclerView check_apply_safe_ysjl_RecyclerView;
    @ViewInject(R.id.check_apply_sbylb_RecyclerView)
    private RecyclerView check_apply_sbylb_RecyclerView;
    @ViewInject(R.id.check_apply_xgfp_RecyclerView)
    private RecyclerView check_apply_xgfp_RecyclerView;
    @ViewInject(R.id.check_apply_xjgajgbbyjb_RecyclerView)
    private RecyclerView check_apply_xjgajgbbyjb_RecyclerView;
    @ViewInject(R.id.check_apply_other_RecyclerView)
    private RecyclerView check_apply_other_RecyclerView;
    @ViewInject(R.id.apply_show_image_check)
    private RecyclerView apply_show_image_check;
    @ViewInject(R.id.checkApplyShenHeResultRecyclerView)
    private RecyclerView checkApplyShenHeResultRecyclerView;
    @ViewInject(R.id.zjzyj_recyclerview)
    private RecyclerView zjzyj_recyclerview;
    @ViewInject(R.id.apply_shenhe_opinion)//审核意见
    private EditText apply_shenhe_opinion;
    @ViewInject(R.id.layout77)
    private LinearLayout layout77;
    @ViewInject(R.id.layout81)
    private LinearLayout layout81;
    @ViewInject(R.id.layout71)
    private LinearLayout layout71;
    @ViewInject(R.id.layout_shenhe)//审核状态
    private LinearLayout layout_shenhe;
    @ViewInject(R.id.layout_check_other)
    private LinearLayout layout_check_other;
    @ViewInject(R.id.add14)
    private LinearLayout add14;
    @ViewInject(R.id.apply_sh_result)//审核结果
    private TextView apply_sh_result;
    @ViewInject(R.id.civil_shenhe_person)//审核人
    private TextView civil_shenhe_person;
    @ViewInject(R.id.txt_shenhe_person)//审核人
    private TextView txt_shenhe_person;
    @ViewInject(R.id.result)
    private TextView result;
    /**
     * Set to 1 by addImage; takeSuccess and the upload callback act only when it is 1, so only the
     * expert-opinion picker adds to picList12.
     */
    private int position;// 当前图片;
    /**
     * Read-only copy of the server's zjzyjbList, shown in apply_show_image_check; it is never
     * submitted.
     */
    private JSONArray picList;
    private JSONArray picList1;
    private JSONArray picList2;
    private JSONArray picList3;
    private JSONArray picList4;
    private JSONArray picList5;
    private JSONArray picList6;
    private JSONArray picList7;
    private JSONArray picList8;
    private JSONArray picList9;
    private JSONArray picList10;
    private JSONArray picList11;
    /**
     * Editable expert-opinion images, each a JSONObject with one "path" key, added by upFile and
     * removed from a row's opr icon; arrToString joins it for the zjzyjb parameter.
     */
    private JSONArray picList12;
    /**
     * Audit history rows from the detail response's auditlist, drawn by MyViewHolder1.
     */
    private JSONArray dataList;
    /**
     * Application id from the intent's "id" extra; stays null when the intent has no extras.
     */
    private String mID;
    /**
     * 1 for pass and 0 for fail, sent as ifAgreet; it starts at 1 to match the "通过" text getData
     * puts in apply_sh_result.
     */
    private int shenheID = 1;
    private BottomSheetDialog shenheDialog;
    /**
     * Workflow stage from the detail model: 1 section review, 2 detachment leader review, 3 bureau
     * leader approval, 4 service-hall completion; it picks the panel, the dialog texts and the
     * commit fields.
     */
    private int status;
    /**
     * Id read back from the response model and used by the commit; stays null until getData
     * succeeds.
     */
    private String Id;
    /**
     * Real name of the logged-in user from PERSON_QUERY, shown as the reviewer and sent as
     * userName at stage 4.
     */
    private String faren_name;
    @ViewInject(R.id.apply_commit)
    private Button apply_commit;
    private String datas;
    /**
     * Filled from the parsed comaddr JSON; only sArea plus detailsArea is shown.
     */
    private String areaIds, sArea, detailsArea;
    private String image,realName;

    @Override
    protected void init() {
        // With no extras mID stays null and getData sends no id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
        }
        //专家组意见表
        picList12 = new JSONArray();
        // The list starts empty and stays hidden until an upload makes it visible.
        zjzyj_recyclerview.setDataSource(picList12);
        zjzyj_recyclerview.getRecyclerView().setLayoutManager(
                new FullyGridLayoutManager(this, 1));
        zjzyj_recyclerview.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater lay = LayoutInflater.from(GaCivilApplyCheckActivity.this);
                View v = lay.inflate(R.layout.item_apply, null, false);
                return new MyViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder holder = (MyViewHolder) baseViewHolder;
                // Entries are the {"path": ...} objects created in upFile.
                final JSONObject object = (JSONObject) picList12.get(i);
                holder.name.setText(object.getString("path"));
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // One image opens the single-photo viewer; two or more open the album
                        // viewer starting at the tapped index.
                        if (picList12.size() == 1) {
                            showView(object.getString("path"));
                        } else if (picList12.size() > 1){
                            showArrayView(i, picList12);
                        }
                    }
                });
                holder.opr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by the index captured when the row was bound; setting the data
                        // source again re-renders the rows, and the list is hidden once its last
                        // entry is gone.
                        picList12.remove(i);
                        if(picList12.size() == 0)
                            zjzyj_recyclerview.setVisibility(View.GONE);
                        zjzyj_recyclerview.setDataSource(picList12);
                    }
                });
            }
        });
        picList = new JSONArray();
        // Every list is given an empty array here; getData fills those same array objects later,
        // so the adapters keep their references.
        showImage(picList, apply_show_image_check, this);
        //申报人资料---start
        //营业执照
        picList1 = new JSONArray();
        showImage(picList1, check_apply_yyzz_RecyclerView, this);
        //仓库许可证
        picList2 = new JSONArray();
        showImage(picList2, check_apply_ckxkz_RecyclerView, this);
        //安全管理制度
        picList3 = new JSONArray();
        showImage(picList3, check_apply_safe_RecyclerView, this);
        //技术负责人资料
        picList4 = new JSONArray();
        showImage(picList4, check_apply_jsfzrzl_RecyclerView, this);
        //作业人员资料
        picList5 = new JSONArray();
        showImage(picList5, check_apply_bpzyryzl_RecyclerView, this);
        //权属证明
        picList6 = new JSONArray();
        showImage(picList6, check_apply_qszm_RecyclerView, this);
        //安全验收结论
        picList7 = new JSONArray();
        showImage(picList7, check_apply_safe_ysjl_RecyclerView, this);
        //设备一览表
        picList8 = new JSONArray();
        showImage(picList8, check_apply_sbylb_RecyclerView, this);
        //相关发票
        picList9 = new JSONArray();
        showImage(picList9, check_apply_xgfp_RecyclerView, this);
        //县级公安机关签署意见
        picList10 = new JSONArray();
        showImage(picList10, check_apply_xjgajgbbyjb_RecyclerView, this);
        //其他资料
        picList11 = new JSONArray();
        showImage(picList11, check_apply_other_RecyclerView, this);
        //审核结果
        dataList = new JSONArray();
        checkApplyShenHeResultRecyclerView.setDataSource(dataList);
        checkApplyShenHeResultRecyclerView.getRecyclerView().setLayoutManager(
                new FullyGridLayoutManager(this, 1));
        checkApplyShenHeResultRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                LayoutInflater lay = LayoutInflater.from(GaCivilApplyCheckActivity.this);
                View v = lay.inflate(R.layout.item_profit_shehe_result_show, viewGroup, false);
                return new MyViewHolder1(v);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                MyViewHolder1 holder = (MyViewHolder1) baseViewHolder;
                JSONObject object = (JSONObject) dataList.get(i);
                // auditNode picks the stage label: 1 to 3 are the three review stages and 4 is
                // completion; other values set no stage text.
                int checked = object.getIntValue("auditNode");
                long createdTime = object.getLongValue("auditTime");//审核时间
                // Holders are reused, and case 4 changes the label width and hides the opinion, so
                // the row is reset before each bind.
                holder.resetRow();
                switch (checked) {
                    case 1:
                        holder.sp_leader.setText("业务科室审查");
                        holder.sp_persons.setText("审查人" + ":" + Helper.value(object.getString("userName"), ""));
                        // fastjson's getLongValue gives 0 for a missing auditTime, so the date
                        // text is left blank rather than showing the epoch.
                        if (createdTime > 0) {
                            holder.sp_dates.setText("审查时间" + ":" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", createdTime));
                        }
                        holder.sp_ideas.setText("审查意见" + ":" + Helper.value(object.getString("opinion"), ""));
                        break;
                    case 2:
                        holder.sp_leader.setText("支队领导审核");
                        holder.sp_persons.setText("审核人" + ":" + Helper.value(object.getString("userName"), ""));
                        if (createdTime > 0) {
                            holder.sp_dates.setText("审核时间" + ":" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", createdTime));
                        }
                        holder.sp_ideas.setText("审核意见" + ":" + Helper.value(object.getString("opinion"), ""));
                        break;
                    case 3:
                        holder.sp_leader.setText("局领导审批");
                        holder.sp_persons.setText("审批人" + ":" + Helper.value(object.getString("userName"), ""));
                        if (createdTime > 0) {
                            holder.sp_dates.setText("审批时间" + ":" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", createdTime));
                        }
                        holder.sp_ideas.setText("审批意见" + ":" + Helper.value(object.getString("opinion"), ""));
                        break;
                    case 4:
                        // Two ems makes the label two characters wide, so the newline-separated
                        // text below stacks as a narrow vertical label.
                        holder.sp_leader.setEms(2);
                        holder.sp_leader.setText("    ︵\n服治\n务安\n大支\n厅队\n    ︶\n  办\n  结");
                        holder.sp_persons.setText("办结人" + ":" + Helper.value(object.getString("userName"), ""));
                        if (createdTime > 0) {
                            holder.sp_dates.setText("办结时间" + ":" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", createdTime));
                        }
                        holder.sp_ideas.setVisibility(View.GONE);
                        break;
                }
                // state 1 draws a green passed badge and 2 an orange returned badge; other states
                // change none of the badge views.
                int state = object.getIntValue("state");
                if (state == 1) {//通过
                    holder.tv_states.setText("已通过");
                    holder.tv_states.setTextColor(Color.parseColor("#43c681"));
                    holder.iv_states.setImageResource(R.drawable.civil_success_icon);
                    holder.shenhe_main.setBackgroundResource(R.drawable.check_success);
                } else if (state == 2) {//退回
                    holder.tv_states.setText("未通过");
                    holder.tv_states.setTextColor(Color.parseColor("#ff802d"));
                    holder.iv_states.setImageResource(R.drawable.civil_fail_icon);
                    holder.shenhe_main.setBackgroundResource(R.drawable.check_fail);
                }
            }
        });
        // Starts the load chain; getData runs only from getDanWeiData's success callback.
        getDanWeiData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Event(R.id.result)//审核结果
    private void result(View v) {
        // Lets the reviewer switch between pass and fail before submitting.
        showShenHeResult();
    }

    private void addPic(String title) {
        FileUtil.showSelectDialog(this, title);
    }

    @Event(R.id.add14)//增加图片
    private void addImage(View v) {
        // Marks the pending photo as an expert-opinion image so takeSuccess uploads it.
        position = 1;
        addPic("");
    }

    @Event(R.id.apply_commit)//提交按钮
    private void btncommit(View v) {
        // Uses the Id from the detail response; if the detail never loaded, no id is sent.
        shenHeCommitMessage(Id);
    }

    //获取详情数据
    private void getData(String id) {
        EGRequestParams params = new EGRequestParams();
        // The check is on the argument, but the value sent is mID, which is what the only caller
        // passes.
        if (!StringUtils.isEmpty(id)) {
            params.addBodyParameter("id", mID);
        }
        HttpUtil.post(GaCivilApplyCheckActivity.this, UrlConfig.GA_CIVIL_APPLY_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String datas) {
                // The top level holds "model" plus the image lists, "zjzyjbList", "auditlist" and
                // "roleCode"; only the application fields sit inside model.
                JSONObject data1 = JSON.parseObject(datas);
                JSONObject data = data1.getJSONObject("model");
                Id = data.getString("id");
                check_apply_danwei_name.setText(Helper.value(data.getString("comName"), ""));
                // comaddr is itself a JSON string parsed into AddressModel; if parsing throws, a
                // toast shows and the unit address stays blank.
                String relatedArea = data.getString("comaddr");
                if (!StringUtils.isEmpty(relatedArea)) {
                    try {
                        AddressModel am = JSON.parseObject(relatedArea, AddressModel.class);
                        if (am != null) {
                            areaIds = Helper.value(am.getAddressCode(), "");
                            sArea = am.getAddressName();
                            detailsArea = am.getAddressDetail();
                            check_apply_danwei_address.setText(Helper.value(ValueUtils.getValue(sArea + detailsArea), ""));
                        }
                    } catch (Exception ex) {
                        showCustomToast("");
                    }
                }
                check_apply_zuoye_address.setText(Helper.value(data.getString("zyaddr"), ""));
                check_apply_police5.setText(Helper.value(data.getString("gajName"), ""));
                check_apply_police7.setText(Helper.value(data.getString("pcsName"), ""));
                check_apply_faren_name.setText(Helper.value(data.getString("userName"), ""));
                check_apply_faren_ID.setText(Helper.value(data.getString("idCard"), ""));
                check_apply_faren_phone.setText(Helper.value(data.getString("tel"), ""));
                // Kept for showShenHeResult and shenHeCommitMessage, which both branch on it.
                status = data.getIntValue("status");
                // Each list is cleared before getImageList appends to it, so a reload does not
                // repeat images.
                picList1.clear();
                // The last argument only matters for 1 and 11: a non-empty licenceList shows
                // layout_check_other, and an empty otherList, handled last, hides it again; for
                // example 2 licences and no other files ends hidden.
                getImageList(picList1, check_apply_yyzz_RecyclerView, "licenceList", data1, 1);
                picList2.clear();
                getImageList(picList2, check_apply_ckxkz_RecyclerView, "miningList", data1, 2);
                picList3.clear();
                getImageList(picList3, check_apply_safe_RecyclerView, "securityList", data1, 3);
                picList4.clear();
                getImageList(picList4, check_apply_jsfzrzl_RecyclerView, "techniqueList", data1, 4);
                picList5.clear();
                getImageList(picList5, check_apply_bpzyryzl_RecyclerView, "staffList", data1, 5);
                picList6.clear();
                getImageList(picList6, check_apply_qszm_RecyclerView, "ownershipList", data1, 6);
                picList7.clear();
                getImageList(picList7, check_apply_safe_ysjl_RecyclerView, "conclusionList", data1, 7);
                picList8.clear();
                getImageList(picList8, check_apply_sbylb_RecyclerView, "equipmentList", data1, 8);
                picList9.clear();
                getImageList(picList9, check_apply_xgfp_RecyclerView, "receiptList", data1, 9);
                picList10.clear();
                getImageList(picList10, check_apply_xjgajgbbyjb_RecyclerView, "opinionList", data1, 10);
                picList11.clear();
                getImageList(picList11, check_apply_other_RecyclerView, "otherList", data1, 11);
                picList.clear();
                // The server's expert-opinion images go to the read-only list; layout81 is shown
                // only when there is at least one.
                JSONArray ja = data1.getJSONArray("zjzyjbList");
                if (ja != null && ja.size() > 0) {
                    layout81.setVisibility(View.VISIBLE);
                    apply_show_image_check.setVisibility(View.VISIBLE);
                    picList.addAll(ja);
                } else
                    layout81.setVisibility(View.GONE);
                apply_show_image_check.setDataSource(picList);
                dataList.clear();
                JSONArray auditList = data1.getJSONArray("auditlist");
                if (auditList != null && auditList.size() > 0) {
                    layout71.setVisibility(View.VISIBLE);
                    dataList.addAll(auditList);
                } else
                    layout71.setVisibility(View.GONE);
                checkApplyShenHeResultRecyclerView.setDataSource(dataList);
                // roleCode 1 hides the review panel and submit button; 2 shows the panel for the
                // current status; any other value leaves the views as the layout declares them.
                int check = data1.getIntValue("roleCode");
                if (check == 1) {//普通用户无审核状态显示
                    layout_shenhe.setVisibility(View.GONE);
                    apply_commit.setVisibility(View.GONE);
                } else if (check == 2) {
                    // Stage 1 also shows layout77 and pre-fills a pass result with the default
                    // section-review opinion, so the reviewer can submit after uploading the
                    // expert images.
                    if (status == 1) {//status 1、业务科室审核、
                        layout_shenhe.setVisibility(View.VISIBLE);
                        layout77.setVisibility(View.VISIBLE);
                        civil_shenhe_person.setText("审查人");
                        txt_shenhe_person.setText(faren_name);
                        result.setText("审查结果");
                        apply_sh_result.setText("通过");
                        apply_shenhe_opinion.setText("审查通过，拟提交支队领导审核！");
                        apply_commit.setVisibility(View.VISIBLE);
                        apply_commit.setText("审   查");
                    } else if (status == 2) {//、支队领导审核
                        layout_shenhe.setVisibility(View.VISIBLE);
                        layout77.setVisibility(View.GONE);
                        civil_shenhe_person.setText("审核人");
                        txt_shenhe_person.setText(faren_name);
                        result.setText("审核结果");
                        apply_sh_result.setText("通过");
                        apply_shenhe_opinion.setText("已审核，请局领导审批！");
                        apply_commit.setVisibility(View.VISIBLE);
                        apply_commit.setText("审   核");
                    } else if (status == 3) {//、局领导审批
                        layout_shenhe.setVisibility(View.VISIBLE);
                        layout77.setVisibility(View.GONE);
                        civil_shenhe_person.setText("审批人");
                        txt_shenhe_person.setText(faren_name);
                        result.setText("审批结果");
                        apply_sh_result.setText("通过");
                        apply_shenhe_opinion.setText("已审批，请服务大厅专员办理!");
                        apply_commit.setVisibility(View.VISIBLE);
                        apply_commit.setText("审   批");
                    } else if (status == 4) {//、服务大厅专员办理
                        // At stage 4 no result or opinion is collected; only the completion button
                        // is shown.
                        layout_shenhe.setVisibility(View.GONE);
                        apply_commit.setVisibility(View.VISIBLE);
                        apply_commit.setText("办   结");
                    } else {
                        // Statuses outside 1 to 4 offer no action.
                        layout_shenhe.setVisibility(View.GONE);
                        apply_commit.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void complete(String datas) {
            }
        });
    }

    //审核结果
    private void showShenHeResult() {
        // A new sheet is built on each tap, with "通过" and "不通过" as the two choices.
        shenheDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.list_item_spinnercounty, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView yes = (TextView) v.findViewById(R.id.spinner_city);
        TextView no = (TextView) v.findViewById(R.id.spinner_nocity);
        yes.setText("通过");
        no.setText("不通过");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply_sh_result.setText("通过");
                // Choosing pass restores the default opinion for the current stage, replacing any
                // text typed before.
                shenheID = 1;
                if (status == 1) {
                    layout77.setVisibility(View.VISIBLE);
                    apply_shenhe_opinion.setText("审查通过，拟提交支队领导审核！");
                } else if (status == 2) {
                    apply_shenhe_opinion.setText("已审核，请局领导审批!");
                } else if (status == 3) {
                    apply_shenhe_opinion.setText("已审批，请服务大厅专员办理!");
                }
                shenheDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding layout77 goes with the commit rule that expert images are required only
                // when shenheID is 1.
                layout77.setVisibility(View.GONE);
                shenheID = 0;
                apply_sh_result.setText("不通过");
                // A rejection always carries this fixed opinion until the user edits it.
                apply_shenhe_opinion.setText("不同意，请重新提交！");
                shenheDialog.dismiss();
            }
        });
        shenheDialog.contentView(v).show();
    }

    @Override
    public void takeSuccess(String uri) {
        super.takeSuccess(uri);
        LogUtil.d("Crop Uri in path: " + uri);
        // The returned uri string is used directly as a file path.
        File file = new File(uri);
        if (position == 1) {
            upFile(file);
        }
    }

    // 专家组意见表图片上传
    private void upFile(File file) {
        // Size in whole kilobytes by integer division, checked against 2048 KB: 2,100,000 bytes
        // gives 2050 and is rejected, 2,097,152 bytes gives 2048 and is uploaded.
        final long fileSize = file.length() / 1024;
        if (fileSize > 2 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            // Asks the upload endpoint not to compress the image.
            para.addBodyParameter("isCompress", "false");
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String datas) {
                    // The response body is taken as the stored file path and wrapped as a {"path":
                    // ...} entry.
                    if (position == 1) {
                        JSONObject object = new JSONObject();
                        object.put("path", datas);
                        picList12.add(object);
                        zjzyj_recyclerview.setDataSource(picList12);
                        zjzyj_recyclerview.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void complete(String datas) {
                }
            });
        }
    }

    //审核提交信息
    private void shenHeCommitMessage(String Id) {
        EGRequestParams params = new EGRequestParams();
        // Reviewer name, result and opinion are read from the views, so edits to the opinion box
        // are what get sent.
        String shenhe_name = txt_shenhe_person.getText().toString().trim();
        String shenhe_result = apply_sh_result.getText().toString().trim();
        String shenhe_opinion = apply_shenhe_opinion.getText().toString().trim();
        if (!StringUtils.isEmpty(Id)) {
            params.addBodyParameter("id", Id);
        }
        // At stage 1 a passing review is blocked until at least one expert-opinion image is
        // uploaded; a rejection skips this check.
        if (status == 1) {//status  1、业务科室审核、2、支队领导审核3、局领导审批4、服务大厅专员办理
            if (shenheID == 1) {//表示通过审查时
                if (picList12.size() < 1) {
                    showCustomToast("请至少上传一张专家组意见表图片");
                    return;
                }
            }
            // Only an empty result stops the submit; an empty reviewer name or opinion shows a
            // toast and the request still goes out.
            if (StringUtils.isEmpty(shenhe_name))
                showCustomToast("未获取到审查人");
            if (StringUtils.isEmpty(shenhe_result)) {
                showCustomToast("请选择审查结果");
                return;
            }
            if (StringUtils.isEmpty(shenhe_opinion))
                showCustomToast("未获取到审查意见");
            // Uploaded paths are sent comma-joined, for example "a.jpg,b.jpg".
            params.addBodyParameter("zjzyjb", arrToString(picList12));
            params.addBodyParameter("userName", shenhe_name);
            // ifAgreet is "1" for pass and "0" for fail, from shenheID.
            params.addBodyParameter("ifAgreet", shenheID + "");
            params.addBodyParameter("opinion", shenhe_opinion);
        } else if (status == 2) {
            if (StringUtils.isEmpty(shenhe_name))
                showCustomToast("未获取到审核人");
            if (StringUtils.isEmpty(shenhe_result)) {
                showCustomToast("请选择审核结果");
                return;
            }
            if (StringUtils.isEmpty(shenhe_opinion))
                showCustomToast("未获取到审核意见");
            params.addBodyParameter("userName", shenhe_name);
            params.addBodyParameter("ifAgreet", shenheID + "");
            params.addBodyParameter("opinion", shenhe_opinion);
        } else if (status == 3) {
            if (StringUtils.isEmpty(shenhe_name))
                showCustomToast("未获取到审批人");
            if (StringUtils.isEmpty(shenhe_result)) {
                showCustomToast("请选择审批结果");
                return;
            }
            if (StringUtils.isEmpty(shenhe_opinion))
                showCustomToast("未获取到审批意见");
            params.addBodyParameter("userName", shenhe_name);
            params.addBodyParameter("ifAgreet", shenheID + "");
            params.addBodyParameter("opinion", shenhe_opinion);
        } else if (status == 4) {
            // Completion always sends agreement with the logged-in user's name and no opinion.
            params.addBodyParameter("ifAgreet", 1 + "");
            params.addBodyParameter("userName", faren_name);
        }
        HttpUtil.post(this, UrlConfig.GA_CIVIL_CHECK, params, new HttpUtil.Ok() {
            @Override
            public void success(String datas) {
                // The toast text names the stage just finished, then the activity closes so the
                // caller can reload.
                if (status == 1)
                    showSuccess("已审查");
                else if (status == 2)
                    showSuccess("已审核");
                else if (status == 3)
                    showSuccess("已审批");
                else if (status == 4)
                    showSuccess("已办结");
                GaCivilApplyCheckActivity.this.finish();
            }

            @Override
            public void complete(String datas) {

            }
        });
    }

    private void getDanWeiData(){
        EGRequestParams params = new EGRequestParams();
        // Sends no body parameters; the response's data.realName becomes faren_name before getData
        // is called.
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, params, new HttpUtil.Ok() {
            @Override
            public void success(String datas) {
                JSONObject data1 = JSON.parseObject(datas);
                JSONObject data = data1.getJSONObject("data");
                faren_name = data.getString("realName");
                getData(mID);
            }
            @Override
            public void complete(String datas) {
            }
        });
    }

    /**
     * Builds a read-only image list: the row's delete icon is hidden and the whole row opens the
     * viewer; array is the caller's list, read at bind time, so later changes show on the next
     * refresh.
     */
    private void showImage(final JSONArray array, RecyclerView rv, final Context context) {
        rv.getRecyclerView().setLayoutManager(
                new FullyGridLayoutManager(this, 1));
        rv.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater lay = LayoutInflater.from(context);
                View v = lay.inflate(R.layout.item_apply, null, false);
                return new MyViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int position) {
                final MyViewHolder holder = (MyViewHolder) baseViewHolder;
                final JSONObject object = (JSONObject) array.get(position);
                holder.opr.setVisibility(View.GONE);
                holder.name.setText(object.getString("path"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (array.size() == 1) {
                            showView(object.getString("path"));
                        } else if (array.size() > 1){
                            showArrayView(position, array);
                        }
                    }
                });
            }
        });
        rv.setDataSource(array);
    }

    /**
     * Collects every path in list order into an ArrayList, which is Serializable, and opens the
     * album viewer at position.
     */
    private void showArrayView(int position,JSONArray ja){
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_album");
        List<String> list = new ArrayList<String>();
        for (int i = 0;i<ja.size();i++){
            JSONObject os = (JSONObject)ja.get(i);
            list.add(os.getString("path"));
        }
        bundle.putSerializable("images", (Serializable) list);
        bundle.putInt("position", position);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    /**
     * Appends the response array under key to array without clearing it first, then rebinds rv; a
     * missing or empty key leaves array unchanged.
     */
    private void getImageList(JSONArray array,RecyclerView rv,String key,JSONObject objects,int leixing){
        JSONArray arrays = objects.getJSONArray(key);
        if(arrays != null && arrays.size()>0){
            if(leixing == 1){
                layout_check_other.setVisibility(View.VISIBLE);
            }
            array.addAll(arrays);
        } else {
            if(leixing == 11){
                layout_check_other.setVisibility(View.GONE);//如果其他材料为空  其他布局隐藏
            }
        }
        rv.setDataSource(array);
    }

    private void showView(String path){
        // Opens the image viewer in single-photo mode for one path.
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", path);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    /**
     * Joins each entry's path with commas, for example [{path:a},{path:b}] gives "a,b"; a null or
     * empty array gives "".
     */
    private String arrToString(JSONArray ja){
        String str = "";
        if(ja != null){
            for(int i = 0;i<ja.size();i++){
                JSONObject jo = (JSONObject)ja.get(i);
                if(i==0)
                    str +=jo.getString("path");
                else
                    str +=","+jo.getString("path");
            }
        }
        return str;
    }

    /**
     * Row holder for item_apply: name shows the image path and opr is the delete icon; click
     * handling is attached per bind, so its own onClick and onLongClick do nothing.
     */
    private class MyViewHolder extends BaseViewHolder {
        TextView name;
        ImageView opr;

        public MyViewHolder(View convertView) {
            super(convertView);
            opr = (ImageView) convertView.findViewById(R.id.opr);
            name = (TextView) convertView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Row holder for one audit history entry: stage label, person, time, opinion, a pass/fail
     * badge and a background that follows the state.
     */
    private class MyViewHolder1 extends BaseViewHolder {
        TextView sp_leader;
        TextView sp_persons;
        TextView sp_dates;
        TextView sp_ideas;
        TextView tv_states;
        ImageView iv_states;
        RelativeLayout shenhe_main;

        public MyViewHolder1(View v) {
            super(v);
            shenhe_main = (RelativeLayout) v.findViewById(R.id.shenhe_main);
            sp_leader = (TextView) v.findViewById(R.id.sp_leader);
            iv_states = (ImageView) v.findViewById(R.id.iv_states);
            tv_states = (TextView) v.findViewById(R.id.tv_states);
            sp_persons = (TextView) v.findViewById(R.id.sp_persons);
            sp_dates = (TextView) v.findViewById(R.id.sp_dates);
            sp_ideas = (TextView) v.findViewById(R.id.sp_ideas);
        }

        private void resetRow() {
            // item_profit_shehe_result_show gives sp_leader no width, so these are the TextView's
            // own defaults, which setEms(2) replaces.
            sp_leader.setMinWidth(0);
            sp_leader.setMaxWidth(Integer.MAX_VALUE);
            // Restores the opinion line hidden by case 4 and clears the date, since rows with an
            // auditTime of 0 set no date and would otherwise keep a reused one.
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
}
