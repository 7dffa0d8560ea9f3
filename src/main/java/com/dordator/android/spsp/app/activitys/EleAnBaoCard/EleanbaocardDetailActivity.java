/*
 * Loads one application by id and shows the person's data, ID and head photos and audit record,
 * and lets a permitted user open the audit screen. init reads the intent extras and then calls
 * getData, whose callback fills the views from the JSON reply. It also stores the photo keys in
 * fields so the tap handlers can pass them to the image browser. The auditState value picks which
 * sections and buttons are visible. When the audit screen returns state "true", this screen
 * returns RESULT_OK with fromType 1 and finishes, passing the result up to its own caller.
 */
package com.dordator.android.spsp.app.activitys.EleAnBaoCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_eleanbaocard_detail)
public class EleanbaocardDetailActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.eleanbaodetail_name)
    private TextView eleanbaodetail_name;

    //人员信息
    @ViewInject(R.id.eleanbaodetail_sfz)
    private TextView eleanbaodetail_sfz;
    @ViewInject(R.id.eleanbaodetail_sfzzhengmian)
    private ImageView eleanbaodetail_sfzzhengmian;
    @ViewInject(R.id.eleanbaodetail_sfzfanmian)
    private ImageView eleanbaodetail_sfzfanmian;


    @ViewInject(R.id.eleanbaodetail_personpic)
    private ImageView eleanbaodetail_personpic;

    @ViewInject(R.id.eleanbaodetail_personshochisfz)
    private ImageView eleanbaodetail_personshochisfz;
    @ViewInject(R.id.eleanbaodetail_sex)
    private TextView eleanbaodetail_sex;
    @ViewInject(R.id.eleanbaodetailchushengtime)
    private TextView eleanbaodetailchushengtime;
    @ViewInject(R.id.eleanbaodetail_minzu)
    private TextView eleanbaodetail_minzu;
    @ViewInject(R.id.eleanbaodetail_phone)
    private TextView eleanbaodetail_phone;
    @ViewInject(R.id.eleanbaodetail_address)
    private TextView eleanbaodetail_address;
    @ViewInject(R.id.eleanbaodetail_ruzhucompany)
    private TextView eleanbaodetail_ruzhucompany;
    @ViewInject(R.id.eleanbaodetail_ruzhutime)
    private TextView eleanbaodetail_ruzhutime;
    @ViewInject(R.id.eleanbaodetail_suoshucompany)
    private TextView eleanbaodetail_suoshucompany;
    @ViewInject(R.id.eleanbaodetail_anbaobianhao)
    private TextView eleanbaodetail_anbaobianhao;
    //加载图片
    private String image1;
    private String image2;
    private String personpic;
    private String personshouchipic;
    //进来的类型
    private int type;
    //申请的状态
    private String state;

    //审核信息
    @ViewInject(R.id.eleanbaodetail_shenheperson)
    private TextView eleanbaodetail_shenheperson;
    @ViewInject(R.id.eleanbaodetail_shenhecompany)
    private TextView eleanbaodetail_shenhecompany;
    @ViewInject(R.id.eleanbaodetail_shenhetime)
    private TextView eleanbaodetail_shenhetime;
    @ViewInject(R.id.eleanbaodetail_shenhestate)
    private TextView eleanbaodetail_shenhestate;
    @ViewInject(R.id.eleanbaodetail_shenheyijian)
    private TextView eleanbaodetail_shenheyijian;
    @ViewInject(R.id.anbaopic)
    private TextView anbaopic;
    //提交申请的时间
    @ViewInject(R.id.eleanbaodetail_shenqintime)
    private TextView eleanbaodetail_shenqintime;
    //设置Id;
    private String id;

    //审核按钮
    @ViewInject(R.id.eleanbaodetail_commit)
    private Button eleanbaodetail_commit;

    @ViewInject(R.id.ll_shenhe)
    private LinearLayout ll_shenhe;
    //记录类型
    private String recordType;
    //审核
    private String isHaveAuth;
    //电子保安证
    @ViewInject(R.id.ll_anbaopic)
    private LinearLayout ll_anbaopic;
    @ViewInject(R.id.ll_elebaoanyijian)
    private LinearLayout ll_elebaoanyijian;
    @ViewInject(R.id.ll_code)
    private LinearLayout ll_code;


    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
            state = bundle.getString("state");
            id = bundle.getString("id");
            recordType = bundle.getString("recordType");
        }
        // The request needs id, so it is sent only after the extras have been read.
        getData();
    }

    @Event(R.id.ll_anbaopic)
    private void setpic(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        // The certificate screen gets only the application id and finds its own data.
        startActivity(ShoweleanbaoCardActivity.class, "电子保安证", bundle);
    }

    @Event(R.id.eleanbaodetail_commit)
    private void setshenhe(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        // Opened for a result so that a successful audit can be handled in onActivityResult.
        startActivityForResult(EleanbaoCardAuthActivity.class, "审核", bundle);
    }

    @Event(R.id.eleanbaodetail_sfzzhengmian)
    private void setshow1(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        // Passes the stored value as returned, without the BASE_IMAGE_URL prefix used when the
        // thumbnail is shown.
        bundle.putString("path", image1);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    @Event(R.id.eleanbaodetail_sfzfanmian)
    private void setshow2(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", image2);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    @Event(R.id.eleanbaodetail_personpic)
    private void setshow3(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", personpic);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    @Event(R.id.eleanbaodetail_personshochisfz)
    private void setshow4(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", personshouchipic);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }


    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.ELEBAOAN_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The null check covers a reply that parses to nothing; in that case no view is
                // touched.
                JSONObject object = JSON.parseObject(str);
                if (object != null) {
                    // Read before the state branch below, which uses it to decide whether the
                    // audit button is shown.
                    isHaveAuth = object.getString("isHaveAuth");
                    // getLongValue yields 0 when the key is missing, so 0 means "no time" and the
                    // view keeps its layout text.
                    long shenqingtime = object.getLongValue("createTime");
                    if (shenqingtime != 0) {
                        eleanbaodetail_shenqintime.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", shenqingtime));
                    }
                    eleanbaodetail_name.setText(Helper.value(object.getString("userName")));
                    eleanbaodetail_sfz.setText(Helper.value(object.getString("idCard")));
                    image1 = object.getString("idCardPhoto_f");
                    // The front and back ID photos load without an empty check, unlike the head
                    // photos below, so an absent key gives the base URL followed by "null".
                    ImageUtil.ShowIamge(eleanbaodetail_sfzzhengmian, UrlConfig.BASE_IMAGE_URL + image1);
                    image2 = object.getString("idCardPhoto_b");
                    ImageUtil.ShowIamge(eleanbaodetail_sfzfanmian, UrlConfig.BASE_IMAGE_URL + image2);
                    personpic = object.getString("headPhoto");
                    if (!StringUtils.isEmpty(personpic)) {
                        ImageUtil.ShowIamge(eleanbaodetail_personpic, UrlConfig.BASE_IMAGE_URL + personpic);
                    }
                    personshouchipic = object.getString("handidPhoto");
                    if (!StringUtils.isEmpty(personshouchipic)) {
                        ImageUtil.ShowIamge(eleanbaodetail_personshochisfz, UrlConfig.BASE_IMAGE_URL + personshouchipic);
                    }
                    eleanbaodetail_sex.setText(Helper.value(object.getString("sexName")));
                    long chushengtime = object.getLongValue("birthday");
                    if (chushengtime != 0) {
                        eleanbaodetailchushengtime.setText(TimerHelper.getFromatDate("yyyy-MM-dd", chushengtime));
                    }
                    eleanbaodetail_minzu.setText(Helper.value(object.getString("nationName")));
                    eleanbaodetail_phone.setText(Helper.value(object.getString("phone")));
                    // detailAddress is itself a JSON string, parsed into AddressModel. The name
                    // and detail parts are joined and passed through ValueUtils.spl before
                    // display.
                    String address = object.getString("detailAddress");
                    if (!StringUtils.isEmpty(address) && !StringUtils.isEmpty(address)) {
                        AddressModel am = JSON.parseObject(address, AddressModel.class);
                        if (am != null) {
                            eleanbaodetail_address.setText(Helper.value(ValueUtils.spl(am.getAddressName() + am.getAddressDetail()), ""));
                        }
                    }

                    eleanbaodetail_ruzhucompany.setText(Helper.value(object.getString("entryUnit")));
                    long ruzhitime = object.getLongValue("entryTime");
                    if (ruzhitime != 0) {
                        eleanbaodetail_ruzhutime.setText(TimerHelper.getFromatDate("yyyy-MM-dd", ruzhitime));
                    }
                    eleanbaodetail_suoshucompany.setText(Helper.value(object.getString("orgName")));
                    // The number row appears only once the server holds a security number, for
                    // example after an approval.
                    if(StringUtils.isEmpty(object.getString("securityNumber"))){
                        ll_code.setVisibility(View.GONE);
                    }else{
                        ll_code.setVisibility(View.VISIBLE);
                        eleanbaodetail_anbaobianhao.setText(Helper.value(object.getString("securityNumber")));
                    }
                    eleanbaodetail_shenheperson.setText(Helper.value(object.getString("auditorName")));
                    eleanbaodetail_shenhecompany.setText(Helper.value(object.getString("auditUnit")));
                    long shenhetime = object.getLongValue("auditTime");
                    if (shenhetime != 0) {
                        eleanbaodetail_shenhetime.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", shenhetime));
                    }
                    eleanbaodetail_shenhestate.setText(Helper.value(object.getString("auditStateName")));
                    // This local value comes from the reply and is separate from the state field
                    // read from the intent. "1" hides the audit section and shows the button only
                    // when isHaveAuth is "true". "2" shows the certificate link and the audit
                    // section. "3" shows the audit section but not the link. Any other value
                    // leaves visibility as the layout sets it.
                    String state = object.getString("auditState");
                    if ("1".equals(state)) {
                        if ("true".equals(isHaveAuth)) {
                            eleanbaodetail_commit.setVisibility(View.VISIBLE);
                        } else {
                            eleanbaodetail_commit.setVisibility(View.GONE);
                        }
                        ll_shenhe.setVisibility(View.GONE);
                    } else if ("2".equals(state)) {
                        // Only state "2" makes the certificate link visible; states "1" and other
                        // values keep the layout's setting.
                        ll_anbaopic.setVisibility(View.VISIBLE);
                        eleanbaodetail_commit.setVisibility(View.GONE);
                        ll_shenhe.setVisibility(View.VISIBLE);
                    } else if ("3".equals(state)) {
                        ll_anbaopic.setVisibility(View.GONE);
                        eleanbaodetail_commit.setVisibility(View.GONE);
                        ll_shenhe.setVisibility(View.VISIBLE);
                    }
                    // Set in every state, but it is visible only where ll_shenhe is shown,
                    // assuming the field sits inside that section.
                    eleanbaodetail_shenheyijian.setText(Helper.value(object.getString("auditOpinion")));
                }

            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled audit screen returns something other than RESULT_OK and leaves this screen
        // open.
        if (resultCode == RESULT_OK) {//执行修改成功后等同于返回键~
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String key = bundle.getString("state");
                // Only the "true" that EleanbaoCardAuthActivity sets on success closes this
                // screen. Any other or missing value keeps it open.
                if ("true".equals(key)) {
                    Bundle bundle1 = new Bundle();
                    // Tells this screen's caller that the result came from a completed audit.
                    bundle1.putInt("fromType", 1);
                    Intent intent = new Intent();
                    intent.putExtras(bundle1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        }
    }
}
