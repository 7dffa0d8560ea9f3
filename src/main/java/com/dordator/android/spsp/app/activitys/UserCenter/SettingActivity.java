/*
 * Shows the app version and links to the about, password and phone-number screens, plus logout and
 * a manual update check. Logout stops the XMPP service, clears stored login data, closes all
 * activities and opens the login screen. On Android 6.0 and later, the update check first makes
 * sure external storage write permission is granted. The permission callback for request code 100
 * resumes the check once the permission is granted.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.core.App;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.fragments.PasspwdSet;
import com.dordator.android.spsp.app.xmpp.XMPPService;
import com.dordator.android.spsp.base.UpdateManager;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 设置界面
 */
@ContentView(value = R.layout.activity_setting)
public class SettingActivity extends BaseAppActivity {

    @ViewInject(value = R.id.verson)
    private TextView verson;
    private String value;
    @Override
    protected void init() {
        UpdateManager updateManager=new UpdateManager(SettingActivity.this);
        String v_name="";
        // If reading the version name fails, v_name stays empty and the label shows only "v".
        try {
             v_name=updateManager.getVersionName(this.getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
        verson.setText("v"+v_name);
    }

    @Event(R.id.logout)
    private void logout(View view){
        // Stops the background service before the stored login data is cleared.
        stopService(new Intent(this, XMPPService.class));
        PreferencesUtil.getInstatnce(this).save("wangGeYuanType", "");
        PreferencesUtil.clearLoginUser();
        PreferencesUtil.getInstatnce(this).save("refid", "");
        PreferencesUtil.getInstatnce(this).save("refId", "");
        // Closes every activity first, so the login screen started next is the only one open.
        App.app().getAppManager().finishAllActivity();
        startActivity(LoginActivity.class,"登录");
    }
    @Event(R.id.aboutMe)
    private void aboutMe(View view){
        startActivity(AboutMeActivity.class,"关于我们");
    }
    @Event(R.id.mima)
    private void mima(View view){
        startActivity(PasspwdSet.class,"密码设置");
    }
    @Event(R.id.edtTel)
    private void edtTelClick(View view){
        startActivity(EditTelActivity.class,"修改手机号");
    }

    @Event(R.id.onUpdate)
    private void onUpdate(View view){
        checkpermissions();
    }
    private void checkpermissions(){
        // Runtime permissions exist from API 23; on older versions the manifest grant applies and
        // the check runs at once.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            //检查权限
            int permission=checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            LogUtil.e("------------ "+permission);
            // Request code 100 must match the one tested in onRequestPermissionsResult.
            if(permission!= PackageManager .PERMISSION_GRANTED){

                //若没有权限，申请权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }else {

                //有权限 接下里的操作
                UpdateManager updateManager=new UpdateManager(SettingActivity.this);
                updateManager.CheckVersion(SettingActivity.this, UrlConfig.COMM_CHECK_UPDATE,true,false);
            }
        }else {
            //接下来的操作
            UpdateManager updateManager=new UpdateManager(SettingActivity.this);
            updateManager.CheckVersion(SettingActivity.this, UrlConfig.COMM_CHECK_UPDATE,true,false);
        }
    }
    @Override
    public  void onRequestPermissionsResult(int requestCode, String[] permissions, int []  grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if(requestCode == 100){
            // Proceeds only if the first result is the storage permission and it was granted. A
            // denial only logs, and tapping update again repeats the check.
            if(permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) //之前设定的权限
                    &&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                //用户同意使用WRITE_EXTERNAL_STORAGE
                LogUtil.e("同意--------");
                UpdateManager updateManager=new UpdateManager(SettingActivity.this);
                updateManager.CheckVersion(SettingActivity.this, UrlConfig.COMM_CHECK_UPDATE,true,false);
            }else{
                //用户不同意，自行处理即可
                LogUtil.e("拒绝--------");
            }
        }
    }
}
