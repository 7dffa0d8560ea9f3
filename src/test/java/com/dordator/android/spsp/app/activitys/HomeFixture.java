/*
 * Helpers for home-screen tests. login builds a fresh account through the server's own endpoints
 * and stores it in PreferencesUtil the way the login screen does. post sends a form and fails the
 * test on an unsuccessful reply. layout and awaitRow force a measure and layout pass so that lists
 * create rows that can be found by their text. Phone numbers come from one shared counter, so
 * accounts created in one run get distinct numbers.
 */
package com.dordator.android.spsp.app.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Assert;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 首页测试的准备：在替身服务器上注册并登录一个新用户，像登录界面那样保存到本地；
 * 直接向服务器发请求；把界面量出大小并布局（列表才会创建行）。
 */
public final class HomeFixture {

    /**
     * The start adds (nanoTime % 10000000) * 10 to 15600000000. A remainder of 1234567 gives
     * 15612345670, and the first newPhone call then returns 15612345671.
     */
    private static final AtomicLong PHONE = new AtomicLong(15600000000L + System.nanoTime() % 10000000L * 10);

    private HomeFixture() {
    }

    /** 一个新手机号 */
    public static String newPhone() {
        // incrementAndGet gives each call its own number, even across threads.
        return String.valueOf(PHONE.incrementAndGet());
    }

    /** 注册并登录新用户（昵称 nickName），保存用户、令牌、账号和密码，回答登录后的用户 */
    public static JSONObject login(Context context, String nickName) {
        String phone = newPhone();
        // The verification code comes back in the reply's data field and goes straight into the
        // register request.
        String code = post("user/yzm", "phone", phone).getString("data");
        post("user/register", "phone", phone, "msgCode", code, "pwd", "pwd123");
        JSONObject user = post("user/login", "username", phone, "userpwd", "pwd123").getJSONObject("data");
        String token = user.getString("token");
        // The reply to the nickname update is what gets stored as the local user; the user this
        // method returns comes from user/info instead.
        user = post("user/update", "token", token, "nickName", nickName).getJSONObject("data");
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(context);
        prefs.saveUser(context, user.toJSONString());
        prefs.saveToken(token);
        prefs.saveUserName(phone);
        prefs.savePwd("pwd123");
        return post("user/info", "token", token).getJSONObject("data").getJSONObject("data");
    }

    /** 向替身服务器 POST 表单（名、值交替），回答整个信封；失败时测试失败 */
    public static JSONObject post(String path, String... kv) {
        JSONObject envelope = TestUsers.post(path, kv);
        // The failure message carries the request path and the whole reply.
        Assert.assertTrue(path + ": " + envelope, envelope.getBooleanValue("success"));
        return envelope;
    }

    /** 量出 480×800 的大小并布局，列表按数据创建行 */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs give the root a fixed 480 by 800 size, whatever its layout parameters ask
        // for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** 等列表 listId 出现含 text 的一行，回答这一行 */
    public static View awaitRow(Activity screen, int listId, String text) {
        final RecyclerView list = screen.findViewById(listId);
        StandIn.await(() -> {
            // Layout runs on every poll, so rows are created for data that arrives during the
            // wait.
            layout(screen);
            return TestScreens.withText(list.getRecyclerView(), text) != null;
        });
        View view = TestScreens.withText(list.getRecyclerView(), text);
        // Climbs from the matched view to the direct child of the inner RecyclerView, which is the
        // row itself.
        while (view.getParent() != list.getRecyclerView()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
