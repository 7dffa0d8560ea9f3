/*
 * Unit staff row that stores the role as an int and adds a photo path to the shared
 * SortPersonModel fields.
 */
package com.dordator.android.spsp.app.models;

/**
 * 单位从业人员（通讯录一行）：人员关系 id、姓名、手机、头像、身份（1 法人 2 普通员工 3 管理员）和分组首字母
 */
public class MyUnitListSortModel extends SortPersonModel {

    private String photo;
    private int isowner;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getIsowner() {
        return isowner;
    }

    public void setIsowner(int isowner) {
        this.isowner = isowner;
    }

    @Override
    public String ownerCode() {
        // Converts the int to text so SortAdapter can compare it with "1" and "3"; an unset role
        // is 0, which gives "0" and the ordinary-employee label.
        return String.valueOf(isowner);
    }
}
