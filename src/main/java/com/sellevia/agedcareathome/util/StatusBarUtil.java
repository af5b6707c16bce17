/*
 * Styles an activity's status bar, either as an opaque colour or as a transparent bar with the
 * content laid out beneath it. Both paths first swap the translucent flag for the flag that lets
 * the window draw the bar's background itself.
 */
package com.sellevia.agedcareathome.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Solid status bar in the given colour.
     */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the translucent flag is off and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on, so this order matters.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Transparent status bar over the content, with dark icons when darkText is true.
     */
    public static void setStatusBarMode(Activity activity, boolean darkText) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets the content extend under the transparent bar; LAYOUT_STABLE keeps
        // the insets reported to the layout steady.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The light status bar flag only exists from API 23; on older devices the icons stay light
        // even when darkText is true.
        if (darkText && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This call sets the decor view's whole flag value, so flags set on it earlier are
        // replaced.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void setStatusBar(Activity activity, boolean darkText) {
        setStatusBarMode(activity, darkText);
    }
}
