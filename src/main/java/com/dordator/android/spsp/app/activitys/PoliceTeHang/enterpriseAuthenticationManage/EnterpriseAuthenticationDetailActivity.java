/*
 * Shows one enterprise authentication record fetched from the server and lets the reviewer pass or
 * reject it. init reads the record id and list position from the launching intent, then getData
 * posts the id and fills the views from the response's record object, its top-level reviewer
 * fields and its imageList. The two bottom-bar handlers open the same bottom sheet with an opinion
 * box and differ only in the state code, 3 or 4, that they later send. nopass checks the opinion,
 * posts it with the id and that state, and on success returns the state, index and fromType to the
 * caller as RESULT_OK before finishing. The dialog, the opinion field and picList are shared
 * between these steps.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.enterpriseAuthenticationManage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 企业认证详情
 */
@ContentView(R.layout.activity_enterprise_authentication_detail)
public class EnterpriseAuthenticationDetailActivity extends BaseTackPhotoActivity {

    /**
     * Record id from the intent, sent by both the detail request and the review request.
     */
    private String mID;
    /**
     * Position passed in by the launching screen and handed back unchanged in the result, so the
     * caller can find the row.
     */
    private int index;

    @ViewInject(R.id.auth_company)
    private TextView auth_company;//企业名称
    @ViewInject(R.id.auth_states)
    private TextView auth_states;//状态
    @ViewInject(R.id.layout_bottom)
    private LinearLayout layout_bottom;//现在的操作栏
    @ViewInject(R.id.layout_auth_person)
    private LinearLayout layout_auth_person;//审核人（待审核不显示）
    @ViewInject(R.id.layout_auth_organization)
    private LinearLayout layout_auth_organization;//审核机构（待审核不显示）
    @ViewInject(R.id.layout_auth_time)
    private LinearLayout layout_auth_time;//审核时间（待审核不显示）
    @ViewInject(R.id.auth_faren)
    private TextView auth_faren;//法人
    @ViewInject(R.id.auth_faren_num)
    private TextView auth_faren_num;//法人手机
    @ViewInject(R.id.auth_company_address)
    private TextView auth_company_address;//地址
    @ViewInject(R.id.auth_register_num)
    private TextView auth_register_num;//注册
    @ViewInject(R.id.auth_company_type)
    private TextView auth_company_type;//企业类型
    /**
     * Hidden by getData for one particular category id.
     */
    @ViewInject(R.id.layout_yyzz)
    private LinearLayout layout_yyzz;
    /**
     * Made visible only for one category id, together with its permit image and technician name.
     */
    @ViewInject(R.id.layout_shebao)
    private LinearLayout layout_shebao;
    @ViewInject(R.id.auth_IDf)
    private ImageView auth_IDf;
    @ViewInject(R.id.auth_IDz)
    private ImageView auth_IDz;
    @ViewInject(R.id.auth_commit_time)
    private TextView auth_commit_time;//提交认证时间
    @ViewInject(R.id.auth_commit_person)
    private TextView auth_commit_person;//审核申请人
    @ViewInject(R.id.auth_commit_organization)
    private TextView auth_commit_organization;//审核所属机构
    @ViewInject(R.id.auth_time)
    private TextView auth_time;//审核时间
    @ViewInject(R.id.company_yyzz)
    private ImageView company_yyzz;//营业执照
    @ViewInject(R.id.danwei_xukezheng)
    private ImageView danwei_xukezheng;//单位许可证
    @ViewInject(R.id.auth_jishu_person_name)
    private TextView auth_jishu_person_name;//技术人员姓名
    /**
     * Hidden together with layout_yyzz for one category id.
     */
    @ViewInject(R.id.layout_business_number)
    private LinearLayout layout_business_number;
    /**
     * Label text chosen by category in getData.
     */
    @ViewInject(R.id.company_card)
    private TextView company_card;
    @ViewInject(R.id.auth_business)
    private TextView auth_business;
    @ViewInject(R.id.auth_complaint_content)
    private TextView auth_complaint_content;
    /**
     * Made visible only when the record carries a non-empty checkOpinion.
     */
    @ViewInject(R.id.layout86)
    private LinearLayout layout86;

    /**
     * Created anew each time a review sheet opens, so nopass reads the opinion field of the sheet
     * opened most recently.
     */
    private Button nopass_sure;
    private EditText nopassopinion;
    /**
     * Holds a copy of the imageList from the latest detail response and is cleared before each
     * refill.
     */
    private JSONArray picList;

    /**
     * Kept as a field so the success callback in nopass can cancel it.
     */
    BottomSheetDialog mBottomSheetDialog;

    @Override
    protected void init() {
        // Without extras, mID stays null and index stays 0, and the detail request still goes out
        // with that id.
        Bundle bundle = getIntent().getExtras();
        if(null!=bundle){

            mID=bundle.getString("id");
            index=bundle.getInt("index");
        }
        // Created before getData runs, because its success callback clears and refills this array.
        picList=new JSONArray();
        getData(mID);
    }

