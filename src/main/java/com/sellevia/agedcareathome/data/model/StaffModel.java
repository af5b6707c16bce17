/*
 * Mutable holder for a type code and message, a price, a whetherOrders value and two
 * String-and-count pairs. Each field is read and written directly through its getter and setter.
 */
package com.sellevia.agedcareathome.data.model;

public class StaffModel {

    private String g;
    /**
     * The counts are int, so each reads 0 until set. The accessor names are getGCount and
     * setGCount, with a capital G.
     */
    private int gCount;
    private String price;
    private String s;
    private int sCount;
    private String typeCode;
    private String typeMsg;
    /**
     * A String, not a boolean, so callers compare its text rather than testing it directly.
     */
    private String whetherOrders;

    public String getG() {
        return g;
    }

    public int getGCount() {
        return gCount;
    }

    public String getPrice() {
        return price;
    }

    public String getS() {
        return s;
    }

    public int getSCount() {
        return sCount;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeMsg() {
        return typeMsg;
    }

    public String getWhetherOrders() {
        return whetherOrders;
    }

    public void setG(String g) {
        this.g = g;
    }

    public void setGCount(int gCount) {
        this.gCount = gCount;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setS(String s) {
        this.s = s;
    }

    public void setSCount(int sCount) {
        this.sCount = sCount;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTypeMsg(String typeMsg) {
        this.typeMsg = typeMsg;
    }

    public void setWhetherOrders(String whetherOrders) {
        this.whetherOrders = whetherOrders;
    }
}
