/*
 * Static string helpers for display and input: removing commas, stripping separators from phone
 * numbers, inserting thousands separators into amounts, validating amounts and masking the middle
 * of a string. addComma also writes its comma-free input into the public static field, so every
 * input field that uses addComma shares that one value.
 */
package com.dordator.android.spsp.app.utils;

import android.widget.EditText;

/**
 * 文本取值：去掉地区串和金额里的逗号、整理电话号码、金额千分位、脱敏
 */
public class ValueUtils {

    /**
     * addComma 最近一次格式化的无逗号文本；输入框的 TextWatcher 用它判断是否已格式化过，避免 setText 反复触发
     */
    public static String touzi_ed_values22 = "";

    /**
     * 去掉逗号：地区串 "省,市,区" 显示为 "省市区"，千分位金额 "1,234.5" 变为 "1234.5"；null 得 ""
     */
    public static String getValue(String str) {
        if (str == null) {
            return "";
        }
        return str.replace(",", "");
    }

    /**
     * 地区串/金额的拆分显示形式（去掉逗号），同 getValue
     */
    public static String spl(String str) {
        return getValue(str);
    }

    /**
     * 电话号码去掉空格和连字符："0571-8888 8888" → "057188888888"；null 得 ""
     */
    public static String gettel(String str) {
        if (str == null) {
            return "";
        }
        // The class covers any whitespace, the ASCII hyphen and the full-width hyphen "－".
        return str.replaceAll("[\\s\\-－]", "");
    }

    /**
     * 电话号码的纯数字形式，同 gettel
     */
    public static String getValues(String str) {
        return gettel(str);
    }

    /**
     * 金额加千分位逗号："1234567.8" → "1,234,567.8"，并把无逗号文本记入 touzi_ed_values22
     *
     * @param str    无逗号的金额文本
     * @param edtext 正在格式化的输入框
     */
    public static String addComma(String str, EditText edtext) {
        // Existing commas are dropped first, so formatting already formatted text gives the same
        // result: "1,234" becomes "1234" and then "1,234" again.
        String plain = str == null ? "" : str.replace(",", "");
        // Stored before validation, so even input returned unformatted is recorded.
        touzi_ed_values22 = plain;
        int dot = plain.indexOf('.');
        String intPart = dot < 0 ? plain : plain.substring(0, dot);
        String rest = dot < 0 ? "" : plain.substring(dot);
        // Only an all-digit integer part is grouped. Empty text, a sign or letters return the
        // comma-free text unchanged, so "-1234" stays "-1234".
        if (!intPart.matches("\\d+")) {
            return plain;
        }
        StringBuilder sb = new StringBuilder();
        int len = intPart.length();
        for (int i = 0; i < len; i++) {
            // A comma goes before each digit that has a multiple of 3 digits left. For "1234567"
            // (len 7), i=1 has 6 left and i=4 has 3 left, giving "1,234,567".
            if (i > 0 && (len - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(intPart.charAt(i));
        }
        // The decimal part is appended unchanged, dot included.
        return sb.append(rest).toString();
    }

    /**
     * 金额格式：非负，整数位最多 10 位，小数位最多 2 位
     */
    public static boolean isValue(String str) {
        // "0.5" and "1234567890.12" pass, while ".5", "1." and "1.234" fail.
        return str != null && str.matches("^\\d{1,10}(\\.\\d{1,2})?$");
    }

    /**
     * 保留前 start 位和后 end 位，中间每个字符换成 hide，如身份证 (6, 4)、手机号 (3, 4)
     */
    public static String addHideStr(String str, String hide, int start, int end) {
        // Strings no longer than start + end come back unmasked, which also keeps the substrings
        // below in range.
        if (str == null || str.length() <= start + end) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.substring(0, start));
        // One hide is appended per masked character. An 11-digit phone with (3, 4) gets 11 - 3 - 4
        // = 4 copies.
        for (int i = start; i < str.length() - end; i++) {
            sb.append(hide);
        }
        return sb.append(str.substring(str.length() - end)).toString();
    }
}
