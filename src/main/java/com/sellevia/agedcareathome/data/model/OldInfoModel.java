/*
 * Holds the elderly user's whole profile as one flat set of string fields with getters and
 * setters: identity, phones and account, addresses with their street and community, household and
 * income facts, the emergency contact, the avatar and the balance. Every value, even age, income
 * and balance, is a string, so a missing field reads as null and any number must be parsed first.
 * Unlike AddressModel and BillModel, it does not implement Serializable, so it cannot be passed
 * where a Serializable is required.
 */
package com.sellevia.agedcareathome.data.model;

/**
 * The elderly user's profile. birthday is "yyyy-MM-dd"; oldPinPath is the avatar URL.
 */
public class OldInfoModel {

    private String oldName;
    private String testIdCard;
    private String oldSex;
    /**
     * Stored apart from birthday; nothing here derives one from the other, so changing birthday
     * leaves oldAge as it was. If an age must be computed, a birthday such as "1950-03-01" parses
     * with SimpleDateFormat("yyyy-MM-dd").
     */
    private String oldAge;
    /**
     * oldHandset and oldPhone are two separate phone fields, and neither falls back to the other.
     */
    private String oldHandset;
    private String oldPhone;
    private String loginAccount;
    private String birthday;
    /**
     * The address fields oldHjAddress, oldJzAddress and road, and the street and community fields
     * with and without the hj prefix, are all independent strings; none is built from another
     * here.
     */
    private String oldHjAddress;
    private String oldJzAddress;
    private String road;
    private String oldType;
    private String marriage;
    private String socialNo;
    private String economicSources;
    private String cdNames;
    /**
     * Like accountBalance, a string amount: new java.math.BigDecimal("1200.50") reads it without
     * the rounding a double would add, while a null throws NullPointerException and a blank string
     * throws NumberFormatException.
     */
    private String monthIncome;
    /**
     * urgentRelation, urgentName and urgentPhone make up the emergency contact; each may be set
     * alone, since nothing here requires all three.
     */
    private String urgentRelation;
    private String urgentName;
    private String urgentPhone;
    private String nation;
    private String ssMechanism;
    private String street;
    private String community;
    /**
     * Lower case after its prefix, unlike oldHjAddress, so the getter is getHjstreet; the field
     * name decides the key used by name-based mapping, so renaming it to hjStreet would change
     * that key.
     */
    private String hjstreet;
    private String hjcommunity;
    private String city;
    /**
     * An address string for the avatar image; this class does not check it.
     */
    private String oldPinPath;
    /**
     * Kept as a string; see monthIncome for reading it as an amount.
     */
    private String accountBalance;

    public String getAccountBalance() {
        return accountBalance;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCdNames() {
        return cdNames;
    }

    public String getCity() {
        return city;
    }

    public String getCommunity() {
        return community;
    }

    public String getEconomicSources() {
        return economicSources;
    }

    public String getHjcommunity() {
        return hjcommunity;
    }

    public String getHjstreet() {
        return hjstreet;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getMarriage() {
        return marriage;
    }

    public String getMonthIncome() {
        return monthIncome;
    }

    public String getNation() {
        return nation;
    }

    public String getOldAge() {
        return oldAge;
    }

    public String getOldHandset() {
        return oldHandset;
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

    public String getOldPinPath() {
        return oldPinPath;
    }

    public String getOldSex() {
        return oldSex;
    }

    public String getOldType() {
        return oldType;
    }

    public String getRoad() {
        return road;
    }

    public String getSocialNo() {
        return socialNo;
    }

    public String getSsMechanism() {
        return ssMechanism;
    }

    public String getStreet() {
        return street;
    }

    public String getTestIdCard() {
        return testIdCard;
    }

    public String getUrgentName() {
        return urgentName;
    }

    public String getUrgentPhone() {
        return urgentPhone;
    }

    public String getUrgentRelation() {
        return urgentRelation;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCdNames(String cdNames) {
        this.cdNames = cdNames;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setEconomicSources(String economicSources) {
        this.economicSources = economicSources;
    }

    public void setHjcommunity(String hjcommunity) {
        this.hjcommunity = hjcommunity;
    }

    public void setHjstreet(String hjstreet) {
        this.hjstreet = hjstreet;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public void setMonthIncome(String monthIncome) {
        this.monthIncome = monthIncome;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setOldAge(String oldAge) {
        this.oldAge = oldAge;
    }

    public void setOldHandset(String oldHandset) {
        this.oldHandset = oldHandset;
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

    public void setOldPinPath(String oldPinPath) {
        this.oldPinPath = oldPinPath;
    }

    public void setOldSex(String oldSex) {
        this.oldSex = oldSex;
    }

    public void setOldType(String oldType) {
        this.oldType = oldType;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setSocialNo(String socialNo) {
        this.socialNo = socialNo;
    }

    public void setSsMechanism(String ssMechanism) {
        this.ssMechanism = ssMechanism;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTestIdCard(String testIdCard) {
        this.testIdCard = testIdCard;
    }

    public void setUrgentName(String urgentName) {
        this.urgentName = urgentName;
    }

    public void setUrgentPhone(String urgentPhone) {
        this.urgentPhone = urgentPhone;
    }

    public void setUrgentRelation(String urgentRelation) {
        this.urgentRelation = urgentRelation;
    }
}
