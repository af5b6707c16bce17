// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.core.PoiInfo), written from this app's calls:
// a place with its name, address and point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
