/*
 * Carries one service address with its contact, coordinates, street and community, as plain fields
 * with getters and setters. It implements Serializable, so the whole object can be passed where a
 * Serializable is required; no serialVersionUID is declared, so the default one is derived from
 * the class shape and changes when the fields change.
 */
package com.sellevia.agedcareathome.data.model;

import java.io.Serializable;

/**
 * A service address. isDefault is "1" for the default address, else "0".
 */
public class AddressModel implements Serializable {

    /**
     * A primitive int, so an address without an id reads as 0 rather than null.
     */
    private int id;
    /**
     * Coordinates are stored as strings; convert them before numeric use, for example
     * Double.parseDouble("31.2").
     */
    private String addressLat;
    private String addressLon;
    private String contactId;
    private String contactName;
    private String contactPhone;
    private String address;
    private String addressDet;
    private String street;
    private String community;
    /**
     * A string flag, so compare it with "1".equals(isDefault), which also copes with null, rather
     * than with ==.
     */
    private String isDefault;

    public String getAddress() {
        return address;
    }

    public String getAddressDet() {
        return addressDet;
    }

    public String getAddressLat() {
        return addressLat;
    }

    public String getAddressLon() {
        return addressLon;
    }

    public String getCommunity() {
        return community;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public int getId() {
        return id;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getStreet() {
        return street;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressDet(String addressDet) {
        this.addressDet = addressDet;
    }

    public void setAddressLat(String addressLat) {
        this.addressLat = addressLat;
    }

    public void setAddressLon(String addressLon) {
        this.addressLon = addressLon;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
