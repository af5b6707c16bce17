/*
 * Holds a company's summary as five strings: name, business image, endOrder, total score and
 * leader phone. It implements Serializable, so it can be handed on as one object.
 */
package com.sellevia.agedcareathome.data.model;

import java.io.Serializable;

public class CompanyInfoModel implements Serializable {

    private String companyName;
    /**
     * A string only; nothing here checks that it is a URL or a path.
     */
    private String businessImage;
    private String endOrder;
    /**
     * Kept as a string, so sorting or comparing scores needs parsing first, for example
     * Double.parseDouble("4.5").
     */
    private String totalScore;
    private String leaderPhone;

    public String getBusinessImage() {
        return businessImage;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEndOrder() {
        return endOrder;
    }

    public String getLeaderPhone() {
        return leaderPhone;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setBusinessImage(String businessImage) {
        this.businessImage = businessImage;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEndOrder(String endOrder) {
        this.endOrder = endOrder;
    }

    public void setLeaderPhone(String leaderPhone) {
        this.leaderPhone = leaderPhone;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }
}
