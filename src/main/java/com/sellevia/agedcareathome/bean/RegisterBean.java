/*
 * Holds a user's registration input as plain strings: login account and password, name, phone, id
 * card, city, street, community, road, address, plus a message id and verification code. Each
 * getter and setter only returns or stores its field, with no format check, trimming or encoding.
 */
package com.sellevia.agedcareathome.bean;

/**
 * 注册数据
 */

public class RegisterBean {
    /**
     * City, hjstreet, hjcommunity and road are separate strings, none derived from another or
     * checked against the others.
     */
    private String city;
    private String hjcommunity;
    private String hjstreet;
    /**
     * The id card number is kept as text, so leading zeros and any trailing letter survive, though
     * no format check is made here.
     */
    private String idCard;
    private String loginAccount;
    /**
     * The message id and the verification code are stored as given; this class does not compare or
     * expire them.
     */
    private String msgId;
    /**
     * The phone number is a String, so no numeric conversion drops leading zeros or a plus sign.
     */
    private String oldHandset;
    private String oldJzAddress;
    private String oldName;
    /**
     * The password is held as the plain string that was set; this class applies no hashing or
     * encoding.
     */
    private String password;
    private String road;
    private String verCode;

    public String getCity() {
        return city;
    }

    public String getHjcommunity() {
        return hjcommunity;
    }

    public String getHjstreet() {
        return hjstreet;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getOldHandset() {
        return oldHandset;
    }

    public String getOldJzAddress() {
        return oldJzAddress;
    }

    public String getOldName() {
        return oldName;
    }

    /**
     * Returns the password exactly as stored.
     */
    public String getPassword() {
        return password;
    }

    public String getRoad() {
        return road;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHjcommunity(String hjcommunity) {
        this.hjcommunity = hjcommunity;
    }

    public void setHjstreet(String hjstreet) {
        this.hjstreet = hjstreet;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setOldHandset(String oldHandset) {
        this.oldHandset = oldHandset;
    }

    public void setOldJzAddress(String oldJzAddress) {
        this.oldJzAddress = oldJzAddress;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    /**
     * Stores the password as passed; null or empty strings are accepted.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    /**
     * Any string is accepted as the code, with no length or digit check.
     */
    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }
}
