/*
 * Runs a phone-number sign-up as a four-panel wizard inside one screen. layout82 takes the phone
 * number, layout83 the SMS code, layout84 the password and layout85 its confirmation, and only one
 * panel is shown at a time. Each step posts to the server through HttpUtil, and its success
 * callback reveals the next panel; tel and password are kept in fields for the later requests. The
 * field codes holds the label text of the current step, and both the toolbar home button and the
 * back key read it to decide which panel to return to. After registration succeeds, a dialog leads
 * to an automatic login that saves the session and then opens user type selection.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(value = R.layout.activity_register)
public class RegisterActivity extends BaseAppActivity {
    @ViewInject(R.id.layout82)
    private LinearLayout layout82;
    @ViewInject(R.id.layout83)
    private LinearLayout layout83;
    @ViewInject(R.id.layout84)
    private LinearLayout layout84;
    @ViewInject(R.id.layout85)
    private LinearLayout layout85;
    @ViewInject(R.id.text_phone_number)
    private TextView text_phone_number;
    @ViewInject(R.id.text_code)
    private TextView text_code;
    @ViewInject(R.id.text_password)
    private TextView text_password;
    @ViewInject(R.id.text_conform_password)
    private TextView text_conform_password;
    @ViewInject(R.id.et_tel)
    private EditText et_tel;
    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_password2)
    private EditText et_password2;
    /**
     * Text of the current step's label, matched against the four label strings in
     * onOptionsItemSelected and onKeyDown. Every step change must set it, or back navigation lands
     * on the wrong panel.
     */
    private  String codes;
    /**
     * Phone number read in Phone(). It is reused for the code check, the register and login
     * requests, and to refill et_tel when going back.
     */
    private  String tel;
    /**
     * Password accepted by step1, compared with the confirmation in register and then sent with
     * it.
     */
    private  String password;

    @Override
    protected void init() {
        // Starts on the phone label, so back from the first panel finishes the activity.
        codes= text_phone_number.getText().toString().trim();
    }
    /**
     * Raw response of the phone lookup; "1" means the number is already registered.
     */
    private String number;

    /**
     * Handles the get-code button. The code request only goes out after Phone() validates the
     * number and finds it unregistered.
     */
    @Event(R.id.text_yzm)
    private void getYZM(View view){
        Phone();
    }

    @Event(R.id.step)
    private void step(View view){
        // Set before the request is sent; the code panel only gives way to the password panel in
        // the success callback of verificationYzm.
        codes= text_password.getText().toString().trim();
        String yzms=et_yzm.getText().toString().trim();
        // An empty code shows a toast and sends nothing.
        if (StringUtils.isEmpty(yzms)){
            codes= text_code.getText().toString().trim();
            showCustomToast("请输入验证码！");
        }else {
            verificationYzm(tel,yzms);
        }
    }
    @Event(R.id.step1)
    private void step1(View view){
        codes= text_conform_password.getText().toString().trim();
        // Stored in the field so that register can compare the confirmation against it.
        password=et_password.getText().toString().trim();
        if (StringUtils.isEmpty(password)){
            codes= text_password.getText().toString().trim();
            showCustomToast("请输入密码");
        }else {
            // Length must be 6 to 20 inclusive. For example, 5 characters are rejected and the
            // field is cleared, 6 or 20 pass, and 21 are rejected.
            if (password.length() > 20 || password.length() < 6) {
                showCustomToast("密码长度在6位到20位之间！");
                et_password.setText("");
                codes= text_password.getText().toString().trim();
            } else {
                layout84.setVisibility(View.GONE);
                layout85.setVisibility(View.VISIBLE);
            }
        }
    }
    @Event(R.id.register)
    private void register(View view){
        codes= text_conform_password.getText().toString().trim();
        EGRequestParams params=new EGRequestParams();
            String password1=et_password2.getText().toString().trim();
            if (StringUtils.isEmpty(password1)){
                showCustomToast("请输入确认密码");
            }else {
                if (password1.length()>20||password1.length()<6){
                    showCustomToast("密码长度在6位到20位之间！");
                    et_password2.setText("");
                }else {
                    // password holds the value step1 accepted before this panel was shown. A
                    // mismatch clears only the confirmation, so the first password stays.
                    if (!password.equals(password1)){
                        showCustomToast("两次输入的密码不一致，请重新输入确认密码！");
                        et_password2.setText("");
                    }else {
                        // Sends the phone number and the first password; the confirmation is only
                        // checked locally.
                        params.addBodyParameter("phone",tel);
                        params.addBodyParameter("pwd",password);
                        HttpUtil.post(this, UrlConfig.USER_REGISTER, params, new HttpUtil.Ok() {
                            @Override
                            public void success(String response) {
                                AlertDialog.Builder dialog =
                                        new AlertDialog.Builder(RegisterActivity.this);
                                dialog.setMessage("注册成功！");
                                dialog.setTitle("");
                                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        autoLogin(tel,password);
                                    }
                                });
                                // The dialog cannot be cancelled, so the only way out is its
                                // button, which always runs autoLogin.
                                dialog.setCancelable(false);
                                dialog.show();
                            }

                            @Override
                            public void complete(String response) {

                            }
                        });
                    }
                }
            }
    }
    /**
     * Validates the typed number and asks the server whether it is already registered. Only for an
     * unregistered number does it request an SMS code through getYZM(String).
     */
    private void Phone(){
        EGRequestParams params=new EGRequestParams();
        tel=et_tel.getText().toString().trim();
        if (StringUtils.isEmpty(tel)){
            showCustomToast("请输入手机号码");
        }else {
            // The format check uses PhoneUtils.isMobileNO; a failing number shows a toast and
            // keeps the text for editing.
            if(!PhoneUtils.isMobileNO(tel)){
                showCustomToast("请重新输入正确格式的手机号码");

            }else {
                params.addBodyParameter("phone",tel);
                HttpUtil.post(this, UrlConfig.USER_REGISTER_QUERY_PHONE, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String response) {
                        number=response;
                        // Any response other than "1" is treated as not registered and leads to
                        // sending the code.
                        if(number.equals("1")){
                            showCustomToast("该手机号已注册，请登录");
                            et_tel.setText("");
                        }else {
                            getYZM(tel);
                        }
                    }

                    @Override
                    public void complete(String response) {

                    }
                });
            }
        }
    }

    /**
     * Asks the server to text a code to phone. On success it switches from the phone panel to the
     * code panel and starts the handler.
     */
    private  void  getYZM(String phone){
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("phone",phone);
        HttpUtil.post(this, UrlConfig.USER_YZM, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                codes= text_code.getText().toString().trim();
                layout82.setVisibility(View.GONE);
                layout83.setVisibility(View.VISIBLE);
                // Removing pending messages first keeps a single one-second chain; requesting the
                // code twice without this would leave two chains running.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                et_yzm.setText("");
            }

            @Override
            public void complete(String response) {

            }
        });
    }
    /**
     * Each handled message posts another what=1 message one second later. Once started, the
     * handler runs every second until onDestroy clears its queue.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){

            }
            sendEmptyMessageDelayed(1,1000);
        }
    };
    @Override
    protected void onDestroy() {
        // Null removes every pending message and callback, which ends the one-second chain so it
        // does not outlive the activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu item reaches the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                // On the phone step this finishes the activity. The code step goes back to the
                // phone panel, and the password step goes straight to the phone panel, hiding both
                // the code and password panels. The confirm step returns to the password panel
                // with both password fields cleared.
                if (codes.equals("手机号")){
                    finish();
                }
                else if (codes.equals("验证码")){
                    layout83.setVisibility(View.GONE);
                    layout82.setVisibility(View.VISIBLE);
                    // Refills the number from tel so the user can edit it without retyping.
                    et_tel.setText(tel);
                    codes="手机号";
                }else if(codes.equals("密    码")){
                    layout84.setVisibility(View.GONE);
                    layout83.setVisibility(View.GONE);
                    layout82.setVisibility(View.VISIBLE);
                    et_tel.setText(tel);
                    et_password.setText("");
                    codes="手机号";
                }else if(codes.equals("确认密码")){
                    layout85.setVisibility(View.GONE);
                    layout84.setVisibility(View.VISIBLE);
                    et_password.setText("");
                    et_password2.setText("");
                    codes="密    码";
                }
                break;
        }
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Uses the same back mapping as the toolbar home button, so the two copies must be changed
        // together. The back key is always consumed here, and the activity ends only from the
        // phone step.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            if (codes.equals("手机号")){
                finish();

            }else if (codes.equals("验证码")){
                layout83.setVisibility(View.GONE);
                layout82.setVisibility(View.VISIBLE);
                et_tel.setText(tel);
                codes="手机号";
            }else if(codes.equals("密    码")){
                layout84.setVisibility(View.GONE);
                layout83.setVisibility(View.GONE);
                layout82.setVisibility(View.VISIBLE);
                et_tel.setText(tel);
                et_password.setText("");
                codes="手机号";
            }else if(codes.equals("确认密码")){
                layout85.setVisibility(View.GONE);
                layout84.setVisibility(View.VISIBLE);
                et_password.setText("");
                et_password2.setText("");
                codes="密    码";
            }
            return true;
        }
        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode,event);
    }
    /**
     * Posts the phone number and the typed code; on success it moves from the code panel to the
     * password panel.
     */
    private  void verificationYzm(String phone,String msgcode){
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("msgCode",msgcode);
        HttpUtil.post(this, UrlConfig.VERIFICATION_YZM, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                    layout83.setVisibility(View.GONE);
                    layout84.setVisibility(View.VISIBLE);
            }

            @Override
            public void complete(String response) {

            }
        });
    }
