/*
 * Tests the splash screen under Robolectric. Each test prepares saved state through
 * PreferencesUtil or TestUsers, launches FlashActivity, and steps its animation by hand with play.
 * It then waits with awaitNext for the next activity the application starts. Because Robolectric
 * does not draw, nothing past the animation happens without play. The tests cover install
 * reporting, a denied storage permission, auto-login to home, the bind-phone page for police3, and
 * a saved password that no longer works.
 */
package com.dordator.android.spsp.app.activitys;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.UserCenter.AppleIdActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.LoginActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 启动页：安装统计、性别字典、存储权限、版本检查，然后登录页 / 自动登录到首页或绑定手机 */
@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    private Application app;
    private PreferencesUtil prefs;

    /**
     * Runs before every test, so each launch sees a started StandIn and a fresh reference to the
     * preferences.
     */
    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferencesUtil.getInstatnce(app);
    }

    private FlashActivity launch() {
        return Robolectric.buildActivity(FlashActivity.class, new Intent(app, FlashActivity.class)).setup().get();
    }

    /** 播放启动动画（Robolectric 不绘制界面）：开始时取性别字典，结束时检查权限 */
    private static void play(FlashActivity activity) {
        Animation animation = activity.findViewById(R.id.webShow).getAnimation();
        Transformation t = new Transformation();
        // Starts at 1000 ms and advances 100 ms per step until getTransformation returns false,
        // which marks the animation as ended and fires its end callback.
        long now = 1000;
        while (animation.getTransformation(now, t)) {
            now += 100;
        }
    }

    private Intent awaitNext() {
        // A one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes it from the queue.
        final Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstStartPostsInstallCachesGenderAndOpensLogin() {
        // Granting storage up front keeps the flow from stopping at the permission request.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The install count before launch shows that exactly one report is added.
        int installs = TestUsers.post("install/list").getJSONArray("data").size();
        FlashActivity activity = launch();
        play(activity);
        Intent next = awaitNext();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录", next.getStringExtra("activityTitle"));
        // installSta becomes "1" once reported; the second launch finds it and adds no new install
        // entry.
        StandIn.await(() -> "1".equals(prefs.getString("installSta")) && !prefs.getString("sexCache").isEmpty());
        assertTrue(prefs.getString("sexCache").contains("男"));
        assertEquals(installs + 1, TestUsers.post("install/list").getJSONArray("data").size());
        assertTrue(activity.isFinishing());

        // 已统计过的不再上报
        play(launch());
        awaitNext();
        assertEquals(installs + 1, TestUsers.post("install/list").getJSONArray("data").size());
    }

    @Test
    public void withoutStoragePermissionAsksAndGoesOnWhenDenied() {
        FlashActivity activity = launch();
        play(activity);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // 只有权限请求，没有去下一页
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Shadows.shadowOf(app).getNextStartedActivity().getAction());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // Feeding a denial back with request code 100 still lets the splash continue to the login
        // page.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(LoginActivity.class.getName(), awaitNext().getComponent().getClassName());
    }

    @Test
    public void savedUserIsLoggedInAndLandsOnHome() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject user = TestUsers.loggedIn(app, "flash123");
        FlashActivity activity = launch();
        play(activity);
        Intent next = awaitNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("首页", next.getStringExtra("activityTitle"));
        // 重新登录得到新令牌并保存
        assertNotEquals(user.getString("token"), prefs.getToken());
        assertEquals(prefs.getToken(), prefs.getUser(app).getString("token"));
        assertEquals(user.getString("id"), prefs.getUser(app).getString("id"));
    }

    @Test
    public void savedPoliceWithoutPhoneGoesToBindPhone() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // police3's saved login lands on AppleIdActivity, with the account passed as zhangh and
        // authLevel stored as "1".
        TestUsers.logIn(app, "police3", "police123");
        play(launch());
        Intent next = awaitNext();
        assertEquals(AppleIdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("police3", next.getStringExtra("zhangh"));
        assertEquals("1", prefs.getString("authLevel"));
    }

    @Test
    public void savedUserWithStalePasswordGoesToLogin() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestUsers.loggedIn(app, "flash123");
        // Overwriting the saved password makes auto-login fail, so the splash falls back to the
        // login page.
        prefs.savePwd("changed-elsewhere");
        play(launch());
        assertEquals(LoginActivity.class.getName(), awaitNext().getComponent().getClassName());
    }
}
