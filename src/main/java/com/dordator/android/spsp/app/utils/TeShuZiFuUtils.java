/*
 * Strips every character outside a whitelist from text with a single regular expression replace.
 */
package com.dordator.android.spsp.app.utils;

/**
 * 特殊字符处理：提交姓名等文字前去掉其中的特殊字符
 */
public class TeShuZiFuUtils {

    /**
     * 去掉特殊字符，只留汉字、字母、数字和姓名中的间隔号“·”
     */
    public static String format(String source) {
        if (source == null) {
            return "";
        }
        // "张 三!" becomes "张三". Spaces and all punctuation except "·" are removed.
        return source.replaceAll("[^\\u4e00-\\u9fa5a-zA-Z0-9·]", "");
    }
}
