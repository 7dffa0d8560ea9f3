/*
 * Checks that a name consists only of characters in the basic CJK Unified Ideographs range.
 */
package com.dordator.android.spsp.app.utils;

import java.util.regex.Pattern;

/**
 * 姓名校验
 */
public class NameUtils {

    /**
     * Compiled once and reused. The anchors and + need one or more characters, so any space, Latin
     * letter or the middle dot "·" makes a name fail.
     */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

    /**
     * 是否全是汉字；空串或 null 不算
     */
    public static boolean isname(String name) {
        return name != null && CHINESE.matcher(name).matches();
    }
}
