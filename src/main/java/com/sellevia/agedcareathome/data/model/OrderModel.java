/*
 * Holds one order row for the list: service, price and unit, creation time, status, order and
 * staff type, image, order number and service code, plus a quick flag.
 */
package com.sellevia.agedcareathome.data.model;

/**
 * One row of an order list. orderType "101" government, "102" social.
 */
public class OrderModel {

    private String serviceName;
    private String orderCreateTime;
    /**
     * Price and unit arrive as separate strings; showing them together is left to the caller.
     */
    private String servicePrice;
    private String serviceUnit;
    /**
     * A string status code; this class gives its values no meaning, and comparisons should use
     * equals.
     */
    private String orderStatus;
    /**
     * Compare with "101".equals(orderType); any code other than "101" or "102" matches neither of
     * the types named above.
     */
    private String orderType;
    private String staffType;
    private String imgUrl;
    private String orderNo;
    private String serviceCode;
    /**
     * The field is isQuick, but the accessors are isQuick() and setQuick(), so bean introspection
     * sees a property named quick while field-based mapping uses the key isQuick. It is a
     * primitive, so it reads false when absent.
     */
    private boolean isQuick;

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isQuick() {
        return isQuick;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public String getServiceUnit() {
        return serviceUnit;
    }

    public String getStaffType() {
        return staffType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setQuick(boolean isQuick) {
        this.isQuick = isQuick;
    }

    public void setOrderCreateTime(String orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public void setServiceUnit(String serviceUnit) {
        this.serviceUnit = serviceUnit;
    }

    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }
}
