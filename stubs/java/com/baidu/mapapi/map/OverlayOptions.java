// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.OverlayOptions), written from this app's calls: what
// is added to the map as an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
