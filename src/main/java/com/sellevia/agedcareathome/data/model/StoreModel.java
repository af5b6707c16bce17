/*
 * Serializable holder of ten String fields describing a provider, each with a direct getter and
 * setter and no checks. It matches StoreInfoModel except that it lacks distance and imgUrl.
 */
package com.sellevia.agedcareathome.data.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the shape of the class. Adding or
 * removing members changes it, and data serialized before the change then fails to deserialize
 * with InvalidClassException.
 */
public class StoreModel implements Serializable {
    /**
     * All fields are Strings, which are themselves Serializable, so default serialization writes
     * each one, including nulls, without extra code.
     */
    private String address;
    private String businessImage;
    private String endOrder;
    private String intro;
    private String leaderPhone;
    private String providerCode;
    private String providerName;
    private String qualification;
    private String telephone;
    /**
     * A text score with no numeric range checked, so any String or null is accepted.
     */
    private String totalScore;

    public String getAddress() {
        return address;
    }

    public String getBusinessImage() {
        return businessImage;
    }


    public String getEndOrder() {
        return endOrder;
    }

    public String getIntro() {
        return intro;
    }

    public String getLeaderPhone() {
        return leaderPhone;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getQualification() {
        return qualification;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusinessImage(String businessImage) {
        this.businessImage = businessImage;
    }

    public void setEndOrder(String endOrder) {
        this.endOrder = endOrder;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLeaderPhone(String leaderPhone) {
        this.leaderPhone = leaderPhone;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

}
