package com.sellevia.agedcareathome.util;

import java.util.Date;

public class DateUtils2 {

    /**
     * yyyy-MM-dd
     */
    public static String format(Date date) {
        return DateUtils.format(date, "yyyy-MM-dd");
    }
}
