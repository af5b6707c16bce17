/*
 * Mutable holder for one record: a person's identity and residence address, community, street and
 * third-level audit remarks, an audit status, entry and audit times, a card's number, type and
 * status, care-related fields and several path strings. Each field has a plain getter and setter
 * with no validation, defaulting or copying, and no field is derived from another. Unlike
 * EstimateBean, the path fields here are single Strings, and careList is the only List field.
 * Wrapper types are used for the numeric and boolean fields, so each of them reads as null until
 * it is set.
 */
package com.sellevia.agedcareathome.bean;

import java.util.List;

public class GovernmentBean {
    /**
     * Integer, so an unset id is null; unboxing it into an int throws NullPointerException.
     */
    private Integer id;
    private String community;
    private String street;
    private String oldName;
    private String oldPhone;
    private String idCard;
    private String oldJzAddress;
    private String communityAuditIdea;
    private String streetAuditIdea;
    /**
     * mzjAuditIdea is a third remark kept alongside the community and street remarks; none of the
     * three depends on another.
     */
    private String mzjAuditIdea;
    private String formCode;
    /**
     * Both times are Long and null until set; long t = bean.getEntryTime() on a fresh instance
     * throws NullPointerException.
     */
    private Long entryTime;
    private Long auditTime;
    /**
     * Any String is accepted as the status; nothing here checks it against the remarks or times.
     */
    private String auditStatus;
    /**
     * Each path field holds one String rather than a list, so one field can carry only one value
     * unless the caller packs several into it.
     */
    private String hjzmPath;
    private String tsclPath;
    /**
     * Card number, type and status are three independent Strings; changing the type leaves the
     * number and status as they were.
     */
    private String zfgmfwCardNo;
    private String zfgmfwCardType;
    private String zfgmfwCardStatus;
    /**
     * giveTime is a String, not a Long like entryTime, so it is neither parsed nor compared here.
     */
    private String giveTime;
    private String carePerson;
    private String otherPerson;
    /**
     * careList is null until set, and the setter keeps the caller's list reference.
     */
    private List<String> careList;
    /**
     * canCare and haveChild are Boolean objects with three states: true, false and null for unset;
     * if (bean.getCanCare()) on a fresh instance throws NullPointerException.
     */
    private Boolean canCare;
    private Boolean haveChild;
    private String jjknPath;

    public String getAuditStatus() {
        return auditStatus;
    }

    public Long getAuditTime() {
        return auditTime;
    }

    /**
     * May return null, so use Boolean.TRUE.equals(...) or a null check before treating it as a
     * boolean.
     */
    public Boolean getCanCare() {
        return canCare;
    }

    /**
     * Returns the stored list itself, so edits to the result change this bean.
     */
    public List<String> getCareList() {
        return careList;
    }

    public String getCarePerson() {
        return carePerson;
    }

    public String getCommunity() {
        return community;
    }

    public String getCommunityAuditIdea() {
        return communityAuditIdea;
    }

    public Long getEntryTime() {
        return entryTime;
    }

    public String getFormCode() {
        return formCode;
    }

    public String getGiveTime() {
        return giveTime;
    }

    /**
     * May return null when haveChild was never set.
     */
    public Boolean getHaveChild() {
        return haveChild;
    }

    public String getHjzmPath() {
        return hjzmPath;
    }

    public Integer getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getJjknPath() {
        return jjknPath;
    }

    public String getMzjAuditIdea() {
        return mzjAuditIdea;
    }

    public String getOldJzAddress() {
        return oldJzAddress;
    }

    public String getOldName() {
        return oldName;
    }

    public String getOldPhone() {
        return oldPhone;
    }

    public String getOtherPerson() {
        return otherPerson;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetAuditIdea() {
        return streetAuditIdea;
    }

    public String getTsclPath() {
        return tsclPath;
    }

    public String getZfgmfwCardNo() {
        return zfgmfwCardNo;
    }

    public String getZfgmfwCardStatus() {
        return zfgmfwCardStatus;
    }

    public String getZfgmfwCardType() {
        return zfgmfwCardType;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setAuditTime(Long auditTime) {
        this.auditTime = auditTime;
    }

    /**
     * Passing null returns canCare to its unset state.
     */
    public void setCanCare(Boolean canCare) {
        this.canCare = canCare;
    }

    /**
     * Keeps the given list by reference; no copy is made.
     */
    public void setCareList(List<String> careList) {
        this.careList = careList;
    }

    public void setCarePerson(String carePerson) {
        this.carePerson = carePerson;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setCommunityAuditIdea(String communityAuditIdea) {
        this.communityAuditIdea = communityAuditIdea;
    }

    public void setEntryTime(Long entryTime) {
        this.entryTime = entryTime;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    /**
     * Stored as given, in whatever text form the caller uses.
     */
    public void setGiveTime(String giveTime) {
        this.giveTime = giveTime;
    }

    public void setHaveChild(Boolean haveChild) {
        this.haveChild = haveChild;
    }

    public void setHjzmPath(String hjzmPath) {
        this.hjzmPath = hjzmPath;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setJjknPath(String jjknPath) {
        this.jjknPath = jjknPath;
    }

    public void setMzjAuditIdea(String mzjAuditIdea) {
        this.mzjAuditIdea = mzjAuditIdea;
    }

    public void setOldJzAddress(String oldJzAddress) {
        this.oldJzAddress = oldJzAddress;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public void setOldPhone(String oldPhone) {
        this.oldPhone = oldPhone;
    }

    public void setOtherPerson(String otherPerson) {
        this.otherPerson = otherPerson;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetAuditIdea(String streetAuditIdea) {
        this.streetAuditIdea = streetAuditIdea;
    }

    public void setTsclPath(String tsclPath) {
        this.tsclPath = tsclPath;
    }

    public void setZfgmfwCardNo(String zfgmfwCardNo) {
        this.zfgmfwCardNo = zfgmfwCardNo;
    }

    /**
     * Replaces the status with any String, with no check against the card type or number.
     */
    public void setZfgmfwCardStatus(String zfgmfwCardStatus) {
        this.zfgmfwCardStatus = zfgmfwCardStatus;
    }

    public void setZfgmfwCardType(String zfgmfwCardType) {
        this.zfgmfwCardType = zfgmfwCardType;
    }
}
