/*
 * Stores three boxed Float amounts. totalAmount is kept as given and never computed from accout
 * and gift.
 */
package com.sellevia.agedcareathome.data.model;

public class RemainModel {
    /**
     * Each value is null until set, and unboxing a null into float throws NullPointerException.
     */
    private Float accout;
    private Float gift;
    private Float totalAmount;

    public Float getAccout() {
        return accout;
    }

    public Float getGift() {
        return gift;
    }

    public Float getTotalAmount() {
        return totalAmount;
    }

    public void setAccout(Float accout) {
        this.accout = accout;
    }

    public void setGift(Float gift) {
        this.gift = gift;
    }

    public void setTotalAmount(Float totalAmount) {
        this.totalAmount = totalAmount;
    }
}
