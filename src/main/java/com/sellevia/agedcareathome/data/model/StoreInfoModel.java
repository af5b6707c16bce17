/*
 * Holds a provider's listing details as twelve String fields with direct getters and setters. It
 * carries the same ten fields as StoreModel plus distance and imgUrl, but it is not Serializable.
 * Nothing shown converts one into the other, so copying between them must be done field by field.
 */
package com.sellevia.agedcareathome.data.model;

public class StoreInfoModel {

    private String address;
    private String businessImage;
    /**
     * Text with no unit or numeric type, so sorting by it needs parsing first. Comparing the
     * Strings directly puts '10' before '9'.
     */
    private String distance;
    private String endOrder;
    private String imgUrl;
    private String intro;
    /**
     * leaderPhone and telephone are separate fields, and neither falls back to the other.
     */
    private String leaderPhone;
    private String providerCode;
    private String providerName;
    private String qualification;
    private String telephone;
    /**
     * Also text. A null or blank score reaches callers as it is, with no default applied here.
     */
    private String totalScore;

    public String getAddress() {
        return address;
    }

    public String getBusinessImage() {
        return businessImage;
    }

    public String getDistance() {
        return distance;
    }

    public String getEndOrder() {
        return endOrder;
    }

    public String getImgUrl() {
        return imgUrl;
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

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setEndOrder(String endOrder) {
        this.endOrder = endOrder;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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
