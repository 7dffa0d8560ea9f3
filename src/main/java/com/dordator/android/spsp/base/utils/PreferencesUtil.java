package com.dordator.android.spsp.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 本地设置：登录用户（JSON）、账号、密码、令牌和其他键值。
 */
public class PreferencesUtil {

    private static final String USER = "user";
    private static final String USER_NAME = "userName";
    private static final String USER_PWD = "userPwd";
    private static final String PUSH_ID = "pushId";

    private static PreferencesUtil instance;
    private final Context context;
    private final SharedPreferences sp;

    private PreferencesUtil(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences("spsp", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesUtil getInstatnce(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PreferencesUtil(app);
        }
        return instance;
    }

    /**
     * 退出登录：清除用户（含令牌）和密码，保留账号
     */
    public static void clearLoginUser() {
        if (instance != null) {
            instance.sp.edit().remove(USER).remove(USER_PWD).commit();
        }
    }

    public JSONObject getUser(Context context) {
        String user = sp.getString(USER, null);
        return user == null ? null : JSON.parseObject(user);
    }

    public void saveUser(Context context, String user) {
        save(USER, user);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void save(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void save(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    /**
     * 是否保存了账号和密码（可自动登录）
     */
    public boolean isLogin() {
        return !getLoginName().isEmpty() && !getPwd().isEmpty();
    }

    public String getLoginName() {
        return getString(USER_NAME);
    }

    public void saveUserName(String userName) {
        save(USER_NAME, userName);
    }

    public String getPwd() {
        return getString(USER_PWD);
    }

    public void savePwd(String pwd) {
        save(USER_PWD, pwd);
    }

    /**
     * 令牌保存在登录用户 JSON 里（同 UpdateManager 的读法），没有登录用户时为 ""
     */
    public String getToken() {
        JSONObject user = getUser(context);
        String token = user == null ? null : user.getString("token");
        return token == null ? "" : token;
    }

    public void saveToken(String token) {
        JSONObject user = getUser(context);
        if (user != null) {
            user.put("token", token);
            saveUser(context, user.toJSONString());
        }
    }

    public String getPushId() {
        return getString(PUSH_ID);
    }
}
