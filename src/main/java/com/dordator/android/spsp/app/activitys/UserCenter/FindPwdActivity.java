/*
 * Runs a two-step password reset by SMS code. In step 1 a code is sent to the typed phone number,
 * and once the server validates the entered code, step 2 is revealed. There the new password is
 * checked and posted with the same number; success clears all activities and opens login. After a
 * code is sent, a daemon Timer posts a tick each second to mHandler, which counts the button label
 * down from 120 and re-enables it at the end. onDestroy stops both the timer and pending ticks.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_find_pwd)
public class FindPwdActivity extends BaseAppActivity {
    @ViewInject(R.id.btnGetCode)
    private Button btnGetCode;
    @ViewInject(R.id.txtStep1)
    private TextView txtStep1;
    @ViewInject(R.id.txtStep2)
    private TextView txtStep2;
    @ViewInject(R.id.txtStep3)
    private TextView txtStep3;
    @ViewInject(R.id.linStep1)
    private View linStep1;
    @ViewInject(R.id.linStep2)
    private View linStep2;


    @ViewInject(R.id.edtCode)
    private EditText edtCode;
    @ViewInject(R.id.edtTel)
    private EditText edtTel;
    @ViewInject(R.id.edtNewPwd)
    private EditText edtNewPwd;
    @ViewInject(R.id.edtNewPwd1)
    private EditText edtNewPwd1;
    @ViewInject(R.id.edtPwd)
    private EditText edtPwd;

    /**
     * Values captured by the last Next tap; onBtnOk reads the phone from the field again rather
     * than using strTel.
     */
    private String strCode;
    private String strTel;
    /**
     * Daemon timer created in init and again after each finished countdown; it is null between
     * countdowns.
     */
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    /**
     * Receives the 0x100 ticks from MyTimerTask on the thread that ran init, so the button is only
     * changed there.
     */
    private Handler mHandler;

    @Override
    protected void init() {
        iniProcess();
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x100:
                        // Each tick takes one second off, so the first tick shows 119 and the
                        // 120th shows 0. The 121st tick takes the else branch, about 121 seconds
                        // after the code was sent.
                        if (time > 0) {
                            time--;
                            btnGetCode.setEnabled(false);
                            btnGetCode.setText(time + "秒后重试");
                        } else {
                            // The counter is restored to 120 before the button is re-enabled, so
                            // the next countdown starts from the full value.
                            time = 120;
                            mTimerTask.cancel();
                            mTimer.cancel();
                            mTimer = null;
                            btnGetCode.setEnabled(true);
                            btnGetCode.setText("获取验证码");
                        }
                        break;
                }
            }
        };
        mTimer = new Timer(true);
    }

    /**
     * Seconds left in the resend countdown; it is 120 whenever no countdown is running.
     */
    private int time = 120;

    private void iniProcess() {
        linStep2.setVisibility(View.GONE);
    }

    @Event(R.id.btnNext)
    private void onBtnNext(View view) {
        strTel = edtTel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("请输入手机号码！");
            return;
        } else if (!PhoneUtils.isMobileNO(strTel)) {
            showCustomToast("手机号码不存在，请重新输入");
            return;
        }
        strCode = edtCode.getText().toString().trim();
        if (StringUtils.isEmpty(strCode)) {
            showCustomToast("请输入验证码！");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("msgCode", strCode);
        params.addBodyParameter("account", strTel);
        // The screen switches to step 2 and moves the progress marker from step 1 to step 2 only
        // when the server accepts the code.
        HttpUtil.post(FindPwdActivity.this, UrlConfig.COMM_VALIDATE_CODE, params, new HttpUtil.Ok() {

            @Override
            public void success(String str) {
                linStep1.setVisibility(View.GONE);
                linStep2.setVisibility(View.VISIBLE);
                txtStep1.setBackgroundResource(R.drawable.icon_process_no);
                txtStep2.setBackgroundResource(R.drawable.icon_process_yes);

            }

            @Override
            public void complete(String str) {

            }
        });

    }

    @Event(R.id.btnGetCode)
    private void onGetCode(View view) {
        EGRequestParams params = new EGRequestParams();
        // The number is not trimmed here, so surrounding spaces count toward the 11-character
        // check.
        String tel = edtTel.getText().toString();
        if (StringUtils.isEmpty(tel)) {
            showCustomToast("请输入手机号码");
            return;
        }
        if (!(tel.length() == 11)) {
            showCustomToast("请重新输入11位数的手机号码");
            return;
        }
        params.addBodyParameter("phone", tel);
        HttpUtil.post(FindPwdActivity.this, UrlConfig.USER_YZM, params, new HttpUtil.Ok() {

            @Override
            public void success(String str) {
                // 上一轮倒计时结束后计时器已被取消，需重新创建
                if (mTimer == null) {
                    mTimer = new Timer(true);
                }
                if (mTimer != null) {
                    if (mTimerTask != null) {
                        // Cancelling the old task keeps two tick streams from running at once,
                        // which would make the countdown run twice as fast.
                        mTimerTask.cancel();// 将原任务从队列中移除
                    }
                    mTimerTask = new MyTimerTask();// 新建一个任务
                    // First tick after one second, then one every second.
                    mTimer.schedule(mTimerTask, 1000, 1000);
                }
                showCustomToast("获取成功！");
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.btnOk)
    private void onBtnOk(View view) {
        EGRequestParams params = new EGRequestParams();
        // Length is checked without trimming. Passwords of 6 to 20 characters pass, so 5 or 21
        // characters are rejected.
        String strPwd1 = edtNewPwd.getText().toString();
        if (StringUtils.isEmpty(strPwd1)) {
            showCustomToast("请输入新密码！");
            return;
        } else if (strPwd1.length() > 20 || strPwd1.length() < 6) {
            showCustomToast("密码长度在6位到20位之间！");
            return;
        }
        String strPwd2 = edtNewPwd1.getText().toString();
        if (StringUtils.isEmpty(strPwd2)) {
            showCustomToast("请输入确认密码！");
            return;
        }
        if (!StringUtils.equals(strPwd1, strPwd2)) {
            showCustomToast("两次密码不一致！");
            return;
        }
        // The account is taken from the step 1 field, which still holds the number because step 1
        // is only hidden.
        params.addBodyParameter("account", edtTel.getText().toString().trim());
        params.addBodyParameter("pass", strPwd1);
        HttpUtil.post(FindPwdActivity.this, UrlConfig.USER_CHAGEN_PWD, params, new HttpUtil.Ok() {

            @Override
            public void success(String str) {
                // The activity stack is cleared before login opens, so the user must sign in again
                // with the new password.
                App.app().getAppManager().finishAllActivity();
                startActivity(LoginActivity.class, "请重新登录");
                showCustomToast("设置成功！");
            }

            @Override
            public void complete(String str) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer and dropping queued ticks keeps the handler from changing the button
        // after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(0x100);
        }
        super.onDestroy();
    }

    /**
     * Runs on the timer's thread and only posts a tick, leaving every view change to mHandler.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = mHandler.obtainMessage(0x100);
            message.sendToTarget();
        }
    }


}
