/*
 * Holds one service staff member's name, avatar path, phone and sex as strings; it implements
 * Serializable, so the whole object can be passed on as one value.
 */
package com.sellevia.agedcareathome.data.model;

import java.io.Serializable;

public class ServiceStaffModel implements Serializable {

    private String userName;
    private String headImgPath;
    private String phoneNumber;
    /**
     * A plain string; nothing here limits it to a fixed set of codes, so display code must handle
     * any value, including null.
     */
    private String sex;

    public String getHeadImgPath() {
        return headImgPath;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSex() {
        return sex;
    }

    public String getUserName() {
        return userName;
    }

    public void setHeadImgPath(String headImgPath) {
        this.headImgPath = headImgPath;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
