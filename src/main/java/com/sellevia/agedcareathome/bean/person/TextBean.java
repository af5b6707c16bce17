/*
 * Models a two-level tree of streets and communities; both levels print as their name, so the
 * objects can be handed straight to a picker.
 */
package com.sellevia.agedcareathome.bean.person;

import java.util.List;

/**
 * A street with its communities, from the asset city.json:
 * [{"name":..., "cityBeanList":[{"name":...}]}]. toString gives the name for the pickers.
 */
public class TextBean {

    private String name;
    private List<CityBeanListBean> cityBeanList;

    public List<CityBeanListBean> getCityBeanList() {
        return cityBeanList;
    }

    public String getName() {
        return name;
    }

    public void setCityBeanList(List<CityBeanListBean> cityBeanList) {
        this.cityBeanList = cityBeanList;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null, not an empty string, when name was never set.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * The second level of the tree; it has no children of its own.
     */
    public static class CityBeanListBean {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
