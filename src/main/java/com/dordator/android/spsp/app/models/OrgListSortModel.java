/*
 * Organisation member row that keeps the role code as text and hands it to SortAdapter unchanged;
 * a null code gets the ordinary-employee label, because SortAdapter compares with "1".equals.
 */
package com.dordator.android.spsp.app.models;

/**
 * 组织人员（通讯录一行）：人员关系 id、用户 id、姓名、手机、身份（"1" 法人 "2" 普通员工 "3" 管理员）和分组首字母
 */
public class OrgListSortModel extends SortPersonModel {

    private String isowner;

    public String getIsowner() {
        return isowner;
    }

    public void setIsowner(String isowner) {
        this.isowner = isowner;
    }

    @Override
    public String ownerCode() {
        return isowner;
    }
}
