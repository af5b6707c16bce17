/*
 * Describes one account transaction for display: who, what type, how much and when. It is
 * Serializable with no declared serialVersionUID, so its default identifier follows the field
 * layout.
 */
package com.sellevia.agedcareathome.data.model;

import java.io.Serializable;

/**
 * One bill row. money is positive for income; transactionTime is in epoch milliseconds.
 */
public class BillModel implements Serializable {

    private String title;
    /**
     * transactionType, giveType and typeName are separate strings; nothing here derives one from
     * another.
     */
    private String transactionType;
    private String userName;
    private String giveType;
    /**
     * A boxed Double, so it is null when the field is absent, and unboxing a null to double throws
     * NullPointerException; check it before any arithmetic.
     */
    private Double money;
    private String explain;
    private String orderNo;
    /**
     * Also boxed; a value of 86400000 is one day after the epoch, and new
     * java.util.Date(transactionTime) turns it into a date once null has been ruled out.
     */
    private Long transactionTime;
    private String typeName;

    public String getExplain() {
        return explain;
    }

    public String getGiveType() {
        return giveType;
    }

    public Double getMoney() {
        return money;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getTitle() {
        return title;
    }

    public Long getTransactionTime() {
        return transactionTime;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUserName() {
        return userName;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setGiveType(String giveType) {
        this.giveType = giveType;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransactionTime(Long transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
