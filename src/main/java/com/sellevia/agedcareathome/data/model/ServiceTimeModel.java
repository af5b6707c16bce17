/*
 * Mutable holder for three int fields and two String lists, each read and written directly through
 * its getter and setter.
 */
package com.sellevia.agedcareathome.data.model;

import java.util.List;

public class ServiceTimeModel {

    private int begin;
    /**
     * Both lists are null until set. The setters keep the caller's list itself, so later changes
     * to that list show through here.
     */
    private List<String> dd;
    private int end;
    private List<String> hhmm;
    private int index;

    public int getBegin() {
        return begin;
    }

    public List<String> getDd() {
        return dd;
    }

    public int getEnd() {
        return end;
    }

    public List<String> getHhmm() {
        return hhmm;
    }

    public int getIndex() {
        return index;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setDd(List<String> dd) {
        this.dd = dd;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setHhmm(List<String> hhmm) {
        this.hhmm = hhmm;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
