/*
 * Shows one authentication record and lets the reviewer approve or reject it. init reads the
 * record id, list index and state from the intent extras, sets up the image list and calls
 * getDate, which posts the id and fills the views from the response's "record" object and its
 * "listimage" array. Approving opens PersonAuthAgree for a result, and onActivityResult returns
 * state 3 to the caller. Rejecting opens a bottom sheet whose confirm button posts authState 4 and
 * returns state 4. Both paths send back the same index with fromType 1 and then finish.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.PersonAuthPend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout is injected through ContentView. Implementing UITableViewDelegate makes this activity
 * supply the view holders and the binding for the image list.
 */
@ContentView(R.layout.activity_personauth_detail)
public class PersonAuthDetail extends BaseTackPhotoActivity implements UITableViewDelegate {

    /**
     * Record id taken from the extras and sent as "id" in the detail, reject and approve requests.
     */
    String id;
    /**
     * Caller's list position; it is only echoed back in the result bundle so the caller can update
     * that row.
     */
    private int index;
    /**
     * State chosen by the caller; only the value 2 changes the layout before the server answers.
     */
    int state;
    /**
     * Server state read in getDate: 3 is passed, 4 is not passed, 2 is pending, and any other
     * value is treated as not authenticated.
     */
    private int authstate;
    @ViewInject(R.id.ll_pass)
    private LinearLayout ll_pass;//通过不通过按钮
    @ViewInject(R.id.ll_agree)
    private LinearLayout ll_agree;//审核时间
    @ViewInject(R.id.personauth_name)//人脸认证的名字
    private TextView personauth_name;
    @ViewInject(R.id.personauth_sfz)
    private TextView personauth_sfz;//身份证号
    @ViewInject(R.id.personauth_tel)
    private TextView personauth_tel;//手机号
    @ViewInject(R.id.personauth_comtime)
    private TextView personauth_comtime;//提交时间
    @ViewInject(R.id.personauth_state)
    private TextView personauth_state;//状态
    @ViewInject(R.id.ll_daoqi)
    private LinearLayout ll_daoqi;//到期时间
    @ViewInject(R.id.personauth_daoqitime)
    private TextView personauth_daoqitime;//到期时间
    @ViewInject(R.id.ll_shenhe)
    private LinearLayout ll_shenhe;//审核类型
    @ViewInject(R.id.personauth_shenhetime)
    private TextView personauth_shenhetime;//审核时间
    @ViewInject(R.id.ll_shenhperson)
    private LinearLayout ll_shenhperson;//审核人
    @ViewInject(R.id.shenh_person)
    private TextView shenh_person;//人名
    @ViewInject(R.id.ll_shenhcompany)
    private LinearLayout ll_shenhcompany;//审核单位
    @ViewInject(R.id.shneh_company)
    private TextView shneh_company;//单位名字
    @ViewInject(R.id.ll_opinion)
    private LinearLayout ll_opinion;//审核意见父布局
    @ViewInject(R.id.opinion)
    private TextView opinion;//审核意见
    @ViewInject(R.id.personauth_img)
    private RecyclerView recyclerView;//照片
    /**
     * Image records shown in the grid. getDate replaces the reference when the response has
     * images, and onBindData reads it by position.
     */
    JSONArray list;
    /**
     * Rebuilt from every entry of list on each bind, so it always matches the current list when an
     * item is tapped.
     */
    private List<String> pathlist;
    @ViewInject(R.id.sfz_address)
    private TextView sfz_address;//身份证地址
    @ViewInject(R.id.police_name)
    private TextView police_name;//所属派出所
    /**
     * Parsed from the record's idAddress JSON. It stays null when that field is empty or fails to
     * parse, and then the approve screen gets no name or detail.
     */
    private AddressModel model;//身份证地址的model
    private String areaId;//身份证地址的区域编码
    /**
     * This button and the text field below are created each time the reject sheet opens. nopass
     * reads nopassopinion, so it only works after the sheet has been shown.
     */
    private Button nopass_sure;//不同意确定按钮
    private EditText nopassopinion;//不同意意见


    @Override
    protected void init() {
        // Without extras, id stays null and index and state keep their default of 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            index = bundle.getInt("index");
            state = bundle.getInt("state");
            // Shows the approve and reject buttons at once for pending items; getDate later sets
            // visibility again from authState.
            if (state == 2) {
                ll_pass.setVisibility(View.VISIBLE);
                ll_agree.setVisibility(View.GONE);
                ll_opinion.setVisibility(View.GONE);
                ll_shenhe.setVisibility(View.GONE);
            }
        }

