/*
 * Holds two boolean flags, read-only, both false unless set reflectively.
 */
package com.sellevia.agedcareathome.bean;

public class CardStatusBean {
    private boolean sh;
    private boolean sy;

    public boolean isSh() {
        return sh;
    }

    public boolean isSy() {
        return sy;
    }
}
