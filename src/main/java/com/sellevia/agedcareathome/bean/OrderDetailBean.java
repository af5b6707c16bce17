/*
 * Pairs an OrderInfoBean with a separate consTime string, each with a plain getter and setter.
 */
package com.sellevia.agedcareathome.bean;

public class OrderDetailBean {
    private String consTime;
    /**
     * The nested order is held by reference and is null until set, so readers of its fields must
     * check it first.
     */
    private OrderInfoBean order;

    public String getConsTime() {
        return consTime;
    }

    public OrderInfoBean getOrder() {
        return order;
    }

    public void setConsTime(String consTime) {
        this.consTime = consTime;
    }

    public void setOrder(OrderInfoBean order) {
        this.order = order;
    }

}