    /**
     * Opens the review sheet. Confirming it sends state 3, which getData displays as passed.
     */
    @Event(R.id.layout_yes)
    private void yes(View view) {
        // A fresh sheet and a fresh opinion field replace any earlier ones, so the text typed in
        // this sheet is the one that gets sent.
        mBottomSheetDialog=new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.personauth_onpass, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        nopassopinion = (EditText) v.findViewById(R.id.opinion);
        nopass_sure = (Button) v.findViewById(R.id.nopass_sure);
        nopass_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nopass(3);
            }
        });
        mBottomSheetDialog.contentView(v)
                .show();
    }

    /**
     * Builds the same sheet as yes, but confirming sends state 4, which getData displays as not
     * passed and which requires an opinion.
     */
    @Event(R.id.layout_no)
    private void no(View view) {
        mBottomSheetDialog=new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.personauth_onpass, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        nopassopinion = (EditText) v.findViewById(R.id.opinion);
        nopass_sure = (Button) v.findViewById(R.id.nopass_sure);
        nopass_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nopass(4);
            }
        });
        mBottomSheetDialog.contentView(v)
                .show();
    }

    /**
     * Checks the opinion according to the state and then posts the review. For 4, an empty opinion
     * is rejected. For 3, an empty opinion is allowed. Both reject more than 100 characters: a
     * 101-character opinion shows a toast and nothing is sent. Any other type skips these checks.
     */
    private void nopass(final int type){
        EGRequestParams params=new EGRequestParams();
        String opinion=nopassopinion.getText().toString().trim();
        if(type==4){
            if(StringUtils.isEmpty(opinion)){
                showCustomToast("请输入审批意见");
                return;
            }else {
                if(opinion.length()>100){
                    showCustomToast("请输入100字符以内的审批意见");
                    return;
                }
            }
        }else if(type==3){
            if(!StringUtils.isEmpty(opinion)){
                if(opinion.length()>100){
                    showCustomToast("审核意见最多输入100字符!");
                    return;
                }

            }
        }

        // The trimmed opinion is sent even when it is empty, and the state goes as a decimal
        // string, for example "3".
        params.addBodyParameter("checkOpinion", opinion);
        params.addBodyParameter("id", mID);
        params.addBodyParameter("authState", "" + type);
        HttpUtil.post(this, UrlConfig.GA_AUTH_SHENHE,params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {

                // Closes the sheet before finishing. The result carries the new state, the
                // original index and fromType 1, so the caller can update that row.
                mBottomSheetDialog.cancel();
                Bundle bundle = new Bundle();
                bundle.putInt("state", type);
                bundle.putInt("index", index);
                bundle.putInt("fromType",1);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void complete(String response) {

            }
        });

    }

    /**
     * Posts the id and fills every view from the JSON response.
     */
    private void getData(String id){
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.GA_AUTH_DETAIL,params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {

                // Most fields come from record, but the reviewer name, the organisation and
                // imageList are read from the top level of the response.
                JSONObject object = JSON.parseObject(response);
                JSONObject data = object.getJSONObject("record");
                auth_company.setText(Helper.value(data.getString("name"),""));
                // getIntValue gives 0 when authState is missing. Only 2, 3 and 4 change the status
                // views, so any other value leaves the layout defaults in place.
                int state = data.getIntValue("authState");
                // State 2 is the only state that shows the pass/reject bar and hides the reviewer
                // rows.
                if (state == 2) {
                    auth_states.setText("待审核");
                    auth_states.setTextColor(Color.GRAY);
                    layout_bottom.setVisibility(View.VISIBLE);
                    //审核相关信息先隐藏
                    layout_auth_person.setVisibility(View.GONE);
                    layout_auth_time.setVisibility(View.GONE);
                    layout_auth_organization.setVisibility(View.GONE);
                } else if (state == 3) {
                    auth_states.setText("通过");
                    auth_states.setTextColor(Color.GREEN);
                    //下边一排字先隐藏
                    layout_bottom.setVisibility(View.GONE);
                    layout_auth_person.setVisibility(View.VISIBLE);
                    layout_auth_time.setVisibility(View.VISIBLE);
                    layout_auth_organization.setVisibility(View.VISIBLE);
                } else if (state == 4) {
                    auth_states.setText("不通过");
                    auth_states.setTextColor(Color.RED);
                    //下边一排字先隐藏
                    layout_bottom.setVisibility(View.GONE);
                    layout_auth_person.setVisibility(View.VISIBLE);
                    layout_auth_time.setVisibility(View.VISIBLE);
                    layout_auth_organization.setVisibility(View.VISIBLE);
                }
                auth_faren.setText(Helper.value(data.getString("legalPerson"),""));
                auth_faren_num.setText(Helper.value(data.getString("legalPersonPhone"),""));
                auth_company_type.setText(Helper.value(data.getString("categoryName"),""));
                // regNum is read here for the first category branch, and the last branch reads it
                // again.
                String num=data.getString("regNum");
                String company_type_id=data.getString("category");
                // An empty category skips all four branches, so the card label, business label and
                // number stay as the layout has them.
                if(!StringUtils.isEmpty(company_type_id)){
                    // Category ids are compared as exact strings. This branch sets the certificate
                    // labels and appends the suffix only when regNum is non-empty, so "123"
                    // becomes "123  号".
                    if(company_type_id.equals("0E5C55F1F708451AB2A97115CB456A1F")){
                        company_card.setText("宗教活动场所登记证");
                        auth_business.setText("宗教证字皖");
                        if(!StringUtils.isEmpty(num)){
                            auth_register_num.setText(Helper.value(num+"  号",""));
                        }else {
                            auth_register_num.setText("");
                        }
                    }else if(company_type_id.equals("96BA5038D5E64F7E8F6DE7715F457BFF")){
                        // This category hides both the number row and the licence image row.
                        layout_business_number.setVisibility(View.GONE);
                        layout_yyzz.setVisibility(View.GONE);
                    }else if(company_type_id.equals("0E52D4AB60CC4CCCB116B93187BDD310")){
                        // This category shows the extra section with its own permit image and
                        // technician name, and leaves the number labels unchanged.
                        layout_shebao.setVisibility(View.VISIBLE);
                        String image=data.getString("bpzyxkzPic");
                        if(!StringUtils.isEmpty(image)){
                            ImageUtil.ShowIamge(danwei_xukezheng,UrlConfig.BASE_IMAGE_URL + image);
                        }
                        auth_jishu_person_name.setText(Helper.value(data.getString("bpzyJsryName"),""));
                    }else {
                        // Any other category gets the business licence labels and the raw regNum.
                        company_card.setText("营业执照");
                        auth_business.setText("工商注册号");
                        auth_register_num.setText(Helper.value(data.getString("regNum"),""));
                    }
                }
                // address holds a JSON string that is parsed into AddressModel, and its parts are
                // joined with commas: name A, street B and detail C give "A,B,C", and without a
                // street the result is "A,C".
                String address = data.getString("address");
                if (!StringUtils.isEmpty(address)) {
                    AddressModel am = JSON.parseObject(address, AddressModel.class);
                    if (null != am) {
                        String addName = Helper.value(ValueUtils.getValue(am.getAddressName()), "");
                        String addDetail = Helper.value(ValueUtils.getValue(am.getAddressDetail()), "");
                        // The street is considered only when the raw JSON text contains "street".
                        // An empty street falls back to the two-part form.
                        if (address.contains("street")) {
                            String street = ValueUtils.getValue(am.getStreet());
                            if (StringUtils.isEmpty(street)) {
                                auth_company_address.setText(addName + "," + addDetail);
                            } else {
                                auth_company_address.setText(addName + "," + street + "," + addDetail);
                            }
                        } else {
                            auth_company_address.setText(addName + "," + addDetail);

                        }

                    }
                }

                // A missing or zero createTime leaves the commit time view as it was, whereas a
                // zero checkTime below clears its view.
                long time = data.getLongValue("createTime");
                if (time > 0) {
                    auth_commit_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                }
                auth_commit_person.setText(Helper.value(object.getString("authUserName"),""));
                long time1 = data.getLongValue("checkTime");
                if (time1 > 0) {
                    auth_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time1));
                }else {
                    auth_time.setText("");
                }
                auth_commit_organization.setText(Helper.value(object.getString("authOrgName"),""));
                //==========法人相关===========================================================
                auth_faren_num.setText(Helper.value(data.getString("legalPersonPhone"),""));
                String path=data.getString("licencePic");
                if(!StringUtils.isEmpty(path)){
                    //加载营业执照
                    ImageUtil.ShowIamge(company_yyzz,UrlConfig.BASE_IMAGE_URL + path);
                }
                // Cleared first so that a repeated load does not append to earlier images.
                picList.clear();
                JSONArray array=object.getJSONArray("imageList");
                if(null!=array&&array.size()>0){
                    picList.addAll(array);
                }
                // Each entry's sort value picks the target view: 1 is the back, 0 is the front,
                // and other values are ignored. Later entries with the same sort call ShowIamge on
                // the same view again.
                for (int i=0;i<picList.size();i++){
                    JSONObject object1=picList.getJSONObject(i);
                    int sort=object1.getIntValue("sort");
                    if(sort==1) {
                        //证件反面
                        ImageUtil.ShowIamge(auth_IDf,UrlConfig.BASE_IMAGE_URL +object1.getString("path"));
                    }else if(sort==0){
                        //证件正面
                        ImageUtil.ShowIamge(auth_IDz, UrlConfig.BASE_IMAGE_URL +object1.getString("path"));
                    }
                }

               // The opinion row stays hidden unless the record has a non-empty checkOpinion.
               String opinion=data.getString("checkOpinion");
                if(!StringUtils.isEmpty(opinion)){
                    layout86.setVisibility(View.VISIBLE);
                    auth_complaint_content.setText(opinion);
                }
            }

            @Override
            public void complete(String response) {

            }
        });

    }



}
