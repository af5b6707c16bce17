/*
 * Holds the filter and paging values for a list query: community, street, data, order type,
 * service code, staff type, page and limit. Callers set the fields and pass the object on, and the
 * accessors only read and write them.
 */
package com.sellevia.agedcareathome.bean;

public class StoreFilterBean {

    private String community;
    private String data;
    /**
     * Page and limit are primitive ints, so an unset value reads as 0; a caller that never sets
     * them sends 0 for both.
     */
    private int limit;
    /**
     * Order type, service code and staff type are free strings with no allowed-value check here.
     */
    private String orderType;
    private int page;
    private String serviceCode;
    private String staffType;
    private String name;

    public String getCommunity() {
        return community;
    }

    public String getData() {
        return data;
    }

    public int getLimit() {
        return limit;
    }

    public String getOrderType() {
        return orderType;
    }

    public int getPage() {
        return page;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getStaffType() {
        return staffType;
    }

    /**
     * Reads the street field, which is declared at the bottom of the class; Java allows fields to
     * be declared after the methods that use them.
     */
    public String getStreet() {
        return street;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Any int is stored, including 0 or a negative number; no bounds are checked.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * The page value is stored as given; whether counting starts at 0 or 1 is left to the caller
     * and the receiver.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Declared after the accessors, but it behaves like the other fields: null until setStreet is
     * called.
     */
    private String street;

}
