/*
 * Shows a full-screen gesture check against the password given in the extras, along with the
 * user's photo. String extras set the mode: "from" ("login", "jingshen", "menu") for a plain
 * check, closeagain=login to confirm disabling, and againlogin=login or againmenu=menu to confirm
 * before a reset. GestureView reports through Drawl.GestureCallBack. A success either returns a
 * result to the caller or opens GestureSettingDetailActivity, and onActivityResult relays that
 * screen's outcome back with the same markers. Three failures end the check in a way that depends
 * on the mode, and the back key and the forget link follow the same modes.
 */
package com.dordator.android.spsp.app.activitys.Gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.UserCenter.myCompany.SecondForgetActivity;
import com.dordator.android.spsp.app.activitys.view.Drawl;
import com.dordator.android.spsp.app.activitys.view.GestureView;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_lock_screen)
public class LockScreenActivity extends BaseAppActivity {

    @ViewInject(R.id.body_layout)
    private FrameLayout body_layout;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.prompt)
    private TextView prompt;
    @ViewInject(R.id.yuanpasspwd)
    private TextView yuanmima;
    private GestureView content;
    private String password;
    private String againmenu;
    private String againlogin;
    /**
     * Attempts left; checkedFail counts it down to 0, and a result coming back from a launched
     * screen resets it to 3.
     */
    private int time=3;
    private JSONObject object;
    private String from;
    private String closeagain;
    @ViewInject(R.id.forget)
    private TextView forget;

    @Override
    protected void init() {
        hideToolBar();  // 隐藏toolbar部分
         object = PreferencesUtil.getInstatnce(this).getUser(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            password = bundle.getString("password");
            from = bundle.getString("from");
            closeagain=bundle.getString("closeagain");
             // These checks run in order, so later markers win: closeagain hides the forget link,
             // while againlogin or againmenu show both links again.
             if ("login".equals(closeagain)){
                forget.setVisibility(View.GONE);
                yuanmima.setVisibility(View.VISIBLE);
            }
            againlogin=bundle.getString("againlogin");
            if ("login".equals(againlogin)){
                forget.setVisibility(View.VISIBLE);
                yuanmima.setVisibility(View.VISIBLE);
            }
            againmenu=bundle.getString("againmenu");
               if ("menu".equals(againmenu)){
                forget.setVisibility(View.VISIBLE);
                yuanmima.setVisibility(View.VISIBLE);
            }

        }
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // Built with the expected password (null when there were no extras) and the display width,
        // then attached to body_layout below.
        content = new GestureView(this, password, d.getWidth(),
                new Drawl.GestureCallBack() {
                    @Override
                    public void checkedSuccess(String sb) {
                        //如果来至手势的原始身份是登录页面
                        if ("login".equals(from)) {
                            // Success branches are tried in order: from values first, then
                            // againlogin, closeagain and againmenu, so a from value takes priority
                            // over any marker.
                            Bundle bundle1 =new Bundle();
                            bundle1.putString("frommain","frommain");
                            Intent intent=new Intent();
                            intent.putExtras(bundle1);
                            setResult(RESULT_OK,intent);
                            finish();
                        }else if("jingshen".equals(from)){
                            // For from "jingshen", RESULT_OK is returned with no data.
                            setResult(RESULT_OK);
                            finish();
                        } else  if("menu".equals(from)){
                            Bundle bundle1 =new Bundle();
                            bundle1.putString("type","menu");
                            Intent intent=new Intent();
                            intent.putExtras(bundle1);
                            setResult(RESULT_OK,intent);
                            finish();
                        }  else if ("login".equals(againlogin)){
                            // A verified reset moves on to drawing the new gesture, and its result
                            // arrives in onActivityResult.
                            startActivityForResult(GestureSettingDetailActivity.class,"绘制手势密码",null);
                        }
                        else  if ("login".equals(closeagain)){
                            Bundle bundle1 =new Bundle();
                              if("login".equals(closeagain)){
                                  bundle1.putString("closeagain","login");
                              }
                            // bundle is the launch extras captured from init; it is non-null here
                            // because closeagain was read from it, and the incoming password is
                            // echoed back.
                            bundle1.putString("password",bundle.getString("password"));
                            Intent intent=new Intent();
                            intent.putExtras(bundle1);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        else if ("menu".equals(againmenu)){
                            startActivityForResult(GestureSettingDetailActivity.class,"绘制手势密码",null);
                        }
                    }

                    @Override
                    public void checkedFail() {
                        //如果手势登录次数不为0
                        if(time!=0){
                                // The count stops at 0. Example: the first failure takes 3 to 2
                                // and shows two tries left, and the third reaches 0 and runs the
                                // mode-specific exit.
                                time--;
                            }
                            if (time==0){
                                if ("menu".equals(from)){
                                    showCustomToast("二级手势密码输入错误！");
                                    finish();
                                }else if ("login".equals(closeagain)){
                                    showCustomToast("原登录手势密码输入错误！");
                                    Bundle bundle1=new Bundle();
                                    // "failed" tells GestureSettingActivity to put its switch back
                                    // on instead of disabling.
                                    bundle1.putString("closeagain","failed");
                                    bundle1.putString("password",bundle.getString("password"));
                                    Intent intent=new Intent();
                                    intent.putExtras(bundle1);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }else if ("login".equals(againlogin)){
                                    showCustomToast("原登录手势密码输入错误！");
                                    finish();
                                }else if ("menu".equals(againmenu)){
                                    showCustomToast("原二级手势密码输入错误");
                                    finish();
                                }
                               // For from "login" the screen stays open and time stays 0, so each
                               // later failure repeats this toast.
                               if ("login".equals(from)){
                                   showCustomToast("登录手势密码输入错误！");
                                prompt.setVisibility(View.GONE);
                              }
                        }else {
                           prompt.setText("密码输入错误，您还可以输入"+time+"次");
                        }
                    }
                });
        content.setParentView(body_layout);
        setHead();
    }
    /**
     * The stored photo path is appended to BASE_IMAGE_URL; nothing is loaded when it is empty.
     */
    private  void setHead(){
        String strHead = object.getString("photo");
        if (!StringUtils.isEmpty(strHead)) {
            ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL+strHead);
        }
    }

    /**
     * Passes the mode markers to SecondForgetActivity and then finishes this screen straight away,
     * so it does not wait for that screen's result.
     */
    @Event(R.id.forget)
    private void setForget(View view) {
        Bundle bundle=new Bundle();
        bundle.putString("type", from);
        bundle.putString("againmenu", againmenu);
        bundle.putString("againlogin", againlogin);
        startActivityForResult(SecondForgetActivity.class,"登录密码",bundle);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Modes that may exit simply finish, closeagain mode
        // first returns "failed" so the caller restores its switch, and every other mode stays and
        // asks for the gesture.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("menu".equals(from)){
                finish();
            }else  if ("login".equals(closeagain)){
                 Bundle bundle2=new Bundle();
                 bundle2.putString("closeagain","failed");
                Intent intent=new Intent();
                intent.putExtras(bundle2);
                setResult(RESULT_OK,intent);
                finish();
            }
            else if ("login".equals(againlogin)){
                finish();
            } else if ("menu".equals(againmenu)){
                finish();
            }
            else{
                showCustomToast("请输入登录手势密码！");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            // Each return from a launched screen gives the user three fresh attempts.
            time=3;
            Bundle bundle2 =data.getExtras();
            if (bundle2!=null){
                 // frommain and frommenu come from downstream screens and become the same replies
                 // a successful check would give: frommain stays frommain, and frommenu becomes
                 // type=menu.
                 String frommain=bundle2.getString("frommain");
                if (!StringUtils.isEmpty(frommain)) {
                    if ("frommain".equals(frommain)){
                        Bundle bundle =new Bundle();
                        bundle.putString("frommain","frommain");
                        Intent intent=new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }else  if (!StringUtils.isEmpty(bundle2.getString("frommenu"))) {
                     String frommenu=bundle2.getString("frommenu");
                    if ("frommenu".equals(frommenu)){
                        Bundle bundle =new Bundle();
                        bundle.putString("type","menu");
                        Intent intent=new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }  else {
                    // Otherwise this is the drawing screen's result. A good drawing is relayed
                    // with the againlogin or againmenu marker so GestureSettingActivity saves the
                    // new password; a mismatch only shows a toast and keeps this screen open.
                    boolean isOk=bundle2.getBoolean("isOk");
                     if (isOk){
                         Bundle bundle =new Bundle();
                         if ("login".equals(againlogin)){
                             bundle.putString("againlogin",  "login");
                         }
                         if ("menu".equals(againmenu)){
                             bundle.putString("againmenu",  "menu");
                         }

                         bundle.putString("password",bundle2.getString("password"));
                         Intent intent=new Intent();
                         intent.putExtras(bundle);
                         setResult(RESULT_OK,intent);
                         finish();
                     }else {
                         showCustomToast("您两次输入的手势密码不相同，设置失败！");
                     }
                }


            }
    }}
}
