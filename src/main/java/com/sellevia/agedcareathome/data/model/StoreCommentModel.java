/*
 * Holds one comment record: author name and image, time, text, three level values, images, order
 * number and two type fields. Each has a direct getter and setter with no checks. Nothing here
 * averages or converts the levels or splits the image field, so callers get the raw Strings.
 */
package com.sellevia.agedcareathome.data.model;

public class StoreCommentModel {
    /**
     * A boxed Integer, unlike the int ids in other models. It stays null until set, and unboxing
     * it while null throws NullPointerException.
     */
    private Integer id;
    private String createName;
    private String createNameImg;
    private String createTime;
    private String evaComment;
    /**
     * All three level fields are Strings, so a numeric rating must be parsed before any sum or
     * average. A null or non-numeric value then fails the parse.
     */
    private String evaFwtdLevel;
    private String evaFwzlLevel;
    /**
     * A single String holds all images, so several images, if present, share this one value.
     */
    private String evaImgs;
    private String evaSmzsLevel;
    private String orderNo;
    private String serviceType;
    private String staffType;

    public String getCreateName() {
        return createName;
    }

    public String getCreateNameImg() {
        return createNameImg;
    }

    public String getCreateTime() {
        return createTime;
    }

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

    public Integer getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getStaffType() {
        return staffType;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateNameImg(String createNameImg) {
        this.createNameImg = createNameImg;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }
}
