/*
 * Holds one service's prices for each kind of staff, plus its unit and orientation, all as strings
 * read straight from the reply.
 */
package com.sellevia.agedcareathome.data.model;

/**
 * Prices of one service for each kind of staff, with its unit and the orientation that decides
 * which order types are offered.
 */
public class CategoryModel {

    /**
     * Each price is a separate string, so finding the price for an order means picking the field
     * for the chosen kind of staff; a missing one is null.
     */
    private String volunteerPrice;
    private String societyPrice;
    private String professionalPrice;
    /**
     * Kept apart from professionalPrice, so one kind of staff can carry two different prices.
     */
    private String professionalGovPrice;
    /**
     * serviceUnit and serviceOrientation are plain strings; nothing here checks their values.
     */
    private String serviceUnit;
    private String serviceOrientation;

    public String getProfessionalGovPrice() {
        return professionalGovPrice;
    }

    public String getProfessionalPrice() {
        return professionalPrice;
    }

    public String getServiceOrientation() {
        return serviceOrientation;
    }

    public String getServiceUnit() {
        return serviceUnit;
    }

    public String getSocietyPrice() {
        return societyPrice;
    }

    public String getVolunteerPrice() {
        return volunteerPrice;
    }

    public void setProfessionalGovPrice(String professionalGovPrice) {
        this.professionalGovPrice = professionalGovPrice;
    }

    public void setProfessionalPrice(String professionalPrice) {
        this.professionalPrice = professionalPrice;
    }

    public void setServiceOrientation(String serviceOrientation) {
        this.serviceOrientation = serviceOrientation;
    }

    public void setServiceUnit(String serviceUnit) {
        this.serviceUnit = serviceUnit;
    }

    public void setSocietyPrice(String societyPrice) {
        this.societyPrice = societyPrice;
    }

    public void setVolunteerPrice(String volunteerPrice) {
        this.volunteerPrice = volunteerPrice;
    }
}
