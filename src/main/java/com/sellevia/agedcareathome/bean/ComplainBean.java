/*
 * Carries a comment text, an image string and an order number as plain mutable String fields, with
 * no checks; each getter returns null until its setter has been called.
 */
package com.sellevia.agedcareathome.bean;

public class ComplainBean {
    private String comComment;
    private String comImgs;
    private String orderNo;

    public String getComComment() {
        return comComment;
    }

    public String getComImgs() {
        return comImgs;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setComComment(String comComment) {
        this.comComment = comComment;
    }

    public void setComImgs(String comImgs) {
        this.comImgs = comImgs;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
