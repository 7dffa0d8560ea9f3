/*
 * Scans text one code point at a time and reports whether any falls in a fixed set of
 * emoji-related Unicode ranges and single characters.
 */
package com.dordator.android.spsp.app.utils;

/**
 * 表情符号检测
 */
public class EmojiUtils {

    /**
     * 是否含有表情符号（表情/图形符号区、杂项符号和装饰符号、变体选择符、零宽连接符等）；汉字和中文标点不算
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // Stepping by Character.charCount keeps surrogate pairs whole: U+1F600 takes two chars,
        // codePointAt returns 0x1F600, which lies inside the first range, and i advances by 2.
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * The ranges are tested one by one; Han characters from 0x4E00 upward fall in none of them.
     */
    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)     // 麻将牌、扑克、旗帜、表情、交通、补充符号
                || (cp >= 0x2600 && cp <= 0x27BF)   // 杂项符号、装饰符号
                || (cp >= 0x2300 && cp <= 0x23FF)   // ⌚ ⏰ 等
                || (cp >= 0x2B05 && cp <= 0x2B55)   // ⬅ ⭐ ⭕
                || (cp >= 0xE0020 && cp <= 0xE007F) // 旗帜标签
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }
}
