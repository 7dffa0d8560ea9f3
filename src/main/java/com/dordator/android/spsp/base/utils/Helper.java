/*
 * Null-safe string getters for display text.
 */
package com.dordator.android.spsp.base.utils;

/**
 * 显示用取值
 */
public class Helper {

    /**
     * null → ""
     */
    public static String value(String str) {
        return str == null ? "" : str;
    }

    /**
     * null 或空串 → def（如 "暂无"）
     */
    public static String value(String str, String def) {
        // Unlike the one-argument form, an empty string also gets the default.
        return str == null || str.length() == 0 ? def : str;
    }
}
