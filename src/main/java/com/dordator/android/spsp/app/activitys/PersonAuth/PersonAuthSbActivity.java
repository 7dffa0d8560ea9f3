/*
 * Collects a real-name verification form and submits it. Each picked image arrives through
 * takeSuccess and is uploaded. The returned path is stored in image1 or image2, chosen by the
 * position set when the picker was opened. A successful front upload also triggers recognition,
 * which fills the name, ID number, area, detail address and areaId. The area can instead come back
 * from the area picker through onActivityResult. A code request starts the handler countdown, and
 * onCommit validates the fields in a fixed order, posts them, then clears the activity stack and
 * opens MainActivity.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.base.AppManager;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;
import java.util.Calendar;

/**
 * 实名认证上报
 */
@ContentView(R.layout.activity_person_auth_sb)
public class PersonAuthSbActivity extends BaseTackPhotoActivity {


    @ViewInject(R.id.et_name)
    private EditText et_name;//姓名
    @ViewInject(R.id.et_sf_num)
    private EditText et_sf_num;//身份证号
    @ViewInject(R.id.txt_area)
    private TextView txt_area;//地区选择
    @ViewInject(R.id.et_sf_address)
    private EditText et_sf_address;//详细地址
    @ViewInject(R.id.date_short)
    private CheckBox date_short;
    @ViewInject(R.id.date_long)
    private CheckBox date_long;
    @ViewInject(R.id.ll_date)
    private LinearLayout ll_date;//到期时间那一栏

    @ViewInject(R.id.txt_dq_time)
    private TextView txt_dq_time;//到期时间选择

    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;//验证码
    @ViewInject(R.id.contact_tel)
    private TextView contact_tel;//手机号码,展示  接口没要
    @ViewInject(R.id.tv_yzm)
    private TextView txt_yzm;//获取验证码

    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;


    /**
     * Logged-in user read from preferences in init. Only its phone is used, to fill contact_tel,
     * which onYzm later sends when requesting a code.
     */
    JSONObject user;
    private String sArea;
    /**
     * Countdown seconds for the code button. The handler shows the value, then decrements it, and
     * resets it to 120 once it drops below 0.
     */
    private int time = 120;

    /**
     * Area code sent as addressCode. It is set by either the area picker result or recognition,
     * whichever arrives last.
     */
    private String areaId;
    /**
     * Also decides whether onCommit requires and sends expireDate.
     */
    private int isLongTime = 2; //1长期，2短期
    private Boolean isSfz = true; //true——身份证，false——居住证（没用到）
    private String image1;
    private String image2;