        // An empty array is set before the request so the list can draw with nothing in it.
        // getDate sets the data source again because it swaps in a new array.
        list = new JSONArray();
        recyclerView.setDataSource(list);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1)); //recycleView容器布局 1 为网格每行的个数
        recyclerView.setDelegate(this);
        getDate();

    }

    /**
     * 获取人脸认证的详情
     */
    private void getDate() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        // The same request is repeated after an approval or rejection succeeds, just before the
        // activity finishes.
        HttpUtil.post(PersonAuthDetail.this, UrlConfig.PERSONAUTH_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject object = JSON.parseObject(data);
                JSONObject record = object.getJSONObject("record");
                // A response without "record" leaves every view as it was, including the image
                // list.
                if (record != null) {
                    String relName = record.getString("realName");//姓名
                    if (!StringUtils.isEmpty(relName)) {
                        personauth_name.setText(relName);
                    }
                    String idCard = record.getString("idCard");//身份证号
                    if (!StringUtils.isEmpty(idCard)) {
                        personauth_sfz.setText(idCard);
                    }
                    String mobile = record.getString("mobile");//手机号
                    if (!StringUtils.isEmpty(mobile)) {
                        personauth_tel.setText(mobile);
                    }
                    // getLongValue yields 0 for a missing time, so the submit time is left blank
                    // rather than formatted.
                    long timecom = record.getLongValue("createTime");//提交时间
                    if (timecom > 0) {
                        personauth_comtime.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", timecom));
                    }
                    // "1" shows long-term validity; "2" formats expireDate as a date, and a 0
                    // expiry shows nothing. Any other value leaves the expiry text unset.
                    String isLongTime = record.getString("isLongTime");
                    if (!StringUtils.isEmpty(isLongTime)) {
                        if (isLongTime.equals("1")) {
                            personauth_daoqitime.setText("长期");
                        } else if (isLongTime.equals("2")) {
                            long expireTime = record.getLongValue("expireDate");
                            if (expireTime != 0) {
                                personauth_daoqitime.setText(TimerHelper.getFromatDate("yyyy-MM-dd", expireTime));
                            }
                        }
                    }
                    // Example: authState 3 shows green "通过", shows the agree, audit-time, auditor,
                    // unit and opinion rows, and hides the buttons. 4 is the same in red but hides
                    // the agree row. 2 and all other values hide the opinion row and show the
                    // buttons.
                    authstate = record.getIntValue("authState");
                    if (authstate == 3) {
                        personauth_state.setText("通过");
                        personauth_state.setTextColor(Color.GREEN);
                        ll_agree.setVisibility(View.VISIBLE);
                        ll_shenhe.setVisibility(View.VISIBLE);
                        ll_shenhperson.setVisibility(View.VISIBLE);
                        ll_shenhcompany.setVisibility(View.VISIBLE);
                        ll_opinion.setVisibility(View.VISIBLE);
                        ll_pass.setVisibility(View.GONE);
                    } else if (authstate == 4) {
                        ll_agree.setVisibility(View.GONE);
                        personauth_state.setTextColor(Color.RED);
                        personauth_state.setText("不通过");
                        ll_shenhe.setVisibility(View.VISIBLE);
                        ll_shenhperson.setVisibility(View.VISIBLE);
                        ll_shenhcompany.setVisibility(View.VISIBLE);
                        ll_opinion.setVisibility(View.VISIBLE);
                        ll_pass.setVisibility(View.GONE);
                    } else if (authstate == 2) {
                        ll_agree.setVisibility(View.GONE);
                        personauth_state.setText("待审核");
                        personauth_state.setTextColor(Color.GRAY);
                        ll_opinion.setVisibility(View.GONE);
                        ll_pass.setVisibility(View.VISIBLE);
                    } else {
                        personauth_state.setText("未认证");
                        personauth_state.setTextColor(Color.GRAY);
                        ll_agree.setVisibility(View.GONE);
                        ll_opinion.setVisibility(View.GONE);
                        ll_pass.setVisibility(View.VISIBLE);
                    }
                    // The audit fields are written for every state, but their rows are only made
                    // visible in the 3 and 4 branches.
                    long shenhetime = record.getLongValue("auditTime");//审核时间
                    personauth_shenhetime.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", shenhetime));
                    String shenhperson = record.getString("auditUserRefId");
                    shenh_person.setText(shenhperson);
                    String shenhcompany = record.getString("auditUserOrgRefName");
                    shneh_company.setText(shenhcompany);
                    // idAddress is itself a JSON string. The shown address is
                    // ValueUtils.spl(addressName) followed by addressDetail, and areaId takes
                    // addressCode. Any exception leaves the address text and areaId unchanged.
                    String idaddress=record.getString("idAddress");
                    if(!StringUtils.isEmpty(idaddress)){
                        try{
                            model= JSON.parseObject(idaddress,AddressModel.class);
                            sfz_address.setText(ValueUtils.spl(model.getAddressName())+model.getAddressDetail());
                            areaId=model.getAddressCode();
                        }catch (Exception e){

                        }
                    }
                    String localpolice=record.getString("orgName");
                    if(!StringUtils.isEmpty(localpolice)){
                        police_name.setText(localpolice);
                    }
                    String remark = record.getString("authRemark");
                    if (!StringUtils.isEmpty(remark)) {
                        opinion.setText(remark);
                    }
                    // The image array sits next to "record" at the top level, not inside it. The
                    // list is replaced only when the array is present.
                    JSONArray images = object.getJSONArray("listimage");
                    if (images != null) {
                        list = images;
                        recyclerView.setDataSource(list);
                    }
                }
            }

            @Override
            public void complete(String data) {
            }
        });
    }

    @Event(R.id.personauth_pass)
    private void setPersonauth_pass(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("areaid", areaId);
        if (model != null) {
            bundle.putString("name", model.getAddressName());
            bundle.putString("detail", model.getAddressDetail());
        }
        startActivityForResult(PersonAuthAgree.class, "同意", bundle);
    }
    BottomSheetDialog mBottomSheetDialog;
    @Event(R.id.personauth_nopass)
    private void setPersonauth_nopass(View view) {
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.personauth_onpass, null);
        ViewUtil.setBackground(layout, new ThemeDrawable(R.array.bg_window));
        nopassopinion = (EditText) layout.findViewById(R.id.opinion);
        nopass_sure=(Button) layout.findViewById(R.id.nopass_sure);
        //确定
        nopass_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nopass();
            }
        });
        mBottomSheetDialog.contentView(layout)
                .show();
    }

    /**
     * 审批不通过接口
     */
    private void nopass() {
        // The text is trimmed before checking. Blank input asks for an opinion, and more than 100
        // characters is refused: 101 characters after trimming shows the limit toast and sends
        // nothing.
        String authRemark = nopassopinion.getText().toString().trim();
        if (StringUtils.isEmpty(authRemark)) {
            showCustomToast("请输入审批意见！");
        } else if (authRemark.length() > 100) {
            showCustomToast("审核意见最多输入100字符!");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("id", id);
            params.addBodyParameter("authRemark", authRemark);
            params.addBodyParameter("authState", "4");
            HttpUtil.post(PersonAuthDetail.this, UrlConfig.PERSONAUTH_AUTH, params, new HttpUtil.Ok() {
                @Override
                public void success(String data) {
                    // Closes the sheet, reloads, then returns state 4 with the same index and
                    // fromType 1 and finishes the screen.
                    mBottomSheetDialog.cancel();
                    getDate();
                    Bundle bundle = new Bundle();
                    bundle.putInt("state", 4);
                    bundle.putInt("index", index);
                    bundle.putInt("fromType", 1);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void complete(String data) {
                }
            });
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_log_detail, null, false);
        MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        // The list is assumed to hold JSONObject entries with a "path" key, so each one is cast
        // directly.
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject current = (JSONObject) list.get(position);
        pathlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject nowobj = (JSONObject) list.get(i);
            pathlist.add(nowobj.getString("path"));
        }
        // The image URL is BASE_IMAGE_URL followed by the stored relative path.
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + current.getString("path"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // With one image, the browser gets that single path as "image_photo". Otherwise it
                // gets "image_album" with the tapped position and every path. For example, tapping
                // the second of three images sends position 1 and three paths.
                if (list.size() == 1) {
                    String image = current.getString("path").toString();
                    bundle.putString("image_type", "image_photo");
                    bundle.putString("path", image);
                } else {
                    bundle.putString("image_type", "image_album");
                    bundle.putInt("position", position);
                    bundle.putSerializable("images", (Serializable) pathlist);
                }
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. Any RESULT_OK result whose "personauthagree" extra equals
        // "agree" counts as an approval.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String strings = bundle.getString("personauthagree");
                if (strings.equals("agree")) {
                    getDate();
                    // Same result shape as a rejection but with state 3, so the caller can update
                    // the row at index.
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("state", 3);
                    bundle1.putInt("index", index);
                    bundle1.putInt("fromType", 1);
                    Intent intent = new Intent();
                    intent.putExtras(bundle1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Holds the image view for one grid cell. Its click hooks do nothing, because taps are handled
     * by the listener set in onBindData.
     */
    class MyViewHolder extends BaseViewHolder {
        private ImageView pic;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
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
