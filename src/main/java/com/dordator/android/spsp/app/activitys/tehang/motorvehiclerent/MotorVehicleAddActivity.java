/*
 * Collects a motor-vehicle registration form for one enterprise and posts it to
 * UrlConfig.MOTOR_ADD. init reads the enterprise extras, shows the enterprise name, and replaces
 * the plate field's touch handling with a custom keyboard in a bottom sheet. Vehicle type and
 * brand are picked in separate screens. onActivityResult writes each display name into a text view
 * and keeps the code to send in Value or Values. commitMessage checks every field in a fixed
 * order, stops at the first failure with a toast, and on a successful post shows a message and
 * closes the screen.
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
import com.dordator.android.spsp.app.widget.KeybordView;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.Calendar;

@ContentView(R.layout.activity_motor_vehicle_add)
public class MotorVehicleAddActivity extends BaseAppActivity {
    private String enterpriseRefId;
    private String enterprisetypeName;
    /**
     * Keyboard view from the most recently built bottom sheet; it is replaced each time a new
     * sheet is created.
     */
    KeybordView txtKey;
    @ViewInject(R.id.motor_company_name)
    private TextView motor_company_name;
    @ViewInject(R.id.motor_car_number)
    private EditText motor_car_number;
    @ViewInject(R.id.motor_car_jias)
    private EditText motor_car_jias;
    @ViewInject(R.id.motor_car_type)
    private TextView motor_car_type;
    @ViewInject(R.id.motor_car_pinpai)
    private TextView motor_car_pinpai;
    @ViewInject(R.id.motor_car_types)
    private EditText motor_car_types;
    @ViewInject(R.id.motor_number)
    private EditText motor_number;
    @ViewInject(R.id.my_car_name)
    private EditText my_car_name;
    @ViewInject(R.id.my_car_ID)
    private EditText my_car_ID;
    @ViewInject(R.id.my_car_phone)
    private EditText my_car_phone;
    @ViewInject(R.id.car_baoxian_date)
    private TextView car_baoxian_date;
    //日历
    private String time;

    private String type;
    /**
     * Set once when the activity is created, so the date picker always opens on that day rather
     * than on a date picked earlier.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;
    private BottomSheetDialog shenheDialog;
    //类别
    private String Value;
    /**
     * Values holds the brand code sent as "brand", and Value holds the type code sent as
     * "motorcycleType". Both stay null until a selection returns, because commitMessage only
     * checks the displayed text.
     */
    private String Values;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName = bundle.getString("enterprisetypeName");
            motor_company_name.setText(Helper.value(enterprisetypeName, ""));
        }
        // The listener returns true, which consumes every touch event, so the EditText's own touch
        // handling never runs and text arrives only through the custom keyboard.
        motor_car_number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A single gesture fires several events (down, move, up), and this check stops a
                // second sheet from stacking on an open one.
                if (shenheDialog != null && shenheDialog.isShowing()) {

                } else {
                    shenheDialog = new BottomSheetDialog(MotorVehicleAddActivity.this, R.style.Material_App_BottomSheetDialog);
                    shenheDialog.clearBg();
                    View contentView = LayoutInflater.from(MotorVehicleAddActivity.this).inflate(R.layout.layout_car_keybord, null);
                    txtKey = contentView.findViewById(R.id.txtKey);
                    txtKey.setOkListener(new KeybordView.onOkListener() {
                        @Override
                        public void onOk() {
                            shenheDialog.dismiss();
                        }
                    });
                    // Binds the keyboard to the plate field so its keys edit motor_car_number
                    // directly; the OK key only dismisses the sheet.
                    txtKey.setEditText(motor_car_number);
                    shenheDialog.contentView(contentView).show();
                }
                return true;
            }
        });
    }

    //保险期限
    @Event(R.id.car_baoxian_date)
    private void date(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, so 1 is added, and month and day are each zero-padded to
                // two digits. For example, monthOfYear 2 and dayOfMonth 5 give year + "-03-05",
                // while monthOfYear 10 and dayOfMonth 12 give year + "-11-12".
                if (monthOfYear + 1 > 9) {
                    if (dayOfMonth > 9) {
                        time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        car_baoxian_date.setText(time);
                    } else {
                        time = year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
                        car_baoxian_date.setText(time);
                    }
                } else {
                    if (dayOfMonth > 9) {
                        time = year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth;
                        car_baoxian_date.setText(time);
                    } else {
                        time = year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
                        car_baoxian_date.setText(time);
                    }
                }
            }
        };
        // A new dialog is built on every click, opening on the fixed calendar date rather than on
        // the value last chosen.
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(R.id.car_type)
    private void type(View view) {
        // The chosen type comes back through onActivityResult, tagged with type "car_type".
        startActivityForResult(SelectCarTypeActivity.class, "车辆类型", null);
    }

    @Event(R.id.car_pinpai)
    private void pinpai(View view) {
        // The chosen brand comes back through onActivityResult, tagged with type "car_pinpai".
        startActivityForResult(SelectCarPinPaiActivity.class, "车辆品牌", null);

    }

    @Event(R.id.motor_add)
    private void commitMessage(View view) {
        // Parameters are added only as each field passes. Any early return drops the whole object,
        // so nothing is sent until every check succeeds.
        EGRequestParams params = new EGRequestParams();
        String car_number = motor_car_number.getText().toString().trim();
        if (StringUtils.isEmpty(car_number)) {
            showCustomToast("请输入车牌号码");
            return;
        } else {
            if (!CarNumberUtil.isCar(car_number)) {
                showCustomToast("请输入正确的车牌号码");
                return;
            }
            if (EmojiUtils.containsEmoji(car_number)) {
                showCustomToast("车牌号码不能输入表情，请重新输入");
                return;
            }
            params.addBodyParameter("carNum", car_number);
        }
        String car_jia = motor_car_jias.getText().toString().trim();
        if (StringUtils.isEmpty(car_jia)) {
            showCustomToast("请输入车架号");
            return;
        } else {
            // Only the length is tested, so any 17 characters pass.
            if (car_jia.length() != 17) {
                showCustomToast("请输入17位带有数字和字母的车架号");
                return;
            } else {
                params.addBodyParameter("carCode", car_jia);
            }
        }
        String car_types = motor_car_type.getText().toString().trim();
        if (StringUtils.isEmpty(car_types)) {
            showCustomToast("请选择车辆类型");
            return;
        } else {
            // The test reads the displayed name, but the value sent is the code stored by
            // onActivityResult.
            params.addBodyParameter("motorcycleType", Value);
        }
        String car_pinpais = motor_car_pinpai.getText().toString().trim();
        if (StringUtils.isEmpty(car_pinpais)) {
            showCustomToast("请选择车辆品牌");
            return;
        } else {
            // Same split as the type: the brand's display text is checked and its code Values is
            // sent.
            params.addBodyParameter("brand", Values);
        }
        String car_type = motor_car_types.getText().toString().trim();
        if (StringUtils.isEmpty(car_type)) {
            showCustomToast("请输入车辆型号");
            return;
        } else {
            // Checks run in order: empty, then the 50-character limit, then emoji. The first
            // failing check decides which toast is shown.
            if (car_type.length() > 50) {
                showCustomToast("请输入50个字符以内的车辆型号");
                return;
            } else {
                if (EmojiUtils.containsEmoji(car_type)) {
                    showCustomToast("车辆号不能输入表情，请重新输入");
                    return;
                }
            }
            params.addBodyParameter("model", car_type);
        }
        String car_number_motor = motor_number.getText().toString().trim();
        if (StringUtils.isEmpty(car_number_motor)) {
            showCustomToast("请输入带有数字和字母的发动机号");
            return;
        } else {
            if (car_number_motor.length() > 50) {
                showCustomToast("请输入50个字符以内的车发动机号");
                return;
            }
            if (EmojiUtils.containsEmoji(car_number_motor)) {
                showCustomToast("发动机号不能输入表情，请重新输入");
                return;
            }
            params.addBodyParameter("engineCode", car_number_motor);
        }
        String my_car_names = my_car_name.getText().toString().trim();
        if (StringUtils.isEmpty(my_car_names)) {
            showCustomToast("请输入车主姓名");
            return;
        } else {
            if (my_car_names.length() > 20) {
                showCustomToast("请输入20个字符以内的车主姓名");
                return;
            } else {
                if (EmojiUtils.containsEmoji(my_car_names)) {
                    showCustomToast("车主姓名不能输入表情，请重新输入");
                    return;
                }
            }
            params.addBodyParameter("name", my_car_names);
        }
        String my_car_IDs = my_car_ID.getText().toString().trim();
        // If the emptiness, format or emoji check throws, the exception is caught and printed, and
        // execution continues to the idCard parameter below.
        try {
            if (StringUtils.isEmpty(my_car_IDs)) {
                showCustomToast("请输入车主身份证号");
                return;
            } else {
                if (!IDCardUtils.isIDCard(my_car_IDs)) {
                    showCustomToast("请输入正确格式的身份证号");
                    return;
                } else {
                    if (EmojiUtils.containsEmoji(my_car_IDs)) {
                        showCustomToast("车主身份证号不能输入表情，请重新输入");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added after the try block, so this line runs whenever no validation branch returned.
        params.addBodyParameter("idCard", my_car_IDs);

        String my_car_phones = my_car_phone.getText().toString().trim();
        if (StringUtils.isEmpty(my_car_phones)) {
            showCustomToast("请输入车主手机号");
            return;
        } else {
            if (!PhoneUtils.isMobileNO(my_car_phones)) {
                showCustomToast("请输入正确的手机号码");
                return;
            }
            params.addBodyParameter("phone", my_car_phones);
        }
        // This text view is filled only by the date picker's listener, so it is empty until a date
        // has been chosen.
        String baoxianTime = car_baoxian_date.getText().toString().trim();
        if (StringUtils.isEmpty(baoxianTime)) {
            showCustomToast("请选择车辆保险期限");
            return;
        } else {
            params.addBodyParameter("time", baoxianTime);
        }
        // Added without a check, so it is null when the activity was opened without extras.
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        // On success the screen shows a message and finishes; complete does nothing.
        HttpUtil.post(this, UrlConfig.MOTOR_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showSuccess("数据提交成功");
                finish();
            }

            @Override
            public void complete(String result) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here; the returned "type" extra decides whether the type
        // or the brand field is updated.
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String types = bundle.getString("type");
                    if ("car_type".equals(types)) {
                        motor_car_type.setText(bundle.getString("name"));
                        // The type screen returns its code under the key "Value", while the brand
                        // screen uses "Values" below.
                        Value = bundle.getString("Value");
                    } else if ("car_pinpai".equals(types)) {
                        motor_car_pinpai.setText(bundle.getString("name"));
                        Values = bundle.getString("Values");
                    }
                }
            }
        }
    }
}
