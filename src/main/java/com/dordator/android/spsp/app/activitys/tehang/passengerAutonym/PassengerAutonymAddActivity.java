/*
 * Collects a passenger's name, ID number, plate, pickup and drop-off details and posts them to the
 * passenger add endpoint, closing the screen on success. init fills defaults from the launching
 * bundle, stored preferences and the logged-in user, starts a location lookup that writes the
 * pickup address, and wires a custom plate keyboard. The photo path runs selectID, the inherited
 * photo flow, takeSuccess, upFile and then getORC, which fills the name and ID fields from the
 * recognition response. commitMessage checks fields in a fixed order and stops at the first
 * failure with a toast, so no request is sent unless every check passes.
 */
package com.dordator.android.spsp.app.activitys.tehang.passengerAutonym;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.bigkoo.pickerview.TimePickerView;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.utils.BDLocationOpr;
import com.dordator.android.spsp.app.utils.CarNumberUtil;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.widget.KeybordView;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@ContentView(R.layout.activity_passenger_autonym_add)
public class PassengerAutonymAddActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.passenger_name_add)
    private EditText passenger_name_add; //乘客姓名

    @ViewInject(R.id.passenger_ID_add)
    private EditText passenger_ID_add; //身份证号码

    @ViewInject(R.id.passenger_phone_add)
    private EditText passenger_phone_add; //联系电话

    @ViewInject(R.id.passenger_carpai_add)
    private EditText passenger_carpai_add; //车牌号码

    @ViewInject(R.id.passenger_shangche_address_add)
    private EditText passenger_shangche_address_add; //上车地点

    @ViewInject(R.id.passenger_shangche_time_add)
    private TextView passenger_shangche_time_add; //上车时间

    @ViewInject(R.id.passenger_remark)
    private EditText passenger_remark; //备注

    @ViewInject(R.id.passenger_xiache_address_add)
    private EditText passenger_xiache_address_add; //下车地点

    @ViewInject(R.id.passenger_driver_name)
    private TextView passenger_driver_name; //驾驶员姓名

    private TimePickerView pvTime;

    private  int d;
    private  int h;
    private  int m;
    private  int mm;
    private  int y;
    /**
     * Passed through unchanged as enterpriseRefId in the submit request; stays null when the
     * activity is started without extras.
     */
    private String enterpriseRefId;
    /**
     * Sent as hasIdCard; the main screen passes 1 from its youzheng entry and 2 from its wuzheng
     * entry, and it stays 0 when no extras were given.
     */
    private int flag;
    /**
     * Holds the most recently started locator so onDestroy can stop its GPS updates.
     */
    private BDLocationOpr locationOpr;

    /**
     * 初始化界面
     */
    protected void init() {
        // Missing extras leave enterpriseRefId null and flag 0, and both are still sent on submit.
        Bundle bundle =  this.getIntent().getExtras();
        if(bundle != null){
            enterpriseRefId = bundle.getString("enterpriseRefId");
            flag = bundle.getInt("flag");
        }


        // Pre-fills the plate saved by the last successful submit, so repeat entries for the same
        // vehicle need no typing.
        String ch = PreferencesUtil.getInstatnce(this).getString("chepai");
        if(!StringUtils.isEmpty(ch)){
            passenger_carpai_add.setText(ch);
        }


        // The driver name comes from the stored user's realName, falling back to an empty string
        // through Helper.value, and is later submitted as driverName.
        JSONObject jo = PreferencesUtil.getInstatnce(this).getUser(this);
        if(jo != null){
            passenger_driver_name.setText(Helper.value(jo.getString("realName"),""));
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Defaults the pickup time to the current moment in yyyy-MM-dd HH:mm form, the same text
        // later sent as date.
        passenger_shangche_time_add.setText(formatter.format(new Date()));

        // Starts a location fix whose result overwrites the pickup address field.
        initBd();
        initEvent();

    }


    //键盘事件和显示
    private KeybordView txtKey;
    /**
     * Bottom sheet hosting the plate keyboard; kept as a field so the touch listener can tell
     * whether one is already showing and the OK callback can dismiss it.
     */
    private BottomSheetDialog shenheDialog;

    private void initEvent(){
        // Replaces the system keyboard for the plate field with a KeybordView bound to the same
        // EditText, so keys pressed on it write straight into the field.
        passenger_carpai_add.setOnTouchListener(new View.OnTouchListener() {
            //重写这个方式是返回true，以此来拦截系统自带的软键盘弹出事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One tap fires several touch events; this check stops each of them from stacking
                // another dialog while one is showing, and builds a fresh dialog once the previous
                // one has been dismissed.
                if (shenheDialog == null || !shenheDialog.isShowing()) {
                    shenheDialog = new BottomSheetDialog(PassengerAutonymAddActivity.this, R.style.Material_App_BottomSheetDialog);
                    shenheDialog.clearBg();
                    View view = LayoutInflater.from(PassengerAutonymAddActivity.this).inflate(
                            R.layout.layout_car_keybord, null);
                    txtKey = (KeybordView) view.findViewById(R.id.txtKey);

                    txtKey.setEditText(passenger_carpai_add);
                    txtKey.setOkListener(new KeybordView.onOkListener() {
                        @Override
                        public void onOk() {
                            shenheDialog.dismiss();
                        }
                    });
                    txtKey.setEditText(passenger_carpai_add);
                    shenheDialog.contentView(view).show();
                }
                // Returning true consumes every touch, which keeps the system soft keyboard from
                // appearing for this field.
                return true;
            }
        });
    }


   //选择照片
    @Event(R.id.passenger_add_iv)
     private void selectID(View view){
        // Marks the pick as an ID photo before opening the selection dialog, so the upload that
        // follows triggers recognition.
        position = 0;
        addPic("");
    }
    /**
     * Set to 0 by selectID; upFile goes on to ID recognition only when it is 0.
     */
    private int position;

    /*-------------------------定位相关------------------------------------------*/
    @Event(R.id.dingwei_ll)
    private void setLocation(View view){

        // Each tap builds and starts a new locator, replacing the one held in locationOpr.
        initBd();

    }

    /*提交*/
    @Event(R.id.passenger_commit)
    private void commitMessage(View view){
        //乘客姓名
        final EGRequestParams params = new EGRequestParams();
        // Empty names, names longer than 40 characters and names containing emoji are rejected
        // before any other field is read.
        String name = passenger_name_add.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入乘客姓名");
            return;
        }else if(name.length() > 40){
            showCustomToast("请输入20字以内的乘客姓名");
            return;
        }else if(EmojiUtils.containsEmoji(name)){
            showCustomToast("乘客姓名不能输入表情");
            return;
        }

        //身份证号码
        String ID = passenger_ID_add.getText().toString().trim();
        // The ID must be non-empty, pass IDCardUtils.isIDCard and contain no emoji, checked in
        // that order.
        try {
            if (StringUtils.isEmpty(ID)) {
                showCustomToast("请输入乘客身份证号");
                return;
            }else if(!IDCardUtils.isIDCard(ID)){
                showCustomToast("请输入正确格式的乘客身份证号");
                return;
            }else if(EmojiUtils.containsEmoji(ID)){
                showCustomToast("乘客身份证号不能输入表情");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //电话号码
        String phone = passenger_phone_add.getText().toString().trim();
        //车牌号码
        final String chepai = passenger_carpai_add.getText().toString().trim();
        // The plate must be non-empty and pass CarNumberUtil.isCar; the emoji check runs only
        // after the format check accepts it.
        if (StringUtils.isEmpty(chepai)) {
            showCustomToast("请输入车牌号码");
            return;
        }else if(!CarNumberUtil.isCar(chepai)){
            showCustomToast("请输入正确的车牌号码");
            return;
        }else if(EmojiUtils.containsEmoji(chepai)){
            showCustomToast("车牌号码不能输入表情，请重新输入");
            return;
        }


        //上车地点
        String carAdd = passenger_shangche_address_add.getText().toString().trim();
        // Pickup address is required and capped at 100 characters; for example, a 101-character
        // address shows a toast and returns without sending a request.
        if (StringUtils.isEmpty(carAdd)) {
            showCustomToast("请输入上车地点");
            return;
        }else if(carAdd.length() > 100){
            showCustomToast("请输入50字以内的上车地点");
            return;
        }else if(EmojiUtils.containsEmoji(carAdd)){
            showCustomToast("上车地点不能输入表情");
            return;
        }

        //上车时间
        String carTime = passenger_shangche_time_add.getText().toString().trim();
        if (StringUtils.isEmpty(carTime)) {
            showCustomToast("请选择上车时间");
            return;
        }

        //备注
        String remark = passenger_remark.getText().toString().trim();
        // Remark is optional; the length and emoji checks apply only when it is non-empty, and an
        // empty remark is still sent.
        if (!StringUtils.isEmpty(remark)) {
            if(remark.length() > 100){
                showCustomToast("请输入100字以内的备注");
                return;
            }else if(EmojiUtils.containsEmoji(remark)){
                showCustomToast("备注不能输入表情");
                return;
            }
        }

        //下车地点
        String xiache_add = passenger_xiache_address_add.getText().toString().trim();

        //驾驶员姓名
        String driver_name = passenger_driver_name.getText().toString().trim();

        // Phone and drop-off address reach this point without any check and may be empty; every
        // value goes in as a body parameter under the server's field name.
        params.addBodyParameter("name", name);
        params.addBodyParameter("idCard", ID);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("carNum", chepai);
        params.addBodyParameter("startAddress", carAdd);
        params.addBodyParameter("date", carTime);
        params.addBodyParameter("endAddress", xiache_add);
        params.addBodyParameter("driverName", driver_name);
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        params.addBodyParameter("remarks", remark);
        // flag is sent as its decimal text, for example "1" for the youzheng entry.
        params.addBodyParameter("hasIdCard", flag+"");

        // On success the plate is stored for the next form and the screen closes; complete does
        // nothing, so without a success call the form stays open with the entered values.
        HttpUtil.post(this, UrlConfig.PASSENGER_AUTONYM_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showSuccess("数据提交成功");
                // chepai is final so this callback can still read it after commitMessage has
                // returned.
                PreferencesUtil.getInstatnce(PassengerAutonymAddActivity.this).save("chepai", chepai);
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });



    }

    private void initBd(){
        // The callback writes location.getAddrStr() into the pickup address, overwriting anything
        // the user typed there.
        locationOpr = new BDLocationOpr(new BDLocationOpr.OnLocationResult() {

            @Override
            public void onOk(BDLocation location) {
                //解析定位结果
                passenger_shangche_address_add.setText(location.getAddrStr());
            }
        }, this);
        locationOpr.startGPS();
    }

    protected void onDestroy() {
        super.onDestroy();

        // Null only if initBd never ran; stops GPS updates from the locator started last.
        if (locationOpr != null) {
            locationOpr.stopGPS();
        }
    }



    /**
     * 识别身份证号
     * @param url
     */
    private void getORC(String url) {
        // url is the raw response body from the upload, passed on as imgURL.
        final EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject jo = JSON.parseObject(result);
                JSONObject msg = jo.getJSONObject("message");
                if(msg != null){
                    // Only message.status 2 counts as recognition success; any other status shows
                    // a retry toast, and a response without message changes nothing.
                    if(msg.getIntValue("status") == 2){
                        //识别成功
                        JSONArray array = jo.getJSONArray("cardsinfo");
                        // Only the first card is read; among its items, desc values 姓名 and 公民身份号码
                        // fill the name and ID fields, other items are ignored, and fields whose
                        // label is missing keep their values.
                        if(array != null && !array.isEmpty()){
                            JSONObject joo = (JSONObject)array.get(0);
                            JSONArray content = joo.getJSONArray("items");
                            if(content != null){
                                for (int i = 0; i<content.size();i++){
                                    JSONObject jb = (JSONObject)content.get(i);
                                    if("姓名".equals(jb.getString("desc"))){
                                        passenger_name_add.setText(jb.getString("content"));
                                    }
                                    if("公民身份号码".equals(jb.getString("desc"))){
                                        passenger_ID_add.setText(jb.getString("content"));
                                    }

                                }
                            }


                        }

                    }else{
                        showCustomToast("识别失败，请重新上传！");
                    }
                }


            }

            @Override
            public void complete(String result) {

            }
        });
    }


    /**
     * 照片的点击事件处理
     */
    private void addPic(String name) {

        FileUtil.showSelectDialog(this, name);

    }

    /**
     * 文件上传
     *
     * @param file
     */
    private void upFile(final File file) {
        // The limit is checked on the exact byte count, so any file over 2 MB (2,097,152 bytes)
        // is rejected.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
            return;
        }
        final EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("fileName", file);
        params.addBodyParameter("isCompress", "false");
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Only ID photos (position 0) go on to recognition, with the upload response
                // string handed to getORC as the image URL.
                if (position == 0) {
                    getORC(result);
                } 
            }

            @Override
            public void complete(String result) {

            }
        });

    }

    /**
     * 拍摄取得照片成功后回调的操作
     *
     * @param imgPath 照片的地址
     */
    @Override
    public void takeSuccess(String imgPath) {
        super.takeSuccess(imgPath);
        // Every image path delivered here goes through upFile, which applies the size limit before
        // uploading.
        File file = new File(imgPath);
        upFile(file);
    }


    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }



}
