// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult), written from this
// app's calls: the places found at a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult {
    private final List<PoiInfo> poiList = new ArrayList<>();

    ReverseGeoCodeResult(PoiInfo place) {
        poiList.add(place);
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
