/*
 * Lazily created singleton that converts Chinese characters into lowercase, toneless pinyin using
 * pinyin4j. Its output format is set once in the private constructor and reused for every
 * character.
 */
package com.dordator.android.spsp.base.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），用于按首字母 A-Z 分组
 */
public class CharacterParser {

    private static CharacterParser instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Writes ü as v, so 绿 becomes lv and the output stays within plain a-z letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * synchronized, so two threads cannot each create an instance on first use.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 汉字换成不带声调的小写拼音（多音字取第一个读音），其他字符原样保留："张三a" → "zhangsana"；null 得 ""
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Works one char at a time; characters outside the Basic Multilingual Plane are surrogate
        // pairs and are copied as two raw chars.
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyin = null;
            try {
                // pinyin4j returns null for chars that are not Chinese, and those chars are then
                // appended unchanged.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // 上面的输出格式组合是合法的，不会走到这里
            }
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
