/*
 * Shows toasts. Every helper except showLong uses the short length. The show variant falls back to
 * the application context, so the toast can still appear when the activity is gone or closing.
 */
package com.sellevia.agedcareathome.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sellevia.agedcareathome.base.MyApplication;

public class ToastUtils {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the application context when the activity is null or finishing.
     */
    public static void show(Activity activity, String msg) {
        // The null test comes first so isFinishing is never called on a null activity.
        if (activity == null || activity.isFinishing()) {
            showShort(MyApplication.application, msg);
        } else {
            showShort(activity, msg);
        }
    }

    /**
     * Unlike show, this passes the activity straight through with no null or finishing check.
     */
    public static void showInActivity(Activity activity, String msg) {
        showShort(activity, msg);
    }

    public static void showError(Context context, String msg) {
        showShort(context, msg);
    }

    public static void showInfo(Context context, String msg) {
        showShort(context, msg);
    }
}