    /**
     * Set by onImg1/onImg2 before the picker opens. The upload reads it when it starts to decide
     * which slot gets the result.
     */
    private int position;
    /**
     * Obtained once when the activity is created, so the date picker always opens on that day
     * rather than on the last chosen date.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;

    @Override
    protected void init() {

        user = PreferencesUtil.getInstatnce(this).getUser(this);
        contact_tel.setText(user.getString("phone"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a bundle whose type is "area_select1" updates the area, and
        // then both the displayed text and areaId are replaced. Any other result is ignored.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if ("area_select1".equals(bundle.getString("type"))) {
                    sArea = bundle.getString("area");
                    areaId = bundle.getString("area_id");
                    txt_area.setText(spl(sArea));
                }
            }
        }
    }

    /**
     * Joins the comma-separated parts with no separator, e.g. "A,B,C" gives "ABC". Input that
     * StringUtils.isEmpty treats as empty gives an empty string.
     */
    private String spl(String str) {
        String s = "";
        if (!StringUtils.isEmpty(str)) {
            String[] arr = str.split(",");
            for (int i = 0; i < arr.length; i++) {
                s += arr[i];
            }
        }
        return s;
    }

    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        File file = new File(imagePath);
        upFile(file);
    }

    private void upFile(final File file) {
        // Size in bytes. Rejection starts above 2 × 1024 × 1024 bytes.
        long size = file.length();
        if (size > 2 * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            final int slot = position;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // Uses the position at the moment the upload started. Any value other than 1
                    // or 2 drops the result.
                    switch (slot){
                        case 1:
                            image1 = str;
                            ImageUtil.ShowIamge(img1, UrlConfig.BASE_IMAGE_URL+image1);
                            // Only the front image is sent for recognition. Its response
                            // overwrites whatever the user had typed into the four fields.
                            getORC(str);
                            break;
                        case 2:
                            image2 = str;
                            ImageUtil.ShowIamge(img2, UrlConfig.BASE_IMAGE_URL+image2);
                            break;
                        default:break;
                    }

                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * 身份证识别
     */
    private void getORC(String url) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.GET_ORC2, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);
                if (object != null) {
                    // If any of the four values is empty the user is warned, but all fields are
                    // still filled from the response, so a missing value clears the matching
                    // input.
                    if (StringUtils.isEmpty(object.getString("name")) || StringUtils.isEmpty(object.getString("inCardNo"))
                            || StringUtils.isEmpty(object.getString("addressName")) || StringUtils.isEmpty(object.getString("addressDetail"))) {
                        showCustomToast("身份证信息获取不完全，请自行补全");
                    }
                    et_name.setText(object.getString("name"));
                    et_sf_num.setText(object.getString("inCardNo"));
                    txt_area.setText(object.getString("addressName"));
                    et_sf_address.setText(object.getString("addressDetail"));
                    // An areaId from recognition replaces one chosen through the area picker,
                    // keeping it in step with the addressName just shown.
                    areaId = object.getString("addressCode");
                } else {
                    showCustomToast("识别失败，请重新上传！");
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * 初始化选择图片界面
     */
    private void addPic(String url) {
        // Passes the currently uploaded path, or null before any upload for that slot, to the
        // shared selection dialog.
        FileUtil.showSelectDialog(this,url);
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        // Checks run top to bottom and stop at the first failure with its own toast, so the user
        // sees one problem at a time, starting with the photos.
        if (StringUtils.isEmpty(image1)) {
            showCustomToast("请上传身份证正面照片！");
            return;
        }
        if (StringUtils.isEmpty(image2)) {
            showCustomToast("请上传身份证背面照片！");
            return;
        }

        String name = et_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入真实姓名！");
            return;
        } else if (name.length() > 20) {
            showCustomToast("真实姓名不可超过20字符！");
            return;
        }

        String sfNum = et_sf_num.getText().toString().trim();
        try {
            if (StringUtils.isEmpty(sfNum)) {
                showCustomToast("请输入身份证号！");
                return;
            } else {
                if (!IDCardUtils.isIDCard(sfNum)) {
                    showCustomToast("您输入的身份证号格式不正确！");
                    return;
                }
            }
        } catch (Exception e) {

        }

        // The area is read from the displayed text, so text set by either recognition or the
        // picker passes, while areaId is sent as it stands.
        String idaddress = txt_area.getText().toString().trim();
        if (StringUtils.isEmpty(idaddress)) {
            if (isSfz) {
                showCustomToast("请选择身份证地址！");
            } else {
                showCustomToast("请选择居住地址！");
            }
            return;
        }

        String detailAddress = et_sf_address.getText().toString().trim();
        if (StringUtils.isEmpty(detailAddress)) {
            showCustomToast("请输入详细地址！");
            return;
        } else if (detailAddress.length() > 80) {
            showCustomToast("详细地址不可超过80字符！");
            return;
        }

        String dqTime = txt_dq_time.getText().toString();
        // An expiry date is required only for a short-term document. With isLongTime 1 the date
        // row is hidden, and any date chosen earlier is neither checked nor sent.
        if (isLongTime == 2 && StringUtils.isEmpty(dqTime)) {
            showCustomToast("请选择到期时间！");
            return;
        }

        if (StringUtils.isEmpty(image1)) {
            showCustomToast("请上传身份证正面照片！");
            return;
        }
        if (StringUtils.isEmpty(image2)) {
            showCustomToast("请上传身份证反面照片！");
            return;
        }


        String yzm = et_yzm.getText().toString().trim();

        if (StringUtils.isEmpty(yzm)) {
            showCustomToast("请输入验证码！");
            return;
        }

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("msgCode", yzm);
        para.addBodyParameter("realName", name);
        // The three address values are sent together as one JSON string under idAddress, with keys
        // addressName, addressCode and addressDetail.
        JSONObject idAddress = new JSONObject();
        idAddress.put("addressName", idaddress);
        idAddress.put("addressCode", areaId);
        idAddress.put("addressDetail", detailAddress);
        para.addBodyParameter("idAddress", idAddress.toJSONString());
        para.addBodyParameter("isLongTime", isLongTime + "");
        if (isLongTime == 2) {
            para.addBodyParameter("expireDate", dqTime);
        }
        para.addBodyParameter("idCard",sfNum);
        // Front and back paths joined by a comma, front first.
        para.addBodyParameter("idPhotos", image1 + "," + image2);
        HttpUtil.post(this, UrlConfig.PERSON_AUTH, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showSuccess("提交成功，正在审核中");
                // Clears every activity tracked by AppManager before opening the home screen, so
                // the form is not left underneath it.
                AppManager.getAppManager().finishAllActivity();
                startActivity(MainActivity.class, "首页");
            }

            @Override
            public void complete(String str) {

            }
        });
    }


    @Event(R.id.txt_dq_time)
    private void onTime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String sMonth, sDay;
                // DatePicker months are 0-based, so month < 9 covers months 1 to 9, which need a
                // leading zero. Month 8 and day 5 give year-09-05.
                if (month < 9) {
                    sMonth = "0" + (month + 1);
                } else {
                    sMonth = "" + (month + 1);
                }

                if (dayOfMonth < 10) {
                    sDay = "0" + dayOfMonth;
                } else {
                    sDay = "" + dayOfMonth;
                }
                txt_dq_time.setText(year + "-" + sMonth + "-" + sDay);
            }
        };
        // A new dialog is created on each tap, always starting at the calendar's day.
        dialog1 = new DatePickerDialog(PersonAuthSbActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(R.id.date_short)
    private void onDateShort(View view) {
        // Both branches leave the short option checked, the long one cleared, isLongTime 2 and the
        // date row visible, so tapping an already checked box cannot uncheck it.
        if (!date_short.isChecked()) {
            date_short.setChecked(true);
            date_long.setChecked(false);
            isLongTime = 2;
            ll_date.setVisibility(View.VISIBLE);
        } else {
            date_short.setChecked(true);
            date_long.setChecked(false);
            isLongTime = 2;
            ll_date.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.date_long)
    private void onDateLong(View view) {
        // Mirrors onDateShort: the long option stays checked, isLongTime becomes 1 and the date
        // row is hidden.
        if (!date_long.isChecked()) {
            date_long.setChecked(true);
            date_short.setChecked(false);
            isLongTime = 1;
            ll_date.setVisibility(View.GONE);
        } else {
            date_long.setChecked(true);
            date_short.setChecked(false);
            isLongTime = 1;
            ll_date.setVisibility(View.GONE);
        }
    }

    @Event(R.id.tv_yzm)
    private void onYzm(View view) {
        // The phone comes from the stored user shown in init, not from user input.
        String strTel = contact_tel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("未获取到手机号码！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("phone", strTel);

            HttpUtil.post(this, UrlConfig.USER_YZM, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    Log.i("log", str);
                    // Removing any pending tick before sending a new one keeps a single countdown
                    // running if a code is requested again.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    @Event(R.id.txt_area)
    private void onArea(View v) {
        // The chosen area comes back through onActivityResult.
        startActivityForResult(AreaSelectActivity2.class, "地区选择", null);
    }

    @Event(R.id.img1)
    private void onImg1(View view) {
        position = 1;
        addPic(image1);
    }

    @Event(R.id.img2)
    private void onImg2(View view) {
        position = 2;
        addPic(image2);
    }

    @Event(R.id.skip)
    private void onSkip(View view) {
        AppManager.getAppManager().finishAllActivity();
        startActivity(MainActivity.class, "首页");
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler does not update views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 验证码倒计时，每秒刷新一次按钮
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The button counts from 120 down to 0, one tick per second, showing each
                    // value before decrementing. The tick after 0 sees -1, resets the count to 120
                    // and re-enables the button without scheduling another tick.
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
                default:
                    break;
            }
        }
    };
}