//    注册成功后自动登录
    private void autoLogin(String strUserName,String strPwd){
        // Logs in with the credentials just registered. The JPush registration ID is added as
        // deviceNum when one is available.
        final EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("username",strUserName);
        params.addBodyParameter("userpwd",strPwd);
        String regeristerId= JPushInterface.getRegistrationID(this);
        if(!StringUtils.isEmpty(regeristerId))
            params.addBodyParameter("deviceNum",regeristerId);
        HttpUtil.post(this, UrlConfig.USER_LOGIN, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // The whole response is saved as the user and its token field as the token. When
                // parsing yields null, nothing is saved.
                JSONObject userJson= JSON.parseObject(response);
                if(userJson!=null){
                    PreferencesUtil.getInstatnce(RegisterActivity.this).saveUser(RegisterActivity.this, response);//写入应用用户配置信息
                    PreferencesUtil.getInstatnce(RegisterActivity.this).saveToken(userJson.getString("token"));
                    PreferencesUtil.getInstatnce(RegisterActivity.this).saveUserName(strUserName);
                    PreferencesUtil.getInstatnce(RegisterActivity.this).savePwd(strPwd);
                }
                // Opens user type selection whether or not anything was saved.
                startActivity(SelectUserTypeActivity.class,"用户类型选择");
            }

            @Override
            public void complete(String response) {

            }
        });
    }

}
