// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatus), written from this app's calls: the map's
// centre and zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Builds an update that changes nothing unless target or zoom is given. */
    public static class Builder {
        public MapStatus build() {
            return new MapStatus(null, Float.NaN);
        }
    }
}
