/*
 * Carries one complaint with its order, service, contact, time, status, reply and images for
 * display. All fields are strings, and the class is Serializable, so the complaint can be handed
 * on as one object.
 */
package com.sellevia.agedcareathome.data.model;

import java.io.Serializable;

/**
 * A complaint. delFlag: "0" open, "1" answered, "2" removed. comImgs is one string of image URLs.
 */
public class ComplaintModel implements Serializable {

    private String orderNo;
    private String serviceName;
    private String contactName;
    private String createTime;
    /**
     * A string code, so test it with "1".equals(delFlag); no meaning is given here for any value
     * other than the three listed.
     */
    private String delFlag;
    /**
     * comBack and comComment are separate strings; this class sets no link between either of them
     * and delFlag.
     */
    private String comBack;
    private String comComment;
    /**
     * One string, not a list; splitting it needs the separator the sender uses, which this class
     * does not define.
     */
    private String comImgs;

    public String getComBack() {
        return comBack;
    }

    public String getComComment() {
        return comComment;
    }

    public String getComImgs() {
        return comImgs;
    }

    public String getContactName() {
        return contactName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setComBack(String comBack) {
        this.comBack = comBack;
    }

    public void setComComment(String comComment) {
        this.comComment = comComment;
    }

    public void setComImgs(String comImgs) {
        this.comImgs = comImgs;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
