/*
 * Drives the registration screen end to end in Robolectric: each step's field is filled and its
 * button clicked, and the test waits through StandIn.await wherever the screen must hear back from
 * the server before the next panel (layout83, layout84) shows. After a successful sign-up the
 * success dialog leads to SelectUserTypeActivity. The test then checks the stored preferences and
 * the server account, changes the fresh password and logs in with the new one. TestUsers supplies
 * phone numbers and reads the issued SMS codes, and StandIn.start() runs before every test in
 * setUp.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.CompanyAuth2Activity;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;

/** 注册：手机号、验证码、密码、确认密码，注册后自动登录并选择用户类型 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Reassigned in setUp for every test; the helpers build intents with it and read the
     * activities started on it.
     */
    private Application app;

    @Before
    public void setUp() {
        // Called before any screen is built, since the screens launched here send requests as soon
        // as their buttons are clicked.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private RegisterActivity launch() {
        // Each screen in these tests receives the title extra its caller would pass.
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("activityTitle", "注册");
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static boolean shown(RegisterActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
     * removes the intent it returns, so the value must come from the same call that found it
     * non-null.
     */
    private Intent awaitNext() {
        final Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Built directly rather than from the intent the sign-up test receives, so the user-type
     * choices can be tested without registering first.
     */
    private SelectUserTypeActivity selectUserType() {
        Intent intent = new Intent(app, SelectUserTypeActivity.class).putExtra("activityTitle", "用户类型选择");
        return Robolectric.buildActivity(SelectUserTypeActivity.class, intent).setup().get();
    }

    @Test
    public void signUpLogsInAndAsksForUserType() {
        String phone = TestUsers.newPhone();
        RegisterActivity activity = launch();
        fill(activity, R.id.et_tel, phone);
        activity.findViewById(R.id.text_yzm).performClick();
        // The code panel appears only after the code request is answered, so the test waits
        // instead of asserting at once.
        StandIn.await(() -> shown(activity, R.id.layout83));
        fill(activity, R.id.et_yzm, TestUsers.code(phone));
        activity.findViewById(R.id.step).performClick();
        StandIn.await(() -> shown(activity, R.id.layout84));
        fill(activity, R.id.et_password, "reg12345");
        // The password step is decided on the device: layout85 is asserted right after the click,
        // with no wait.
        activity.findViewById(R.id.step1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout85).getVisibility());
        fill(activity, R.id.et_password2, "reg12345");
        activity.findViewById(R.id.register).performClick();
        // No dialog exists until the register request returns. getMessage gives a CharSequence, so
        // String.valueOf turns it into a String before comparing.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "注册成功！".equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button of the success dialog is what starts the next screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = awaitNext();
        assertEquals(SelectUserTypeActivity.class.getName(), next.getComponent().getClassName());

        // Automatic login is shown by the stored user carrying the new phone and by the stored
        // token equalling that user's token field.
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(app);
        assertEquals(phone, prefs.getUser(app).getString("mobile"));
        assertEquals(prefs.getUser(app).getString("token"), prefs.getToken());
        // A server login with the chosen password returns the same phone, so the account exists
        // with that password.
        assertEquals(phone, TestUsers.serverUser(phone, "reg12345").getString("mobile"));

        // 刚注册即可改密码：原密码就是注册时设的，改后用新密码登录
        Intent change = new Intent(app, ChangePwdActivity.class).putExtra("activityTitle", "登录密码设置");
        // The old password is accepted without a server wait: step 2 is asserted straight after
        // btnNext.
        ChangePwdActivity pwd = Robolectric.buildActivity(ChangePwdActivity.class, change).setup().get();
        ((EditText) pwd.findViewById(R.id.edtPwd)).setText("reg12345");
        pwd.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.linStep2).getVisibility());
        ((EditText) pwd.findViewById(R.id.edtNewPwd)).setText("new12345");
        ((EditText) pwd.findViewById(R.id.edtNewPwd1)).setText("new12345");
        pwd.findViewById(R.id.btnOk).performClick();
        // Saving the new password ends on LoginActivity; awaitNext is used because the save goes
        // through the server first.
        assertEquals(LoginActivity.class.getName(), awaitNext().getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("activityTitle", "登录")).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("new12345");
        // Reaching MainActivity with the new password shows the change was stored on the server.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), awaitNext().getComponent().getClassName());
    }

    @Test
    public void personGoesHomeAndCompanyGoesToCompanyAuth() {
        SelectUserTypeActivity person = selectUserType();
        // With no type chosen yet, next starts nothing.
        person.findViewById(R.id.next).performClick();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        person.findViewById(R.id.person).performClick();
        person.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SelectUserTypeActivity company = selectUserType();
        // Person is clicked before company, so the later choice decides where next goes.
        company.findViewById(R.id.person).performClick();
        company.findViewById(R.id.company).performClick();
        company.findViewById(R.id.next).performClick();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CompanyAuth2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("单位认证", next.getStringExtra("activityTitle"));
    }

    @Test
    public void eachStepChecksItsField() {
        // Registered directly through TestUsers so the screen meets a phone that already has an
        // account.
        String taken = TestUsers.newPhone();
        TestUsers.register(taken, "reg12345");
        RegisterActivity activity = launch();
        // Checks come in order: empty, bad format, already registered. Only the last needs the
        // server, which is why only that toast is awaited.
        activity.findViewById(R.id.text_yzm).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.et_tel, "2345");
        activity.findViewById(R.id.text_yzm).performClick();
        assertEquals("请重新输入正确格式的手机号码", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.et_tel, taken);
        activity.findViewById(R.id.text_yzm).performClick();
        StandIn.await(() -> "该手机号已注册，请登录".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected phone leaves the code panel hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout83).getVisibility());

        String phone = TestUsers.newPhone();
        fill(activity, R.id.et_tel, phone);
        activity.findViewById(R.id.text_yzm).performClick();
        StandIn.await(() -> shown(activity, R.id.layout83));
        activity.findViewById(R.id.step).performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        // "000000" is used as a wrong code, unlike TestUsers.code(phone). The server rejects it
        // and the password panel stays hidden.
        fill(activity, R.id.et_yzm, "000000");
        activity.findViewById(R.id.step).performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.layout84).getVisibility());

        fill(activity, R.id.et_yzm, TestUsers.code(phone));
        activity.findViewById(R.id.step).performClick();
        StandIn.await(() -> shown(activity, R.id.layout84));
        activity.findViewById(R.id.step1).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // "12345" has 5 characters, one short of the 6-character minimum named in the toast, so
        // layout85 stays hidden.
        fill(activity, R.id.et_password, "12345");
        activity.findViewById(R.id.step1).performClick();
        assertEquals("密码长度在6位到20位之间！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout85).getVisibility());
        fill(activity, R.id.et_password, "reg12345");
        // Passes the password step; only the confirmation field's checks follow.
        activity.findViewById(R.id.step1).performClick();
        activity.findViewById(R.id.register).performClick();
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.et_password2, "reg54321");
        // A mismatched confirmation stops on the device, and no register request is sent.
        activity.findViewById(R.id.register).performClick();
        assertEquals("两次输入的密码不一致，请重新输入确认密码！", ShadowToast.getTextOfLatestToast());
        // 没有注册
        assertEquals("用户名或密码错误", TestUsers.post("user/login", "username", phone, "userpwd", "reg12345").getString("msg"));
    }
}
