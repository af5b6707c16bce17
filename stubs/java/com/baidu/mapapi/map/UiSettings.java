// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.UiSettings), written from this app's calls. The
// stand-in map has no gestures to switch.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
