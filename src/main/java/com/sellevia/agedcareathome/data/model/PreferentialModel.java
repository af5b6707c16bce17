/*
 * Holds one record of named audit, contact, address, card and image-link fields as a mutable bean.
 * Each getter and setter reads or writes its field directly, with no validation, conversion or
 * link between fields. Every value is a String except id, so times, phone numbers and statuses
 * pass through exactly as supplied. No equals or hashCode is declared, so two instances with the
 * same values still compare unequal.
 */
package com.sellevia.agedcareathome.data.model;

public class PreferentialModel {
    private String auditFeedbackContent;
    /**
     * The getter and setter use this same spelling (getAuditStatu, setAuditStatu). The status is a
     * String, so checks against it compare text.
     */
    private String auditStatu;
    /**
     * This field, createTime and updateTime stay unparsed Strings. Comparing them orders by
     * characters, so '9:00' sorts after '10:00'.
     */
    private String auditTime;
    private String auditUser;
    private String community;
    private String contactAddress;
    /**
     * Kept as a String rather than a number, so leading zeros and a leading plus sign survive
     * unchanged.
     */
    private String contactPhone;
    private String createTime;
    private String householdRegistration;
    /**
     * The only primitive field. It reads 0 until setId is called, so an unset id cannot be told
     * apart from a real id of 0.
     */
    private int id;
    private String name;
    /**
     * Paired with yesHrUrl at the end of the class. Each is an independent String, and nothing
     * here checks that either is a well-formed link.
     */
    private String noHrUrl;
    private String photoUrl;
    private String street;
    private String testIdCard;
    private String updateTime;
    private String ydzCardNo;
    private String ydzCardStatus;
    private String ydzCardType;
    private String yesHrUrl;

    public String getAuditFeedbackContent() {
        return auditFeedbackContent;
    }

    public void setAuditFeedbackContent(String auditFeedbackContent) {
        this.auditFeedbackContent = auditFeedbackContent;
    }

    public String getAuditStatu() {
        return auditStatu;
    }

    public void setAuditStatu(String auditStatu) {
        this.auditStatu = auditStatu;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getAuditUser() {
        return auditUser;
    }

    public void setAuditUser(String auditUser) {
        this.auditUser = auditUser;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getHouseholdRegistration() {
        return householdRegistration;
    }

    public void setHouseholdRegistration(String householdRegistration) {
        this.householdRegistration = householdRegistration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNoHrUrl() {
        return noHrUrl;
    }

    public void setNoHrUrl(String noHrUrl) {
        this.noHrUrl = noHrUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getTestIdCard() {
        return testIdCard;
    }

    public void setTestIdCard(String testIdCard) {
        this.testIdCard = testIdCard;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getYdzCardNo() {
        return ydzCardNo;
    }

    public void setYdzCardNo(String ydzCardNo) {
        this.ydzCardNo = ydzCardNo;
    }

    public String getYdzCardStatus() {
        return ydzCardStatus;
    }

    public void setYdzCardStatus(String ydzCardStatus) {
        this.ydzCardStatus = ydzCardStatus;
    }

    public String getYdzCardType() {
        return ydzCardType;
    }

    public void setYdzCardType(String ydzCardType) {
        this.ydzCardType = ydzCardType;
    }

    public String getYesHrUrl() {
        return yesHrUrl;
    }

    public void setYesHrUrl(String yesHrUrl) {
        this.yesHrUrl = yesHrUrl;
    }
}
