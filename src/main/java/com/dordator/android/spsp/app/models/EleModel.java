/*
 * Plain bean for one co-resident on a residence permit application: name, ID number and
 * relationship, all kept as unchecked text. Getters and setters pass values straight through, so
 * an unset field stays null.
 */
package com.dordator.android.spsp.app.models;

/**
 * 居住证申请的同住人员：姓名、身份证号、与申请人关系（以 JSON 提交为 relationships）
 */
public class EleModel {

    /** 姓名 */
    private String relativeName;
    /** 身份证号 */
    private String idCard;
    /** 关系 */
    private String relationship;

    public String getRelativeName() {
        return relativeName;
    }

    public void setRelativeName(String relativeName) {
        this.relativeName = relativeName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
}
