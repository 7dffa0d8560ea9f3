/*
 * Loads one motor vehicle record by the id passed in the launching intent, fills an editable form
 * with it, and posts the edited form back. init reads the extras, attaches a bottom-sheet plate
 * keyboard to the plate field and then calls getData. The type and brand are changed on separate
 * picker screens; their results arrive in onActivityResult, which replaces both the shown names
 * and the ids held in Value and Values. commitMessage checks the fields one at a time in a fixed
 * order and stops at the first failure with a toast. If every check passes, it posts the fields
 * with the stored record id and enterpriseRefId, then closes the screen on success.
 */
package com.dordator.android.spsp.app.activitys.tehang.motorvehiclerent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.CarNumberUtil;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.widget.KeybordView;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.Calendar;

@ContentView(R.layout.activity_motor_vehicle_detail)
public class MotorVehicleDetailActivity extends BaseAppActivity {

    @ViewInject(R.id.detail_company_name)//企业名称
    private TextView detail_company_name;
    @ViewInject(R.id.detail_car_number)//车牌号码
    private EditText detail_car_number;
    @ViewInject(R.id.edit_car_type)//车辆类型
    private TextView edit_car_type;
    @ViewInject(R.id.detail_car_jias)//车架号
    private EditText detail_car_jias;
    @ViewInject(R.id.detail_car_pinpai)//车辆品牌
    private TextView detail_car_pinpai;
    @ViewInject(R.id.detail_car_types)//车辆型号
    private EditText detail_car_types;
    @ViewInject(R.id.detail_motor_number)//发动机号
    private EditText detail_motor_number;
    @ViewInject(R.id.detail_my_car_name)//车主姓名
    private EditText detail_my_car_name;
    @ViewInject(R.id.detail_my_car_ID)//车主身份证号
    private EditText detail_my_car_ID;
    @ViewInject(R.id.detail_my_car_phone)//车主手机号
    private EditText detail_my_car_phone;
    @ViewInject(R.id.detail_car_baoxian_date)//保险到期
    private TextView detail_car_baoxian_date;


    /**
     * Built once when the activity is created, so the date picker always opens on that day rather
     * than on the date the insurance label currently shows.
     */
    private Calendar calendar = Calendar.getInstance();
    KeybordView txtKey;
    private Dialog dialog1 = null;
    private String time;
    /**
     * Type id, either loaded from the record or returned by the type picker; it is sent as
     * motorcycleType instead of the shown type name.
     */
    private String Value;
    /**
     * Brand id, either loaded from the record or returned by the brand picker; it is sent as brand
     * instead of the shown brand name.
     */
    private String Values;

    /**
     * Kept in a field so later touches can check whether the keyboard sheet is still on screen.
     */
    private BottomSheetDialog shenheDialog;

    private String mID;//保存从上个页面传过来的id
    /**
     * Read from the intent extras and sent back unchanged with the edit request; it stays null
     * when the intent carries no extras.
     */
    private String enterpriseRefId;


