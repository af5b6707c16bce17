package com.sellevia.agedcareathome.bean.message;

/**
 * A reply read only for its message, such as the one for a verification code request.
 */
public class MessageBean {

    private boolean status;
    private String code;
    private String msg;

    public String getCode() {
        return code;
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

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
