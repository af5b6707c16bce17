package com.sellevia.agedcareathome.bean.message;

import java.io.Serializable;

/**
 * A staff position pushed over the WebSocket. The coordinates are numeric strings.
 */
public class StaffBean implements Serializable {

    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
