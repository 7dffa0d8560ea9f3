/*
 * Runs the personal identity verification screen. On start it reads the saved user's phone number
 * and queries the current verification record. For the known states it marks the progress steps
 * and fills the form, including both ID photo paths. The user can then pick an area, choose a
 * dated or long-term ID, upload front and back photos, and request an SMS code. Uploading the
 * front photo also runs a recognition request that fills the text fields. Submitting checks the
 * fields in a fixed order and posts them with the stored photo paths, area code and validity flag.
 * These values live in shared fields that the callbacks set and onCommit reads.
 */
package com.dordator.android.spsp.app.activitys.PersonAuth;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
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
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;
import java.util.Calendar;

/**
 * The layout and every view below are wired through annotations, not by findViewById calls in this
 * class.
 */
@ContentView(R.layout.activity_person_auth)
public class PersonAuthActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.txt_commit)
    private TextView txt_commit;

    //-----------认证进度---------------
    @ViewInject(R.id.v_progress1)
    private View v_progress1;

    @ViewInject(R.id.tv_statu2)
    private TextView tv_statu2;


    @ViewInject(R.id.txt_time1)
    private TextView txt_time1;

    @ViewInject(R.id.commit)
    private LinearLayout commit;

    @ViewInject(R.id.rl_yzm)
    private RelativeLayout rl_yzm;

    @ViewInject(R.id.v_progress2)
    private View v_progress2;
    @ViewInject(R.id.tv_statu3)
    private TextView tv_statu3;



    @ViewInject(R.id.txt_time3)
    private TextView txt_time3;

    @ViewInject(R.id.tv_rz_result)
    private TextView tv_rz_result;



    //-----------------手机号，验证码--------------------
    @ViewInject(R.id.contact_tel)
    private TextView contact_tel;
    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;


    //--------------相关信息----------------------
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_sf_num)
    private EditText et_sf_num;
    @ViewInject(R.id.txt_area)
    private TextView txt_area;
    @ViewInject(R.id.et_sf_address)
    private EditText et_sf_address;

    @ViewInject(R.id.ll_date)
    private LinearLayout ll_date;
    @ViewInject(R.id.txt_dq_time)
    private TextView txt_dq_time;
    @ViewInject(R.id.date_short)
    private CheckBox date_short;
    @ViewInject(R.id.date_long)
    private CheckBox date_long;

    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;
    @ViewInject(R.id.tv_yzm)
    private TextView txt_yzm;

    /**
     * Seconds left in the SMS resend countdown. Each handler tick shows the value and then
     * decrements it, so the label runs from 120 down to 0. On the tick after 0 the value is -1,
     * which takes the reset branch and puts it back to 120.
     */
    private int time=120;
    private Boolean bool1=false;
    /**
     * The photo slot the next upload goes to: 1 for the front image, 2 for the back. onImg1 and
     * onImg2 set it before the photo dialog opens.
     */
    private int position;
    /**
     * The area code sent as addressCode. It comes from the area picker, the saved record in auth,
     * or the recognition result in getORC.
     */
    private String areaId;//区域
    /**
     * Captured once when the activity is created, so the date picker always opens on that day
     * rather than on an earlier choice.
     */
    private Calendar calendar = Calendar.getInstance();
    private File file1;private File file2;
    /**
     * Server paths of the uploaded front and back photos. onCommit requires both, and sends them
     * joined by a comma in idPhotos.
     */
    private String image1;
    private String image2;
    private Dialog dialog1=null;

    /**
     * Only chooses the wording of the prompt shown when no area has been picked.
     */
    private Boolean isSfz=true;
    /**
     * The raw comma-separated area name. The visible label shows it through spl, with the commas
     * removed.
     */
    private String sArea;

    private String city;
    private String prov;
    private String pre_sfz_no="";
    /**
     * Validity type sent to the server: 1 means long-term, with no expiry date, and 2 means dated.
     * auth turns any other server value into 2.
     */
    private int isLongTime=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void init() {
        // Loading the current record is the only startup work, so the form starts empty until the
        // query answers.
        getData();
    }
    private void getData(){
        JSONObject user=PreferencesUtil.getInstatnce(this).getUser(this);
        // The phone shown here is the number that onYzm later reads back from this view when it
        // requests a code.
        contact_tel.setText(user.getString("phone"));
        EGRequestParams para=new EGRequestParams();
        // The query is posted with no body parameters. The server's authState then decides which
        // progress steps are marked and whether the form is prefilled.
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject object= JSON.parseObject(str);
                JSONObject data=object.getJSONObject("data");
                int state=data.getIntValue("authState");
                // State 2 marks only the first connector and step two, leaving step three
                // unmarked. The form is still prefilled for editing.
                if(state==2){
                    v_progress1.setBackgroundColor(Color.parseColor("#ffbf15"));
                    tv_statu2.setBackgroundResource(R.drawable.two_yellow);
                    commit.setVisibility(View.VISIBLE);
                    rl_yzm.setVisibility(View.VISIBLE);
                    auth(object);
                }else if(state==3){
                    //审核成功
                    v_progress1.setBackgroundColor(Color.parseColor("#ffbf15"));
                    tv_statu2.setBackgroundResource(R.drawable.two_yellow);
                    v_progress2.setBackgroundColor(Color.parseColor("#ffbf15"));
                    tv_statu3.setBackgroundResource(R.drawable.three_yellow);
                    rl_yzm.setVisibility(View.VISIBLE);
                    commit.setVisibility(View.VISIBLE);
                    tv_rz_result.setText("认证成功");
                    // getLongValue gives 0 for a missing field, so without a certificationTime the
                    // step-three time label keeps its layout text.
                    long time=data.getLongValue("certificationTime");
                    if(time>0){
                        txt_time3.setText(TimerHelper.getFromatDate("MM月dd日HH点mm分",time));
                    }
                    auth(object);
                }else if(state==4){
                    //审核失败
                    v_progress1.setBackgroundColor(Color.parseColor("#ffbf15"));
                    tv_statu2.setBackgroundResource(R.drawable.two_yellow);
                    // The failure state colours the second connector and step three red, unlike
                    // the success branch.
                    v_progress2.setBackgroundColor(Color.RED);
                    tv_statu3.setBackgroundResource(R.drawable.three_red);
                    rl_yzm.setVisibility(View.VISIBLE);
                    commit.setVisibility(View.VISIBLE);

                    tv_rz_result.setText("认证失败");
                    tv_rz_result.setTextColor(Color.RED);
                    long time=data.getLongValue("certificationTime");
                    if(time>0){
                        txt_time3.setText(TimerHelper.getFromatDate("MM月dd日HH点mm分",time));
                    }
                    auth(object);
                }else{
                    rl_yzm.setVisibility(View.VISIBLE);
                    commit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }
    /**
     * Fills the form from an existing record. Most fields come from the response's data object,
     * but imageList is read from the top level of the response.
     */
    private void auth(JSONObject object){
        JSONObject data=object.getJSONObject("data");
        long time1=data.getLongValue("createTime");
        if(time1>0){
            txt_time1.setText(TimerHelper.getFromatDate("MM月dd日HH点mm分",time1));
        }
        et_name.setText(data.getString("realName"));
        et_sf_num.setText(data.getString("idCard"));
        String idAddress=data.getString("idAddress");
        if(!StringUtils.isEmpty(idAddress)){
            // The stored address is a JSON string in the same shape that onCommit builds.
            // Restoring areaId and sArea here lets a resubmission send the area code without
            // reopening the picker.
            AddressModel am=JSON.parseObject(idAddress,AddressModel.class);
            areaId=am.getAddressCode();
            sArea=am.getAddressName();
            txt_area.setText(spl(am.getAddressName()));
            et_sf_address.setText(am.getAddressDetail());

        }
        // With a record present, the submit button reads as a modification rather than a first
        // submission.
        txt_commit.setText("修改认证");

        long time=data.getLongValue("expireDate");
        isLongTime= data.getIntValue("isLongTime");
        // Only the value 1 counts as long-term, which hides the expiry row. Everything else is
        // treated as dated and shows the saved expiry date when one is present.
        if(isLongTime==1){
            date_short.setChecked(false);
            date_long.setChecked(true);
            ll_date.setVisibility(View.GONE);
        }else{
            isLongTime=2;
            date_short.setChecked(true);
            date_long.setChecked(false);
            ll_date.setVisibility(View.VISIBLE);
            if(time>0){
                txt_dq_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd",time));
            }
        }
        // Photos are matched by originalName, and entries with other names are ignored. Setting
        // image1 and image2 here lets onCommit's photo checks pass without a new upload.
        JSONArray imgs=object.getJSONArray("imageList");
        if(imgs!=null && imgs.size()>0){
            for (int i=0;i<imgs.size();i++){
                JSONObject object1=(JSONObject)imgs.get(i);
                String originalName=object1.getString("originalName");
                switch (originalName){
                    case "idCardPhoto_f":
                        image1=object1.getString("path");
                        ImageUtil.ShowIamge(img1,UrlConfig.BASE_IMAGE_URL+image1);
                        break;
                    case "idCardPhoto_b":
                        image2=object1.getString("path");
                        ImageUtil.ShowIamge(img2, UrlConfig.BASE_IMAGE_URL+image2);
                        break;
                }

            }
        }
    }

    //-------------------------------------------

    @Event(R.id.area)
    private void onArea(View v){
        // The chosen area comes back through onActivityResult, where only the request code 1
        // branch reads it.
        startActivityForResult(AreaSelectActivity2.class,"地区选择",null);
    }

    @Event(R.id.ll_time)
    private void onTime(View view) {
        // DatePicker months are zero-based, so a month below 9 is a displayed month of 1 to 9 and
        // gets a leading zero. Month 8 becomes "09" and month 9 becomes "10". Days below 10 are
        // padded the same way, so day 7 becomes "07". The text then has the form yyyy-MM-dd.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String sMonth="";
                if(month<9){
                    sMonth="0"+(month+1);
                }else{
                    sMonth=""+(month+1);
                }

                String sDay="";
                if(dayOfMonth<10){
                    sDay="0"+(dayOfMonth);
                }else{
                    sDay=""+(dayOfMonth);
                }
                txt_dq_time.setText(year+"-"+sMonth+"-"+sDay);

            }
        };

        //直接创建一个DatePickerDialog对话框实例，并将它显示出来--当前时间
        dialog1 =new DatePickerDialog(this,dateListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The chosen date is only written to txt_dq_time. onCommit reads it from that label.
        dialog1.show();

    }

    /**
     * Both branches leave the boxes in the same state, so the pair acts like radio buttons
     * whatever the tap did. A dated ID means onCommit will require an expiry date.
     */
    @Event(R.id.date_short)
    private void onDateShort(View view) {
        if(!date_short.isChecked()){
            date_short.setChecked(true);
            date_long.setChecked(false);
            isLongTime=2;
            ll_date.setVisibility(View.VISIBLE);
        }else{
            date_short.setChecked(true);
            date_long.setChecked(false);
            isLongTime=2;
            ll_date.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Choosing long-term hides the date row, and onCommit then leaves expireDate out of the
     * request.
     */
    @Event(R.id.date_long)
    private void onDateLong(View view) {
        if(!date_long.isChecked()){
            date_long.setChecked(true);
            date_short.setChecked(false);
            isLongTime=1;
            ll_date.setVisibility(View.GONE);
        }else{
            date_long.setChecked(true);
            date_short.setChecked(false);
            isLongTime=1;
            ll_date.setVisibility(View.GONE);
        }
    }

    /**
     * The slot must be set before the dialog opens, because upFile copies position when the chosen
     * photo starts uploading.
     */
    @Event(R.id.img1)
    private void onImg1(View view) {
        position=1;
        addPic(image1);
    }
    @Event(R.id.img2)
    private void onImg2(View view) {
        position=2;
        addPic(image2);
    }

    /**
     * The countdown starts only after the code request succeeds, so a failed request leaves the
     * button enabled.
     */
    @Event(R.id.tv_yzm)
    private void onYzm(View view) {
        String strTel = contact_tel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {//手机号为空
            showCustomToast("未获取到手机号码！");
        } else {
            EGRequestParams para=new EGRequestParams();
            para.addBodyParameter("phone",strTel);
            HttpUtil.post(this, UrlConfig.USER_YZM, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    Log.i("log",str);
                    // Removing any queued tick first keeps two tick chains from running at once.
                    // Two chains would make the countdown drop twice per second.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * Checks run in a fixed order: photos, name (1 to 20 characters), ID number, area, detail
     * address (1 to 80 characters), expiry date when dated, photos again, then the SMS code. The
     * first failure shows a toast and stops. For example, a 21-character name stops at the name
     * check, even when a later field is also empty.
     */
    @Event(R.id.txt_yes)
    private void onCommit(View view) {

        if (StringUtils.isEmpty(image1)) {
            showCustomToast("请上传身份证正面照片！");
        } else if(StringUtils.isEmpty(image2)){
            showCustomToast("请上传身份证背面照片！");
        }else{
            String name=et_name.getText().toString().trim();
            if(StringUtils.isEmpty(name)){
                showCustomToast("请输入真实姓名！");
            }else if(name.length()>20){
                showCustomToast("真实姓名不可超过20字符！");
            }else{
                String sfNum=et_sf_num.getText().toString().trim();
                // If the ID check throws, the empty catch lets validation go on to the area check.
                try {
                    if(StringUtils.isEmpty(sfNum)){
                        showCustomToast("请输入身份证号！");
                        return;
                    }else if(!IDCardUtils.isIDCard(sfNum)){
                        showCustomToast("您输入的身份证号格式不正确！");
                        return;
                    }
                } catch (Exception e) {
                }
                // The visible area label is used as the address name, so the name is sent with its
                // commas already removed by spl.
                String idaddress=txt_area.getText().toString().trim();
                if(StringUtils.isEmpty(idaddress)){
                    if(isSfz){
                        showCustomToast("请选择身份证地址！");
                    }
                    else{
                        showCustomToast("请选择居住地址！");
                    }
                }else{
                    String detailAddress=et_sf_address.getText().toString().trim();
                    if(StringUtils.isEmpty(detailAddress)){
                        showCustomToast("请输入详细地址！");
                    }else if(detailAddress.length()>80){
                        showCustomToast("详细地址不可超过80字符！");
                    }else{
                        String dqTime=txt_dq_time.getText().toString();
                        if(isLongTime==2&& StringUtils.isEmpty(dqTime)){
                            showCustomToast("请选择到期时间！");
                        } else if(StringUtils.isEmpty(image1)){
                            showCustomToast("请上传身份证正面照片！");
                        }else if(StringUtils.isEmpty(image2)){
                            showCustomToast("请上传身份证反面照片！");
                        }else{
                            String yzm=et_yzm.getText().toString().trim();
                            if(StringUtils.isEmpty(yzm)){
                                showCustomToast("请输入验证码！");
                            }else {
                                EGRequestParams para=new EGRequestParams();
                                para.addBodyParameter("msgCode",yzm);
                                para.addBodyParameter("realName",name);

                                // The address goes as one JSON string with name, code and detail,
                                // the same shape that auth parses back into AddressModel.
                                JSONObject idAddress=new JSONObject();
                                idAddress.put("addressName",idaddress);
                                idAddress.put("addressCode",areaId);
                                idAddress.put("addressDetail",detailAddress);
                                para.addBodyParameter("idAddress",idAddress.toJSONString());
                                para.addBodyParameter("isLongTime",""+isLongTime);
                                // Long-term IDs send no expiry date. Dated ones send the
                                // yyyy-MM-dd text that was picked or restored.
                                if(isLongTime==2){
                                    para.addBodyParameter("expireDate",dqTime);
                                }
                                para.addBodyParameter("idCard",sfNum);

                                para.addBodyParameter("idPhotos",image1+","+image2);
                                // On success the progress views are reset to the under-review look
                                // and then finish closes the screen.
                                HttpUtil.post(this, UrlConfig.PERSON_AUTH, para, new HttpUtil.Ok() {
                                    @Override
                                    public void success(String str) {
                                        showSuccess("提交成功，正在审核中");
                                        v_progress1.setBackgroundColor(Color.parseColor("#ffbf15"));
                                        tv_statu2.setBackgroundResource(R.drawable.two_yellow);
                                        v_progress2.setBackgroundColor(Color.parseColor("#BBBBBB"));
                                        tv_statu3.setBackgroundResource(R.drawable.three_blue);
                                        rl_yzm.setVisibility(View.GONE);
                                        commit.setVisibility(View.GONE);
                                        tv_rz_result.setTextColor(Color.parseColor("#333333"));
                                        finish();
                                    }

                                    @Override
                                    public void complete(String str) {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Opens the photo source dialog with the slot's current server path, which is null before any
     * upload or restore.
     */
    private void addPic(String url) {

        FileUtil.showSelectDialog(this,url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling the base class first lets it handle its own request codes before the area result
        // is checked.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://地区选择返回
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Only results tagged area_select1 are accepted, and the name and code are
                        // replaced together so they always describe the same area.
                        if("area_select1".equals(bundle.getString("type"))){
                            sArea=bundle.getString("area");
                            areaId=bundle.getString("area_id");
                            txt_area.setText(spl(sArea));
                        }
                    }
                }
                break;
        }
    }
    /**
     * Removes commas by splitting and concatenating the pieces, for example "A,B,C" becomes "ABC".
     * Null or empty input gives an empty string.
     */
    private String spl(String str){
        String s="";
        if(!StringUtils.isEmpty(str)){
            String[] arr=str.split(",");
            for (int i=0;i<arr.length;i++){
                s+=arr[i];
            }
        }
        return s;
    }

    @Override
    public void onDestroy() {
        // Dropping all queued ticks stops the countdown from touching views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Every photo that reaches this method is uploaded to whichever slot position names at this
     * point.
     */
    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        File file=new File(path);
        upFile(file);
    }

    /**
     * The size check runs before any request is built, so an oversized photo changes neither image
     * path.
     */
    private void upFile(File file){
        // The exact byte length is compared, so any file larger than 2 MB is rejected.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
            return;
        }else{
            EGRequestParams para=new EGRequestParams();
            para.addBodyParameter("fileName",file);
            para.addBodyParameter("isCompress","false");
            final int slot = position;

            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // The slot is taken when the upload starts, so tapping the other image before
                    // the response arrives does not change where the result goes.
                    switch (slot) {
                        case 1:
                            // The raw response body is stored as the photo path. Only the front
                            // slot also sends the path to recognition.
                            image1=str;
                            ImageUtil.ShowIamge(img1, UrlConfig.BASE_IMAGE_URL+image1);
                            getORC(str);
                            break;
                        case 2:
                            image2=str;
                            ImageUtil.ShowIamge(img2,UrlConfig.BASE_IMAGE_URL+image2);
                            break;
                        default:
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
     * Sends the uploaded front photo path to the recognition endpoint. Any returned fields
     * overwrite the form, even when some are missing. A warning is shown if the name, ID number,
     * address name or address detail is empty. sArea is not changed here, only the label text and
     * areaId.
     */
    private void getORC(String url){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("imgURL",url);
        para.addBodyParameter("appId","YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.GET_ORC2, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject object=JSON.parseObject(str);
                if(object!=null){
                    if(StringUtils.isEmpty(object.getString("name"))||StringUtils.isEmpty(object.getString("inCardNo"))||StringUtils.isEmpty(object.getString("addressName"))||StringUtils.isEmpty(object.getString("addressDetail"))){
                        showCustomToast("身份证信息获取不完全，请自行补全");
                    }
                    et_name.setText(object.getString("name"));
                    et_sf_num.setText(object.getString("inCardNo"));
                    txt_area.setText(object.getString("addressName"));
                    et_sf_address.setText(object.getString("addressDetail"));
                    areaId=object.getString("addressCode");
                }else{
                    // A response that does not parse to an object is reported as a failed
                    // recognition, and the form is left as it was.
                    showCustomToast("识别失败，请重新上传！");
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }
    /**
     * Drives the resend countdown with message 1. Each tick reposts itself one second later until
     * the count has gone below zero.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // This reset branch re-enables the button and stops reposting, which ends the
                    // tick chain until the next successful code request.
                    if(time<0){
                        time=120;
                        txt_yzm.setTextColor(Color.parseColor("#50a3ef"));
                        txt_yzm.setBackgroundResource(R.drawable.blue_stroke_bg);
                        txt_yzm.setText("发送验证码");
                        txt_yzm.setEnabled(true);
                    }else{
                        // While counting, the button stays disabled so a second code request
                        // cannot start during the 120 seconds.
                        txt_yzm.setTextColor(Color.parseColor("#a9a9a9"));
                        txt_yzm.setBackgroundResource(R.drawable.grey_stroke_bg);
                        txt_yzm.setEnabled(false);
                        txt_yzm.setText(time+"s后重新获取");
                        time--;
                        sendEmptyMessageDelayed(1,1000);
                    }
                    break;
            }
        }
    };
}
