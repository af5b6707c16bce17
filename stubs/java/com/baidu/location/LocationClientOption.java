// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClientOption), written from this app's calls.
// Only the scan span means something to the stand-in client (1000 ms or more: report again every span;
// less: report once); Android's LocationManager decides the rest.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public enum LocationMode { Hight_Accuracy }
}
