/*
 * Tests the two-step password change: step one checks the current password and shows linStep2 only
 * on a match, and step two checks the new password and its confirmation, saves it and starts
 * LoginActivity. Each test builds a logged-in user with TestUsers.loggedIn and checks the result
 * both in local preferences and against a server login.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;

/** 修改登录密码：先验原密码，再设新密码，回到登录页 */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Called in every setUp, before the application is read.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private ChangePwdActivity launch() {
        Intent intent = new Intent(app, ChangePwdActivity.class).putExtra("activityTitle", "登录密码设置");
        return Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
    }

    @Test
    public void changePasswordThenLoginWithTheNewOne() {
        String phone = TestUsers.loggedIn(app, "old12345").getString("mobile");
        ChangePwdActivity activity = launch();
        fill(activity, R.id.edtPwd, "old12345");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linStep2).getVisibility());
        fill(activity, R.id.edtNewPwd, "new12345");
        fill(activity, R.id.edtNewPwd1, "new12345");
        activity.findViewById(R.id.btnOk).performClick();
        // A one-element array holds the intent because the lambda can only capture effectively
        // final variables.
        final Intent[] next = new Intent[1];
        // Saving the password is asynchronous, so the wait loops until some activity has been
        // started.
        StandIn.await(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("new12345", PreferencesUtil.getInstatnce(app).getPwd());
        // The server now accepts the new password and rejects the old one.
        assertNotNull(TestUsers.serverUser(phone, "new12345"));
        assertNull(TestUsers.serverUser(phone, "old12345"));
    }

    @Test
    public void wrongOldPasswordAndBadNewPasswordsAreRefused() {
        String phone = TestUsers.loggedIn(app, "old12345").getString("mobile");
        ChangePwdActivity activity = launch();
        // The old-password check answers straight after the click, with no wait, so its toasts are
        // read at once.
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.edtPwd, "wrong123");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("密码不正确，请重试！", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves step two hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linStep2).getVisibility());

        fill(activity, R.id.edtPwd, "old12345");
        activity.findViewById(R.id.btnNext).performClick();
        // The new password is checked for length first: three characters is below the 6 to 20
        // range.
        fill(activity, R.id.edtNewPwd, "123");
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("密码长度在6位到20位之间！", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.edtNewPwd, "new12345");
        activity.findViewById(R.id.btnOk).performClick();
        // With a valid new password, a missing confirmation is reported next, then a differing
        // one.
        assertEquals("请确认密码！", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.edtNewPwd1, "new54321");
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // Nothing was started and the old password still logs in on the server.
        assertNotNull(TestUsers.serverUser(phone, "old12345"));
    }
}
