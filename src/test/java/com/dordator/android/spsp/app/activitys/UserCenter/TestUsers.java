/*
 * Sets up accounts by posting forms straight to UrlConfig.SERVER, bypassing the screens, and draws
 * gesture patterns on a screen. post is the single transport; code, register, serverUser, loggedIn
 * and logIn all build on it. register fetches its own SMS code first, and loggedIn chains a new
 * phone, register and logIn, so callers need no order of their own. draw sends synthetic touch
 * events for a digit pattern, then drains the main looper.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * 测试用：直接向替身服务器注册、登录用户（作为测试的前提，不经界面），取短信验证码，
 * 在手势界面上画图案。
 */
public final class TestUsers {

    /**
     * One generator shared by every newPhone call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private TestUsers() {
    }

    /** 一个新的手机号（各测试互不相同） */
    public static String newPhone() {
        // nextInt stays below 10^9 and is padded to 9 digits after "13", giving 11 digits; e.g. 42
        // gives "13000000042".
        return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    /** POST 表单，回答信封 */
    public static JSONObject post(String path, String... kv) {
        // Starts StandIn itself, so fixtures and static initializers can call it without a test's
        // setUp.
        StandIn.start();
        try {
            StringBuilder body = new StringBuilder();
            // kv is read in pairs, key at even index and value after it. An odd-length array fails
            // on the missing value, and that failure is wrapped below.
            for (int i = 0; i < kv.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are URL-encoded as UTF-8 and joined with '&', e.g.
                // ("phone","13000000042") gives phone=13000000042.
                body.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.SERVER + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // getInputStream throws on an HTTP error status, which also ends up wrapped as
            // IllegalStateException.
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = is.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Every failure, checked or not, becomes an unchecked exception, so callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** 服务器最近发给该手机号的验证码（没有短信，验证码就是回答） */
    public static String code(String phone) {
        // The data field of the user/yzm response is taken as the code.
        return post("user/yzm", "phone", phone).getString("data");
    }

    /** 注册一个新用户，回答用户记录 */
    public static JSONObject register(String phone, String pwd) {
        // Requests a fresh code right before registering and returns the data object of the
        // response.
        return post("user/register", "phone", phone, "pwd", pwd, "msgCode", code(phone)).getJSONObject("data");
    }

    /** 服务器上该账号的当前记录（登录的回答），密码不对时为 null */
    public static JSONObject serverUser(String account, String pwd) {
        // fastjson's getJSONObject returns null when the response has no data field.
        return post("user/login", "username", account, "userpwd", pwd).getJSONObject("data");
    }

    /** 注册并登录：像登录界面那样保存用户、令牌、账号和密码 */
    public static JSONObject loggedIn(Context context, String pwd) {
        String phone = newPhone();
        register(phone, pwd);
        return logIn(context, phone, pwd);
    }

    public static JSONObject logIn(Context context, String account, String pwd) {
        JSONObject user = serverUser(account, pwd);
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(context);
        // The whole user record is stored as JSON, and the token is saved separately from it.
        prefs.saveUser(context, user.toJSONString());
        prefs.saveToken(user.getString("token"));
        // The account goes in as the login name, which logout keeps.
        prefs.saveUserName(account);
        prefs.savePwd(pwd);
        return user;
    }

    /** 在手势界面（body_layout 里的手势视图）上依次划过 pattern 中的点再松手 */
    public static void draw(Activity activity, int bodyId, String pattern) {
        // The gesture view is taken as the first child of the body container.
        View view = ((ViewGroup) activity.findViewById(bodyId)).getChildAt(0);
        // Cell size comes from the display width and is used for rows too, so the grid spans a
        // w-by-w square.
        float w = activity.getWindowManager().getDefaultDisplay().getWidth();
        for (int k = 0; k < pattern.length(); k++) {
            int i = pattern.charAt(k) - '0';
            // Digit i maps to column i%3 and row i/3, at the cell centre; e.g. '5' gives x = 2w/3
            // + w/6 = 5w/6 and y = w/3 + w/6 = w/2.
            float x = w / 3 * (i % 3) + w / 6, y = w / 3 * (i / 3) + w / 6;
            // Event time is k; the first point is a down and each later point a move.
            view.dispatchTouchEvent(MotionEvent.obtain(0, k, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (k == pattern.length() - 1) {
                // The up is sent at the last point, one time step later.
                view.dispatchTouchEvent(MotionEvent.obtain(0, k + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs what the touches posted to the main looper before returning.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
