/*
 * Pins ValueUtils, TimerHelper, DateUtils and CharacterParser conversions with fixed inputs and
 * expected strings or millisecond values. Times are built with Calendar.getInstance, so the
 * expectations hold in the JVM's default time zone. The relative-time checks are computed from the
 * current clock.
 */
package com.dordator.android.spsp.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordator.android.spsp.base.utils.CharacterParser;

import org.junit.Test;

import java.util.Calendar;

/**
 * 金额、地区串、日期的转换，以及拼音首字母
 */
public class FormattersTest {

    @Test
    public void amountsAndAreas() {
        // Accepted amounts have up to ten integer digits and at most two decimals; eleven digits,
        // three decimals, a sign, a trailing point or an empty string are rejected.
        assertTrue(ValueUtils.isValue("1234567890"));
        assertTrue(ValueUtils.isValue("0.5"));
        assertTrue(ValueUtils.isValue("12.34"));
        assertFalse(ValueUtils.isValue("12345678901"));
        assertFalse(ValueUtils.isValue("1.234"));
        assertFalse(ValueUtils.isValue("-1"));
        assertFalse(ValueUtils.isValue("1."));
        assertFalse(ValueUtils.isValue(""));
        // 千分位金额去逗号后再校验和提交
        assertTrue(ValueUtils.isValue(ValueUtils.spl("1,234,567,890.12")));
        assertEquals("1234567.5", ValueUtils.getValue("1,234,567.5"));
        // spl removes every comma, whether in a grouped amount (the check above gets ten integer
        // digits and two decimals) or in an area string.
        assertEquals("浙江省杭州市西湖区", ValueUtils.spl("浙江省,杭州市,西湖区"));
        assertEquals("", ValueUtils.getValue(null));

        // The EditText argument may be null when only the grouped text is needed; grouping starts
        // at four integer digits and leaves decimals alone.
        assertEquals("1", ValueUtils.addComma("1", null));
        assertEquals("123", ValueUtils.addComma("123", null));
        assertEquals("1,234", ValueUtils.addComma("1234", null));
        assertEquals("1,234,567.89", ValueUtils.addComma("1234567.89", null));
        // addComma leaves its comma-free input in this static field, which the amount watcher
        // compares against.
        assertEquals("1234567.89", ValueUtils.touzi_ed_values22);
        assertEquals("", ValueUtils.addComma("", null));

        // Keeps the first 6 and last 4 characters and masks the rest: 18 - 6 - 4 = 8 stars. For
        // the 11-digit phone, keeping 3 and 4 leaves 4 stars.
        assertEquals("110105********002X", ValueUtils.addHideStr("11010519491231002X", "*", 6, 4));
        assertEquals("138****5678", ValueUtils.addHideStr("13812345678", "*", 3, 4));
    }

    @Test
    public void dates() {
        // 日期选择器文本 → 毫秒 → 文本
        long ms = TimerHelper.getStringToDatesed("2024-3-5");
        assertEquals("2024-03-05", TimerHelper.getFromatDate("yyyy-MM-dd", ms));
        // A zero-padded month and day parse to the same value as the unpadded form.
        assertEquals(ms, TimerHelper.getStringToDatesed("2024-03-05"));
        // Empty or null input gives 0 rather than throwing.
        assertEquals(0, TimerHelper.getStringToDatesed(""));
        assertEquals(0, TimerHelper.getStringToDatesed(null));
        assertTrue(TimerHelper.getStringToDatesed("2024-3-6") > ms);

        // ParseLongDate11 的文本由 getStringToDate 解析回同一分钟
        Calendar c = Calendar.getInstance();
        c.set(2023, Calendar.NOVEMBER, 9, 14, 7, 33);
        // ParseLongDate11 drops seconds, so the round trip matches only after the seconds, and the
        // milliseconds left over from getInstance, are cleared below.
        String text = DateUtils.ParseLongDate11(c.getTimeInMillis());
        assertEquals("2023-11-09 14:07", text);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), TimerHelper.getStringToDate(text));
        // 选择器写入的不补零文本、只有日期的文本
        assertEquals(c.getTimeInMillis(), TimerHelper.getStringToDate("2023-11-9 14:07"));
        assertTrue(TimerHelper.getStringToDate("2023-11-9 14:08") > TimerHelper.getStringToDate("2023-11-9 14:07"));
        // Date-only text through getStringToDate equals getStringToDatesed's result.
        assertEquals(TimerHelper.getStringToDatesed("2023-11-9"), TimerHelper.getStringToDate("2023-11-9"));

        // 以秒为单位的两个方法
        assertEquals("2023-11-09", DateUtils.ParseLongDate(c.getTimeInMillis() / 1000));
        // ParseLongDate and ParseLongDate3 take seconds, hence the division by 1000;
        // ParseLongDate12 takes milliseconds.
        assertEquals("2023-11-09 14:07:00", DateUtils.ParseLongDate3(c.getTimeInMillis() / 1000));
        assertEquals("2023-11-09", DateUtils.ParseLongDate12(c.getTimeInMillis()));
        assertEquals("星期四", TimerHelper.getInformDates(c.getTime()));

        long now = System.currentTimeMillis();
        // Under a minute reads "刚刚", then minutes, hours and days ago; the fixed older time falls
        // back to yyyy-MM-dd. Each offset sits a second past a whole count, so the expected number
        // is exact.
        assertEquals("刚刚", TimerHelper.GetGoodTime(now - 10 * 1000L));
        assertEquals("5分钟前", TimerHelper.GetGoodTime(now - 5 * 60 * 1000L - 1000));
        assertEquals("3小时前", TimerHelper.GetGoodTime(now - 3 * 3600 * 1000L - 1000));
        assertEquals("2天前", TimerHelper.GetGoodTime(now - 2 * 86400 * 1000L - 1000));
        assertEquals("2023-11-09", TimerHelper.GetGoodTime(c.getTimeInMillis()));
        assertEquals("5分钟前", TimerHelper.GetGoodTime2(now - 5 * 60 * 1000L - 1000));
        assertEquals("2023-11-09", TimerHelper.GetGoodTime2(c.getTimeInMillis()));
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_MONTH, -1);
        y.set(Calendar.HOUR_OF_DAY, 8);
        y.set(Calendar.MINUTE, 30);
        // GetGoodTime2 names the previous calendar day "昨天" followed by a zero-padded HH:mm.
        assertEquals("昨天 08:30", TimerHelper.GetGoodTime2(y.getTimeInMillis()));
    }

    @Test
    public void pinyin() {
        CharacterParser parser = CharacterParser.getInstance();
        // getSelling gives lowercase pinyin, writes ü as "v", and copies ASCII letters and digits
        // unchanged, as the mixed "欧阳A1" case shows.
        assertEquals("zhangsan", parser.getSelling("张三"));
        assertEquals("lvxiaoming", parser.getSelling("吕小明"));
        assertEquals("ouyangA1", parser.getSelling("欧阳A1"));
        assertEquals("W", parser.getSelling("王").substring(0, 1).toUpperCase());
        assertEquals("1", parser.getSelling("123").substring(0, 1));
    }
}
