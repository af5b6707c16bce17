/*
 * A mutable record of one applicant's details: identity, contact and addresses, a bank card, a
 * gljt card, three audit-idea texts with an overall status and time, and a money amount. Every
 * field is private and is reached only through a getter and setter pair that stores or returns the
 * value as given, with no checks, conversion or copying. Whatever a caller or a mapping library
 * writes therefore comes back unchanged. The boxed fields (Long, Double, Integer) stay null until
 * set, so readers must handle null before unboxing.
 */
package com.sellevia.agedcareathome.bean;

public class OldAgeBean {
    /**
     * The audit status is free text and no set of allowed values is enforced here, so any
     * comparison against known statuses happens in calling code.
     */
    private String auditStatus;
    /**
     * The audit and entry times are Long rather than long, so an unset time reads as null, and
     * assigning it straight to a long throws NullPointerException on unboxing.
     */
    private Long auditTime;
    /**
     * The three bank fields are independent strings; setting the card number does not check or
     * update the card type or the card user.
     */
    private String bankCardNo;
    private String bankCardType;
    private String bankUser;
    private String community;
    /**
     * The community, street and mzj audit ideas are three separate texts, and none of them is
     * derived from the audit status or changes it.
     */
    private String communityAuditIdea;
    private String contactPhone;
    private Long entryTime;
    private String formCode;
    /**
     * The amount is a Double, so an absent value is null, and binary floating point means 0.1 +
     * 0.2 gives 0.30000000000000004, which may need rounding before display or comparison.
     */
    private Double giveMoney;
    /**
     * The four gljt fields are all strings, the start date included, so no date parsing and no
     * card-type or status check happens in this class.
     */
    private String gljtCardNo;
    private String gljtCardStatus;
    private String gljtCardType;
    private String gljtStartDate;
    /**
     * Only a path string is kept; nothing here checks that the file exists or reads it.
     */
    private String hjzmPath;
    private String householdAddress;
    /**
     * The id is an Integer, so a record that has not been given one returns null from getId().
     */
    private Integer id;
    private String idCard;
    private String mzjAuditIdea;
    private String name;
    /**
     * The three relevantPeople fields describe a second contact person, held apart from the
     * applicant's own contact phone.
     */
    private String relevantPeopleName;
    private String relevantPeoplePhone;
    private String relevantPeopleRelationship;
    private String residentialAddress;
    private String sex;
    private String street;
    private String streetAuditIdea;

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

    public Long getEntryTime() {
        return entryTime;
    }

    public String getFormCode() {
        return formCode;
    }

    /**
     * The boxed amount is returned as is; calling doubleValue() on an unset amount throws
     * NullPointerException.
     */
    public Double getGiveMoney() {
        return giveMoney;
    }

    public String getGljtCardNo() {
        return gljtCardNo;
    }

    public String getGljtCardStatus() {
        return gljtCardStatus;
    }

    public String getGljtCardType() {
        return gljtCardType;
    }

    public String getGljtStartDate() {
        return gljtStartDate;
    }

    public String getHjzmPath() {
        return hjzmPath;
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

    /**
     * Each setter overwrites the previous value, null included, so passing null is how a field is
     * cleared.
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

    public void setEntryTime(Long entryTime) {
        this.entryTime = entryTime;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public void setGiveMoney(Double giveMoney) {
        this.giveMoney = giveMoney;
    }

    /**
     * Setting the gljt card number leaves the gljt status, type and start date untouched; a caller
     * replacing a card must set all four.
     */
    public void setGljtCardNo(String gljtCardNo) {
        this.gljtCardNo = gljtCardNo;
    }

    public void setGljtCardStatus(String gljtCardStatus) {
        this.gljtCardStatus = gljtCardStatus;
    }

    public void setGljtCardType(String gljtCardType) {
        this.gljtCardType = gljtCardType;
    }

    public void setGljtStartDate(String gljtStartDate) {
        this.gljtStartDate = gljtStartDate;
    }

    public void setHjzmPath(String hjzmPath) {
        this.hjzmPath = hjzmPath;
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
}
