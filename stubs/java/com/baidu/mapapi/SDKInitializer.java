// Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer), written from this app's calls. The
// stand-in map draws nothing and needs no key or engine, so there is nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
