/*
 * Carries the reply to a submission: a message, an order number and a success flag, each with a
 * plain getter and setter.
 */
package com.sellevia.agedcareathome.bean;

public class OlderSubmitRespondBean {
    private String msg;
    private String orderNo;
    /**
     * The flag is a primitive boolean, so a reply that never sets it reads as false, the same as a
     * failure.
     */
    private boolean status;

    public String getMsg() {
        return msg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Named isStatus rather than getStatus, so JavaBean introspection reports the property as
     * "status".
     */
    public boolean isStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}
