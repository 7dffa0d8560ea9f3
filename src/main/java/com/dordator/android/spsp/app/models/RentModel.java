/*
 * Bean for one tenant in a face-to-face rental, with text fields for name, ID number, mobile and
 * signature path. ID card photos exist in two forms: list holds the on-screen ImageModel cells,
 * while zjrIdCardPath is the single string that is submitted. This class does not keep the two in
 * sync.
 */
package com.dordator.android.spsp.app.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 当面租房的承租人（以 JSON 数组提交为 tenantry）：姓名、身份证号、手机号、签名、身份证照片（list 为界面上的照片格，提交前拼成 zjrIdCardPath）
 */
public class RentModel {

    /** 承租人姓名 */
    private String zjrName;
    /** 承租人身份证号 */
    private String zjrIdNo;
    /** 承租人手机号 */
    private String zjrMobile;
    /** 承租人签名图片路径 */
    private String zjrQmPic;
    /** 身份证照片路径，逗号分隔 */
    private String zjrIdCardPath;
    /** 身份证照片格 */
    private List<ImageModel> list = new ArrayList<>();

    public String getZjrName() {
        return zjrName;
    }

    public void setZjrName(String zjrName) {
        this.zjrName = zjrName;
    }

    public String getZjrIdNo() {
        return zjrIdNo;
    }

    public void setZjrIdNo(String zjrIdNo) {
        this.zjrIdNo = zjrIdNo;
    }

    public String getZjrMobile() {
        return zjrMobile;
    }

    public void setZjrMobile(String zjrMobile) {
        this.zjrMobile = zjrMobile;
    }

    public String getZjrQmPic() {
        return zjrQmPic;
    }

    public void setZjrQmPic(String zjrQmPic) {
        this.zjrQmPic = zjrQmPic;
    }

    public String getZjrIdCardPath() {
        return zjrIdCardPath;
    }

    public void setZjrIdCardPath(String zjrIdCardPath) {
        this.zjrIdCardPath = zjrIdCardPath;
    }

    /**
     * Starts as an empty ArrayList, so this getter returns null only after setList(null).
     */
    public List<ImageModel> getList() {
        return list;
    }

    public void setList(List<ImageModel> list) {
        this.list = list;
    }
}
