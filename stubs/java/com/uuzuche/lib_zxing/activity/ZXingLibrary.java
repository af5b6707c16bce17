// Stand-in for lib_zxing (com.uuzuche.lib_zxing.activity.ZXingLibrary), written from this app's
// calls. The library reads the screen size here for its scanning screen; the app only makes QR
// codes (CodeUtils.createImage), which need nothing prepared, so there is nothing to do.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
