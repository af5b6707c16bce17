/*
 * Mutable holder for one record: a person's identity and contact details, a related person's
 * details, support fields, three levels of audit remarks, a status, audit and entry times, and
 * many lists of String paths. Each field has a plain getter and setter with no validation,
 * defaulting or copying, so whatever a caller stores is exactly what later readers get back,
 * including null. Fields are independent of one another: nothing here ties a status to its remarks
 * or a time to a status.
 */
package com.sellevia.agedcareathome.bean;

import java.util.List;

public class EstimateBean {
    /**
     * Integer rather than int, so an unset id reads as null, not 0; unboxing it into an int throws
     * NullPointerException.
     */
    private Integer id;
    private String community;
    private String street;
    private String oldName;
    private String oldSex;
    private String oldPhone;
    private String nation;
    private String idCard;//身份证
    /**
     * sfzPath and every other List field start as null, not as an empty list, so readers must
     * null-check before iterating or calling size().
     */
    private List<String> sfzPath;
    private String culture;
    /**
     * Age is held as text, so a value like "80" must be parsed by whoever reads it, and nothing
     * here checks its format or range.
     */
    private String oldAge;
    private String nativePlace;
    private String oldHjAddress;
    private String oldJzAddress;
    private String idCardCode;
    private List<String> kfzPath;
    private List<String> zlzqPath;
    /**
     * isSubsidy is a String rather than a boolean; this class gives its values no meaning and does
     * no conversion.
     */
    private String isSubsidy;
    private String otherSubsidy;
    /**
     * listSubsidy, isSubsidy and otherSubsidy are separate fields; setting one never updates or
     * clears the others.
     */
    private List<String> listSubsidy;
    private String relevantPeopleName;
    private String relevantPeopleRelationship;
    private String relevantPeoplePhone;
    private String relevantPeopleAddress;
    private String formCode;
    private String stzp;
    private String reasonApplication;
    private String zlzp;
    private String duringTime;
    /**
     * The card number and card status are free Strings; any status value can be stored in any
     * order, with no transition rules.
     */
    private String stpgCardNo;
    private String stpgCardStatus;
    private String communityAuditIdea;
    /**
     * The community, street and city remarks are independent; filling one does not require or
     * change the others.
     */
    private String streetAuditIdea;
    private String cityAuditIdea;
    /**
     * auditTime and entryTime are Long and null until set, and this class fixes no unit for them;
     * on a fresh instance, long t = bean.getAuditTime() throws NullPointerException during
     * unboxing.
     */
    private Long auditTime;
    private Long entryTime;
    /**
     * type is an Integer, so null marks it unset; no range of codes is enforced here.
     */
    private Integer type;
    /**
     * auditStatus accepts any String; it is not derived from the audit remarks or times.
     */
    private String auditStatus;
    /**
     * fxydPath through jhsyPath are seven more path lists with the same null default and
     * reference-only storage as sfzPath.
     */
    private List<String> fxydPath;
    private List<String> jbzlPath;
    private List<String> dbzPath;
    private List<String> jwbsPath;
    private List<String> jyywPath;
    private List<String> zkzdPath;
    private List<String> jhsyPath;

    public String getAuditStatus() {
        return auditStatus;
    }

    public Long getAuditTime() {
        return auditTime;
    }

    public String getCityAuditIdea() {
        return cityAuditIdea;
    }

    public String getCommunity() {
        return community;
    }

    public String getCommunityAuditIdea() {
        return communityAuditIdea;
    }

