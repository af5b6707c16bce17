package com.sellevia.agedcareathome.bean;

/**
 * Envelope of every reply: {status, code, msg, data}. status true is success; code "10009"
 * means the login has expired. data is null when the reply carries none.
 */
public class ResponseBean<T> {

    private boolean status;
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
