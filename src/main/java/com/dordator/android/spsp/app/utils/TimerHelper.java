/*
 * Formats millisecond timestamps, parses date strings back to milliseconds, and builds relative
 * time labels. Every format and parse uses a new SimpleDateFormat with Locale.CHINA and the
 * device's default time zone. The calendar checks also use that default zone. parse turns every
 * failure into 0, so callers treat 0 as no date.
 */
package com.dordator.android.spsp.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化与解析
 */
public class TimerHelper {

    /**
     * Durations in milliseconds. The L suffix keeps every product in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 按 pattern 格式化毫秒时间，如 getFromatDate("yyyy-MM-dd HH:mm", ms)
     */
    public static String getFromatDate(String pattern, long time) {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 日期选择器文本 "yyyy-M-d"（补零与否均可）转毫秒；null、空串或无法解析得 0
     */
    public static long getStringToDatesed(String time) {
        // Single pattern letters for month and day accept one or two digits when parsing, so
        // padded and unpadded text both parse.
        return parse(time, "yyyy-M-d");
    }

    /**
     * "yyyy-MM-dd HH:mm" 或只有日期的 "yyyy-M-d" 转毫秒；null、空串或无法解析得 0
     */
    public static long getStringToDate(String time) {
        // The date-time pattern is tried first. Text holding only a date fails it and falls
        // through to the date-only pattern, which gives local midnight.
        long ms = parse(time, "yyyy-MM-dd HH:mm");
        return ms != 0 ? ms : parse(time, "yyyy-M-d");
    }

    /**
     * 友好时间：刚刚、x分钟前、x小时前、x天前（7 天内），更早或将来的时间显示 yyyy-MM-dd
     */
    public static String GetGoodTime(long time) {
        // A positive diff means the time is in the past.
        long diff = System.currentTimeMillis() - time;
        // Future times and times 7 days or older skip the relative labels.
        if (diff < 0 || diff >= 7 * DAY) {
            return getFromatDate("yyyy-MM-dd", time);
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division rounds down: 150 000 ms is 2 whole minutes, so "2分钟前".
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        // diff here is between 1 and 6 whole days. For example, 30 h gives "1天前".
        return diff / DAY + "天前";
    }

    /**
     * 消息列表时间：刚刚、x分钟前，今天其余时间 HH:mm，昨天 "昨天 HH:mm"，更早 yyyy-MM-dd
     */
    public static String GetGoodTime2(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        // Unlike GetGoodTime, a future time falls through to the calendar checks, so a later time
        // today still shows HH:mm.
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        // Truncates now to midnight at the start of today.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        // now holds the start of tomorrow, so the test below covers [start of today, start of
        // tomorrow).
        today.add(Calendar.DAY_OF_MONTH, 1);
        if (time >= startOfToday && time < today.getTimeInMillis()) {
            return getFromatDate("HH:mm", time);
        }
        // Going back two days from tomorrow gives the start of yesterday. Calendar arithmetic
        // handles month and year boundaries.
        today.add(Calendar.DAY_OF_MONTH, -2);
        if (time >= today.getTimeInMillis() && time < startOfToday) {
            return "昨天 " + getFromatDate("HH:mm", time);
        }
        // Reached by times before yesterday, or from tomorrow onwards.
        return getFromatDate("yyyy-MM-dd", time);
    }

    /**
     * 星期几："星期一" … "星期日"
     */
    public static String getInformDates(Date date) {
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is why the array starts with 星期日
        // and the index subtracts 1.
        return weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static long parse(String time, String pattern) {
        // Null or whitespace-only input returns 0 without parsing.
        if (time == null || time.trim().length() == 0) {
            return 0;
        }
        try {
            // Trimmed so surrounding spaces don't fail. parse reads from the start and may ignore
            // trailing text. The default lenient mode rolls month 13 into the next year.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
