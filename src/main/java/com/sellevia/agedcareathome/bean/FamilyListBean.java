/*
 * Groups two separate lists of FamilyModel; both are null until set, and the setters keep the
 * caller's list reference, so outside changes to it show through the getters.
 */
package com.sellevia.agedcareathome.bean;

import com.sellevia.agedcareathome.data.model.FamilyModel;

import java.util.List;

public class FamilyListBean {
    private List<FamilyModel> parent;//父母
    private List<FamilyModel> son;//子女

    public List<FamilyModel> getParent() {
        return parent;
    }

    public List<FamilyModel> getSon() {
        return son;
    }

    public void setParent(List<FamilyModel> parent) {
        this.parent = parent;
    }

    public void setSon(List<FamilyModel> son) {
        this.son = son;
    }
}
