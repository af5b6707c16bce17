/*
 * Formats a Calendar's time with a caller-given SimpleDateFormat pattern in the default locale,
 * returning null for a null calendar.
 */
package com.sellevia.agedcareathome.util.text;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public abstract class DateFormats {

    public static String format(Calendar calendar, String dateFormat) {

        //HH 24 hours
        //hh 12 hours
        if (calendar == null) {
            return null;
        }
        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // callers.
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(calendar.getTime());
    }
}
