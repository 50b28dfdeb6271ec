/*
 * Converts between Date and calendar fields in the default time zone, and shifts dates by days or
 * milliseconds.
 */
package com.veldeto.smartparent.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar helpers for date pickers and date ranges. Months passed to getDate and toDate are
 * 0-based (as DatePicker gives them); getMonth and getCurrentMonth return 1-based months.
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        // A new formatter is made per call, since SimpleDateFormat is not thread-safe; the pattern
        // uses the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Midnight of the given day.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so the result is midnight rather than the current time of
        // day.
        calendar.clear();
        // Calendar is lenient by default, so day 0 gives the last day of the previous month.
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    public static Date toDate(int year, int month, int day) {
        return getDate(year, month, day);
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static int getYear(Date date) {
        return calendarOf(date).get(Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        // Calendar months start at 0, so January gives 1 here.
        return calendarOf(date).get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return calendarOf(date).get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfMonth(Date date) {
        return getDay(date);
    }

    public static int getCurrentYear() {
        return getYear(new Date());
    }

    public static int getCurrentMonth() {
        return getMonth(new Date());
    }

    public static int getCurrentDay() {
        return getDay(new Date());
    }

    public static Date minusDays(Date date, int days) {
        Calendar calendar = calendarOf(date);
        // Crosses month and year borders: one day before the 1st is the last day of the previous
        // month; a negative count moves forward.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    public static Date subtractDays(Date date, int days) {
        return minusDays(date, days);
    }

    /**
     * The date moved by the given number of milliseconds.
     */
    public static Date shiftTime(Date date, int milliseconds) {
        // The int is widened to long before adding; it covers about 24 days either way.
        return new Date(date.getTime() + milliseconds);
    }
}
