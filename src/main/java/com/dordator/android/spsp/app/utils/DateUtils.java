/*
 * Formats epoch timestamps as text through one private helper that builds a new SimpleDateFormat
 * per call, so no formatter instance is shared between callers. ParseLongDate and ParseLongDate3
 * take seconds and multiply by 1000 in long arithmetic; the other two take milliseconds. For
 * example, ParseLongDate(1700000000) and ParseLongDate12(1700000000000L) give the same text.
 * Output uses the device's default time zone.
 */
package com.dordator.android.spsp.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳转文本（注意各方法的单位：秒或毫秒）
 */
public class DateUtils {

    /**
     * 秒 → "yyyy-MM-dd"（与日期选择器写入的文本同格式）
     */
    public static String ParseLongDate(long seconds) {
        return format("yyyy-MM-dd", seconds * 1000);
    }

    /**
     * 秒 → "yyyy-MM-dd HH:mm:ss"（提交的 createTime）
     */
    public static String ParseLongDate3(long seconds) {
        return format("yyyy-MM-dd HH:mm:ss", seconds * 1000);
    }

    /**
     * 毫秒 → "yyyy-MM-dd HH:mm"（可由 TimerHelper.getStringToDate 解析回来）
     */
    public static String ParseLongDate11(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }

    /**
     * 毫秒 → "yyyy-MM-dd"（资讯日期）
     */
    public static String ParseLongDate12(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }
}
