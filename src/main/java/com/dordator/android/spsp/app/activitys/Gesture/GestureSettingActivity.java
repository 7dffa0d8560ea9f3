/*
 * Lets the user create, reset, turn on or turn off a gesture password of one of two kinds, chosen
 * by the "type" extra. Type "1" uses jewelryState/jewelryPass and shows the switch row; type "2"
 * uses secondState/secondPass and hides it. init reads the cached user JSON from PreferencesUtil
 * to set the switch and the button label. The switch and the button start
 * GestureSettingDetailActivity to draw a new gesture, or LockScreenActivity to check the old one
 * first, and onActivityResult acts on the bundle they return. Server changes go through update(),
 * close() and open(), and each writes its fields back into the cached user only when its post
 * succeeds.
 */
package com.dordator.android.spsp.app.activitys.Gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.view.WiperSwitch;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_gesture_setting)
public class GestureSettingActivity extends BaseAppActivity {

    @ViewInject(R.id.creat)
    private TextView creat;
    @ViewInject(R.id.rl_gesturelogin)
    private RelativeLayout rl_gesturelogin;

    @ViewInject(R.id.wiperswitch)
    private WiperSwitch wiperSwitch;
    /**
     * State of gesture type 1 as cached for the user: 2 means enabled, and open() sets 2 while
     * close() sets 1.
     */
    private int jewelryState=0;
    /**
     * Same meaning as jewelryState, for gesture type 2.
     */
    private int secondState;
    /**
     * Current type 1 password, passed to LockScreenActivity as the value to check and replaced
     * when a new gesture is returned.
     */
    private String jewelryPass="";
    private String secondPass;
    private String type;
    /**
     * Set by onSet for type 2: true when the create path was taken, false when a reset was
     * started.
     */
    private boolean secondisClose;
    /**
     * Set by onSet for type 1: true after the create path, so that a failed drawing turns the
     * switch back off in onActivityResult.
     */
    boolean isClose=false;
    /**
     * Marker read back from a returned bundle; "menu" means LockScreenActivity relayed a new type
     * 2 gesture after a reset.
     */
    private String againmenu;
    /**
     * Marker read back from a returned bundle; "login" means LockScreenActivity relayed a new type
     * 1 gesture after a reset.
     */
    private String againlogin;

