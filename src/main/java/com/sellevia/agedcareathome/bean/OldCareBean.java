/*
 * A mutable record of one applicant's details. It covers identity, contact and addresses, a bank
 * card, a ylfwbt card, four document paths (dbz, hjzm, hkb, nlpg), three audit-idea texts with an
 * overall status and time, and a money amount. Each getter returns its field and each setter
 * stores its argument with no validation or copying. Many field names match those of OldAgeBean,
 * but the two classes share no supertype, so code moving data between them must copy each field by
 * hand.
 */
package com.sellevia.agedcareathome.bean;

public class OldCareBean {
    /**
     * The audit status is plain text with no fixed value set; callers decide what each value
     * means.
     */
    private String auditStatus;
    /**
     * The times are Long, so an unset audit or entry time is null and must be checked before
     * unboxing to long.
     */
    private Long auditTime;
    /**
     * The bank card number, type and user are separate strings and are not kept consistent with
     * one another here.
     */
    private String bankCardNo;
    private String bankCardType;
    private String bankUser;
    private String community;
    private String communityAuditIdea;
    private String contactPhone;
    /**
     * The four document fields hold path strings only; this class neither reads the files nor
     * checks that they exist.
     */
    private String dbzPath;
    private Long entryTime;
    private String formCode;
    /**
     * The amount is a nullable Double, with the usual binary floating point rounding (0.1 + 0.2 is
     * 0.30000000000000004) when totals are summed.
     */
    private Double giveMoney;
    private String hjzmPath;
    private String hkbPath;
    private String householdAddress;
    /**
     * The id is an Integer and stays null until assigned, unlike an int, which would default to 0.
     */
    private Integer id;
    private String idCard;
    /**
     * The mzj, community and street audit ideas are independent texts, and setting one does not
     * change the audit status.
     */
    private String mzjAuditIdea;
    private String name;
    private String nlpgPath;
    /**
     * The relevantPeople fields name a second person to reach, kept apart from the applicant's
     * contact phone.
     */
    private String relevantPeopleName;
    private String relevantPeoplePhone;
    private String relevantPeopleRelationship;
    private String residentialAddress;
    private String sex;
    private String street;
    private String streetAuditIdea;
    /**
     * The four ylfwbt fields are strings, including the start date, so the date is never parsed or
     * range-checked in this class.
     */
    private String ylfwbtCardNo;
    private String ylfwbtCardStatus;
    private String ylfwbtCardType;
    private String ylfwbtStartDate;

    public String getAuditStatus() {
        return auditStatus;
    }

    public Long getAuditTime() {
        return auditTime;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankCardType() {
        return bankCardType;
    }

    public String getBankUser() {
        return bankUser;
    }

    public String getCommunity() {
        return community;
    }

    public String getCommunityAuditIdea() {
        return communityAuditIdea;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getDbzPath() {
        return dbzPath;
    }

    public Long getEntryTime() {
        return entryTime;
    }

    public String getFormCode() {
        return formCode;
    }

    /**
     * Returns the boxed amount unchanged, so a caller that unboxes it must first rule out null.
     */
    public Double getGiveMoney() {
        return giveMoney;
    }

    public String getHjzmPath() {
        return hjzmPath;
    }

    public String getHkbPath() {
        return hkbPath;
    }

    public String getHouseholdAddress() {
        return householdAddress;
    }

    public Integer getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMzjAuditIdea() {
        return mzjAuditIdea;
    }

    public String getName() {
        return name;
    }

    public String getNlpgPath() {
        return nlpgPath;
    }

    public String getRelevantPeopleName() {
        return relevantPeopleName;
    }

    public String getRelevantPeoplePhone() {
        return relevantPeoplePhone;
    }

    public String getRelevantPeopleRelationship() {
        return relevantPeopleRelationship;
    }

    public String getResidentialAddress() {
        return residentialAddress;
    }

    public String getSex() {
        return sex;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetAuditIdea() {
        return streetAuditIdea;
    }

    public String getYlfwbtCardNo() {
        return ylfwbtCardNo;
    }

    public String getYlfwbtCardStatus() {
        return ylfwbtCardStatus;
    }

    public String getYlfwbtCardType() {
        return ylfwbtCardType;
    }

    public String getYlfwbtStartDate() {
        return ylfwbtStartDate;
    }

    /**
     * Setters overwrite the stored value, null included, so a partial update that passes null for
     * an unchanged field erases it.
     */
    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setAuditTime(Long auditTime) {
        this.auditTime = auditTime;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setBankCardType(String bankCardType) {
        this.bankCardType = bankCardType;
    }

    public void setBankUser(String bankUser) {
        this.bankUser = bankUser;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setCommunityAuditIdea(String communityAuditIdea) {
        this.communityAuditIdea = communityAuditIdea;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setDbzPath(String dbzPath) {
        this.dbzPath = dbzPath;
    }

    public void setEntryTime(Long entryTime) {
        this.entryTime = entryTime;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public void setGiveMoney(Double giveMoney) {
        this.giveMoney = giveMoney;
    }

    public void setHjzmPath(String hjzmPath) {
        this.hjzmPath = hjzmPath;
    }

    public void setHkbPath(String hkbPath) {
        this.hkbPath = hkbPath;
    }

    public void setHouseholdAddress(String householdAddress) {
        this.householdAddress = householdAddress;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setMzjAuditIdea(String mzjAuditIdea) {
        this.mzjAuditIdea = mzjAuditIdea;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNlpgPath(String nlpgPath) {
        this.nlpgPath = nlpgPath;
    }

    public void setRelevantPeopleName(String relevantPeopleName) {
        this.relevantPeopleName = relevantPeopleName;
    }

    public void setRelevantPeoplePhone(String relevantPeoplePhone) {
        this.relevantPeoplePhone = relevantPeoplePhone;
    }

    public void setRelevantPeopleRelationship(String relevantPeopleRelationship) {
        this.relevantPeopleRelationship = relevantPeopleRelationship;
    }

    public void setResidentialAddress(String residentialAddress) {
        this.residentialAddress = residentialAddress;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetAuditIdea(String streetAuditIdea) {
        this.streetAuditIdea = streetAuditIdea;
    }

    /**
     * Changing the ylfwbt card number does not reset its status, type or start date; a caller
     * replacing the card must set all four.
     */
    public void setYlfwbtCardNo(String ylfwbtCardNo) {
        this.ylfwbtCardNo = ylfwbtCardNo;
    }

    public void setYlfwbtCardStatus(String ylfwbtCardStatus) {
        this.ylfwbtCardStatus = ylfwbtCardStatus;
    }

    public void setYlfwbtCardType(String ylfwbtCardType) {
        this.ylfwbtCardType = ylfwbtCardType;
    }

    public void setYlfwbtStartDate(String ylfwbtStartDate) {
        this.ylfwbtStartDate = ylfwbtStartDate;
    }
}
