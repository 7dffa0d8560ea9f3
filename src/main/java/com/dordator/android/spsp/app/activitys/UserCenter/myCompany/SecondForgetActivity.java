/*
 * Lets a user re-set a gesture password after typing a login password that matches the stored
 * "userPwd". Confirming opens the gesture-setting screen and forwards type and two pass-through
 * extras. A request-code-1 result with isOk true then runs update and, after it succeeds, open.
 * update posts the new gesture and stores it in the cached user JSON. open posts to enable it and
 * records state 2. open's complete callback returns RESULT_OK with a frommain or frommenu flag and
 * closes. type "menu" maps to server type "2", and "login" maps to "1".
 */
package com.dordator.android.spsp.app.activitys.UserCenter.myCompany;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Gesture.GestureSettingDetailActivity;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_secondchange_pwd)
public class SecondForgetActivity extends BaseAppActivity{

    @ViewInject(R.id.edtPwd)
    private EditText edtPwd;

    /**
     * Either "menu" or "login". It picks the server type code, the cached fields that change, and
     * the returned flag. Any other value sends no type.
     */
    private String type;

    private String againmenu,againlogin;

    private String secondPass,pass;
    /**
     * Only ever set to 2 in open, right before being written into the cached user.
     */
    private int secondState,jewelryState;
    @Override
    protected void init() {

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) {
            type=bundle.getString("type");
            againmenu=bundle.getString("againmenu");
            againlogin=bundle.getString("againlogin");
        }


    }

    @Event(R.id.btnResetGesture)
    private void sure(View view){
        // The input is trimmed before comparing, so surrounding spaces are ignored.
        String strPwd = edtPwd.getText().toString().trim();
        if(StringUtils.isEmpty(strPwd)){
            this.showCustomToast("请输入登录密码！");
            return;
        }
        String strLocalPwd = PreferencesUtil.getInstatnce(this).getString("userPwd");
        // The comparison is against the login password cached in preferences. No request is made
        // here.
        if(!StringUtils.equals(strPwd, strLocalPwd)){
            this.showCustomToast("登录密码不正确，请重试！");
            return;
        }

        Bundle bundle = new Bundle();
        // Adds forget=second alongside the forwarded type, againmenu and againlogin extras.
        bundle.putString("forget", "second");
        bundle.putString("type",type);
        bundle.putString("againmenu",againmenu);
        bundle.putString("againlogin",againlogin);
        startActivityForResult(GestureSettingDetailActivity.class,"重置手势密码",bundle);

        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled. A null intent or extras are ignored without feedback.
        switch (requestCode){
            case 1:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        boolean isOk = bundle.getBoolean("isOk");
                        if (isOk) {
                            // The new gesture value from the result is kept in pass for update and
                            // for the cached user.
                            pass = bundle.getString("password");

                            update();

                        } else {
                            this.showCustomToast("您两次输入的手势密码不相同，设置失败！");
                        }
                    }
                }

                break;
        }
    }

    private void update(){
        EGRequestParams para = new EGRequestParams();
        // For example, type "menu" posts type=2 with pass, and "login" posts type=1 with pass.
        if("menu".equals(type)){
            para.addBodyParameter("type", "2");
            para.addBodyParameter("pass", pass);
        }
        else if("login".equals(type)) {
            para.addBodyParameter("type", "1");
            para.addBodyParameter("pass", pass);
        }
        HttpUtil.post(this, UrlConfig.UPDATE_GESTURE, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = PreferencesUtil.getInstatnce(SecondForgetActivity.this).getUser(SecondForgetActivity.this);
                if("menu".equals(type)){
                    // The menu gesture is cached as secondPass and the login gesture as
                    // jewelryPass, then written back before enabling.
                    object.put("secondPass", pass);
                }else if("login".equals(type)) {
                    object.put("jewelryPass", pass);
                }

                PreferencesUtil.getInstatnce(SecondForgetActivity.this).saveUser(SecondForgetActivity.this,object.toString());

                // Enabling runs only after the update succeeds.
                open();

            }

            @Override
            public void complete(String error) {
            }
        });
    }

    private void open(){
        EGRequestParams para = new EGRequestParams();
        if("menu".equals(type)){
            para.addBodyParameter("type", "2");

        }
        else if("login".equals(type)) {
            para.addBodyParameter("type", "1");

        }
        HttpUtil.post(this, UrlConfig.OPEN_GESTURE, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                JSONObject object = PreferencesUtil.getInstatnce(SecondForgetActivity.this).getUser(SecondForgetActivity.this);
                if("menu".equals(type)){
                    secondState = 2;
                    // State 2 is written into the cached user for the matching type and saved.
                    object.put("secondState", secondState);
                }else if("login".equals(type)) {
                    jewelryState = 2;
                    object.put("jewelryState", jewelryState);
                }
                PreferencesUtil.getInstatnce(SecondForgetActivity.this).saveUser(SecondForgetActivity.this, object.toString());
            }

            @Override
            public void complete(String error) {
                Bundle bundle = new Bundle();

                // "login" adds frommain and "menu" adds frommenu. Any other type returns an empty
                // bundle, still with RESULT_OK.
                if("login".equals(type)){
                    bundle.putString("frommain","frommain");
                }
                else if("menu".equals(type)){
                    bundle.putString("frommenu","frommenu");
                }
                Intent intent=new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
