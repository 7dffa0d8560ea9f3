/*
 * Covers LockScreenActivity opened from a home menu (from=menu), with the expected pattern passed
 * in. The right drawing finishes the screen with type=menu, and the third wrong drawing shows a
 * toast and finishes it without a result. The forget link leads through SecondForgetActivity to a
 * new second-level gesture. That path checks the login password before it starts
 * GestureSettingDetailActivity with forget=second, and the new pattern then appears both on the
 * server and in the stored user.
 */
package com.dordator.android.spsp.app.activitys.Gesture;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.UserCenter.myCompany.SecondForgetActivity;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 手势验证（首页菜单的二级手势）：画对回 type=menu，错三次退出；忘记手势凭登录密码重设 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** 首页点警务菜单时的验证界面 */
    private LockScreenActivity menuLock(String password) {
        // The password extra is the pattern the screen compares each drawing against; the title is
        // left empty.
        Intent intent = new Intent(app, LockScreenActivity.class).putExtra("activityTitle", "").putExtra("from", "menu").putExtra("password", password);
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    @Test
    public void rightGestureOpensTheMenu() {
        TestUsers.loggedIn(app, "lock1234");
        LockScreenActivity screen = menuLock("048");
        TestUsers.draw(screen, R.id.body_layout, "048");
        assertTrue(screen.isFinishing());
        assertEquals("menu", Shadows.shadowOf(screen).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void threeWrongGesturesLeave() {
        TestUsers.loggedIn(app, "lock1234");
        LockScreenActivity screen = menuLock("048");
        TestUsers.draw(screen, R.id.body_layout, "012");
        TestUsers.draw(screen, R.id.body_layout, "345");
        // Two misses keep the screen open; the third miss below closes it.
        assertFalse(screen.isFinishing());
        TestUsers.draw(screen, R.id.body_layout, "678");
        assertEquals("二级手势密码输入错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // No result intent is set on failure, so the caller gets none at all rather than one
        // without a type.
        assertNull(Shadows.shadowOf(screen).getResultIntent());
    }

    @Test
    public void forgottenGestureIsResetWithTheLoginPassword() {
        JSONObject user = TestUsers.loggedIn(app, "lock1234");
        LockScreenActivity screen = menuLock("048");
        screen.findViewById(R.id.forget).performClick();
        Intent forget = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SecondForgetActivity.class.getName(), forget.getComponent().getClassName());
        // The forget screen is started with type=menu.
        assertEquals("menu", forget.getStringExtra("type"));

        SecondForgetActivity second = Robolectric.buildActivity(SecondForgetActivity.class, forget).setup().get();
        second.findViewById(R.id.btnResetGesture).performClick();
        // The three clicks here show the order of checks: an empty password field, then a wrong
        // login password, then the right one, which is the click that starts the draw screen.
        assertEquals("请输入登录密码！", ShadowToast.getTextOfLatestToast());
        ((EditText) second.findViewById(R.id.edtPwd)).setText("wrong123");
        second.findViewById(R.id.btnResetGesture).performClick();
        assertEquals("登录密码不正确，请重试！", ShadowToast.getTextOfLatestToast());
        ((EditText) second.findViewById(R.id.edtPwd)).setText("lock1234");
        second.findViewById(R.id.btnResetGesture).performClick();
        Intent draw = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(GestureSettingDetailActivity.class.getName(), draw.getComponent().getClassName());
        // forget=second marks the draw screen as resetting a forgotten second-level gesture.
        assertEquals("second", draw.getStringExtra("forget"));

        GestureSettingDetailActivity detail = Robolectric.buildActivity(GestureSettingDetailActivity.class, draw).setup().get();
        TestUsers.draw(detail, R.id.body_layout, "2468");
        TestUsers.draw(detail, R.id.body_layout, "2468");
        // The server and stored values are read only after the detail screen has finished.
        StandIn.await(detail::isFinishing);
        JSONObject later = TestUsers.serverUser(user.getString("mobile"), "lock1234");
        assertEquals("2468", later.getString("secondPass"));
        assertEquals(2, later.getIntValue("secondState"));
        // The new pattern is on both the server record and the locally stored user.
        assertEquals("2468", PreferencesUtil.getInstatnce(app).getUser(app).getString("secondPass"));
    }
}
