/*
 * Wraps one nested Error in a public field; with error null, toString yields
 * "ErrorBean{error=null}".
 */
package com.sellevia.agedcareathome.bean;

public class ErrorBean {
    public Error error;

    @Override
    public String toString() {
        return "ErrorBean{" +
                "error=" + error +
                '}';
    }

    /**
     * Error is an inner, non-static class, so each instance needs an enclosing ErrorBean, for
     * example bean.new Error().
     */
    public class Error {
        public int statusCode;
        public String name;
        public String message;

        @Override
        public String toString() {
            return "Error{" +
                    "statusCode=" + statusCode +
                    ", name='" + name + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
}
