/*
 * Sign-in screen that logs a user in by posting account and password to the login URL, then routes
 * to the main screen or to a phone-binding screen. On init it fills the fields from stored
 * preferences and, when the stored login flag is set, signs in automatically through autoLogin.
 * Leaving the account field looks up that account's avatar through getHeader. A manual tap on the
 * login button and a result coming back from registration both go through login(String, String).
 * That method stores the response, account and password, reads accountTypes, chooses the next
 * screen and starts XMPPService.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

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
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.xmpp.XMPPService;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 登录页面
 *
 */
@ContentView(R.layout.activity_login_)
public class LoginActivity extends BaseAppActivity {

    /**
     * Set by both login callbacks: the accountTypes array from the last parsed login response.
     */
    private JSONArray array;
    /**
     * The "value" of the last accountTypes entry read, so after a loop it holds the final entry's
     * value, not necessarily "2".
     */
    private String value;

    @Override
    protected void init() {
        hideToolBar();
        initView();

        // The avatar lookup fires only when the account field loses focus with non-empty text, so
        // typing alone sends no requests.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String strUserName=username.getText().toString();
                    if(!StringUtils.isEmpty(strUserName))
                    {
                        getHeader(strUserName);
                    }
                }
            }
        });
    }

    @ViewInject(R.id.username)
    private EditText username;
    @ViewInject(R.id.password)
    private EditText password;
    @ViewInject(R.id.userHead)
    private ImageView userHead;


    /**
     * 界面初始化，主要是用户账号和密码初始化
     */
    private void initView() {
        // Fields are prefilled only when a stored user object exists; the password is filled and
        // auto-login tried only if the login flag is also set.
        JSONObject jsonObject = PreferencesUtil.getInstatnce(this).getUser(this);
        if (jsonObject != null) {
            String strUserName = PreferencesUtil.getInstatnce(this).getString("userName");
            username.setText(strUserName);
            if (PreferencesUtil.getInstatnce(this).isLogin()) {
                String strPwd = PreferencesUtil.getInstatnce(this).getString("userPwd");
                password.setText(strPwd);
                autoLogin();
            }
        }
    }

    /**
     * 获取用户头像信息
     *
     * @param loginName
     */
    private void getHeader(String loginName) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("account", loginName);
        // A non-empty success body is taken as an image path appended to BASE_IMAGE_URL, e.g. body
        // "h/1.png" loads BASE_IMAGE_URL + "h/1.png"; an empty body falls back to the log_oval
        // drawable.
        HttpUtil.post(this, UrlConfig.USER_GET_HEADER_BY_NAME, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                if (!StringUtils.isEmpty(str)) {
                    ImageUtil.ShowHeader(userHead, UrlConfig.BASE_IMAGE_URL + str);
                } else {
                    userHead.setBackgroundResource(R.drawable.log_oval);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * 登录事件
     *
     * @param view
     */
    @Event(R.id.btn_login)
    private void login(View view) {
        EGRequestParams params = new EGRequestParams();
        // Both inputs are trimmed first, so whitespace-only text counts as empty and stops with a
        // toast before any request is sent.
        String strUserName = username.getText().toString().trim();
        if (StringUtils.isEmpty(strUserName)) {
            showCustomToast("请输入账号！");
            return;
        }
        String strPwd = password.getText().toString().trim();
        if (StringUtils.isEmpty(strPwd)) {
            showCustomToast("请输入登录密码！");
            return;
        }

        // Delegates to the two-argument overload, which also writes the values back into the
        // fields.
        login(strUserName, strPwd);
    }

    /**
     * 快速注册
     *
     * @param view
     */
    @Event(R.id.tvRegister)
    private void register(View view) {
        // The registration result comes back through onActivityResult, which acts only on request
        // code 1.
        startActivityForResult(RegisterActivity.class, "注册", null);

    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // The flag is checked again here, and the credentials come from getLoginName/getPwd rather
        // than the getString keys used by initView.
        if (PreferencesUtil.getInstatnce(this).isLogin()) {
            EGRequestParams params = new EGRequestParams();
            String strUserName = PreferencesUtil.getInstatnce(this).getLoginName();
            String strPwd = PreferencesUtil.getInstatnce(this).getPwd();
            // If either stored value is empty the method returns without a request, leaving the
            // user on this screen.
            if (StringUtils.isEmpty(strUserName) || StringUtils.isEmpty(strPwd))
                return;
            params.addBodyParameter("username", strUserName);
            params.addBodyParameter("userpwd", strPwd);
            String id = PreferencesUtil.getInstatnce(this).getPushId();
            LogUtil.e("===============push：" + id);
            // The device registration id is sent as deviceNum only when the push library has one;
            // the stored push id is only logged.
            String registrationId = JPushInterface.getRegistrationID(this);
            if (!StringUtils.isEmpty(registrationId)) {
                params.addBodyParameter("deviceNum", registrationId);
            }
            HttpUtil.post(this, UrlConfig.USER_LOGIN, params, new HttpUtil.Ok() {
                private boolean ispolice;

                @Override
                public void success(String str) {
                    // Unlike login(String, String), this path saves the user and token only after
                    // a successful parse, and it does not start XMPPService.
                    JSONObject jsonObject = JSON.parseObject(str);
                    if (jsonObject != null) {
                        PreferencesUtil.getInstatnce(LoginActivity.this).saveUser(LoginActivity.this, str);
                        PreferencesUtil.getInstatnce(LoginActivity.this).saveToken(jsonObject.getString("token"));

                        ispolice = false;

                        // getIntValue yields 0 when the key is absent, so a missing isMobileExist
                        // counts as "no mobile".
                        int isMobileExist = jsonObject.getIntValue("isMobileExist");
                        array = jsonObject.getJSONArray("accountTypes");
                        if (array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject temp = (JSONObject) array.get(i);
                                value = temp.getString("value");
                                // Each entry whose value is "2" stores its authLevel and sets the
                                // flag; with several such entries, the last one's authLevel is
                                // kept.
                                if (value.equals("2")) {
                                    String authLevel = temp.getString("authLevel");
                                    PreferencesUtil.getInstatnce(LoginActivity.this).save("authLevel", authLevel);
                                    ispolice = true;
                                }
                            }
                        }

                        // Only the combination of no mobile and the flag opens the binding screen,
                        // passing the account under "zhangh" and leaving this screen open. Every
                        // other case opens the main screen and finishes this one.
                        if (isMobileExist == 0 && ispolice) {
                            Bundle bundle = new Bundle();
                            bundle.putString("zhangh", strUserName);
                            startActivity(AppleIdActivity.class, "绑定手机号", bundle);
                        } else {
                            startActivity(MainActivity.class, "首页");
                            finish();
                        }

                    }
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * 找回密码
     *
     * @param view
     */
    @Event(R.id.findPwd)
    private void onFindPwd(View view) {
        startActivity(FindPwdActivity.class, "找回密码");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration hands back "tel" and "pwd" extras, which are used to log in directly
        // without the button's empty-input checks.
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String tel = bundle.getString("tel");
                    String pwd = bundle.getString("pwd");
                    login(tel, pwd);
                }
            }
        }
    }

    /**
     * 登录
     *
     * @param tel
     * @param pwd
     */
    private void login(final String tel, final String pwd) {
        EGRequestParams para = new EGRequestParams();
        // Writing the values into the fields keeps the screen in step when this is reached from
        // registration.
        username.setText(tel);
        password.setText(pwd);
        para.addBodyParameter("username", tel);
        para.addBodyParameter("userpwd", pwd);
        String pushId = PreferencesUtil.getInstatnce(this).getPushId();
        String registrationId = JPushInterface.getRegistrationID(this);
        if (!StringUtils.isEmpty(registrationId)) {
            para.addBodyParameter("deviceNum", registrationId);
        }
        HttpUtil.post(this, UrlConfig.USER_LOGIN, para, new HttpUtil.Ok() {
            private boolean ispolice;

            @Override
            public void success(String str) {
                // The raw response, account and password are stored before parsing, so they are
                // saved even if the body does not parse to an object.
                PreferencesUtil.getInstatnce(LoginActivity.this).saveUser(LoginActivity.this, str);
                PreferencesUtil.getInstatnce(LoginActivity.this).saveUserName(tel);
                PreferencesUtil.getInstatnce(LoginActivity.this).savePwd(pwd);
                JSONObject jsonObject = JSON.parseObject(str);
                if (jsonObject != null) {
                    ispolice = false;
                    //用户账户类型
                    int isMobileExist = jsonObject.getIntValue("isMobileExist");
                    array = jsonObject.getJSONArray("accountTypes");
                    if (array.size() > 0) {
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject temp = (JSONObject) array.get(i);
                            value = temp.getString("value");
                            if (value.equals("2")) {
                                String authLevel = temp.getString("authLevel");
                                PreferencesUtil.getInstatnce(LoginActivity.this).save("authLevel", authLevel);
                                ispolice = true;
                            }
                        }
                    }

                    // Same routing rule as autoLogin: no mobile plus an accountTypes value of "2"
                    // leads to phone binding; otherwise the main screen.
                    if (isMobileExist == 0 && ispolice) {
                        Bundle bundle = new Bundle();
                        bundle.putString("zhangh", tel);
                        startActivity(AppleIdActivity.class, "绑定手机号", bundle);
                    } else {
                        startActivity(MainActivity.class, "首页");
                        finish();
                    }

                }
                // Runs after the routing on every successful response, whether or not the body
                // parsed.
                startService(new Intent(LoginActivity.this, XMPPService.class));
            }

            @Override
            public void complete(String str) {

            }
        });
    }
}
