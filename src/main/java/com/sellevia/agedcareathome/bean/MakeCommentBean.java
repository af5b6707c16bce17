/*
 * Carries an order number, three separate level values, a comment text and an image string, each
 * with a plain getter and setter and no validation; every field is null until set.
 */
package com.sellevia.agedcareathome.bean;

public class MakeCommentBean {
    private String orderNo;
    /**
     * The three level fields are Strings, not numbers, so a level like "5" is neither
     * range-checked nor converted here, and null means not set.
     */
    private String evaFwzlLevel;
    private String evaFwtdLevel;
    private String evaSmzsLevel;
    private String evaComment;
    /**
     * A single String, not a list, for images.
     */
    private String evaImgs;

    public String getEvaComment() {
        return evaComment;
    }

    public String getEvaFwtdLevel() {
        return evaFwtdLevel;
    }

    public String getEvaFwzlLevel() {
        return evaFwzlLevel;
    }

    public String getEvaImgs() {
        return evaImgs;
    }

    public String getEvaSmzsLevel() {
        return evaSmzsLevel;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setEvaComment(String evaComment) {
        this.evaComment = evaComment;
    }

    public void setEvaFwtdLevel(String evaFwtdLevel) {
        this.evaFwtdLevel = evaFwtdLevel;
    }

    public void setEvaFwzlLevel(String evaFwzlLevel) {
        this.evaFwzlLevel = evaFwzlLevel;
    }

    public void setEvaImgs(String evaImgs) {
        this.evaImgs = evaImgs;
    }

    public void setEvaSmzsLevel(String evaSmzsLevel) {
        this.evaSmzsLevel = evaSmzsLevel;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
