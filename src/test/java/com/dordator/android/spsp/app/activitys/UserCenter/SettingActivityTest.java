/*
 * Checks the settings screen in Robolectric. Each test first creates a registered, logged-in user
 * through TestUsers.loggedIn, then launches SettingActivity and clicks its rows. Logout is judged
 * by the stored preferences, and the other rows by the class of the activity each starts. The
 * about screen is built from the intent its row produced. The update check waits for its toast,
 * and a server record is changed and restored in try/finally so a second check meets a response
 * without a version number.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.fragments.PasspwdSet;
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
import static org.junit.Assert.assertTrue;

/** 设置：退出登录、关于我们、密码设置、修改手机号、检查更新 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private SettingActivity launch() {
        Intent intent = new Intent(app, SettingActivity.class).putExtra("activityTitle", "设置");
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Each call removes one started intent, so clicks and assertions must alternate in the same
     * order.
     */
    private String next() {
        return Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        // The phone is kept to show that the login name survives logout.
        String phone = TestUsers.loggedIn(app, "set12345").getString("mobile");
        SettingActivity activity = launch();
        activity.findViewById(R.id.logout).performClick();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout also finishes the settings screen itself.
        assertTrue(activity.isFinishing());
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(app);
        // The stored user becomes null, while password and token become empty strings rather than
        // null.
        assertNull(prefs.getUser(app));
        assertEquals("", prefs.getPwd());
        assertEquals("", prefs.getToken());
        // 账号留着，登录页只需填密码
        assertEquals(phone, prefs.getLoginName());
    }

    @Test
    public void rowsOpenTheirScreensAndAboutShowsNameAndVersion() {
        TestUsers.loggedIn(app, "set12345");
        SettingActivity activity = launch();
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.verson)).getText().toString());
        activity.findViewById(R.id.mima).performClick();
        assertEquals(PasspwdSet.class.getName(), next());
        activity.findViewById(R.id.edtTel).performClick();
        assertEquals(EditTelActivity.class.getName(), next());
        activity.findViewById(R.id.aboutMe).performClick();
        Intent about = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), about.getComponent().getClassName());

        // Built from the intent the row started, so the title shown is the one that row put in the
        // extra.
        AboutMeActivity aboutMe = Robolectric.buildActivity(AboutMeActivity.class, about).setup().get();
        assertEquals("关于我们", aboutMe.getTitle().toString());
        assertEquals("平安盾", ((TextView) aboutMe.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("版本号：v1.0", ((TextView) aboutMe.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void checkForUpdateSaysItIsTheLatest() {
        // Write-storage permission is granted before the update row is clicked.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestUsers.loggedIn(app, "set12345");
        SettingActivity activity = launch();
        activity.findViewById(R.id.onUpdate).performClick();
        StandIn.await(() -> "当前已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // When already up to date, no activity is started.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        // 回答里没有版本号，也不出错，照样是最新版本
        TestUsers.post("version/save", "id", "version-1", "versionNo", "");
        try {
            // Clears the first check's identical toast, so the wait below can't pass on it.
            ShadowToast.reset();
            activity.findViewById(R.id.onUpdate).performClick();
            StandIn.await(() -> "当前已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Puts versionNo back to "1" even if the wait fails.
            TestUsers.post("version/save", "id", "version-1", "versionNo", "1");
        }
    }
}
