/*
 * Shows and edits a unit's authentication record. init reads the unit id and an isSB flag from the
 * fragment arguments, loads the record from the server, and fills the form, the review status and
 * the progress steps. Pickers for unit type, area, police station and map point are opened with
 * startActivityForResult, and onActivityResult writes their results back. Photo picks go through
 * takeSuccess and upFile, and the shared position field decides which image slot an upload fills.
 * Requesting a phone verification code starts a 120-second countdown run by a Handler, and
 * commitMessage checks the form in a fixed order before posting it.
 */
package com.dordator.android.spsp.app.fragments;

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
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoFragment;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectLeast3Activity;
import com.dordator.android.spsp.app.activitys.Comm.CompanyTypeAcyivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.CompanyAuth.CompanyAuthMapActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;

/**
 * 单位信息
 */
@ContentView(R.layout.fragment_company_auth)
public class CompanyAuthFragment extends BaseTackPhotoFragment {
    /**
     * Unit id taken from the fragment arguments; it is sent as "id" both when loading the detail
     * and when submitting.
     */
    private String id;//单位id

    Boolean bool1;
    Boolean bool2;
    Boolean bool3;
    private File file1;
    private File file2;
    private File file3;
    private File file4;
    private boolean ispass;

    @ViewInject(R.id.auth_state)
    private ImageView auth_state;
    @ViewInject(R.id.tv_maplocation)
    private TextView tv_maplocation;
    @ViewInject(R.id.ivYzzz)
    private ImageView ivYzzz;

    @ViewInject(R.id.txt_time1)
    private TextView txt_time1;
    @ViewInject(R.id.txt_time3)
    private TextView txt_time3;
    @ViewInject(R.id.v_progress1)
    private View v_progress1;
    @ViewInject(R.id.v_progress2)
    private View v_progress2;
    @ViewInject(R.id.tv_statu2)
    private TextView tv_statu2;
    @ViewInject(R.id.tv_statu3)
    private TextView tv_statu3;
    @ViewInject(R.id.tv_rz_result)
    private TextView tv_rz_result; //认证结果
    @ViewInject(R.id.txt_commit)
    private TextView txt_commit;
    /**
     * Which image the next photo pick is for: onYzzz sets 1 (licence image) and onBppic sets 2
     * (permit image), and both takeSuccess and the upload callback switch on it.
     */
    private int position;
    @ViewInject(R.id.sh_state)
    private TextView sh_state;  //审核状态
    @ViewInject(R.id.sq_time)
    private TextView sq_time; //申请时间
    @ViewInject(R.id.et_company)
    private EditText et_company; //单位名称
    @ViewInject(R.id.et_reg_number)
    private EditText et_reg_number; //注册号
    @ViewInject(R.id.tv_sell_type)
    private TextView tv_sell_type;  //单位类型
    @ViewInject(R.id.tv_location)
    private TextView tv_location; //行政区域
    @ViewInject(R.id.et_address)
    private EditText et_address; //单位地址
    @ViewInject(R.id.tv_police)
    private TextView tv_police; //派出所
    @ViewInject(R.id.et_boss)
    private TextView et_boss; //法人
    @ViewInject(R.id.et_sf_boss)
    private TextView et_sf_boss; //身份证号
    @ViewInject(R.id.contact_tel)
    private TextView contact_tel; //联系电话
    @ViewInject(R.id.tv_yzm)
    private TextView txt_yzm; //验证码
    @ViewInject(R.id.et_yzm)
    private EditText et_yzm; //验证码
    @ViewInject(R.id.sfz_positive)
    private ImageView sfz_positive; //身份证正面
    @ViewInject(R.id.sfz_impositive)
    private ImageView sfz_impositive; //身份证反面
    /**
     * Server-side image paths. They are shown by prefixing UrlConfig.BASE_IMAGE_URL and sent back
     * unchanged on submit.
     */
    private String strYzzz;
    private String strSfzPos;
    private String strSfzImpos;
    /**
     * Seconds left in the verification-code countdown. The Handler shows the value, decrements it
     * once a second and resets it to 120 once it drops below zero.
     */
    private int time = 120;
    @ViewInject(R.id.sh_time)
    private TextView sh_time;
    @ViewInject(R.id.sh_opinion)
    private TextView sh_opinion;
    /**
     * Category id of the unit, filled from the server record or the type picker. Compared against
     * fixed id strings, it chooses which labels, rows and validation rules apply.
     */
    private String companyValue="";
    @ViewInject(R.id.maplocation)
    private RelativeLayout maplocation;
    @ViewInject(R.id.tv_register)
    private  TextView tvRegister;
    @ViewInject(R.id.ll_sb)
    private LinearLayout ll_sb;
    @ViewInject(R.id.bpzyxkzPic)
    private ImageView bpzyxkzPic;
    @ViewInject(R.id.et_js)
    private EditText et_js;
    @ViewInject(R.id.et_road)
    private EditText road;

