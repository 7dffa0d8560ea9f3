/*
 * Links an account to a phone number through an SMS code, then signs in again and opens the main
 * screen. The account comes from the "zhangh" intent extra. tv_yzm checks the phone number, asks
 * the server for a code and starts the countdown in handler. Message 1 reposts itself every
 * second, shows the seconds left on the code button and resets it once time drops below zero.
 * txt_commit sends the account, phone and code to USER_APPLEID. On success, Login() posts the
 * stored username, password and optional push id to USER_LOGIN, saves the returned user JSON and
 * token, and opens MainActivity. onDestroy drops pending messages so the countdown stops.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.login_phone_layout)
public class AppleIdActivity extends BaseAppActivity {
    /**
     * Account from the "zhangh" extra; it stays null when the activity was started without extras.
     */
    private String zhangh;
    @ViewInject(R.id.contact_tel)
    private EditText contact_tel;
    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;
    @ViewInject(R.id.tv_yzm)
    private TextView txt_yzm;
    private String userpwd;
    /**
     * Seconds left before a new code can be requested; handler counts it down from 120 and sets it
     * back to 120 once it goes below zero.
     */
    private int time = 120;
    private String str;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            zhangh = bundle.getString("zhangh");
        }
    }

    /**
     * 获取验证码
     */
    @Event(R.id.tv_yzm)
    private void tv_yzm(View view) {
        String strTel = contact_tel.getText().toString().trim();
        // The same empty and format checks run again in txt_commit, because the number can be
        // edited after the code was sent.
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("请输入手机号码！");
        } else if (!PhoneUtils.isMobileNO(strTel)) {
            showCustomToast("手机号码格式不正确！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("phone", strTel);
            HttpUtil.post(this, UrlConfig.USER_YZM, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    Log.i("log", str);
                    // Dropping any pending message 1 before sending a new one keeps a single
                    // countdown chain, so two loops never decrement time at once.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void complete(String str) {

                }
            });
        }


    }

    @Event(R.id.txt_commit)
    private void txt_commit(View view) {
        String strTel = contact_tel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("请输入手机号码！");
        } else if (!PhoneUtils.isMobileNO(strTel)) {
            showCustomToast("手机号码格式不正确！");
        } else {
            final String yzm = et_yzm.getText().toString().trim();
            if (StringUtils.isEmpty(yzm)) {
                showCustomToast("请输入手机号码验证码！");
            } else {
                EGRequestParams params = new EGRequestParams();
                // The account from the intent, the typed phone and the code make up the whole
                // request; nothing is read from preferences here.
                params.addBodyParameter("account", zhangh);
                params.addBodyParameter("phone", strTel);
                params.addBodyParameter("msgCode", yzm);
                HttpUtil.post(this, UrlConfig.USER_APPLEID, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String str) {
                        // The link response body is not read; success goes straight to a fresh
                        // login with the stored credentials.
                        Login();
                    }

                    @Override
                    public void complete(String str) {

                    }
                });
            }
        }
    }

    /**
     * 登录
     */
    private void Login() {
        // When no user is marked logged in, the method returns and the activity stays open.
        if (PreferencesUtil.getInstatnce(AppleIdActivity.this).isLogin()) {
            EGRequestParams params = new EGRequestParams();
            final String strUserName = PreferencesUtil.getInstatnce(this).getLoginName();
            String strPwd = PreferencesUtil.getInstatnce(this).getPwd();
            // If either stored value is empty, no request is sent and the screen stays as it is.
            if (StringUtils.isEmpty(strUserName) || StringUtils.isEmpty(strPwd)) {

            } else {
                params.addBodyParameter("username", strUserName);
                params.addBodyParameter("userpwd", strPwd);
                String id = PreferencesUtil.getInstatnce(this).getPushId();
                LogUtil.e("===============push：" + id);
                // deviceNum is sent only when a push id has been stored.
                if (!StringUtils.isEmpty(id)) {
                    params.addBodyParameter("deviceNum", id);
                }
                HttpUtil.post(this, UrlConfig.USER_LOGIN, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String str) {
                        JSONObject object = JSON.parseObject(str);
                        // If the body parses to null, nothing is saved, but MainActivity still
                        // opens and this activity is finished.
                        if (object != null) {
                            //保存用户信息
                            PreferencesUtil.getInstatnce(AppleIdActivity.this).saveUser(AppleIdActivity.this, str);
                            PreferencesUtil.getInstatnce(AppleIdActivity.this).saveToken(object.getString("token"));
                        }
                        startActivity(MainActivity.class, "首页");
                        AppleIdActivity.this.finish();
                    }

                    @Override
                    public void complete(String str) {

                    }
                });
            }
        } else {
            return;
        }
    }

    /**
     * 倒计时120秒，一次1秒
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; each pass updates the button and, while time >= 0, queues
            // the next pass one second later.
            switch (msg.what) {
                case 1:
                    // 如果倒计时还没结束，则会循环
                    if (time < 0) {
                        // Trace: the first pass shows "120s…" and leaves time at 119, and the pass
                        // showing "0s…" leaves it at -1. The next pass, about 121 seconds after
                        // the start, lands here and turns the button back on.
                        time = 120;
                        txt_yzm.setTextColor(Color.parseColor("#50a3ef"));
                        txt_yzm.setBackgroundResource(R.drawable.blue_stroke_bg);
                        txt_yzm.setText("发送验证码");
                        txt_yzm.setEnabled(true);
                    } else {
                        // While counting, the button is disabled and greyed, so tv_yzm cannot fire
                        // a second request.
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

    @Override
    protected void onDestroy() {
        // Removing every callback and message stops the self-posting loop, so it does not touch
        // txt_yzm after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
