// Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation), written from this app's calls: a
// position taken from an android.location.Location. No address lookup is made, so the city is null.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public String getCity() {
        return null;
    }
}
