/*
 * Pairs a service name with its image address for display, as two strings; unlike
 * ServiceStaffModel, it is not Serializable.
 */
package com.sellevia.agedcareathome.data.model;

public class StoreServiceModel {

    private String serviceName;
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
