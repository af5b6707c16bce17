/*
 * Holds the parsed option list as a list of single-name entries; data stays null if the source has
 * no "data" key, so check it before iterating.
 */
package com.sellevia.agedcareathome.bean.person;

import java.util.List;

/**
 * An option list read from an asset: {"data":[{"name":...}]}.
 */
public class NationalEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
