/*
 * Holds one family member's name, relation, accounts, phone and verification code, plus an edit
 * flag used only on screen.
 */
package com.sellevia.agedcareathome.data.model;

/**
 * A family member. canChange is a screen flag only and is not sent.
 */
public class FamilyModel {

    private String name;
    private String relation;
    /**
     * account and familyAccount are two separate fields; nothing here derives one from the other.
     */
    private String account;
    private String familyAccount;
    private String phone;
    private String verCode;
    /**
     * The transient modifier leaves it out of the serialized form, so it reads false on any object
     * rebuilt from data and must be set again for the screen.
     */
    private transient boolean canChange;

    public String getAccount() {
        return account;
    }

    /**
     * A boolean property read through isCanChange, so bean tools call the property canChange.
     */
    public boolean isCanChange() {
        return canChange;
    }

    public String getFamilyAccount() {
        return familyAccount;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRelation() {
        return relation;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

    public void setFamilyAccount(String familyAccount) {
        this.familyAccount = familyAccount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }
}
