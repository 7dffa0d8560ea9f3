/*
 * Exercises password recovery from start to finish. The test enters the phone, requests an SMS
 * code, and submits it to reveal step two. It then sets and confirms a new password and expects to
 * be sent to LoginActivity, after which the server accepts only the new password. A second test
 * walks the local field checks in the order the screen applies them and shows that a wrong code is
 * refused without revealing step two.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;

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

/** 找回密码：手机号 + 短信验证码，设置新密码后用新密码登录 */
@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

    /**
     * Set in setUp before each test. It is needed to build intents and to read the
     * started-activity queue.
     */
    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The activityTitle extra is the only one given. setup() returns the activity already resumed,
     * so its views can be filled straight away.
     */
    private FindPwdActivity launch() {
        Intent intent = new Intent(app, FindPwdActivity.class).putExtra("activityTitle", "找回密码");
        return Robolectric.buildActivity(FindPwdActivity.class, intent).setup().get();
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() {
        String phone = TestUsers.newPhone();
        TestUsers.register(phone, "old12345");
        FindPwdActivity activity = launch();
        fill(activity, R.id.edtTel, phone);
        // Requesting the code talks to the server, so the success toast is awaited. After that,
        // TestUsers.code can return the code sent to this phone.
        activity.findViewById(R.id.btnGetCode).performClick();
        StandIn.await(() -> "获取成功！".equals(ShadowToast.getTextOfLatestToast()));
        fill(activity, R.id.edtCode, TestUsers.code(phone));
        activity.findViewById(R.id.btnNext).performClick();
        // Step one and step two share one screen. A correct code makes linStep2 visible and hides
        // linStep1, and no new activity is started.
        StandIn.await(() -> activity.findViewById(R.id.linStep2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.linStep1).getVisibility());
        fill(activity, R.id.edtNewPwd, "new12345");
        fill(activity, R.id.edtNewPwd1, "new12345");
        activity.findViewById(R.id.btnOk).performClick();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the intent it pulled off Robolectric's
        // started-activity queue back to the test.
        StandIn.await(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("请重新登录", next[0].getStringExtra("activityTitle"));
        assertNotNull(TestUsers.serverUser(phone, "new12345"));
        assertNull(TestUsers.serverUser(phone, "old12345"));
    }

    @Test
    public void fieldsAreCheckedAndAWrongCodeIsRefused() {
        String phone = TestUsers.newPhone();
        TestUsers.register(phone, "old12345");
        FindPwdActivity activity = launch();
        // With an empty phone field, the get-code click is refused locally. Its toast is asserted
        // at once, with no await.
        activity.findViewById(R.id.btnGetCode).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // A 7-digit number fails the 11-digit length check.
        fill(activity, R.id.edtTel, "1380000");
        activity.findViewById(R.id.btnGetCode).performClick();
        assertEquals("请重新输入11位数的手机号码", ShadowToast.getTextOfLatestToast());
        // btnNext with the same short number gives a "does not exist" toast. It is asserted right
        // after the click without awaiting, so the toast is already shown when the click returns.
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("手机号码不存在，请重新输入", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.edtTel, phone);
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        // Only a wrong code needs a server round trip, hence the await. Step two must stay hidden
        // afterwards.
        fill(activity, R.id.edtCode, "000000");
        activity.findViewById(R.id.btnNext).performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.linStep2).getVisibility());

        // btnOk's checks still run while step two is hidden, in this order: empty new password,
        // then length (the 5-character "12345" is below the 6–20 range), then empty confirmation,
        // then mismatch.
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.edtNewPwd, "12345");
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("密码长度在6位到20位之间！", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.edtNewPwd, "new12345");
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入确认密码！", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.edtNewPwd1, "new54321");
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        // Every attempt above was rejected, so the old password must still log in.
        assertNotNull(TestUsers.serverUser(phone, "old12345"));
    }
}
