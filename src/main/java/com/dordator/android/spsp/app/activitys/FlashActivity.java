/*
 * Startup screen that fades in a bundled welcome page and uses the fade's callbacks to order the
 * startup work. When the fade starts it fetches and caches the gender dictionary. When it ends it
 * checks the storage permission on API 23 and up, runs the version check through UpdateManager,
 * and moves on to goNextPage once that reports back. goNextPage reads the stored user, credentials
 * and login flag from PreferencesUtil and either opens login or logs in again, then opens the main
 * or phone-binding screen based on the response. Separately, an install report is posted on each
 * launch until one succeeds.
 */
package com.dordator.android.spsp.app.activitys;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.UserCenter.AppleIdActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.LoginActivity;
import com.dordator.android.spsp.base.UpdateManager;
import com.dordator.android.spsp.base.utils.Badger.BadgeUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_spalsh)
public class FlashActivity extends BaseAppActivity implements Animation.AnimationListener {
    private WebView webShow;
    private Animation alphaAnimation=null;
    @Override
    protected void init() {
        hideToolBar();
        initView();
        // Runs apart from the animation-driven sequence; its outcome only decides whether the
        // report is sent again on the next launch.
        upLoadInstallSta();
    }

    private void upLoadInstallSta() {
        // installSta stays empty until a post succeeds and stores "1", so a failed or unanswered
        // report is retried on every later launch.
        String installSta=PreferencesUtil.getInstatnce(this).getString("installSta");
        if(TextUtils.isEmpty(installSta)){
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("installType", "1001");
            HttpUtil.postNoProcess(this,UrlConfig.APP_PadTj, para, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    //成功保存
                    PreferencesUtil.getInstatnce(FlashActivity.this).save("installSta","1");
                }

                @Override
                public void complete(String response) {

                }
            });
        }
    }

    private void initView() {
        // The translucent status and navigation flags were added in API 19, so earlier versions
        // keep the default window.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        PreferencesUtil.getInstatnce(this).save("fragment1_fresh", "");//刷新为空
        jsonArray=new JSONArray();
        webShow=(WebView)findViewById(R.id.webShow);
        WebSettings webSettings=webShow.getSettings();
       //如果访问的页面中有JavaScript，则WebView必须设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Loaded from the APK's assets folder, so the welcome page needs no network.
        webShow.loadUrl("file:///android_asset/welcome/index.html");
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.spalsh_alpha);
        // Fill-after keeps the WebView on the animation's last frame instead of reverting when it
        // ends.
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        webShow.setAnimation(alphaAnimation);
        // From here the animation's start and end callbacks on this activity drive the rest of
        // startup; onAnimationEnd is the only caller of checkpermissions.
        alphaAnimation.setAnimationListener(this);

        BadgeUtil.initNum(this);
    }

    /**
     * 检测授权
     */
    private void checkpermissions(){
        // Before API 23 storage access is granted at install, so the version check runs at once;
        // from 23 on, an ungranted WRITE_EXTERNAL_STORAGE is requested first and the flow resumes
        // in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {  //6.0才用动态权限
            int per_code= checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            LogUtil.e("------------ "+per_code);
            if(per_code!=PackageManager.PERMISSION_GRANTED){
                //请求授权，100为requestCode 授权结果回调使用
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }else{
                // goNextPage runs only when UpdateManager calls go(), so routing waits on the
                // version check in every branch.
                UpdateManager dialog = new UpdateManager(this);
                dialog.CheckVersion(this, UrlConfig.COMM_CHECK_UPDATE,false,true,
                        new UpdateManager.onGoLoginLisenter() {
                            @Override
                            public void go() {

                                goNextPage();
                            }
                        });
            }
        }else{
            UpdateManager dialog = new UpdateManager(this);
            dialog.CheckVersion(this, UrlConfig.COMM_CHECK_UPDATE,false,true,
                    new UpdateManager.onGoLoginLisenter() {
                        @Override
                        public void go() {

                            goNextPage();
                        }
                    });
        }
    }
    /**
     * 申请授权返回结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //可以根据不同requestCode 来进行返回
        if (requestCode == 100) {
            // Only the first entry is checked because the request asks for a single permission;
            // empty result arrays take the deny branch.
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.e("同意--------");
                UpdateManager dialog = new UpdateManager(this);
                dialog.CheckVersion(this, UrlConfig.COMM_CHECK_UPDATE,false,true,
                        new UpdateManager.onGoLoginLisenter() {
                            @Override
                            public void go() {

                                goNextPage();
                            }
                        });
            } else {
                LogUtil.e("拒绝--------");
               // A refusal skips the version check but still continues to login routing.
               goNextPage();
            }
        }
    }


    JSONArray jsonArray;
    /**
     * Written from the login callback: the accountTypes list of the last response and the value of
     * its last entry.
     */
    private JSONArray array;
    private String value;
    private String userId;
    private void goNextPage(){

        // A null from getUser means no saved user, so there is nothing to log in with and the
        // login screen opens.
        JSONObject object = PreferencesUtil.getInstatnce(this).getUser(this);
        if (object == null) {
            startActivity(LoginActivity.class,"登录");
            finish();
        } else {
            final String strUserName = PreferencesUtil.getInstatnce(this).getString("userName");
           boolean isLogin=PreferencesUtil.getInstatnce(this).isLogin();
            // Automatic login depends on the stored login flag, not only on a saved user existing.
            if (isLogin) {
                String strPwd = PreferencesUtil.getInstatnce(this).getString("userPwd");
                EGRequestParams para = new EGRequestParams();
                // If either stored credential is missing the request cannot be built, so login
                // opens and the return stops the rest of the method.
                if (StringUtils.isEmpty(strUserName) || StringUtils.isEmpty(strPwd)){
                    startActivity(LoginActivity.class,"登录");
                    finish();
                    return;
                }
                para.addBodyParameter("username", strUserName);
                para.addBodyParameter("userpwd", strPwd);
                String push_id=PreferencesUtil.getInstatnce(this).getPushId();
                // push_id is only logged; the request carries the push registration ID fetched
                // below.
                LogUtil.e("===============push："+push_id);
                //把registerId存储到服务器
                String registerId = JPushInterface.getRegistrationID(this);
               // The registration ID can be empty before the push SDK has registered; deviceNum is
               // then left out of the request instead of sent empty.
               if (!StringUtils.isEmpty(registerId)) {
                    para.addBodyParameter("deviceNum", registerId);
               }
                HttpUtil.postNoProcess2(this,UrlConfig.USER_LOGIN, para, new HttpUtil.Ok() {

                    private boolean ispolice;

                    @Override
                    public void success(String response) {
                        try {
                            JSONObject object=JSON.parseObject(response);
                            if(object!=null){
                                // User and token are saved before any role check, so they stay
                                // stored even if the routing below throws.
                                PreferencesUtil.getInstatnce(FlashActivity.this).saveUser(FlashActivity.this,response);
                                PreferencesUtil.getInstatnce(FlashActivity.this).saveToken(object.getString("token"));//保存token
                                //判断角色
                                Bundle bundle=new Bundle();
                                // Reset for each response because the flag lives on the callback
                                // object, not in the method.
                                ispolice=false;
                                //判断角色是否包含人民警察，需单独绑定手机号
                                int isMobileExist=object.getIntValue("isMobileExist");
                                array=object.getJSONArray("accountTypes");
                                if(array!=null&&array.size()>0){
                                    // If several entries have value "2", each one overwrites
                                    // authLevel, so the last one's level is what stays saved.
                                    for (int i=0;i<array.size();i++){
                                        JSONObject object1=(JSONObject)array.get(i);
                                        value=object1.getString("value");
                                        // A missing value field makes this call throw, and the
                                        // catch below turns that into the login screen.
                                        if(value.equals("2")){
                                            //单独判断人民警察的权限
                                            String authLevel=object1.getString("authLevel");
                                            PreferencesUtil.getInstatnce(FlashActivity.this).save("authLevel",authLevel);
                                            ispolice=true;
                                        }
                                    }
                                }
                                // Example: isMobileExist 0 with one accountTypes entry of value
                                // "2" opens phone binding with the user name in the bundle under
                                // zhangh; isMobileExist 1, or no such entry, opens MainActivity.
                                if(isMobileExist==0&&ispolice){
                                    bundle.putString("zhangh",strUserName);
                                    startActivity(AppleIdActivity.class,"绑定手机号",bundle);
                                    finish();
                                }else{
                                    startActivity(MainActivity.class,"首页");
                                    finish();
                                }
                            }

                        } catch (Exception e) {
                            startActivity(LoginActivity.class,"登录");
                            finish();
                        }
                    }

                    @Override
                    public void complete(String response) {

                        // complete opens the login screen and finishes without looking at the
                        // response, whether or not success already started another screen.
                        startActivity(LoginActivity.class,"登录");
                        finish();

                    }
                });

            } else {
                startActivity(LoginActivity.class,"登录");
                finish();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with JPushInterface.onPause below so the push SDK tracks the period this screen
        // is visible.
        JPushInterface.onResume(this);
       PreferencesUtil.getInstatnce(getApplicationContext()).save("refid","");
    }
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skips super.onKeyDown for every key, so the default Activity key handling, back
        // included, does not run while the splash is up.
        return false;
    }

    @Override
    public void onAnimationStart(Animation animation) {
                // Starts the dictionary fetch alongside the fade so that it overlaps with the
                // splash time.
                getSexCache();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
                // Startup routing waits for the fade to finish, so the splash lasts at least as
                // long as the animation.
                checkpermissions();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    /*
    获取性别缓存
     */
    private void getSexCache() {
        EGRequestParams egRequestParams = new EGRequestParams();
        // Requests the dictionary of type gender; only success writes the raw response as
        // sexCache, so an earlier cache stays in place when success is not called.
        egRequestParams.addBodyParameter("type","gender");
        HttpUtil.postNoProcess(this, UrlConfig.Get_Dictionary, egRequestParams, new HttpUtil.Ok() {
            @Override
            public void success(String response) {

                PreferencesUtil.getInstatnce(FlashActivity.this).save("sexCache",response);
            }

            @Override
            public void complete(String response) {

            }
        });
    }
}
