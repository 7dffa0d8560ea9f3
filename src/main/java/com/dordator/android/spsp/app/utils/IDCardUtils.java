/*
 * Validates resident ID numbers first by shape, then by content. A regex picks the 18-digit or
 * 15-digit form; each form then checks its province prefix against a fixed list and its embedded
 * birth date with a strict parser. The 18-digit form also recomputes its check character from the
 * first 17 digits. Every failed check returns false.
 */
package com.dordator.android.spsp.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 居民身份证号校验
 */
public class IDCardUtils {

    /** 省级行政区划代码（前两位） */
    private static final List<String> PROVINCES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "83");

    /** 前 17 位的加权因子 (2^(17-i) mod 11) */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 加权和 mod 11 对应的校验码 */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 18 位：省份代码、出生日期（真实存在且不晚于今天）、ISO 7064 MOD 11-2 校验码（X 不分大小写）；
     * 15 位旧号：全数字、省份代码、出生日期 19yyMMdd。不合格一律返回 false，不抛异常
     */
    public static boolean isIDCard(String idCard) throws ParseException {
        if (idCard == null) {
            return false;
        }
        // Trimming and upper-casing with Locale.ROOT lets a lower-case x check character match 'X'
        // whatever the device locale.
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        if (id.matches("^\\d{17}[0-9X]$")) {
            // In the 18-digit form the birth date sits at offsets 6 to 13.
            return PROVINCES.contains(id.substring(0, 2))
                    && isBirthday(id.substring(6, 14))
                    && checkCode(id.substring(0, 17)) == id.charAt(17);
        }
        if (id.matches("^\\d{15}$")) {
            // The 15-digit form carries a two-digit year at offsets 6 to 11, so "900101" is
            // checked as 19900101; this form has no check character.
            return PROVINCES.contains(id.substring(0, 2)) && isBirthday("19" + id.substring(6, 12));
        }
        return false;
    }

    /**
     * 是否全为数字（非空）
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("^[0-9]+$");
    }

    /** 18 位号码的校验码 */
    private static char checkCode(String first17) {
        // Example: first17 "11000019900101000" sums to 95, 95 mod 11 is 7, and CHECK_CODES[7] is
        // '5', so the full number must end in 5.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

    /** yyyyMMdd 是否为 1900 年以后、不晚于今天的真实日期 */
    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Strict parsing rejects impossible dates such as 19900230 instead of rolling them over
        // into March.
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(yyyyMMdd);
        } catch (ParseException e) {
            return false;
        }
        return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
    }
}
