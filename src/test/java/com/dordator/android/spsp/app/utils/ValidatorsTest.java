/*
 * Pins the accepted and rejected inputs of IDCardUtils, PhoneUtils, CarNumberUtil and EmojiUtils
 * with plain JUnit assertions, with no Android runtime. Valid samples are paired with near misses
 * that break one rule: a single check character, a day that does not exist, a prefix, or one digit
 * too few.
 */
package com.dordator.android.spsp.app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 表单校验：身份证、电话、车牌/车架号、表情
 */
public class ValidatorsTest {

    @Test
    public void idCard() throws Exception {
        // 18 位：真实日期 + MOD 11-2 校验码（含 X、闰日）
        assertTrue(IDCardUtils.isIDCard("11010519491231002X"));
        // The check character X is accepted in lower case too.
        assertTrue(IDCardUtils.isIDCard("11010519491231002x"));
        assertTrue(IDCardUtils.isIDCard("330102198506154017"));
        // A leap day in a leap year passes; the same day in a non-leap year is rejected further
        // down.
        assertTrue(IDCardUtils.isIDCard("320106198802290017"));
        // 校验码错
        assertFalse(IDCardUtils.isIDCard("330102198506154018"));
        // This and the previous sample each change only the last character of a valid number
        // above, so only the check character is wrong.
        assertFalse(IDCardUtils.isIDCard("110105194912310020"));
        // 校验码对但日期不存在（1989 非闰年）、日期在将来、省份代码不存在
        assertFalse(IDCardUtils.isIDCard("320106198902290014"));
        // A birth year in the future fails even with a correct check character, and an unknown
        // two-digit province prefix fails too.
        assertFalse(IDCardUtils.isIDCard("110105209912310029"));
        assertFalse(IDCardUtils.isIDCard("99010219850615401X"));
        // 15 位旧号
        assertTrue(IDCardUtils.isIDCard("110105491231002"));
        // Old 15-digit numbers have a two-digit year and no check character; this one has day 30
        // of February.
        assertFalse(IDCardUtils.isIDCard("110105490230002"));
        // 位数或字符不对
        assertFalse(IDCardUtils.isIDCard("33010219850615401"));
        // A letter is allowed only as the final check character.
        assertFalse(IDCardUtils.isIDCard("3301021985061540A7"));
        assertFalse(IDCardUtils.isIDCard(""));
        assertFalse(IDCardUtils.isIDCard(null));

        // isNumeric accepts digits only, leading zeros included; an empty string is not numeric.
        assertTrue(IDCardUtils.isNumeric("0203"));
        assertFalse(IDCardUtils.isNumeric("2-3"));
        assertFalse(IDCardUtils.isNumeric(""));
    }

    @Test
    public void phones() {
        assertTrue(PhoneUtils.isMobileNO("13812345678"));
        assertTrue(PhoneUtils.isMobileNO("19912345678"));
        // Mobile numbers need exactly 11 digits starting with 1; 13 and 19 are accepted prefixes
        // and 12 is not.
        assertFalse(PhoneUtils.isMobileNO("12812345678"));
        assertFalse(PhoneUtils.isMobileNO("1381234567"));
        assertFalse(PhoneUtils.isMobileNO("0571-88888888"));

        // 固定电话：带或不带区号、带或不带 "-"；手机号不是固定电话
        assertTrue(PhoneUtils.isPhone("0571-88888888"));
        assertTrue(PhoneUtils.isPhone("01088888888"));
        // A seven-digit local number passes without an area code; a mobile number or a too-short
        // local part does not.
        assertTrue(PhoneUtils.isPhone("8888888"));
        assertFalse(PhoneUtils.isPhone("13812345678"));
        assertFalse(PhoneUtils.isPhone("0571-888"));
        // 调用方先用 gettel/getValues 去掉空格和连字符
        assertTrue(PhoneUtils.isPhone(ValueUtils.gettel("0571 - 8888 8888")));
        // Spaces and hyphens must be stripped before the check; the raw forms are not what the
        // validators take.
        assertTrue(PhoneUtils.isMobileNO(ValueUtils.getValues("138-1234-5678")));

        // isPhone2：手机或固定电话
        assertTrue(PhoneUtils.isPhone2("13812345678"));
        // isPhone2 accepts either form and rejects text that is neither.
        assertTrue(PhoneUtils.isPhone2("0571-88888888"));
        assertFalse(PhoneUtils.isPhone2("12345"));
        assertFalse(PhoneUtils.isPhone2("abc"));
    }

    @Test
    public void plates() {
        assertTrue(CarNumberUtil.isCar("京A12345"));
        assertTrue(CarNumberUtil.isCar("浙B9K8H7"));
        // Province character, capital letter, then five characters; a trailing 学 is also allowed.
        assertTrue(CarNumberUtil.isCar("粤B1234学"));
        // 新能源：小型 D/F 开头，大型 D/F 结尾
        assertTrue(CarNumberUtil.isCar("粤BD12345"));
        assertTrue(CarNumberUtil.isCar("沪AFA1234"));
        assertTrue(CarNumberUtil.isCar("苏E12345F"));
        // X is not a new-energy letter, so this eight-character plate fails. A missing digit, the
        // letter O or a lowercase city letter also fail.
        assertFalse(CarNumberUtil.isCar("粤BX12345"));
        assertFalse(CarNumberUtil.isCar("京A1234"));
        assertFalse(CarNumberUtil.isCar("京A1234O"));
        assertFalse(CarNumberUtil.isCar("AA12345"));
        assertFalse(CarNumberUtil.isCar("京a12345"));
        // 事故认定的车牌不带省份简称
        assertTrue(CarNumberUtil.isCarnumberNO("A12345"));
        // isCarnumberNO takes the plate without its province character and with no separators.
        assertFalse(CarNumberUtil.isCarnumberNO("川A12345"));
        assertFalse(CarNumberUtil.isCarnumberNO("A-12345"));

        // Frame numbers allow letters and digits only; 8 and 17 characters both pass, while a
        // hyphen or Chinese text fails.
        assertTrue(CarNumberUtil.isCarjao("LSVAB2BM5HN123456"));
        assertTrue(CarNumberUtil.isCarjao("12345678"));
        assertFalse(CarNumberUtil.isCarjao("LSV-123"));
        assertFalse(CarNumberUtil.isCarjao("车架123"));
    }

    @Test
    public void emoji() {
        assertTrue(EmojiUtils.containsEmoji("你好😀"));
        // Single BMP symbols such as a heart or a star count, as does a digit followed by the
        // combining keycap mark.
        assertTrue(EmojiUtils.containsEmoji("❤"));
        assertTrue(EmojiUtils.containsEmoji("⭐好评"));
        assertTrue(EmojiUtils.containsEmoji("1\u20E3"));
        assertFalse(EmojiUtils.containsEmoji("张三 Zhang 123"));
        // Chinese quotes, full stops, ellipses and dashes are not emoji; with the supplementary
        // CJK character that follows, this shows the check cannot flag every surrogate pair or
        // non-ASCII symbol.
        assertFalse(EmojiUtils.containsEmoji("“引号”，句号。省略号…破折号—"));
        // 扩展 B 区的生僻字不是表情
        assertFalse(EmojiUtils.containsEmoji("\uD840\uDC00"));
    }
}