    /**
     * 行政区域id
     */
    private String areaId;
    private String strBppic;

    private int authState;
    /**
     * 派出所id
     */
    private String police_id;
    @ViewInject(R.id.commit)
    private LinearLayout commit;

    /**
     * Raw comma-separated area names returned by the area picker, before they are joined for
     * display.
     */
    private String sArea;

    @ViewInject(R.id.rl_yzm)
    private RelativeLayout rl_yzm;

    @ViewInject(R.id.add_ks_name)//科室负责人或单位法人
    private TextView add_ks_name;
    @ViewInject(R.id.card)
    private TextView card;

    @ViewInject(R.id.tv_end_hao)
    private TextView tvEndHao;//备案登记编号尾号

    @ViewInject(R.id.rlRigister)
    private RelativeLayout rlRigister;
    /**
     * Read from the "isSB" argument; when true, getData shows the blasting-permit section and
     * fills its image and technician name.
     */
    private Boolean isSB;
    @Override
    protected void init(View view) {
        Bundle bundle = getArguments();
        if(bundle != null){
            id = bundle.getString("id");
            isSB = bundle.getBoolean("isSB");
        }
        getAuthState();
        bool1=false;
        bool2=false;
        bool3=false;
        getData();
    }

    /**
     * Posts the unit id to COMPANY_AUTH_DETAIL and fills the form from the response: fields come
     * from "data", the map point from "mapCood" and the ID-card photos from "imageList".
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.postNoProcess((BaseAppActivity) getContext(), UrlConfig.COMPANY_AUTH_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject data = JSON.parseObject(response);
                if (data != null) {
                    JSONObject object = data.getJSONObject("data");
                    JSONObject mapobject = data.getJSONObject("mapCood");
                    if (object != null) {
                        et_company.setText(object.getString("name"));//名称
                        et_reg_number.setText(object.getString("regNum"));//登记证编号
                        tv_sell_type.setText(object.getString("categoryName"));//类型
                        companyValue = object.getString("category");
                        // On load the permit section follows the isSB argument, whereas after a
                        // type change in onActivityResult it follows the category value.
                        if(isSB){
                            ll_sb.setVisibility(View.VISIBLE);
                            strBppic = object.getString("bpzyxkzPic");//爆破作业单位许可证
                            ImageUtil.ShowIamge(bpzyxkzPic, UrlConfig.BASE_IMAGE_URL + strBppic);
                            et_js.setText(object.getString("bpzyJsryName"));//技术人员姓名
                        }
                        // One category id switches the labels and hint to the religious-venue
                        // certificate wording and shows the number suffix. Another hides the
                        // certificate label, its image and the registration-number row. Any other
                        // category keeps the business-licence label.
                        if("0E5C55F1F708451AB2A97115CB456A1F".equals(companyValue)){
                            card.setText("宗教活动场所登记证");
                            add_ks_name.setText("负责人");
                            tvRegister.setText("宗教证字皖");
                            tvEndHao.setVisibility(View.VISIBLE);
                            et_reg_number.setHint("请输入宗教证字");
                        }else if("96BA5038D5E64F7E8F6DE7715F457BFF".equals(companyValue)){
                            card.setVisibility(View.GONE);
                            ivYzzz.setVisibility(View.GONE);
                            rlRigister.setVisibility(View.GONE);
                        }else{
                            card.setText("营业执照");
                        }
                        //申请地址
                        String address = object.getString("address");
                        // The address arrives as a JSON string mapped onto AddressModel. Its
                        // comma-separated area names are joined for display, while the area code
                        // is kept in areaId so the police picker can be opened.
                        if(!StringUtils.isEmpty(address)){
                            AddressModel model = JSON.parseObject(address, AddressModel.class);
                            tv_location.setText(joinAddressParts(model.getAddressName()));
                            areaId=model.getAddressCode();
                            et_address.setText(model.getAddressDetail());//地址详情
                            road.setText(model.getStreet());//街道
                        }

                        police_id = object.getString("orgRefId");
                        tv_police.setText(object.getString("orgname"));//派出所名称
                        et_boss.setText(object.getString("legalPerson"));//法人
                        tv_maplocation.setText(mapobject.getString("lng") + "," + mapobject.getString("lat"));

                        et_sf_boss.setText(object.getString("legalPersonId"));

                        long createTime = object.getLongValue("createTime");//申请时间
                        if (createTime > 0) {
                            sq_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", createTime));
                        }

                        // Status 1 is not authenticated, 2 in progress, 3 authenticated, and
                        // anything else is treated as failed. Each branch colours the progress
                        // strip up to the stage reached: 2 colours only the first bar and step two
                        // yellow, while a failure colours step three red.
                        int state = object.getIntValue("authState");//审核状态

                        if (state == 1) {
                            sh_state.setText("未认证");
                            maplocation.setEnabled(false);
                            auth_state.setImageResource(R.drawable.auth_fail);
                            ispass = false;//未通过
                            rl_yzm.setVisibility(View.VISIBLE);
                            commit.setVisibility(View.VISIBLE);
                            auth(object);
                        } else if (state == 2) {
                            sh_state.setText("认证中");
                            v_progress1.setBackgroundColor(Color.parseColor("#ffbf15"));
                            tv_statu2.setBackgroundResource(R.drawable.two_yellow);
                            auth(object);
                            ispass = false;
                            auth_state.setImageResource(R.drawable.delete_simple);
                            rl_yzm.setVisibility(View.VISIBLE);
                            commit.setVisibility(View.VISIBLE);
                        } else if (state == 3) {
                            sh_state.setText("已认证");
                            auth(object);
                            v_progress1.setBackgroundColor(Color.parseColor("#ffbf15"));
                            tv_statu2.setBackgroundResource(R.drawable.two_yellow);
                            v_progress2.setBackgroundColor(Color.parseColor("#ffbf15"));
                            tv_statu3.setBackgroundResource(R.drawable.three_yellow);
                            rl_yzm.setVisibility(View.VISIBLE);
                            commit.setVisibility(View.VISIBLE);
                            maplocation.setEnabled(true);
                            tv_rz_result.setText("认证成功");
                            // For passed and failed records the review time appears twice: in
                            // short form in the progress strip and in full form in the review
                            // section.
                            long time2 = object.getLongValue("checkTime");
                            if (time2 > 0) {
                                txt_time3.setText(TimerHelper.getFromatDate("MM月dd日HH点mm分", time2));
                            }
                            ispass = true;//通过
                            auth_state.setImageResource(R.drawable.auth_success);
                            sh_opinion.setText(object.getString("checkOpinion"));
                            long checkTime = object.getLongValue("checkTime");//审核时间
                            if (checkTime > 0) {
                                sh_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", checkTime));
                            }
                        } else {
                            sh_state.setText("认证失败");
                            auth(object);
                            maplocation.setEnabled(true);
                            v_progress1.setBackgroundColor(Color.parseColor("#ffbf15"));
                            tv_statu2.setBackgroundResource(R.drawable.two_yellow);
                            v_progress2.setBackgroundColor(Color.RED);
                            tv_statu3.setBackgroundResource(R.drawable.three_red);
                            rl_yzm.setVisibility(View.VISIBLE);
                            commit.setVisibility(View.VISIBLE);
                            tv_rz_result.setText("认证失败");
                            tv_rz_result.setTextColor(Color.RED);
                            long time2 = object.getLongValue("checkTime");
                            if (time2 > 0) {
                                txt_time3.setText(TimerHelper.getFromatDate("MM月dd日HH点mm分", time2));
                            }
                            ispass = true;
                            auth_state.setImageResource(R.drawable.auth_fail);
                            sh_opinion.setText(object.getString("checkOpinion"));
                            long checkTime = object.getLongValue("checkTime");//审核时间
                            if (checkTime > 0) {
                                sh_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", checkTime));
                            }
                        }
                        contact_tel.setText(object.getString("legalPersonPhone"));
                        strYzzz = object.getString("licencePic");

                        if(!StringUtils.isEmpty(strYzzz))
                        {
                            ImageUtil.ShowIamge(ivYzzz, UrlConfig.BASE_IMAGE_URL + strYzzz);
                        }

                        // Each image entry is matched by originalName; only the front and back
                        // ID-card names fill a slot, and other entries are skipped.
                        JSONArray imgs = data.getJSONArray("imageList");
                        if (imgs != null && imgs.size() > 0) {
                            for (int i = 0; i < imgs.size(); i++) {
                                JSONObject object1 = (JSONObject) imgs.get(i);
                                String originalName = object1.getString("originalName");
                                switch (originalName) {
                                    case "idCardPhoto_f": // 法人身份证正面
                                        strSfzPos = object1.getString("path");
                                        ImageUtil.ShowIamge(sfz_positive, UrlConfig.BASE_IMAGE_URL + strSfzPos);
                                        break;
                                    case "idCardPhoto_b": // 法人身份证反面
                                        strSfzImpos = object1.getString("path");
                                        ImageUtil.ShowIamge(sfz_impositive, UrlConfig.BASE_IMAGE_URL + strSfzImpos);
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Concatenates comma-separated names with no separator, so "A,B,C" becomes "ABC"; input that
     * StringUtils.isEmpty reports as empty gives "".
     */
    private String joinAddressParts(String str){
        String area="";
        if(!StringUtils.isEmpty(str)){
            String[] names = str.split(",");
            for (int i = 0; i < names.length; i++) {
                area+=names[i];
            }
        }
        return area;
    }