    public String getCulture() {
        return culture;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this bean's
     * state.
     */
    public List<String> getDbzPath() {
        return dbzPath;
    }

    public String getDuringTime() {
        return duringTime;
    }

    /**
     * May return null when entryTime was never set, so callers that need a primitive long must
     * check first.
     */
    public Long getEntryTime() {
        return entryTime;
    }

    public String getFormCode() {
        return formCode;
    }

    public List<String> getFxydPath() {
        return fxydPath;
    }

    /**
     * Returns null, not 0, for a bean whose id was never assigned.
     */
    public Integer getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIdCardCode() {
        return idCardCode;
    }

    public String getIsSubsidy() {
        return isSubsidy;
    }

    public List<String> getJbzlPath() {
        return jbzlPath;
    }

    public List<String> getJhsyPath() {
        return jhsyPath;
    }

    public List<String> getJwbsPath() {
        return jwbsPath;
    }

    public List<String> getJyywPath() {
        return jyywPath;
    }

    /**
     * Returns the same list object that setKfzPath received, not a copy.
     */
    public List<String> getKfzPath() {
        return kfzPath;
    }

    public List<String> getListSubsidy() {
        return listSubsidy;
    }

    public String getNation() {
        return nation;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public String getOldAge() {
        return oldAge;
    }

    public String getOldHjAddress() {
        return oldHjAddress;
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

    public String getOldSex() {
        return oldSex;
    }

    public String getOtherSubsidy() {
        return otherSubsidy;
    }

    public String getReasonApplication() {
        return reasonApplication;
    }

    public String getRelevantPeopleAddress() {
        return relevantPeopleAddress;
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

    public List<String> getSfzPath() {
        return sfzPath;
    }

    public String getStpgCardNo() {
        return stpgCardNo;
    }

    public String getStpgCardStatus() {
        return stpgCardStatus;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetAuditIdea() {
        return streetAuditIdea;
    }

    public String getStzp() {
        return stzp;
    }

    public Integer getType() {
        return type;
    }

    public List<String> getZkzdPath() {
        return zkzdPath;
    }

    public String getZlzp() {
        return zlzp;
    }

    public List<String> getZlzqPath() {
        return zlzqPath;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setAuditTime(Long auditTime) {
        this.auditTime = auditTime;
    }

    public void setCityAuditIdea(String cityAuditIdea) {
        this.cityAuditIdea = cityAuditIdea;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setCommunityAuditIdea(String communityAuditIdea) {
        this.communityAuditIdea = communityAuditIdea;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    /**
     * Stores the caller's list by reference: later changes the caller makes to it show through
     * getDbzPath, and passing null clears the field.
     */
    public void setDbzPath(List<String> dbzPath) {
        this.dbzPath = dbzPath;
    }

    public void setDuringTime(String duringTime) {
        this.duringTime = duringTime;
    }

    /**
     * Accepts null, which returns entryTime to its unset state.
     */
    public void setEntryTime(Long entryTime) {
        this.entryTime = entryTime;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public void setFxydPath(List<String> fxydPath) {
        this.fxydPath = fxydPath;
    }

    /**
     * No uniqueness or positivity check is made; any Integer, including null, is kept.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdCardCode(String idCardCode) {
        this.idCardCode = idCardCode;
    }

    /**
     * Stores the string exactly as given; no trimming or normalising happens here.
     */
    public void setIsSubsidy(String isSubsidy) {
        this.isSubsidy = isSubsidy;
    }

    public void setJbzlPath(List<String> jbzlPath) {
        this.jbzlPath = jbzlPath;
    }

    public void setJhsyPath(List<String> jhsyPath) {
        this.jhsyPath = jhsyPath;
    }

    public void setJwbsPath(List<String> jwbsPath) {
        this.jwbsPath = jwbsPath;
    }

    public void setJyywPath(List<String> jyywPath) {
        this.jyywPath = jyywPath;
    }

    public void setKfzPath(List<String> kfzPath) {
        this.kfzPath = kfzPath;
    }

    public void setListSubsidy(List<String> listSubsidy) {
        this.listSubsidy = listSubsidy;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public void setOldAge(String oldAge) {
        this.oldAge = oldAge;
    }

    public void setOldHjAddress(String oldHjAddress) {
        this.oldHjAddress = oldHjAddress;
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

    public void setOldSex(String oldSex) {
        this.oldSex = oldSex;
    }

    public void setOtherSubsidy(String otherSubsidy) {
        this.otherSubsidy = otherSubsidy;
    }

    public void setReasonApplication(String reasonApplication) {
        this.reasonApplication = reasonApplication;
    }

    public void setRelevantPeopleAddress(String relevantPeopleAddress) {
        this.relevantPeopleAddress = relevantPeopleAddress;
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

    public void setSfzPath(List<String> sfzPath) {
        this.sfzPath = sfzPath;
    }

    public void setStpgCardNo(String stpgCardNo) {
        this.stpgCardNo = stpgCardNo;
    }

    /**
     * Any status string is accepted and replaces the previous one outright.
     */
    public void setStpgCardStatus(String stpgCardStatus) {
        this.stpgCardStatus = stpgCardStatus;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetAuditIdea(String streetAuditIdea) {
        this.streetAuditIdea = streetAuditIdea;
    }

    public void setStzp(String stzp) {
        this.stzp = stzp;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setZkzdPath(List<String> zkzdPath) {
        this.zkzdPath = zkzdPath;
    }

    public void setZlzp(String zlzp) {
        this.zlzp = zlzp;
    }

    /**
     * Like every List setter here, keeps the caller's list reference without copying it.
     */
    public void setZlzqPath(List<String> zlzqPath) {
        this.zlzqPath = zlzqPath;
    }
}
