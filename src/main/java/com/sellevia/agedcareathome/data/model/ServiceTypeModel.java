/*
 * Serializable holder of four String fields with direct getters and setters. Price values stay
 * text, so any arithmetic needs them parsed first.
 */
package com.sellevia.agedcareathome.data.model;

import java.io.Serializable;

public class ServiceTypeModel implements Serializable {
    private String billing;
    private String content;
    /**
     * Kept separate from priceBilling. Nothing here derives one from the other or from billing.
     */
    private String price;
    private String priceBilling;

    public String getBilling() {
        return billing;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceBilling() {
        return priceBilling;
    }

    public void setBilling(String billing) {
        this.billing = billing;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceBilling(String priceBilling) {
        this.priceBilling = priceBilling;
    }
}
