/*
 * Runs the company authentication entry form: it loads the signed-in person's profile, collects
 * company details, an area, a police station, map coordinates and licence photos, then posts
 * everything with an SMS code to the company-auth endpoint. init starts two profile requests that
 * fill the contact fields, the auth state and the ID card image paths. Picker screens return
 * through onActivityResult, which tells results apart by their "type" extra. Photo taps set
 * position, the base class's selection flow ends in takeSuccess, and upFile stores the returned
 * server path in the matching field. commitMessage reads that shared state, validates it in a
 * fixed order and stops at the first failure.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectLeast3Activity;
import com.dordator.android.spsp.app.activitys.Comm.CompanyTypeAcyivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.BDLocationOpr;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;

/**
 * Function:单位认证录入
 */
@ContentView(R.layout.activity_company_auth_add)
public class CompanyAuthActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.tel)
    private TextView tel;                  //手机号码
    @ViewInject(R.id.tv_rz_result)
    private TextView tv_rz_result;         //实名认证状态
    @ViewInject(R.id.tv_statu2)
    private TextView tv_statu2;            //单位认证状态
    @ViewInject(R.id.tv_statu3)
    private TextView tv_statu3;
    @ViewInject(R.id.et_company)
    private EditText et_company;           //单位名称
    @ViewInject(R.id.et_reg_number)
    private EditText et_reg_number;        //工商注册号
    @ViewInject(R.id.tv_company_type)
    private TextView tv_company_type;      //企业类型
    @ViewInject(R.id.rl_type)
    private RelativeLayout rl_type;
    @ViewInject(R.id.iv_ico)
    private ImageView iv_ico;

    @ViewInject(R.id.tv_location)
    private TextView tv_location;          //地区
    @ViewInject(R.id.et_address)
    private EditText et_address;           //详细地址
    @ViewInject(R.id.et_road)
    private EditText road;
    @ViewInject(R.id.tv_police)
    private TextView tv_police;            //派出所
    @ViewInject(R.id.et_boss)
    private TextView et_boss;           //负责人
    @ViewInject(R.id.et_sf_boss)
    private TextView et_sf_boss;        //负责人身份证号
    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;               //验证码
    @ViewInject(R.id.rl_yzm)
    private RelativeLayout rl_yzm;         //验证码布局
    @ViewInject(R.id.tv_yzm)
    private TextView txt_yzm;              //发送验证码
    @ViewInject(R.id.swdjz)
    private ImageView swdjz;               //税务登记证
    @ViewInject(R.id.sf_impositive)
    private ImageView sf_impositive;       //身份证反面
    @ViewInject(R.id.sf_positive)
    private ImageView sf_positive;         //身份证正面
    @ViewInject(R.id.yyzz)
    private ImageView yyzz;                 //营业执照
    @ViewInject(R.id.v_progress1)
    private View v_progress1;              //进度1
    @ViewInject(R.id.v_progress2)
    private View v_progress2;               //进度2
    @ViewInject(R.id.tv_maplocation)
    private TextView tv_maplocation;        //选择经纬度
    @ViewInject(R.id.txt_time1)
    private TextView txt_time1;
    @ViewInject(R.id.txt_time3)
    private TextView txt_time3;

    @ViewInject(R.id.bpzyxkzPic)
    private ImageView bpzyxkzPic;      //爆破作业单位许可证
    @ViewInject(R.id.rlRigister)
    private RelativeLayout rlRigister;    //注册号
    @ViewInject(R.id.ll_sb)
    private LinearLayout ll_sb;           //设备人员设置

    @ViewInject(R.id.commit)
    private LinearLayout commit;
    @ViewInject(R.id.card)
    private TextView card;                //营业执照/宗教活动
    @ViewInject(R.id.tv_register)
    private TextView tvRegister;          //注册号/宗教证字
    @ViewInject(R.id.tv_end_hao)
    private TextView tvEndHao;
    @ViewInject(R.id.add_ks_name)
    private TextView add_ks_name;           //法人/负责人
    @ViewInject(R.id.et_js)
    private EditText et_js;

    /**
     * Local files picked for the licence and tax certificate slots; file3 and file4 are not
     * assigned anywhere in this class.
     */
    private File file1;
    private File file2;
    private File file3;
    private File file4;
    /**
     * Server-side paths returned by upFile or the profile query; they are shown by prefixing
     * UrlConfig.BASE_IMAGE_URL and are sent as-is.
     */
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String strBppic; //爆破作业单位许可证
    private int authState; //认证状态
    /**
     * Picture slot the next picked photo belongs to: 1 licence, 2 tax certificate, 3 ID front, 4
     * ID back, 5 blasting permit. Each tap handler sets it before opening the picker, and
     * takeSuccess reads it.
     */
    private int position;
    private String provId;
    /**
     * companyValue starts as "" so that no type-specific branch matches until a type id arrives
     * from the intent or the type picker; areaId and police_id must both be set before commit.
     */
    private String cityId, areaId,police_id,sArea,companyValue="",city,prov;
    /**
     * Countdown seconds for the SMS code button, decremented by the handler and reset to 120 once
     * it goes below zero.
     */
    private int time = 120;
    private BDLocationOpr locationOpr;
    private double jingdu, weidu;
    /**
     * Longitude and latitude strings from the map screen; they stay empty until a map result
     * arrives, and commitMessage refuses an empty value.
     */
    private String data_jingdu="", data_weidu="";

    @Override
    protected void init() {
        // Zero matches no case in takeSuccess, so a photo returned before any tap is ignored.
        position=0;
        PreferencesUtil.getInstatnce(this).getUser(this);
        // Both requests query the same person endpoint: getAuthState fills the phone, name, ID
        // number and authState, while getData fills only the ID card images.
        getAuthState();
        getData();
        //获取传递过来的企业类型信息
        Bundle bundle = getIntent().getExtras();
        // A caller may preset the company type; when a name is given, the type row is disabled and
        // its arrow hidden so the type cannot be changed.
        if (bundle != null) {
            if (bundle.containsKey("enterpriseTypeName")) {
                tv_company_type.setText(bundle.getString("enterpriseTypeName"));
                iv_ico.setVisibility(View.GONE);
                rl_type.setEnabled(false);
            }
            if (bundle.containsKey("enterpriseTypeId")) {
                companyValue = bundle.getString("enterpriseTypeId");
            }
            // The same three type ids are handled again in onActivityResult: the first shows the
            // equipment and staff section, the second relabels the licence and register fields for
            // religious sites, and the third hides the licence photo and register number.
            if("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue)) {
                ll_sb.setVisibility(View.VISIBLE);
            } else if(("0E5C55F1F708451AB2A97115CB456A1F".equals(companyValue))) {
                card.setText("宗教活动场所登记证");
                tvRegister.setText("宗教证字");
                tvEndHao.setVisibility(View.VISIBLE);
                et_reg_number.setHint("请输入宗教证字");
                add_ks_name.setText("负责人");
                et_boss.setHint("请输入负责人姓名");
            } else if(("96BA5038D5E64F7E8F6DE7715F457BFF".equals(companyValue))) {
                card.setVisibility(View.GONE);
                yyzz.setVisibility(View.GONE);
                rlRigister.setVisibility(View.GONE);
            }
        }
    }

    private void getData(){
        EGRequestParams params = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);
                JSONArray img = object.getJSONArray("imageList");
                // A reply without imageList leaves both ID card paths unset.
                if(img!=null && img.size()>0){
                    for(int i=0;i<img.size();i++){
                        JSONObject im = (JSONObject)img.get(i);
                        String originalName = im.getString("originalName");
                        // Only entries named for the ID card front and back are used; any other
                        // originalName falls through the switch and is ignored.
                        switch (originalName){
                            case "idCardPhoto_f":
                                image3 = im.getString("path");
                                ImageUtil.ShowIamge(sf_positive, UrlConfig.BASE_IMAGE_URL + image3);
                                break;
                            case "idCardPhoto_b":
                                image4 =im.getString("path");
                                ImageUtil.ShowIamge(sf_impositive, UrlConfig.BASE_IMAGE_URL + image4);
                                break;
                        }
                    }
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    private void auth(JSONObject data) {
        // getLongValue yields 0 when createTime is absent, so the time label is formatted only for
        // a positive value.
        long time1 = data.getJSONObject("data").getLongValue("createTime");
        if (time1 > 0) {
            txt_time1.setText(TimerHelper.getFromatDate("MM月dd日HH点mm分", time1));
        }

    }

    /**
     * 选择单位类型
     *
     * @param view
     */
    @Event(R.id.rl_type)
    private void onCompanyType(View view) {
        // The type picker answers with type "company_type", plus a name and companyValue, in
        // onActivityResult.
        startActivityForResult(CompanyTypeAcyivity.class, "单位类型", null);
    }

    /**
     * 选择所在地区
     *
     * @param view
     */
    @Event(R.id.rl_location)
    private void onArea(View view) {
        // The area picker answers with type "area_select", an area_id and a comma-separated area
        // text.
        startActivityForResult(AreaSelectLeast3Activity.class, "地区选择", null);
    }

    /**
     * 选择派出所
     *
     * @param view
     */
    @Event(R.id.rl_police)
    private void onPolice(View view) {
        // The police list depends on the area, so the area id must be chosen first and is passed
        // to the picker under "area".
        if (StringUtils.isEmpty(areaId)) {
            showCustomToast("请先选择地区！");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("area", areaId);
            startActivityForResult(PoliceSelectActivity.class, "派出所", bundle);

        }
    }

    @Event(R.id.rl_maplocation)
    private void setmaplocation(View view) {
        // The map screen answers with type "map_type" and the longitude and latitude as intent
        // extras.
        startActivityForResult(CompanyAuthMapActivity.class, "单位地图", null);
    }

    /**
     * 营业执照
     *
     * @param view
     */
    @Event(R.id.yyzz)
    private void onYyzz(View view) {
        // Slots 1 to 4 pass an empty path to the dialog; only the blasting permit passes its
        // current path.
        position = 1;
        addPic("");
    }

    /**
     * 税务登记证
     *
     * @param view
     */
    @Event(R.id.swdjz)
    private void onSwdjz(View view) {
        position = 2;
        addPic("");

    }

    /**
     * 身份证正面
     *
     * @param view
     */
    @Event(R.id.sf_positive)
    private void onSfzPositive(View view) {
        // Opens the picker; the uploaded path replaces image3.
        position = 3;
        addPic("");
    }

    /**
     * 身份证反面
     *
     * @param view
     */
    @Event(R.id.sf_impositive)
    private void onSfzImpositive(View view) {
        position = 4;
        addPic("");
    }

    /**
     * 获取验证码
     *
     * @param view
     */
    @Event(R.id.tv_yzm)
    private void onYzm(View view) {
        // The phone number is filled by getAuthState, so tapping before that reply arrives only
        // shows a toast.
        String strTel = tel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("未获取到手机号码！");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("phone", strTel);
        HttpUtil.post(this, UrlConfig.USER_YZM, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                Log.i("log", str);
                // Removing pending ticks before starting again keeps a single countdown chain; a
                // second chain would count down twice per second.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        commitMessage();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Only results with request code 1 are handled; the kind of result is told apart by the
        // "type" extra.
        if (1 == requestCode) {
            if (data != null) {
                bundle = data.getExtras();
                // Map coordinates come as plain intent extras, so they are read before the bundle
                // check and do not rely on a bundle being present.
                if ("map_type".equals(data.getStringExtra("type"))) {
                    data_jingdu = data.getStringExtra("data_longitude");
                    data_weidu = data.getStringExtra("data_latitude");
                    tv_maplocation.setText(data_jingdu + "," + data_weidu);
                }
                if (bundle != null) {
                    // Every type-dependent view is first reset to the business-licence default,
                    // and then the special cases are applied; without the reset, a switch away
                    // from the religious type would keep its labels.
                    if ("company_type".equals(bundle.getString("type"))) {
                        tv_company_type.setText(bundle.getString("name"));
                        companyValue = bundle.getString("companyValue");
                        tvRegister.setText("工商注册号");
                        tvEndHao.setVisibility(View.GONE);
                        et_reg_number.setHint("请输入工商注册号");
                        card.setVisibility(View.VISIBLE);
                        yyzz.setVisibility(View.VISIBLE);
                        ll_sb.setVisibility(View.GONE);
                        card.setText("营业执照");
                        rlRigister.setVisibility(View.VISIBLE);
                        add_ks_name.setText("单位法人");
                        et_boss.setHint("请输入单位法人");
                        if("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue)) { //爆破
                            ll_sb.setVisibility(View.VISIBLE);
                        } else if(("0E5C55F1F708451AB2A97115CB456A1F".equals(companyValue))) { //宗教
                            card.setText("宗教活动场所登记证");
                            tvRegister.setText("宗教证字");
                            tvEndHao.setVisibility(View.VISIBLE);
                            et_reg_number.setHint("请输入宗教证字");
                            add_ks_name.setText("负责人");
                            et_boss.setHint("请输入负责人姓名");
                        } else if(("96BA5038D5E64F7E8F6DE7715F457BFF".equals(companyValue))) {
                            card.setVisibility(View.GONE);
                            yyzz.setVisibility(View.GONE);
                            rlRigister.setVisibility(View.GONE);
                        }
                    } else if ("area_select".equals(bundle.getString("type"))) {
                        // When the area changes, including the first choice while areaId is still
                        // null, the chosen police station is cleared because it belonged to the
                        // old area.
                        if(!bundle.getString("area_id").equals(areaId)){
                            tv_police.setText("");    //当重新选择地址的时候，清空派出所
                            police_id = "";
                        }
                        sArea = bundle.getString("area");
                        areaId = bundle.getString("area_id");
                        // Only the label loses its commas; sArea keeps them and is sent unchanged
                        // as the address name.
                        tv_location.setText(removeCommas(sArea));
                    } else if ("police_select".equals(bundle.getString("type"))) {
                        police_id = bundle.getString("id");
                        tv_police.setText(bundle.getString("name"));
                    }
                }
            }
        }
    }

    /**
     * Joins the parts split at commas, for example "A,B,C" becomes "ABC"; a null or empty input
     * returns "".
     */
    private String removeCommas(String str) {
        String s = "";
        if (!StringUtils.isEmpty(str)) {
            String[] arr = str.split(",");
            for (int i = 0; i < arr.length; i++) {
                s += arr[i];
            }
        }
        return s;
    }

    @Event(R.id.bpzyxkzPic) //爆破作业单位许可证
    private void onBppic(View view) {
        // The permit's uploaded path is handed to the dialog together with the slot.
        position = 5;
        addPic(strBppic);
    }

    private void addPic(String picPath) {
        // The picked file comes back later through takeSuccess, which is why position must be set
        // before this call.
        FileUtil.showSelectDialog(this, picPath);
    }

    /**
     * 获取图片
     *
     * @param filePath
     */
    @Override
    public void takeSuccess(String filePath) {
        super.takeSuccess(filePath);
        LogUtil.d("Crop Uri in path: " + filePath);
        File file = new File(filePath);
        // The decoded bitmap serves only as an immediate local preview for slots 1 and 2; slots 3
        // to 5 are shown from the server after upload.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // Slot 2 keeps the file and preview without uploading; slot 1 both previews locally and
        // uploads.
        switch (position) {
            case 1:
                file1 = file;
                yyzz.setImageBitmap(bitmap);
                upFile(file);
                break;
            case 2:
                file2 = file;
                swdjz.setImageBitmap(bitmap);
                break;
            case 3:
                upFile(file);
                break;
            case 4:
                upFile(file);
                break;
            case 5: //爆破图片
                upFile(file);
                break;
        }
    }

    /**
     * 上传图片
     *
     * @param file
     */
    private void upFile(File file) {
        // Length is converted to KB, and files larger than 2 MB (2,048 KB) are refused.
        long size = file.length() / 1024;
        // For example, 2,100,000 bytes give 2050 KB and are refused, while 2,097,152 bytes give
        // exactly 2048 KB and pass.
        if (size > 2 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            final int slot = position;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // The slot is taken when the upload starts, so tapping another picture before
                    // the response does not move the returned path.
                    switch (slot) {
                        case 1:
                            // The licence already has its local preview, so only the returned path
                            // is stored.
                            image1 = str;
                            break;
                        case 3:
                            image3 = str;
                            // The ID card images are redisplayed from the server path, so the view
                            // shows the stored copy.
                            ImageUtil.ShowIamge(sf_positive, UrlConfig.BASE_IMAGE_URL + image3);
                            break;
                        case 4:
                            image4 = str;
                            ImageUtil.ShowIamge(sf_impositive, UrlConfig.BASE_IMAGE_URL + image4);
                            break;
                        case 5:
                            strBppic = str;
                            ImageUtil.ShowIamge(bpzyxkzPic, UrlConfig.BASE_IMAGE_URL + strBppic);
                            break;
                    }

                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * 获取认证信息
     */
    private void getAuthState() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.postNoProcess(this, UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // authState, mobile, realName and idCard are read from the "data" object; the name
                // and ID fields are prefilled from the verified profile.
                JSONObject object = JSON.parseObject(str);
                JSONObject data = object.getJSONObject("data");
                authState = data.getIntValue("authState");
                tel.setText(data.getString("mobile"));
                et_boss.setText(data.getString("realName"));
                et_sf_boss.setText(data.getString("idCard"));
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * 提交数据
     */
    private void commitMessage() {
        // Only authState 3 lets the form submit; any other value sends the user to personal
        // authentication first.
        if (authState != 3) {
            showCustomToast("请先进行实名认证才能进行相关操作");
            startActivity(PersonAuthActivity.class, "实名认证");
            return;
        }

        String companyName = et_company.getText().toString().trim();
        if (StringUtils.isEmpty(companyName)) {
            showCustomToast("请输入单位名称！");
            return;
        } else if (companyName.length() > 50) {
            showCustomToast("单位名称不可超过50字符！");
            return;
        }

        String strRegNum = et_reg_number.getText().toString().trim();

        String strCompanyType = tv_company_type.getText().toString().trim();
        if (StringUtils.isEmpty(strCompanyType)) {
            showCustomToast("请选择单位类型！");
            return;
        }
        String bpzyJsryName ="";
        // The blasting type needs two extra inputs, an uploaded permit path and a technician name,
        // and both are sent only for this type.
        if("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue)) { //爆破
            if(StringUtils.isEmpty(strBppic) ){
                showCustomToast("请上传爆破作业单位许可证");
                return;
            }
            bpzyJsryName = et_js.getText().toString().trim();
            if(StringUtils.isEmpty(bpzyJsryName) ){
                showCustomToast("请输入技术人员姓名");
                return;
            }
        }
        if (StringUtils.isEmpty(areaId)) {
            showCustomToast("请选择所在地区！");
            return;
        } else if (companyName.length() > 50) {
            showCustomToast("单位名称不可超过50字符！");
            return;
        }

        String strAddress = et_address.getText().toString().trim();
        if (StringUtils.isEmpty(strAddress)) {
            showCustomToast("请输入详细地址！");
            return;
        } else if (strAddress.length() > 80) {
            showCustomToast("详细地址不可超过80字符！");
            return;
        }
        // Longitude and latitude are checked separately, and both show the same prompt.
        if (StringUtils.isEmpty(data_jingdu)) {
            showCustomToast("请选择经纬度");
            return;
        }
        if (StringUtils.isEmpty(data_weidu)) {
            showCustomToast("请选择经纬度");
            return;
        }
        if (StringUtils.isEmpty(police_id)) {
            showCustomToast("请选择派出所！");
            return;
        }

        String strFr = et_boss.getText().toString().trim();
        if (StringUtils.isEmpty(strFr)) {
            showCustomToast("请输入单位法人！");
            return;
        }
        String strSfFr = et_sf_boss.getText().toString().trim();
        if (StringUtils.isEmpty(strSfFr)) {
            showCustomToast("请输入法人身份证号码！");
            return;
        }
        // The ID number must pass IDCardUtils.isIDCard; if the check throws, the exception is
        // swallowed and validation goes on as if it had passed.
        try {
            if(!IDCardUtils.isIDCard(strSfFr)){
                showCustomToast("输入的法人身份证号格式不正确");
                return;
            }
        } catch (Exception e) {

        }

        // Only the religious type requires the licence image, which for that type is the site
        // registration certificate.
        if(("0E5C55F1F708451AB2A97115CB456A1F".equals(companyValue))) { //宗教
            if (StringUtils.isEmpty(image1)) {
                showCustomToast("请上传宗教活动场所登记证！");
                return;
            }
        }
        String strYzm = et_yzm.getText().toString().trim();
        if (StringUtils.isEmpty(strYzm)) {
            showCustomToast("请输入验证码！");
            return;
        }
        File[] files = {file3, file4};
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("category", companyValue);
        para.addBodyParameter("name", companyName);
        AddressModel model=new AddressModel();
        model.setAddressCode(areaId);
        model.setAddressName(sArea);
        model.setAddressDetail(strAddress);
        model.setStreet(road.getText().toString());
        // The address is sent as a JSON string holding the area code, the comma-separated area
        // text, the detail and the street text.
        para.addBodyParameter("address",JSON.toJSONString(model));

        para.addBodyParameter("orgRefId", police_id);
        if("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue)) { //爆破
            para.addBodyParameter("bpzyxkzPic", strBppic);
            para.addBodyParameter("bpzyJsryName", bpzyJsryName);
        }
        // Register number and licence path are sent for every type except the one whose form hides
        // those fields.
        if(!("96BA5038D5E64F7E8F6DE7715F457BFF".equals(companyValue))) {
            para.addBodyParameter("regNum", strRegNum);
            para.addBodyParameter("licencePic", image1);
        }
        // lat takes data_weidu and lng takes data_jingdu, matching the map result, where
        // data_jingdu holds data_longitude.
        para.addBodyParameter("lat", data_weidu);
        para.addBodyParameter("lng", data_jingdu);
        // Both ID card paths go as one comma-joined string, front then back. They are sent only
        // while isuser is true.
        if(isuser) {
            //身份证正反面
            para.addBodyParameter("images", (image3 == null ? "" : image3) + "," + (image4 == null ? "" : image4));
        }
        //手机
        para.addBodyParameter("legalPersonPhone", tel.getText().toString());
        //手机号，由服务器提供
        para.addBodyParameter("linkPhone", tel.getText().toString());
        //法人姓名
        para.addBodyParameter("legalPerson", strFr);
        // The legal person's name also fills the contact name, just as the same phone number fills
        // both phone fields.
        para.addBodyParameter("linkman", strFr);
        //身份证号
        para.addBodyParameter("legalPersonId", strSfFr);
        //验证码
        para.addBodyParameter("msgCode", strYzm);
        HttpUtil.post(this, UrlConfig.COMPANY_AUTH, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The screen closes only on success; on failure it stays open with its inputs.
                showSuccess("提交成功，等待验证！");
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing queued messages stops the one-second countdown from touching views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Controls whether the ID card image pair is attached on submit; it starts true and nothing in
     * this class changes it.
     */
    boolean isuser=true;
    /**
     * Message 1 drives the code button countdown: each tick shows the remaining seconds,
     * decrements time and schedules itself one second later.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Starting at 120, the labels run from 120s down to 0s; time then becomes -1,
                    // and the next tick restores the button, so the wait is about 121 seconds.
                    if (time < 0) {
                        time = 120;
                        txt_yzm.setTextColor(Color.parseColor("#50a3ef"));
                        txt_yzm.setBackgroundResource(R.drawable.blue_stroke_bg);
                        txt_yzm.setText("发送验证码");
                        txt_yzm.setEnabled(true);
                    } else {
                        txt_yzm.setTextColor(Color.parseColor("#a9a9a9"));
                        txt_yzm.setBackgroundResource(R.drawable.grey_stroke_bg);
                        txt_yzm.setEnabled(false);
                        txt_yzm.setText(time + "s后重新获取");
                        time--;//倒计时
                        // Scheduling the next tick here keeps the chain alive until time drops
                        // below zero.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }

                    break;
            }
        }
    };
}
