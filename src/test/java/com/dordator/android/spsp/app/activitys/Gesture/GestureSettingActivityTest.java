/*
 * Exercises GestureSettingActivity for the login gesture (type 1) and the second-level gesture
 * (type 2), and chains each screen it starts by hand. The settings screen starts either
 * GestureSettingDetailActivity to draw a gesture or LockScreenActivity to check the old one. The
 * test builds that screen from the started intent, draws patterns into its body_layout and feeds
 * the result intent back with receiveResult. After each change it waits for the stored user to
 * update, then checks the creat label and the user record reread from the server. The jewelryState
 * values seen are 0 for a fresh user, 2 once the gesture is switched on and 1 once it is switched
 * off.
 */
package com.dordator.android.spsp.app.activitys.Gesture;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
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
import static org.junit.Assert.assertTrue;

/** 手势密码设置：开启（画两次）、关闭（先验原手势）、重置、二级手势；保存的手势下次登录还在 */
@RunWith(RobolectricTestRunner.class)
public class GestureSettingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // StandIn.start runs before every test here, not once in a static block.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private GestureSettingActivity launch(String type) {
        Intent intent = new Intent(app, GestureSettingActivity.class).putExtra("activityTitle", "手势密码设置").putExtra("type", type);
        return Robolectric.buildActivity(GestureSettingActivity.class, intent).setup().get();
    }

    /**
     * Reads from the application's shadow, so it catches an intent started by any screen in the
     * test, whether the settings activity or a lock screen, and fails if the started class is not
     * the expected one.
     */
    private Intent next(Class<?> expected) {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 打开 intent 指的界面，由 body 里画 patterns，返回它的结果 */
    private static Intent drawIn(Class<? extends Activity> cls, Intent intent, String... patterns) {
        Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
        for (String p : patterns) {
            TestUsers.draw(screen, R.id.body_layout, p);
        }
        assertTrue(screen.isFinishing());
        return Shadows.shadowOf(screen).getResultIntent();
    }

    /**
     * The creat label reads 创建手势密码 while no login gesture is on and 重置手势密码 once one is, as the
     * tests below assert.
     */
    private static String creat(GestureSettingActivity activity) {
        return ((TextView) activity.findViewById(R.id.creat)).getText().toString();
    }

    /** 已开启登录手势的用户 */
    private JSONObject userWithLoginGesture(String pattern) {
        JSONObject user = TestUsers.loggedIn(app, "ges12345");
        TestUsers.post("user/gesture/update", "token", user.getString("token"), "type", "1", "pass", pattern);
        TestUsers.post("user/gesture/open", "token", user.getString("token"), "type", "1");
        return TestUsers.logIn(app, user.getString("mobile"), "ges12345");
    }

    @Test
    public void switchingOnSetsTheLoginGestureAndALaterLoginSeesIt() {
        JSONObject user = TestUsers.loggedIn(app, "ges12345");
        GestureSettingActivity activity = launch("1");
        assertEquals("创建手势密码", creat(activity));
        activity.findViewById(R.id.wiperswitch).performClick();
        Intent draw = next(GestureSettingDetailActivity.class);
        // Two equal drawings complete the confirm step, so the result carries isOk true and the
        // drawn pattern as password.
        Intent result = drawIn(GestureSettingDetailActivity.class, draw, "0124", "0124");
        assertTrue(result.getBooleanExtra("isOk", false));
        assertEquals("0124", result.getStringExtra("password"));
        // Hands the detail screen's result to the settings activity as if it came back from the
        // draw request; the waits below show that this is what stores the gesture.
        Shadows.shadowOf(activity).receiveResult(draw, Activity.RESULT_OK, result);
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(app);
        // Waits until the stored user shows jewelryState 2 (switched on) before reading
        // jewelryPass and the label.
        StandIn.await(() -> prefs.getUser(app).getIntValue("jewelryState") == 2);
        assertEquals("0124", prefs.getUser(app).getString("jewelryPass"));
        assertEquals("重置手势密码", creat(activity));
        // serverUser rereads the account from the server with its password, which shows the change
        // was not kept only on the device.
        JSONObject later = TestUsers.serverUser(user.getString("mobile"), "ges12345");
        assertEquals("0124", later.getString("jewelryPass"));
        assertEquals(2, later.getIntValue("jewelryState"));
    }

    @Test
    public void switchingOffAsksForTheOldGestureThenCloses() {
        JSONObject user = userWithLoginGesture("3678");
        GestureSettingActivity activity = launch("1");
        assertEquals("重置手势密码", creat(activity));
        activity.findViewById(R.id.wiperswitch).performClick();
        Intent lock = next(LockScreenActivity.class);
        // Switching off first hands the current pattern to LockScreenActivity and tags the request
        // closeagain=login; the same tag comes back in the result below.
        assertEquals("3678", lock.getStringExtra("password"));
        assertEquals("login", lock.getStringExtra("closeagain"));
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        // The forget link is hidden while the old login gesture is being checked.
        assertEquals(View.GONE, screen.findViewById(R.id.forget).getVisibility());
        TestUsers.draw(screen, R.id.body_layout, "0124");
        // One wrong drawing leaves two tries, so three wrong drawings in all are allowed.
        assertEquals("密码输入错误，您还可以输入2次", ((TextView) screen.findViewById(R.id.prompt)).getText().toString());
        TestUsers.draw(screen, R.id.body_layout, "3678");
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals("login", result.getStringExtra("closeagain"));
        Shadows.shadowOf(activity).receiveResult(lock, Activity.RESULT_OK, result);
        assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(app);
        // jewelryState 1 marks the gesture as switched off, which differs from 0 for a gesture
        // never set.
        StandIn.await(() -> prefs.getUser(app).getIntValue("jewelryState") == 1);
        assertEquals("创建手势密码", creat(activity));
        assertEquals(1, TestUsers.serverUser(user.getString("mobile"), "ges12345").getIntValue("jewelryState"));
    }

    @Test
    public void resetAsksForTheOldGestureThenTakesANewOne() {
        JSONObject user = userWithLoginGesture("3678");
        GestureSettingActivity activity = launch("1");
        // Tapping the label in the reset state also goes through LockScreenActivity, but the
        // request is tagged againlogin instead of closeagain.
        activity.findViewById(R.id.creat).performClick();
        Intent lock = next(LockScreenActivity.class);
        assertEquals("login", lock.getStringExtra("againlogin"));
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        TestUsers.draw(screen, R.id.body_layout, "3678");
        // After the right old pattern is drawn, the lock screen itself starts the draw screen. Its
        // result therefore returns to the lock screen, which then passes againlogin on to the
        // settings activity.
        Intent draw = next(GestureSettingDetailActivity.class);
        Intent drawn = drawIn(GestureSettingDetailActivity.class, draw, "2580", "2580");
        Shadows.shadowOf(screen).receiveResult(draw, Activity.RESULT_OK, drawn);
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals("login", result.getStringExtra("againlogin"));
        Shadows.shadowOf(activity).receiveResult(lock, Activity.RESULT_OK, result);
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(app);
        StandIn.await(() -> "2580".equals(prefs.getUser(app).getString("jewelryPass")));
        assertEquals("2580", TestUsers.serverUser(user.getString("mobile"), "ges12345").getString("jewelryPass"));
    }

    @Test
    public void secondLevelGestureIsCreatedFromPasswordSettings() {
        JSONObject user = TestUsers.loggedIn(app, "ges12345");
        GestureSettingActivity activity = launch("2");
        // Type 2 hides the login-gesture switch row, so only the creat entry is left.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_gesturelogin).getVisibility());
        activity.findViewById(R.id.creat).performClick();
        Intent draw = next(GestureSettingDetailActivity.class);
        Shadows.shadowOf(activity).receiveResult(draw, Activity.RESULT_OK,
                drawIn(GestureSettingDetailActivity.class, draw, "1357", "1357"));
        // Polls the server record until secondState reaches 2; after that the settings screen is
        // expected to have closed.
        StandIn.await(() -> 2 == TestUsers.serverUser(user.getString("mobile"), "ges12345").getIntValue("secondState"));
        assertEquals("1357", TestUsers.serverUser(user.getString("mobile"), "ges12345").getString("secondPass"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoDifferentDrawingsSetNothing() {
        JSONObject user = TestUsers.loggedIn(app, "ges12345");
        GestureSettingActivity activity = launch("1");
        activity.findViewById(R.id.wiperswitch).performClick();
        Intent draw = next(GestureSettingDetailActivity.class);
        Intent result = drawIn(GestureSettingDetailActivity.class, draw, "0124", "0125");
        // The default here is true, so a missing extra would fail the check; isOk has to be set to
        // false explicitly.
        assertFalse(result.getBooleanExtra("isOk", true));
        Shadows.shadowOf(activity).receiveResult(draw, Activity.RESULT_OK, result);
        assertEquals("您两次输入的手势密码不相同，设置失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("创建手势密码", creat(activity));
        // The failed setup leaves the server record at jewelryState 0 and the label in its create
        // state.
        assertEquals(0, TestUsers.serverUser(user.getString("mobile"), "ges12345").getIntValue("jewelryState"));
    }
}
