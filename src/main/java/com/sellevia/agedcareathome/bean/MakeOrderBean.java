/*
 * Mutable holder for an order request: company and user codes, a service-type code, contact name,
 * phone, street, community, address and mark, coordinates, times, order type and status, service
 * quantity and price, staff fields, two date sections and a message id. Only serviceTypeCode and
 * messageId are primitive ints, defaulting to 0; every other field is a String defaulting to null.
 * Each field has a plain getter and setter with no validation, and no field is computed from
 * another.
 */
package com.sellevia.agedcareathome.bean;

public class MakeOrderBean {

    private String companyCode;
    /**
     * An int, so an unset code reads as 0 and cannot be told apart from an explicit 0.
     */
    private int serviceTypeCode;
    private String contactName;
    private String contactPhone;
    private String contactStreet;
    private String contactCommunity;
    private String contactAddress;
    /**
     * Latitude and longitude are Strings, so a value like "31.23" is kept as text, and a
     * non-numeric or swapped pair is not detected here.
     */
    private String addressLatitude;
    private String addressLongitude;
    private String everydayTime;
    private String userCode;
    private String orderType;
    private String orderStatus;
    /**
     * Time, quantity and price are Strings, so this class does no arithmetic or range checks;
     * "abc" is stored as readily as "2".
     */
    private String serviceTime;
    private String serviceQuantity;
    private String servicePrice;
    private String staffCode;
    private String staffType;
    /**
     * dateSection1 and dateSection2 are independent Strings; nothing enforces that one comes
     * before the other.
     */
    private String dateSection1;
    /**
     * An int defaulting to 0, so 0 also marks a message id that was never set.
     */
    private int messageId;
    private String dateSection2;
    private String contactMark;

    public String getAddressLatitude() {
        return addressLatitude;
    }

    public String getAddressLongitude() {
        return addressLongitude;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public String getContactCommunity() {
        return contactCommunity;
    }

    public String getContactMark() {
        return contactMark;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactStreet() {
        return contactStreet;
    }

    public String getDateSection1() {
        return dateSection1;
    }

    public String getDateSection2() {
        return dateSection2;
    }

    public String getEverydayTime() {
        return everydayTime;
    }

    /**
     * Returns 0 when setMessageId was never called.
     */
    public int getMessageId() {
        return messageId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public String getServiceQuantity() {
        return serviceQuantity;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    /**
     * Returns 0 for a bean whose service type was never set.
     */
    public int getServiceTypeCode() {
        return serviceTypeCode;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public String getStaffType() {
        return staffType;
    }

    public String getUserCode() {
        return userCode;
    }

    /**
     * Stores the text as given; no parsing or bounds check on the coordinate.
     */
    public void setAddressLatitude(String addressLatitude) {
        this.addressLatitude = addressLatitude;
    }

    public void setAddressLongitude(String addressLongitude) {
        this.addressLongitude = addressLongitude;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setContactCommunity(String contactCommunity) {
        this.contactCommunity = contactCommunity;
    }

    public void setContactMark(String contactMark) {
        this.contactMark = contactMark;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setContactStreet(String contactStreet) {
        this.contactStreet = contactStreet;
    }

    public void setDateSection1(String dateSection1) {
        this.dateSection1 = dateSection1;
    }

    public void setDateSection2(String dateSection2) {
        this.dateSection2 = dateSection2;
    }

    public void setEverydayTime(String everydayTime) {
        this.everydayTime = everydayTime;
    }

    /**
     * Any int, including negative values, is accepted.
     */
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public void setServiceQuantity(String serviceQuantity) {
        this.serviceQuantity = serviceQuantity;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    /**
     * Any int is accepted; no list of valid codes is checked.
     */
    public void setServiceTypeCode(int serviceTypeCode) {
        this.serviceTypeCode = serviceTypeCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }

    /**
     * Stored as given; null clears the user code.
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
