/*
 * Plain bean for an address with four text fields: region name, detail line, region code and
 * street. It has no logic, and its bean-style getters and setters let a JSON library that maps
 * properties read and write it.
 */
package com.dordator.android.spsp.app.models;

/**
 * 地址（服务端以 JSON 文本保存）：地区名称、详细地址、地区代码、街道
 */
public class AddressModel {

    private String addressName;
    private String addressDetail;
    private String addressCode;
    private String street;

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
