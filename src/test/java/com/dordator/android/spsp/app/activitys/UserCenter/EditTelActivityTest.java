/*
 * Tests changing the phone number: the login password is checked first to show linStep2, then a
 * code is requested for the new number, entered and submitted. Code requests and the final change
 * go to the server, so their toasts and the start of LoginActivity are awaited, while the
 * empty-field and format checks answer at once. On success the stored user is cleared and the
 * login screen opens, so the user must log in again with the new number; on refusal nothing starts
 * and the old number still works on the server.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import static org.junit.Assert.assertNull;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;

/** 修改手机号：验证登录密码，新手机号收验证码，改好后重新登录 */
@RunWith(RobolectricTestRunner.class)
public class EditTelActivityTest {

    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private EditTelActivity launch() {
        Intent intent = new Intent(app, EditTelActivity.class).putExtra("activityTitle", "修改手机号");
        return Robolectric.buildActivity(EditTelActivity.class, intent).setup().get();
    }

    @Test
    public void changePhoneThenLoginWithTheNewNumber() {
        String old = TestUsers.loggedIn(app, "tel12345").getString("mobile");
        EditTelActivity activity = launch();
        // The current number is shown with a fixed prefix.
        assertEquals("当前正在使用的手机号码是: " + old, ((TextView) activity.findViewById(R.id.tv_person)).getText().toString());
        fill(activity, R.id.edtPwd, "tel12345");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linStep2).getVisibility());
        String phone = TestUsers.newPhone();
        fill(activity, R.id.edtTel, phone);
        activity.findViewById(R.id.btnGetCode).performClick();
        // Waits for the code request's success toast before reading the code sent to the new
        // number.
        StandIn.await(() -> "获取成功！".equals(ShadowToast.getTextOfLatestToast()));
        fill(activity, R.id.edtCode, TestUsers.code(phone));
        activity.findViewById(R.id.btnOk).performClick();
        final Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // No user is stored any more, so the login screen must be used again.
        assertNull(PreferencesUtil.getInstatnce(app).getUser(app));
        // The server logs in with the new number and the unchanged password.
        assertEquals(phone, TestUsers.serverUser(phone, "tel12345").getString("mobile"));
    }

    @Test
    public void wrongPasswordTakenNumberAndBadCodeAreRefused() {
        String old = TestUsers.loggedIn(app, "tel12345").getString("mobile");
        String taken = TestUsers.newPhone();
        // A second registered number is used to hit the already-registered check.
        TestUsers.register(taken, "tel12345");
        EditTelActivity activity = launch();
        fill(activity, R.id.edtPwd, "wrong123");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("密码不正确，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.linStep2).getVisibility());

        // The code button is pressed with linStep2 still hidden and the number field empty, and is
        // refused at once.
        activity.findViewById(R.id.btnGetCode).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the format check before any request is made.
        fill(activity, R.id.edtTel, "1234567");
        activity.findViewById(R.id.btnGetCode).performClick();
        assertEquals("请重新输入正确格式的手机号码", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.edtTel, taken);
        activity.findViewById(R.id.btnGetCode).performClick();
        StandIn.await(() -> "该手机号已注册，请登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the already-registered reply the number field is emptied.
        assertEquals("", ((EditText) activity.findViewById(R.id.edtTel)).getText().toString());

        // The submit checks run in order: missing number, missing code, then a wrong code, and
        // only the last one waits for the server.
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入新的手机号码", ShadowToast.getTextOfLatestToast());
        String phone = TestUsers.newPhone();
        fill(activity, R.id.edtTel, phone);
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // No code was ever requested for this number, so any code entered is refused.
        fill(activity, R.id.edtCode, "000000");
        activity.findViewById(R.id.btnOk).performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // The old number still logs in and is still the user's number.
        assertEquals(old, TestUsers.serverUser(old, "tel12345").getString("mobile"));
    }
}
