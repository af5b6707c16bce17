/*
 * Holds one past application: when and how it was created, a name, its audit status, card type and
 * form code, all as strings.
 */
package com.sellevia.agedcareathome.data.model;

/**
 * One application in the history list. cardType: "2" gljt, "3" stpg, "4" zfgmfw, "5" ylfwbt.
 */
public class VocationModel {

    private String createTime;
    private String createType;
    private String name;
    /**
     * A string code whose values this class does not define; compare it with equals.
     */
    private String auditStatus;
    /**
     * Match it with equals against the listed codes, for example "3".equals(cardType); a missing
     * value is null and matches none.
     */
    private String cardType;
    /**
     * formCode and createType are plain strings that nothing here checks.
     */
    private String formCode;

    public String getAuditStatus() {
        return auditStatus;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateType() {
        return createType;
    }

    public String getFormCode() {
        return formCode;
    }

    public String getName() {
        return name;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public void setName(String name) {
        this.name = name;
    }
}
