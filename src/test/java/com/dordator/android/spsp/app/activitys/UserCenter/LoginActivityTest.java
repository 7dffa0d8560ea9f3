/*
 * Covers the login screen and the phone-binding screen it can lead to. A plain account login goes
 * to MainActivity, stores the user, account, password and token in PreferencesUtil, and starts
 * XMPPService. A saved login skips the form entirely. A police account with no phone is sent to
 * AppleIdActivity to bind one and then reaches MainActivity. Empty fields and a wrong password
 * leave the user on the login screen with nothing stored.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.xmpp.XMPPService;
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

/** 登录：账号密码登录到首页；警察账号未绑定手机先绑定；错误密码和空字段 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Both fields are reset in setUp. prefs is read after each login to check what the screens
     * persisted.
     */
    private Application app;
    private PreferencesUtil prefs;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferencesUtil.getInstatnce(app);
    }

    private LoginActivity launch() {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("activityTitle", "登录");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Puts text straight into both EditTexts and clicks login, so the screen's own empty-field
     * checks decide the outcome.
     */
    private static void login(LoginActivity activity, String account, String pwd) {
        ((EditText) activity.findViewById(R.id.username)).setText(account);
        ((EditText) activity.findViewById(R.id.password)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /**
     * The lambda cannot assign a local variable, so the one-element array carries out the intent
     * it takes off the application's started-activity queue. Each call consumes one intent.
     */
    private Intent awaitNext() {
        final Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void loginLandsOnHomeAndKeepsTheAccount() {
        String phone = TestUsers.newPhone();
        JSONObject user = TestUsers.register(phone, "login123");
        LoginActivity activity = launch();
        login(activity, phone, "login123");
        Intent next = awaitNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("首页", next.getStringExtra("activityTitle"));
        // The login screen finishes itself once home is started, so it does not stay on the back
        // stack.
        assertTrue(activity.isFinishing());
        assertEquals(user.getString("id"), prefs.getUser(app).getString("id"));
        assertEquals(phone, prefs.getLoginName());
        assertEquals("login123", prefs.getPwd());
        assertEquals(prefs.getUser(app).getString("token"), prefs.getToken());
        // Login also starts XMPPService, read from the separate started-service queue.
        assertEquals(XMPPService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        // 令牌可用：按令牌取到的是本人
        assertEquals(phone, TestUsers.post("user/info", "token", prefs.getToken()).getJSONObject("data").getJSONObject("data").getString("mobile"));
    }

    @Test
    public void savedAccountLogsInByItself() {
        // TestUsers.loggedIn leaves a saved login behind. Just launching the screen, with no
        // input, is then enough to reach MainActivity.
        TestUsers.loggedIn(app, "login123");
        launch();
        assertEquals(MainActivity.class.getName(), awaitNext().getComponent().getClassName());
    }

    @Test
    public void policeWithoutPhoneBindsPhoneThenLandsOnHome() {
        LoginActivity activity = launch();
        login(activity, "police2", "police123");
        Intent next = awaitNext();
        // A police account without a bound phone goes to AppleIdActivity instead of home. Its
        // zhangh extra carries the account name, and authLevel "1" is already saved at this point.
        assertEquals(AppleIdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("police2", next.getStringExtra("zhangh"));
        assertEquals("1", prefs.getString("authLevel"));

        // Building the bind screen from the received intent passes the same zhangh extra on.
        AppleIdActivity bind = Robolectric.buildActivity(AppleIdActivity.class, next).setup().get();
        String phone = TestUsers.newPhone();
        ((EditText) bind.findViewById(R.id.contact_tel)).setText(phone);
        bind.findViewById(R.id.tv_yzm).performClick();
        // Once the code request is accepted, tv_yzm becomes disabled, which tells the test the
        // code for this phone exists.
        StandIn.await(() -> !bind.findViewById(R.id.tv_yzm).isEnabled());
        ((EditText) bind.findViewById(R.id.et_yzm)).setText(TestUsers.code(phone));
        bind.findViewById(R.id.txt_commit).performClick();
        Intent home = awaitNext();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(bind.isFinishing());
        JSONObject police = TestUsers.serverUser("police2", "police123");
        assertEquals(phone, police.getString("mobile"));
        // After binding, the server stores the mobile and sets isMobileExist to 1. The stored
        // local user holds the same mobile.
        assertEquals(1, police.getIntValue("isMobileExist"));
        assertEquals(phone, prefs.getUser(app).getString("mobile"));
        // 绑定后可用手机号登录
        assertEquals("police2", TestUsers.serverUser(phone, "police123").getString("userName"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsStayOnLogin() {
        String phone = TestUsers.newPhone();
        TestUsers.register(phone, "login123");
        LoginActivity activity = launch();
        // Each empty field is checked locally, account first, so these toasts are asserted without
        // awaiting. Only the wrong password needs a server reply.
        login(activity, "", "login123");
        assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
        login(activity, phone, "");
        assertEquals("请输入登录密码！", ShadowToast.getTextOfLatestToast());
        login(activity, phone, "wrong123");
        StandIn.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // After a failed login, no activity is started, the screen stays open and no user is
        // stored.
        assertNull(prefs.getUser(app));
    }

    @Test
    public void bindPhoneChecksItsFields() {
        // The bind screen is started directly, without a login first. Only the zhangh extra is
        // given.
        Intent intent = new Intent(app, AppleIdActivity.class).putExtra("zhangh", "police");
        AppleIdActivity bind = Robolectric.buildActivity(AppleIdActivity.class, intent).setup().get();
        // Submitting first checks the phone, and a 4-digit number is refused when requesting a
        // code. A well-formed number with no code fails next, and a wrong code fails on the
        // server.
        bind.findViewById(R.id.txt_commit).performClick();
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.contact_tel)).setText("1234");
        bind.findViewById(R.id.tv_yzm).performClick();
        assertEquals("手机号码格式不正确！", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.contact_tel)).setText(TestUsers.newPhone());
        bind.findViewById(R.id.txt_commit).performClick();
        assertEquals("请输入手机号码验证码！", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_yzm)).setText("000000");
        bind.findViewById(R.id.txt_commit).performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failed bind leaves this account's server mobile as an empty string.
        assertEquals("", TestUsers.serverUser("police", "police123").getString("mobile"));
    }
}
