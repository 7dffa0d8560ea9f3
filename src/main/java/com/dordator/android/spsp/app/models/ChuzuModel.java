/*
 * Plain bean for the lessor side of a face-to-face rental record, with every value kept as text.
 * The date is a yyyy-MM-dd string, the address is serialized AddressModel JSON rather than a
 * nested object, and the signature is an image path. Nothing is checked here: ID number and date
 * format are left to whoever fills the bean. Getters and setters pass values straight through, so
 * a field left unset stays null.
 */
package com.dordator.android.spsp.app.models;

/**
 * 当面租房的出租方（以 JSON 提交为 lessor）：姓名、身份证号、地址（AddressModel 的 JSON）、手机号、出租时间、签名图片
 */
public class ChuzuModel {

    /** 租房登记 id（修改时） */
    private String id;
    /** 出租方姓名 */
    private String czrName;
    /** 出租方身份证号 */
    private String czrIdNo;
    /** 出租房屋地址 */
    private String address;
    /** 出租方手机号 */
    private String czrMobile;
    /** 出租时间 yyyy-MM-dd */
    private String czTime;
    /** 出租方签名图片路径 */
    private String czrQmPic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCzrName() {
        return czrName;
    }

    public void setCzrName(String czrName) {
        this.czrName = czrName;
    }

    public String getCzrIdNo() {
        return czrIdNo;
    }

    public void setCzrIdNo(String czrIdNo) {
        this.czrIdNo = czrIdNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCzrMobile() {
        return czrMobile;
    }

    public void setCzrMobile(String czrMobile) {
        this.czrMobile = czrMobile;
    }

    public String getCzTime() {
        return czTime;
    }

    public void setCzTime(String czTime) {
        this.czTime = czTime;
    }

    public String getCzrQmPic() {
        return czrQmPic;
    }

    public void setCzrQmPic(String czrQmPic) {
        this.czrQmPic = czrQmPic;
    }
}
