/*
 * Holds shared date and time pattern strings and a helper that returns the current time as a
 * millisecond string.
 */
package com.evdetra.browser.util;

public class DateFormats {
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    public static String dateTimeDashPattern = "yyyy-MM-dd-HH-mm-ss";
    public static String amPmTimePattern = "hh:mm a";
    public static String datePattern = "yyyy-MM-dd";
    public static String dotDatePattern = "MM.dd.yyyy";
    public static String slashDatePattern = "MM/dd/yyyy";

    /**
     * Returns System.currentTimeMillis() as plain decimal digits, with no pattern applied.
     */
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }


}
