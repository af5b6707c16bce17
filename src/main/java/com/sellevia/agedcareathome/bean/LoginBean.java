/*
 * Holds an account's details as text: names, a token, a privilege string, audit and validity
 * strings, a push key and more, each behind a plain getter and setter. Every field, including
 * those that read as flags or levels, is a String that is neither parsed nor checked, so any
 * comparison depends on the exact string values a caller uses. All fields start as null.
 */
package com.sellevia.agedcareathome.bean;

public class LoginBean {

    private String userName;
    private String loginAccount;
    private String stid;
    /**
     * Held as a String, so ordering or comparing levels needs parsing by the reader; nothing here
     * does it.
     */
    private String privs;//用户权限等级
    /**
     * Stored and returned unchanged; the bean is mutable, so any holder of the instance can
     * replace the value.
     */
    private String token;//身份标识
    /**
     * Age kept as text, with no numeric check.
     */
    private String oldAge;
    private String translev;
    private String auditStatus;//审核状态
    private String msgpushkey;
    /**
     * A String rather than a boolean, so null and any other value pass through unchanged; callers
     * decide what counts as usable.
     */
    private String isValid;//账号是否可用
    private String preAccount;
    private String yylx;

    public String getAuditStatus() {
        return auditStatus;
    }

    public String getIsValid() {
        return isValid;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getMsgpushkey() {
        return msgpushkey;
    }

    public String getOldAge() {
        return oldAge;
    }

    public String getPreAccount() {
        return preAccount;
    }

    public String getPrivs() {
        return privs;
    }

    public String getStid() {
        return stid;
    }

    /**
     * Returns null until setToken is called.
     */
    public String getToken() {
        return token;
    }

    public String getTranslev() {
        return translev;
    }

    public String getUserName() {
        return userName;
    }

    public String getYylx() {
        return yylx;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setMsgpushkey(String msgpushkey) {
        this.msgpushkey = msgpushkey;
    }

    public void setOldAge(String oldAge) {
        this.oldAge = oldAge;
    }

    public void setPreAccount(String preAccount) {
        this.preAccount = preAccount;
    }

    public void setPrivs(String privs) {
        this.privs = privs;
    }

    public void setStid(String stid) {
        this.stid = stid;
    }

    /**
     * Overwrites the previous token with no check; null is accepted.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setTranslev(String translev) {
        this.translev = translev;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setYylx(String yylx) {
        this.yylx = yylx;
    }
}
