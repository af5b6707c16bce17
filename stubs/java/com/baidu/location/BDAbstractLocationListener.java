// Stand-in for the Baidu Location SDK (com.baidu.location.BDAbstractLocationListener), written from this app's
// calls: receives the positions a LocationClient reports.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
