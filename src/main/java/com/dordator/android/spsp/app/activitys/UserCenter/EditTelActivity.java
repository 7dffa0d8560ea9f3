/*
 * Changes the account's phone number in three panels. onBtnNext compares the typed password with
 * the stored "userPwd" value and then reveals panel 2. There, onGetCode runs Phone(), which checks
 * the new number, asks USER_REGISTER_QUERY_PHONE whether it is already registered and, if not,
 * calls getYZM for an SMS code. A successful getYZM starts the countdown in mHandler. onBtnOk
 * sends the code and the new number to USER_EDIT_TEL. On success it stops XMPPService, clears the
 * stored login, finishes all activities and opens LoginActivity. The phone field is shared: init
 * fills it from the stored user, and Phone() replaces it with the typed number.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.App;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.widget.Button;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.xmpp.XMPPService;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_edit_tel)
public class EditTelActivity extends BaseAppActivity {
    @ViewInject(R.id.edtPwd)
    private EditText edtPwd;


    private Timer mTimer;
    private MyTimerTask mTimerTask;
    private Handler mHandler;
    /**
     * Seconds left on the resend countdown, driven by mHandler from 120 down to -1 and then set
     * back to 120.
     */
    private int time = 120;
    private String number;

    private String strPwd;
    @ViewInject(R.id.linStep1)
    private View linStep1;
    @ViewInject(R.id.linStep2)
    private View linStep2;
    @ViewInject(R.id.linStep3)
    private View linStep3;
    @ViewInject(R.id.txtStep1)
    private TextView txtStep1;
    @ViewInject(R.id.txtStep2)
    private TextView txtStep2;
    @ViewInject(R.id.txtStep3)
    private TextView txtStep3;


    @ViewInject(R.id.btnGetCode)
    private Button btnGetCode;
    @ViewInject(R.id.edtTel)
    private EditText edtTel;
    @ViewInject(R.id.edtCode)
    private EditText edtCode;



    @ViewInject(R.id.tv_person)
    private TextView tv_person;
    /**
     * Holds the current mobile from the stored user after init, then the newly typed number once
     * Phone() runs.
     */
    private String phone;

    @Override
    protected void init() {
        iniProcess();
        // mHandler is created in init rather than at declaration, which is why onDestroy checks it
        // for null.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // 如果倒计时还没结束，则会循环
                        if (time < 0) {
                            // The button shows "120s…" through "0s…" one second apart; on the pass
                            // after time reaches -1 it is re-enabled with its original label.
                            time = 120;
                            btnGetCode.setText("获取验证码");
                            btnGetCode.setEnabled(true);
                        } else {
                            // Disabling the button during the countdown blocks repeat code
                            // requests until the reset.
                            btnGetCode.setEnabled(false);
                            btnGetCode.setText(time + "s后重新获取");

                            time--;
                            sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                }
            }
        };
        // The current number comes from the "mobile" key of the stored user JSON; it fills phone
        // and the label.
        JSONObject object = PreferencesUtil.getInstatnce(this).getUser(this);
        phone = object.getString("mobile");
        tv_person.setText("当前正在使用的手机号码是: " + object.getString("mobile"));

    }

    private void iniProcess() {
        linStep2.setVisibility(View.GONE);
        linStep3.setVisibility(View.GONE);
    }

    @Event(R.id.btnNext)
    private void onBtnNext(View v) {
        strPwd = edtPwd.getText().toString().trim();
        if (StringUtils.isEmpty(strPwd)) {
            showCustomToast("请输入密码！");
        } else {

            String strLocalPwd = PreferencesUtil.getInstatnce(this).getString("userPwd");
            if(!StringUtils.equals(strPwd,strLocalPwd)){
                showCustomToast("密码不正确，请重试！");
            }
            else {
                linStep1.setVisibility(View.GONE);
                linStep2.setVisibility(View.VISIBLE);
                txtStep1.setBackgroundResource(R.drawable.icon_process_no);
                txtStep2.setBackgroundResource(R.drawable.icon_process_yes);
            }
        }
    }

    @Event(R.id.btnGetCode)
    private void onGetCode(View v) {
        Phone();
    }

    @Event(R.id.btnOk)
    private void onBtnOk(View v) {
        // The same field is read twice. strTel is used only for the empty check; tel is used for
        // the length check and the request.
        String strTel = edtTel.getText().toString();
        EGRequestParams params = new EGRequestParams();
        final String tel = edtTel.getText().toString();
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("请输入新的手机号码");
        }else if (tel.length() != 11) {
                showCustomToast("请重新输入11位数的手机号码");
        } else {
            final String strCode = edtCode.getText().toString();
            if (StringUtils.isEmpty(strCode)) {
                showCustomToast("请输入验证码");
            } else {
                // The request carries only the code and the new number; the account is not sent
                // here.
                params.addBodyParameter("msgCode", strCode);
                params.addBodyParameter("phone", tel);
                HttpUtil.post(this, UrlConfig.USER_EDIT_TEL, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String str) {
                        // The chat service is stopped and the stored login cleared before all
                        // activities are finished, so LoginActivity starts with no signed-in user.
                        stopService(new Intent(EditTelActivity.this, XMPPService.class));
                        PreferencesUtil.clearLoginUser();
                        App.app().getAppManager().finishAllActivity();
                        startActivity(LoginActivity.class, "请重新登录");
                        showSuccess("修改成功！");
                        linStep2.setVisibility(View.GONE);
                        linStep3.setVisibility(View.VISIBLE);
                        txtStep2.setBackgroundResource(R.drawable.icon_process_no);
                        txtStep3.setBackgroundResource(R.drawable.icon_process_yes);
                    }

                    @Override
                    public void complete(String str) {

                    }
                });
            }
        }
    }

    /**
     * 查询手机号码是否已注册，未注册则获取验证码
     */
    private void Phone() {
        //初始化参数对象
        EGRequestParams params = new EGRequestParams();
        // The typed number replaces the stored mobile in the shared phone field. Later, getYZM
        // receives it through the captured field.
        phone = edtTel.getText().toString().trim();//手机号码
        //验证手机号码
        if (StringUtils.isEmpty(phone)) {
            this.showCustomToast("请输入手机号码");
            return;
        } else if (!PhoneUtils.isMobileNO(phone)) {
            this.showCustomToast("请重新输入正确格式的手机号码");
            return;
        } else {
            params.addBodyParameter("phone", phone);
            HttpUtil.post(this, UrlConfig.USER_REGISTER_QUERY_PHONE, params, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    number = str;
                    // A body of exactly "1" means the number is already registered: the field is
                    // cleared and no code is sent. Any other body leads to getYZM.
                    if (number.equals("1")) {
                        showCustomToast("该手机号已注册，请登录");
                        edtTel.setText("");
                        return;
                    } else {
                        getYZM(phone);

                    }
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * 发送短信验证码
     *
     * @param phone 手机号码
     */
    private void getYZM(String phone) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("phone", phone);
        HttpUtil.post(this, UrlConfig.USER_YZM, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // As in the countdown start above, a pending message 1 is removed first so only
                // one countdown chain runs.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
                showSuccess("获取成功！");
            }

            @Override
            public void complete(String str) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before init has created the handler.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // obtainMessage binds the message to mHandler, so sendToTarget delivers it there with
            // what set to 256.
            Message msg = mHandler.obtainMessage(256);
            msg.sendToTarget();
        }

    }

}
