/*
 * Asks the platform's notification manager, through the compat library, whether the user has left
 * this app's notifications switched on.
 */
package com.sellevia.agedcareathome.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtils {

    private Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
