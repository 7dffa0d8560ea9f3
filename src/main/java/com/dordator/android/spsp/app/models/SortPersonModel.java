/*
 * Abstract base for a sortable contact row: five text fields shared by every contact list, plus
 * ownerCode, which each subclass implements to give its role as text. sortLetters drives grouping
 * in SortAdapter. Its first character is the row's section, and a null or empty value puts the row
 * in the space section.
 */
package com.dordator.android.spsp.app.models;

/**
 * 通讯录按首字母分组的一行（单位从业人员、组织人员共用，见 adapters.SortAdapter）：
 * 人员关系 id、用户 id、姓名、手机和分组首字母；身份代码由子类给出
 */
public abstract class SortPersonModel {

    private String id;
    private String userRefId;
    private String realName;
    private String mobile;
    private String sortLetters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserRefId() {
        return userRefId;
    }

    public void setUserRefId(String userRefId) {
        this.userRefId = userRefId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Grouping reads only the first character, but the header row shows the whole string.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /** 身份代码的文字形式："1" 法人，"2" 普通员工，"3" 管理员 */
    public abstract String ownerCode();
}
