// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatusUpdate), written from this app's calls: a
// change of centre and/or zoom (null keeps the current one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
