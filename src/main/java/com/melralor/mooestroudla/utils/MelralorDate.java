/*
 * Formats timestamps: getActualDate gives the locale's default date-time text, and getTimeAgo
 * turns a past epoch-millisecond time into a short relative phrase built from localized strings.
 * Those strings are read from resources when the class initializes, so the application context
 * must already be available the first time the class is used.
 */
package com.melralor.mooestroudla.utils;

import android.content.Context;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;

import java.text.DateFormat;
import java.util.Date;

public class MelralorDate {

    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_WEEK = 7 * ONE_DAY;
    /**
     * A month is fixed at four weeks, or 28 days, so a 30-day span reads as one month.
     */
    public static final long ONE_MONTH = 4 * ONE_WEEK;
    public static final long ONE_SECOND = 1000;

    /**
     * Fetched once at class load; every static string below depends on it.
     */
    private static final Context context = MelralorApp.getAppContext();

    private static final String NOW     = context.getString(R.string.date_now);
    private static final String AGO     = context.getString(R.string.date_ago);
    private static final String MONTH   = context.getString(R.string.date_month);
    private static final String IS      = context.getString(R.string.date_is);
    private static final String WEEK    = context.getString(R.string.date_week);
    private static final String DAY     = context.getString(R.string.date_day);
    private static final String HOUR    = context.getString(R.string.date_hour);
    private static final String MINUTE  = context.getString(R.string.date_minute);
    private static final String SECOND  = context.getString(R.string.date_second);

    public static String getActualDate(Date date) {
        return DateFormat.getDateTimeInstance().format(date);
    }

    /**
     * Returns time passed as a string.
     */
    public static String getTimeAgo(long time) {
        StringBuffer sb = new StringBuffer();
        long now = System.currentTimeMillis();
        // Future times and non-positive values are shown as "now" rather than as a negative span.
        if (time > now || time <= 0) {
            return NOW;
        }
        long diff = now - time;
        // Spans under one second also read as now.
        if(diff >= ONE_SECOND) {
            long months = diff / ONE_MONTH;
            if (months > 0) {
                diff -= ONE_MONTH * months;
                sb.append(AGO)
                        .append(months)
                        .append(MONTH)
                        .append(months > 1 ? IS : "")
                        .append(diff >= ONE_MINUTE ? " " : "");
                // Setting diff to 1 ms zeroes every smaller unit, so only the largest nonzero unit
                // is written, and the remainder above only decides the trailing space. For 3 days
                // 5 hours, days is 3, diff becomes 5 hours so a space follows, and then hours
                // through seconds all compute to 0.
                diff = 1; // the rest is not important
            }
            long weeks = diff / ONE_WEEK;
            if (weeks > 0) {
                diff -= ONE_WEEK * weeks;
                sb.append(AGO)
                        .append(weeks)
                        .append(WEEK)
                        .append(weeks > 1 ? "s" : "")
                        .append(diff >= ONE_MINUTE ? " " : "");
                diff = 1; // the rest is not important
            }
            long days = diff / ONE_DAY;
            if (days > 0) {
                diff -= ONE_DAY * days;
                sb.append(AGO)
                        .append(days)
                        .append(DAY)
                        .append(days > 1 ? "s" : "")
                        .append(diff >= ONE_MINUTE ? " " : "");
                diff = 1; // the rest is not important
            }
            long hours = diff / ONE_HOUR;
            if (hours > 0) {
                diff -= ONE_HOUR * hours;
                sb.append(AGO)
                        .append(hours)
                        .append(HOUR)
                        .append(hours > 1 ? "s" : "")
                        .append(diff >= ONE_MINUTE ? " " : "");
                diff = 1; // the rest is not important
            }
            long minutes = diff / ONE_MINUTE;
            if (minutes > 0) {
                sb.append(AGO)
                        .append(minutes)
                        .append(MINUTE)
                        .append(minutes > 1 ? "s" : "");
                diff = 1; // the rest is not important
            }
            // Seconds are reached only when every larger unit was zero; for example, a 45,000 ms
            // span gives 45.
            long seconds = diff / ONE_SECOND;
            if (seconds > 0) {
                sb.append(AGO)
                        .append(seconds)
                        .append(SECOND)
                        .append(seconds > 1 ? "s" : "");
            }
            return sb.toString();
        }else{
            return NOW;
        }
    }
}
