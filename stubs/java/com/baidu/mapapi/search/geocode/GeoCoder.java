// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.geocode.GeoCoder), written from this app's calls.
// No place database is reachable: a reverse geocode answers, on the main thread as the SDK does,
// with the point itself as the only place, named and addressed by its coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        PoiInfo place = new PoiInfo();
        place.location = option.location;
        place.address = String.format(Locale.US, "%.6f, %.6f", option.location.latitude, option.location.longitude);
        place.name = place.address;
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(place);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
