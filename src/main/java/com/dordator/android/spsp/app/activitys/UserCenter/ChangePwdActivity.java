/*
 * Runs a password change as a three-panel flow. Only the step 1 panel starts visible. onBtnNext
 * compares the typed current password with the value stored under "userPwd" and shows panel 2 only
 * when they match. onBtnOk requires a new password of 6 to 20 characters that is typed the same
 * way twice. It then posts the login name and new password to USER_CHAGEN_PWD. On success it
 * stores the new password, finishes all activities, opens LoginActivity and moves the step markers
 * to step 3.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.os.Bundle;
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
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_change_pwd)
public class ChangePwdActivity extends BaseAppActivity {

    /**
     * Current password from the last onBtnNext call, trimmed before it is compared.
     */
    private String strPwd;
    private String type;
    @ViewInject(R.id.edtPwd)
    private EditText edtPwd;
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
    @ViewInject(R.id.edtNewPwd)
    private EditText edtNewPwd;
    @ViewInject(R.id.edtNewPwd1)
    private EditText edtNewPwd1;

    @ViewInject(R.id.btnGetCode)
    private Button btnGetCode;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
        }
        iniProcess();
    }

    private void iniProcess() {
        // Panels 2 and 3 are hidden here, so the layout decides only what step 1 looks like.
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
            // The check is local only: the typed password is compared with the stored "userPwd"
            // value and never sent to the server.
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

    @Event(R.id.btnOk)
    private void onBtnOk(View v) {
        EGRequestParams params = new EGRequestParams();
        // Unlike the current password, the new one is not trimmed, so leading or trailing spaces
        // count toward its length and are sent.
        final String strPwd1 = edtNewPwd.getText().toString();
        if (StringUtils.isEmpty(strPwd1)) {
            showCustomToast("请输入密码！");
        } else {
            // The bounds are inclusive: "abc12" (5) and a 21-character entry are rejected, while 6
            // and 20 characters pass. The return is needed because this check sits inside the else
            // branch.
            if(strPwd1.length()>20||strPwd1.length()<6){
                showCustomToast("密码长度在6位到20位之间！");
                return;
            }
            final String strPwd2 = edtNewPwd1.getText().toString();
            if (StringUtils.isEmpty(strPwd2)) {
                showCustomToast("请确认密码！");
            } else {
                if (!StringUtils.equals(strPwd1, strPwd2)) {
                    showCustomToast("两次密码不一致！");
                } else {
                    // The account is the stored login name, not anything typed on this screen.
                    params.addBodyParameter("account", PreferencesUtil.getInstatnce(this).getLoginName());
                    params.addBodyParameter("pass", strPwd1);
                    HttpUtil.post(this, UrlConfig.USER_CHAGEN_PWD, params, new HttpUtil.Ok() {
                        @Override
                        public void success(String str) {
                            // strPwd2 equals strPwd1 at this point, so either one gives the same
                            // saved password.
                            PreferencesUtil.getInstatnce(ChangePwdActivity.this).savePwd(strPwd2);
                            // All open activities are finished before LoginActivity is started, so
                            // the login screen is what the user sees next.
                            App.app().getAppManager().finishAllActivity();
                            startActivity(LoginActivity.class, "请重新登录");
                            showSuccess("成功！");
                            txtStep2.setBackgroundResource(R.drawable.icon_process_no);
                            txtStep3.setBackgroundResource(R.drawable.icon_process_yes);
                            linStep2.setVisibility(View.GONE);
                            linStep3.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void complete(String str) {

                        }
                    });
                }
            }
        }
    }
}