    /**
     * Shared by every status branch: shows the submission time in the progress strip and relabels
     * the commit text as an edit.
     */
    private void auth(JSONObject object) {
        long time1 = object.getLongValue("createTime");//提交时间
        if (time1 > 0) {
            txt_time1.setText(TimerHelper.getFromatDate("MM月dd日HH点mm分", time1));
        }
        txt_commit.setText("修改认证");
    }

    @Event(R.id.tv_sell_type)
    private void onCompanyType(View view){
        startActivityForResult(CompanyTypeAcyivity.class, "企业类型", null);
    }

    @Event(R.id.tv_location)
    private void onArea(View view) {
        startActivityForResult(AreaSelectLeast3Activity.class, "地区选择", null);
    }

    @Event(R.id.maplocation)
    private void setmaplocation(View view){
        startActivityForResult(CompanyAuthMapActivity.class, "单位地图", null);
    }

    /**
     * The police picker needs the area id as its "area" extra, so it stays blocked until an area
     * has been chosen.
     */
    @Event(R.id.tv_police)
    private void onPolice(View view) {
        if(StringUtils.isEmpty(areaId)){
            showCustomToast("请先选择地区！");
        }else{
            Bundle bundle=new Bundle();
            bundle.putString("area",areaId);
            startActivityForResult(PoliceSelectActivity.class, "派出所",bundle);
        }
    }

