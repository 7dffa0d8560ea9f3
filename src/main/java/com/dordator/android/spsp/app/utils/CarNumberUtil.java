package com.dordator.android.spsp.app.utils;

/**
 * 车牌号、车架号校验
 */
public class CarNumberUtil {

    /** 省、自治区、直辖市简称及使、领 */
    private static final String PROVINCE = "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领]";

    /** 普通车牌：简称 + 发牌机关字母 + 5 位字母数字（不含 I、O），末位也可为 挂学警港澳 */
    private static final String NORMAL = PROVINCE + "[A-Z][A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警港澳]";

    /** 新能源车牌：小型 D/F + 1 位字母数字 + 4 位数字；大型 5 位数字 + D/F */
    private static final String NEW_ENERGY = PROVINCE + "[A-Z](?:[DF][A-HJ-NP-Z0-9]\\d{4}|\\d{5}[DF])";

    /**
     * 车牌号（普通 7 位或新能源 8 位，字母须大写）
     */
    public static boolean isCar(String carNumber) {
        return carNumber != null && (carNumber.matches(NORMAL) || carNumber.matches(NEW_ENERGY));
    }

    /**
     * 车架号：只由字母和数字组成（非空）
     */
    public static boolean isCarjao(String frameNumber) {
        return frameNumber != null && frameNumber.matches("^[A-Za-z0-9]+$");
    }

    /**
     * 事故认定中的车牌号：不含省份简称（简称另选），其余规则同 isCar，如 "A12345"
     */
    public static boolean isCarnumberNO(String carNumber) {
        return carNumber != null && isCar("京" + carNumber);
    }
}