    @Override
    protected void init() {
        Bundle b = getIntent().getExtras();
        // Without extras mID stays null, so getData posts a null id and commitMessage stops at its
        // first check.
        if (b != null) {
            mID = b.getString("id");
            String enterprisetypeName = b.getString("enterprisetypeName");
            enterpriseRefId = b.getString("enterpriseRefId");
            detail_company_name.setText(Helper.value(enterprisetypeName, ""));
        }
        detail_car_number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 弹出自定义车牌键盘，已显示时不再重复弹出
                if (shenheDialog == null || !shenheDialog.isShowing()) {
                    // A new sheet and keyboard view are built each time the previous sheet is gone
                    // or hidden, and the keyboard's OK button dismisses that sheet.
                    shenheDialog = new BottomSheetDialog(MotorVehicleDetailActivity.this, R.style.Material_App_BottomSheetDialog);
                    shenheDialog.clearBg();
                    View layoutKey = LayoutInflater.from(MotorVehicleDetailActivity.this).inflate(R.layout.layout_car_keybord, null);
                    txtKey = (KeybordView) layoutKey.findViewById(R.id.txtKey);
                    txtKey.setOkListener(new KeybordView.onOkListener() {
                        @Override
                        public void onOk() {
                            shenheDialog.dismiss();
                        }
                    });
                    txtKey.setEditText(detail_car_number);
                    shenheDialog.contentView(layoutKey).show();
                }

                // Returning true consumes every touch on the plate field, so the field's own touch
                // handling, which would focus it, does not run.
                return true;
            }
        });

        // Called last so the request starts only after mID has been read from the extras.
        getData();
    }


    //选择到期时间
    @Event(R.id.detail_car_borrow_date)
    private void date(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so month + 1 is the calendar month. The four
                // branches pad a month or day below 10 with a leading zero; for example, month
                // index 2 and day 5 give the segments "03" and "05", which matches the yyyy-MM-dd
                // text used for loaded dates.
                if (month + 1 > 9) {
                    if (dayOfMonth > 9) {
                        time = year + "-" + (month + 1) + "-" + dayOfMonth;
                        detail_car_baoxian_date.setText(time);
                    } else {
                        time = year + "-" + (month + 1) + "-" + "0" + dayOfMonth;
                        detail_car_baoxian_date.setText(time);
                    }
                } else {
                    if (dayOfMonth > 9) {
                        time = year + "-" + "0" + (month + 1) + "-" + dayOfMonth;
                        detail_car_baoxian_date.setText(time);
                    } else {
                        time = year + "-" + "0" + (month + 1) + "-" + "0" + dayOfMonth;
                        detail_car_baoxian_date.setText(time);
                    }
                }
            }
        };
        // The picker's initial year, month and day come from the calendar captured at creation.
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }


    //选择车辆类型
    @Event(R.id.detail_car_type)
    private void type(View view) {
        // The type name and id come back through onActivityResult, where the "type" extra marks
        // them as car_type.
        startActivityForResult(SelectCarTypeActivity.class, "车辆类型", null);
    }

    //选择车辆品牌
    @Event(R.id.detail_car_pinpai)
    private void pinpai(View view) {
        // The brand name and id come back through onActivityResult, where the "type" extra marks
        // them as car_pinpai.
        startActivityForResult(SelectCarPinPaiActivity.class, "车辆品牌", null);
    }

    //初始化数据
    private void getData() {

        // Posts mID, parses the response as one JSON object and copies each field into its view.
        EGRequestParams requestParams = new EGRequestParams();
        requestParams.addBodyParameter("id", mID);
        HttpUtil.post(this, UrlConfig.MOTOR_DETAIL, requestParams, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject object = JSON.parseObject(data);
                detail_car_number.setText(Helper.value(object.getString("carNum"), "未知"));
                detail_car_jias.setText(Helper.value(object.getString("carCode"), "未知"));
                edit_car_type.setText(Helper.value(object.getString("motorcycleTypeName"), "未知"));
                detail_car_pinpai.setText(Helper.value(object.getString("brandName"), "未知"));
                // The raw type and brand ids are kept apart from the shown names because the edit
                // request sends the ids.
                Value = object.getString("motorcycleType");
                Values = object.getString("brand");
                detail_car_types.setText(Helper.value(object.getString("model"), "未知"));
                detail_motor_number.setText(Helper.value(object.getString("engineCode"), "未知"));
                detail_my_car_name.setText(Helper.value(object.getString("name"), "未知"));
                detail_my_car_ID.setText(Helper.value(object.getString("idCard"), "未知"));
                detail_my_car_phone.setText(Helper.value(object.getString("phone"), "未知"));
                // fastjson getLongValue returns 0 for a missing key, so a missing or non-positive
                // timeLimit leaves the insurance label as it was; any other value is formatted as
                // a yyyy-MM-dd date.
                long time = object.getLongValue("timeLimit");
                if (time > 0) {
                    detail_car_baoxian_date.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time));
                }

            }

            // Nothing is done when the request completes; the form only changes in success.
            @Override
            public void complete(String data) {

            }
        });
    }

    //接收选择页面返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. Both picker screens return under it and are told apart
        // by the "type" extra, and a result without data or extras changes nothing.
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String type = bundle.getString("type");
                    if ("car_type".equals(type)) {
                        edit_car_type.setText(bundle.getString("name"));
                        // A new selection replaces the type and brand ids taken from the loaded
                        // record.
                        Value = bundle.getString("Value");
                    } else if ("car_pinpai".equals(type)) {
                        // The brand picker returns its id under "Values", which replaces the id
                        // taken from the loaded record.
                        detail_car_pinpai.setText(bundle.getString("name"));
                        Values = bundle.getString("Values");
                    }
                }
            }
        }
    }

    //保存车辆信息
    @Event(R.id.detail_commit)
    private void commitMessage(View view) {
        // Each parameter is added only after its field passes its checks, and any early return
        // drops the whole request, so nothing is posted until every check passes.
        EGRequestParams params = new EGRequestParams();
        if (StringUtils.isEmpty(mID)) {
            showCustomToast("未获取到记录ID");
            return;
        }
        params.addBodyParameter("id", mID);
        String carCode = detail_car_number.getText().toString().trim();
        if (StringUtils.isEmpty(carCode)) {
            showCustomToast("请输入车牌号码");
            return;
        }
        // The plate format is checked by CarNumberUtil before the emoji check runs.
        if (!CarNumberUtil.isCar(carCode)) {
            showCustomToast("请输入正确的车牌号码");
            return;
        }
        if (EmojiUtils.containsEmoji(carCode)) {
            showCustomToast("车牌号码不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("carNum", carCode);

        // The type name is only checked for presence; the request carries the id in Value, not
        // this text.
        String motorcycleType = edit_car_type.getText().toString().trim();
        if (StringUtils.isEmpty(motorcycleType)) {
            showCustomToast("请选择车辆类型");
            return;
        }
        String carFrameNumberss = detail_car_jias.getText().toString().trim();
        if (StringUtils.isEmpty(carFrameNumberss)) {
            showCustomToast("请输入车架号");
            return;
        }
        // The length is measured after trimming and must be exactly 17 characters, so 16 or 18
        // characters both fail.
        if (carFrameNumberss.length() != 17) {
            showCustomToast("请输入17位数字的车架号");
            return;
        }
        // As with the type, only the shown brand name's presence is checked; the brand id sent is
        // Values.
        String brand = detail_car_pinpai.getText().toString().trim();
        if (StringUtils.isEmpty(brand)) {
            showCustomToast("请选择车辆品牌");
            return;
        }
        params.addBodyParameter("carCode", carFrameNumberss);
        // These hold the loaded ids unless the user reselected the type or brand.
        params.addBodyParameter("motorcycleType", Value);
        params.addBodyParameter("brand", Values);

        String carType = detail_car_types.getText().toString().trim();
        if (StringUtils.isEmpty(carType)) {
            showCustomToast("请输入车辆型号");
            return;
        }
        // The limit is inclusive: 50 characters are accepted and 51 are rejected, and the same
        // rule applies to the engine number and the owner name.
        if (carType.length() > 50) {
            showCustomToast("请输入50个字符以内的车辆型号");
            return;
        }
        if (EmojiUtils.containsEmoji(carType)) {
            showCustomToast("车辆号不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("model", carType);

        String engineCode = detail_motor_number.getText().toString().trim();
        if (StringUtils.isEmpty(engineCode)) {
            showCustomToast("请输入车发动机号");
            return;
        }
        if (engineCode.length() > 50) {
            showCustomToast("请输入50个字符以内的车发动机号");

            return;
        }
        if (EmojiUtils.containsEmoji(engineCode)) {
            showCustomToast("发动机号不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("engineCode", engineCode);


        String name = detail_my_car_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入车主姓名");
            return;
        }
        if (name.length() > 50) {
            showCustomToast("请输入50个字符以内的车主姓名");
            return;
        }
        if (EmojiUtils.containsEmoji(name)) {
            showCustomToast("车主姓名不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("name", name);

        String idCard = detail_my_car_ID.getText().toString().trim();
        // An exception thrown by these checks is only printed, and the id number is then still
        // added below.
        try {
            if (StringUtils.isEmpty(idCard)) {
                showCustomToast("请输入车主身份证号");
                return;
            }
            if (!IDCardUtils.isIDCard(idCard)) {
                showCustomToast("请输入正确格式的身份证号");
                return;
            }
            if (EmojiUtils.containsEmoji(idCard)) {
                showCustomToast("车主身份证号不能输入表情，请重新输入");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addBodyParameter("idCard", idCard);


        String phone = detail_my_car_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showCustomToast("请输入车主手机号");
            return;
        }
        // A number passes if either the mobile check or the general phone check accepts it.
        if (!PhoneUtils.isMobileNO(phone) && !PhoneUtils.isPhone(phone)) {
            showCustomToast("请输入正确的手机号码");
            return;
        }
        if (EmojiUtils.containsEmoji(phone)) {
            showCustomToast("车主姓名不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("phone", phone);


        // This local variable hides the time field, so the value sent is whatever the insurance
        // label shows: either the picker's text or the loaded record's formatted date.
        String time = detail_car_baoxian_date.getText().toString().trim();
        if (StringUtils.isEmpty(time)) {
            showCustomToast("请选择车辆保险期限");
            return;
        }
        params.addBodyParameter("time", time);
        // enterpriseRefId comes straight from the intent extras and is null when the activity was
        // started without extras.
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        HttpUtil.post(this, UrlConfig.MOTOR_EDIT, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                // On success a confirmation is shown and finish closes this screen.
                showSuccess("数据修改成功");
                finish();
            }

            @Override
            public void complete(String data) {

            }
        });
    }

}