    /**
     * position is set before the picker opens so that takeSuccess knows which slot the chosen
     * photo belongs to.
     */
    @Event(R.id.ivYzzz)
    private void onYzzz(View view) {
        position = 1;
        addPic(strYzzz);
    }
    @Event(R.id.bpzyxkzPic)
    private void onBppic(View view){
        position=2;
        addPic(strBppic);
    }

    /**
     * Opens the select dialog with the slot's current server path.
     */
    private void addPic(String str) {
        FileUtil.showSelectDialog(this,str);
    }

    /**
     * Asks USER_YZM to send a code to the displayed phone number. On success any pending countdown
     * message is removed before a new one is sent, so only one countdown chain runs at a time.
     */
    @Event(R.id.tv_yzm)
    private void onYzm(View view) {
        String strTel = contact_tel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("未获取到手机号码！");
        } else {
            EGRequestParams para = new EGRequestParams();

            para.addBodyParameter("phone", strTel);
            HttpUtil.post((BaseAppActivity) getContext(), UrlConfig.USER_YZM, para, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    Log.i("log", response);
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);

                }

                @Override
                public void complete(String response) {

                }
            });
        }
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
       commitMessage();
    }

    /**
     * Removes pending countdown messages so the Handler stops updating views that are gone, and
     * resets the counter for the next view.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        time = 120;
        super.onDestroyView();
    }

    /**
     * Handles message 1 only; each tick reschedules itself after 1000 ms until the counter runs
     * out.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // The first tick shows 120 and leaves 119, so the label counts from 120 down
                    // to 0 over 121 one-second ticks; the tick that finds -1 restores the send
                    // button and resets time to 120.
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
                        time--;
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Only request code 1 with a non-null Intent is handled, and the "type" extra says which
     * picker answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Every category-dependent view is first reset to the business-licence defaults
                // and then the override for the chosen category is applied, so the previous
                // category's layout is not left behind.
                if ("company_type".equals(bundle.getString("type"))) {
                    tv_sell_type.setText(bundle.getString("name"));
                    companyValue = bundle.getString("companyValue");
                    tvRegister.setText("工商注册号");
                    tvEndHao.setVisibility(View.GONE);
                    et_reg_number.setHint("请填写工商注册号");
                    card.setVisibility(View.VISIBLE);
                    ivYzzz.setVisibility(View.VISIBLE);
                    ll_sb.setVisibility(View.GONE);
                    card.setText("营业执照");
                    rlRigister.setVisibility(View.VISIBLE);
                    add_ks_name.setText("单位法人");
                    // This category shows the blasting-permit section, matching the extra checks
                    // commitMessage applies to it.
                    if("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue)){
                        ll_sb.setVisibility(View.VISIBLE);
                    }else if("0E5C55F1F708451AB2A97115CB456A1F".equals(companyValue)){
                        card.setText("宗教活动场所登记证");
                        tvRegister.setText("宗教证字皖");
                        tvEndHao.setVisibility(View.VISIBLE);
                        et_reg_number.setHint("请填写宗教证字");
                        add_ks_name.setText("负责人");

                    }else if("96BA5038D5E64F7E8F6DE7715F457BFF".equals(companyValue)){
                        card.setVisibility(View.GONE);
                        ivYzzz.setVisibility(View.GONE);
                        rlRigister.setVisibility(View.GONE);
                    }
                } else if ("area_select".equals(bundle.getString("type"))) {
                    sArea = bundle.getString("area");
                    tv_location.setText(joinAddressParts(sArea));
                    // A new area id clears the chosen police station, since stations are picked
                    // per area.
                    if(!bundle.getString("area_id").equals(areaId)){
                        tv_police.setText("");
                        police_id="";
                    }
                    areaId = bundle.getString("area_id");
                } else if ("police_select".equals(bundle.getString("type"))) {
                    police_id = bundle.getString("id");
                    tv_police.setText(bundle.getString("name"));
                }else if("map_type".equals(data.getStringExtra("type"))){
                    String data_jingdu = data.getStringExtra("data_longitude");
                    String data_weidu = data.getStringExtra("data_latitude");
                    tv_maplocation.setText(data_weidu + "," + data_jingdu);
                }
            }
        }
    }

    boolean ischeck = false;


    /**
     * Receives the path of the picked photo. For slot 1 the local bitmap is shown at once and then
     * uploaded; for slot 2 only the upload runs, and the image is shown from the server path once
     * it returns.
     */
    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        LogUtil.d("Crop Uri in path: " + path);
        File file = new File(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        switch (position) {
            case 1:
                file1 = file;
                ivYzzz.setImageBitmap(bitmap);
                bool1 = true;
                upFile(file);
                break;
            case 2:
                upFile(file);
                break;

        }
    }

    /**
     * The size check uses the exact byte length, so any file larger than 2 MB (2048 KB) is
     * rejected.
     */
    private void upFile(File file) {
        // For example, a file of 2,097,152 bytes passes and one of 2,097,153 bytes is refused.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            HttpUtil.post((BaseAppActivity) getContext(), UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    // The response body is kept as the stored path, and the slot is chosen by
                    // position as it stands when the response arrives.
                    switch (position){
                        case 1:
                            strYzzz = response;
                            break;
                        case 2:
                            strBppic = response;
                            ImageUtil.ShowIamge(bpzyxkzPic, UrlConfig.BASE_IMAGE_URL + strBppic);
                            break;
                    }
                }

                @Override
                public void complete(String response) {

                }
            });
        }
    }

    /**
     * Posts PERSON_QUERY with no parameters and stores the "authState" value from its "data"
     * object in authState.
     */
    private void getAuthState()
    {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.postNoProcess(getActivity(), UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject object = JSON.parseObject(data);
                JSONObject json=object.getJSONObject("data");
                authState = json.getIntValue("authState");
            }

            @Override
            public void complete(String s) {

            }
        });

    }
    /**
     * Checks, in this order, the name, the type, the blasting-permit fields for that category, the
     * area, the police station, the certificate image for the religious category and finally the
     * verification code; the first failure shows a toast and stops.
     */
    private void commitMessage() {
        String companyName = et_company.getText().toString().trim();
        if (StringUtils.isEmpty(companyName)) {
            showCustomToast("请输入单位名称！");
        } else {
            String strRegNum = et_reg_number.getText().toString().trim(); //注册号
            String strCompanyType = tv_sell_type.getText().toString().trim();
            if (StringUtils.isEmpty(strCompanyType)) {
                showCustomToast("请选择单位类型！");
            } else {
                // Stays empty, and is never sent, unless the category is the blasting one.
                String bpzyJsryName="";
                if("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue)){
                    if(StringUtils.isEmpty(strBppic)){
                        showCustomToast("请上传爆破作业单位许可证");
                        return;
                    }
                    bpzyJsryName = et_js.getText().toString().trim();
                    if(StringUtils.isEmpty(bpzyJsryName)){
                        showCustomToast("请输入技术人员姓名");
                        return;
                    }
                }
                String strAre = tv_location.getText().toString().trim();
                if (StringUtils.isEmpty(strAre)) {
                    showCustomToast("请选择所在地区！");
                } else {
                    String strAddress = et_address.getText().toString().trim();
                    // Only the police id is required at this step; the detail address, legal
                    // person, ID number and phone are sent even when empty.
                    if (StringUtils.isEmpty(police_id) ) {
                        showCustomToast("请选择派出所！");
                    } else {
                        String strFr = et_boss.getText().toString().trim();
                        String strSfFr = et_sf_boss.getText().toString().trim();
                        // Only the religious category requires an uploaded licence image; other
                        // categories may submit without one.
                        if("0E5C55F1F708451AB2A97115CB456A1F".equals(companyValue) && StringUtils.isEmpty(strYzzz)){
                            showCustomToast("请上传宗教活动场所登记证！");
                        } else{
                            String strYzm = et_yzm.getText().toString().trim();
                            if (StringUtils.isEmpty(strYzm)) {
                                showCustomToast("请输入验证码！");
                            } else {
                                EGRequestParams para = new EGRequestParams();
                                para.addBodyParameter("id", id);
                                para.addBodyParameter("category", companyValue);
                                if("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue)){
                                    para.addBodyParameter("bpzyxkzPic", strBppic);
                                    para.addBodyParameter("bpzyJsryName", bpzyJsryName);
                                }
                                para.addBodyParameter("name", companyName);

                                // The address is sent as JSON whose addressName is the displayed
                                // joined text, so "A,B" loaded from the server goes back as "AB".
                                JSONObject idAddress = new JSONObject();
                                idAddress.put("addressName",strAre);
                                idAddress.put("addressCode",areaId);
                                idAddress.put("addressDetail",strAddress);
                                idAddress.put("street",road.getText().toString());
                                para.addBodyParameter("address", JSON.toJSONString(idAddress));

                                para.addBodyParameter("orgRefId", police_id);
                                // The category that hides the registration row sends neither
                                // regNum nor licencePic.
                                if(!"96BA5038D5E64F7E8F6DE7715F457BFF".equals(companyValue)) {
                                    para.addBodyParameter("regNum", strRegNum);
                                    para.addBodyParameter("licencePic", strYzzz);
                                }

                                // Front and back paths are joined by a comma, with a missing side
                                // left empty: only a front path "p" gives "p,", and neither gives
                                // ",".
                                para.addBodyParameter("images", (strSfzPos == null ? "" : strSfzPos) + "," + (strSfzImpos == null ? "" : strSfzImpos));

                                para.addBodyParameter("linkPhone", contact_tel.getText().toString());//联系电话

                                para.addBodyParameter("legalPerson", strFr);//法人
                                para.addBodyParameter("legalPersonId", strSfFr);//法人身份证

                                para.addBodyParameter("msgCode", strYzm);
                                // On success the host activity shows a message and finishes, which
                                // closes this screen.
                                HttpUtil.post((BaseAppActivity) getContext(), UrlConfig.COMPANY_AUTH, para, new HttpUtil.Ok() {
                                    @Override
                                    public void success(String string) {
                                        ((BaseAppActivity) getContext()).showSuccess("提交成功，等待验证！");
                                        ((BaseAppActivity) getContext()).finish();
                                    }

                                    @Override
                                    public void complete(String string) {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }
}
