// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptor), written from this app's calls: a
// marker image, here the resource it comes from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