    @Override
    protected void init() {
        // With no extras, type stays null, so neither type branch below runs and the switch and
        // label keep their layout defaults.
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            type=bundle.getString("type");
            if ("2".equals(type)){
                rl_gesturelogin.setVisibility(View.GONE);
            }else if ("1".equals(type)){
                rl_gesturelogin.setVisibility(View.VISIBLE);
            }
        }
         // State 2 counts as enabled: with jewelryState 2 the switch starts on and the label
         // offers a reset; any other value offers create.
         JSONObject object = PreferencesUtil.getInstatnce(this).getUser(this);
        if ("1".equals(type)) {
            jewelryState=object.getIntValue("jewelryState");
            if (jewelryState==2){
                wiperSwitch.setChecked(true);
                // The label text doubles as the mode flag, because onSet compares it with the
                // create text to choose the path.
                creat.setText("重置手势密码");
            }else {
                wiperSwitch.setChecked(false);
                creat.setText("创建手势密码");
            }
           jewelryPass= object.getString("jewelryPass");
        }else if ("2".equals(type)){
            secondState= object.getIntValue("secondState");
            if (secondState==2){
                creat.setText("重置手势密码");
            }else {
                creat.setText("创建手势密码");
            }
            secondPass= object.getString("secondPass");
        }
        //给wiperSwitch设置监听事件
        wiperSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // Turning on does not leave the switch on: it opens the drawing screen and resets
                // to off, and only a returned isOk result later sets it on through update().
                if (checkState){
                    startActivityForResult(GestureSettingDetailActivity.class,"绘制手势密码",null);
                    wiperSwitch.setChecked(false);
                }else {
                    // Turning off type 1 first asks LockScreenActivity to check the current
                    // gesture, tagged closeagain=login, and the switch only really closes when
                    // that tag comes back.
                    if ("1".equals(type)){
                         wiperSwitch.setChecked(checkState);
                        Bundle  bundle=new Bundle();
                        bundle.putString("password",jewelryPass);
                        bundle.putString("closeagain","login");
                        startActivityForResult(LockScreenActivity.class,"手势密码",bundle);
                    }
                }
            }
        });
    }

    /**
     * A create label sends the user straight to drawing, while a reset label first verifies the
     * old gesture with an againlogin or againmenu marker that LockScreenActivity hands back. Type
     * 1 also needs the switch enabled (state 2), otherwise a toast is shown.
     */
    @Event(R.id.creat)
    private void onSet(View view) {
        if ("1".equals(type)){
            if (jewelryState==2){
                if ("创建手势密码".equals(creat.getText().toString())){
                    isClose=true;
                    startActivityForResult(GestureSettingDetailActivity.class,"绘制手势密码",null);
                }else {
                    Bundle  bundle=new Bundle();
                    bundle.putString("password",jewelryPass);
                    bundle.putString("againlogin","login");
                    startActivityForResult(LockScreenActivity.class,"手势密码",bundle);
                    isClose=false;
                }
            }else {
                showCustomToast("请先打开手势密码开关！");
            }
        }else if ("2".equals(type)){
            if ("创建手势密码".equals(creat.getText().toString())){
                secondisClose=true;
                startActivityForResult(GestureSettingDetailActivity.class,"绘制手势密码",null);
            }else {
                Bundle  bundle=new Bundle();
                bundle.putString("password",secondPass);
                bundle.putString("againmenu","menu");
                startActivityForResult(LockScreenActivity.class,"手势密码",bundle);
                secondisClose=false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 results carrying data are handled; every other result is ignored.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // isOk true means a freshly drawn gesture came back in the "password" extra.
                boolean isOk = bundle.getBoolean("isOk");
                if ("1".equals(type)){
                    if (isOk){
                        jewelryPass=bundle.getString("password");
                        wiperSwitch.setChecked(true);
                        update();
                    }else {
                         // LockScreenActivity returns closeagain "login" after a correct check and
                         // "failed" after three wrong tries or the back key; only "login"
                         // disables, anything else puts the switch back on.
                         String again=bundle.getString("closeagain");
                        if (!StringUtils.isEmpty(again)) {
                             if ("login".equals(again)){
                            showCustomToast("关闭成功");
                            wiperSwitch.setChecked(false);
                                 type = "1";
                                 creat.setText("创建手势密码");
                            close();
                        }else {
                            wiperSwitch.setChecked(true);
                        }
                    } else {
                      // No closeagain: either a relayed reset (againlogin "login" with the new
                      // password) or a drawing whose two inputs did not match.
                      againlogin = bundle.getString("againlogin");
                        if (!StringUtils.isEmpty(againlogin) && "login".equals(againlogin)) {
                                    jewelryPass=bundle.getString("password");
                                    wiperSwitch.setChecked(true);
                                    type = "1";
                                    creat.setText("重置手势密码");
                                    update();
                            }else {
                                showCustomToast("您两次输入的手势密码不相同，设置失败！");
                                if (isClose){
                                    wiperSwitch.setChecked(false);
                                }
                            }
                        }
                }
            }else if ("2".equals(type)){
                // For type 2 a new gesture starts the asynchronous update() and then finishes this
                // screen at once.
                if (isOk){
                    secondPass=bundle.getString("password");
                    update();
                    finish();
                }else {
                    // againmenu "menu" marks a type 2 reset relayed by LockScreenActivity, so its
                    // password is saved through update().
                    againmenu = bundle.getString("againmenu");
                    if (!StringUtils.isEmpty(againmenu) && "menu".equals(againmenu)) {
                            secondPass=bundle.getString("password");
                            type="2";
                            creat.setText("重置手势密码");
                            update();
                    }else {
                        showCustomToast("您两次输入的手势密码不相同，设置失败！");
                        if (secondisClose){
                        }
                    }
                }

            }
        }
    }}
    /**
     * Posts the type and the new password to UPDATE_GESTURE. On success it stores the password in
     * the cached user and then calls open(), so enabling is only requested after the password
     * update succeeded. If type is neither "1" nor "2", the post goes out with no parameters.
     */
    private void update(){
        EGRequestParams para = new EGRequestParams();

        if ("1".equals(type)) {
            para.addBodyParameter("type", "1");
            para.addBodyParameter("pass", jewelryPass);
        }else if ("2".equals(type)){
            para.addBodyParameter("type", "2");
            para.addBodyParameter("pass", secondPass);
        }
        HttpUtil.post(this, UrlConfig.UPDATE_GESTURE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // Whatever the earlier label, a stored password means the next button press is a
                // reset.
                creat.setText("重置手势密码");
                JSONObject object = PreferencesUtil.getInstatnce(GestureSettingActivity.this).getUser(GestureSettingActivity.this);
                if ("1".equals(type)) {
                    object.put("jewelryPass", jewelryPass);
                } else  if ("2".equals(type)) {
                    object.put("secondPass", secondPass);
                }
                PreferencesUtil.getInstatnce(GestureSettingActivity.this).saveUser(GestureSettingActivity.this, object.toString());
                open();
            }

            @Override
            public void complete(String str) {
            }
        });

    }
    /**
     * Posts the type to CLOSE_GESTURE; on success it sets that type's state to 1 and saves it into
     * the cached user JSON.
     */
    private void close(){
        EGRequestParams para = new EGRequestParams();

        if ("1".equals(type)) {
            para.addBodyParameter("type", "1");
        }else if ("2".equals(type)){
            para.addBodyParameter("type", "2");
        }
        HttpUtil.post(this, UrlConfig.CLOSE_GESTURE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                wiperSwitch.setChecked(false);
                if ("1".equals(type)) {
                  jewelryState=1;
                }else if ("2".equals(type)){
                   secondState=1;
                   }
                JSONObject object = PreferencesUtil.getInstatnce(GestureSettingActivity.this).getUser(GestureSettingActivity.this);
                if ("1".equals(type)) {
                    object.put("jewelryState", jewelryState);
                } else  if ("2".equals(type)) {
                    object.put("secondState", secondState);
                }
                PreferencesUtil.getInstatnce(GestureSettingActivity.this).saveUser(GestureSettingActivity.this, object.toString());
            }

            @Override
            public void complete(String str) {
            }
        });

    }

    /**
     * Posts the type to OPEN_GESTURE; on success it turns the switch on, sets that type's state to
     * 2 and saves it, which init reads next time as enabled.
     */
    private void open(){
        EGRequestParams para = new EGRequestParams();
        if ("1".equals(type)) {
            para.addBodyParameter("type", "1");
        }else if ("2".equals(type)){
            para.addBodyParameter("type", "2");
        }
        HttpUtil.post(this, UrlConfig.OPEN_GESTURE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                wiperSwitch.setChecked(true);
                if ("1".equals(type)) {
                    jewelryState=2;
                }else if ("2".equals(type)){
                  secondState=2 ;
                   }
                JSONObject object = PreferencesUtil.getInstatnce(GestureSettingActivity.this).getUser(GestureSettingActivity.this);
                if ("1".equals(type)) {
                    object.put("jewelryState", jewelryState);
                } else  if ("2".equals(type)) {
                    object.put("secondState", secondState);
                }
                PreferencesUtil.getInstatnce(GestureSettingActivity.this).saveUser(GestureSettingActivity.this, object.toString());
             }

            @Override
            public void complete(String str) {
            }
        });

    }
}
