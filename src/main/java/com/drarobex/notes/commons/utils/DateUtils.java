package com.drarobex.notes.commons.utils;

import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date parsing and formatting. The server writes its timestamps as "yyyy-MM-dd HH:mm:ss" in
 * Indian Standard Time; what the device shows and sends is in its own time zone.
 */
public class DateUtils {

    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String IST_ZONE = "Asia/Kolkata";

    /**
     * Parses a server timestamp given in IST. Gives null when the text does not parse.
     */
    public static Date parseIstDate(String dateString) {
        if (dateString == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(IST_ZONE));
        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            UoloLogger.logException("DateUtils", "ParseException", e);
            return null;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (or just "yyyy-MM-dd") in the device time zone. Null when it
     * does not parse.
     */
    public static Date parseDateTime(String dateString) {
        if (dateString == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(dateString);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString);
            } catch (ParseException e1) {
                UoloLogger.logException("DateUtils", "ParseException", e1);
                return null;
            }
        }
    }

    /**
     * Formats in the device time zone. A null date gives "".
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatDate(long timestamp, String pattern) {
        return formatDate(new Date(timestamp), pattern);
    }

    public static String formatDate(Date date) {
        return formatDate(date, "d MMM yyyy");
    }

    public static String formatDate(long timestamp) {
        return formatDate(new Date(timestamp));
    }

    /**
     * A server timestamp shown as a date; text that does not parse is shown as it is.
     */
    public static String formatDate(String dateString) {
        Date date = parseServerDate(dateString);
        return date == null ? (dateString == null ? "" : dateString) : formatDate(date);
    }

    public static String formatTime(String dateString) {
        Date date = parseServerDate(dateString);
        return date == null ? "" : formatDate(date, "h:mm a");
    }

    public static String formatDateTime(String dateString) {
        Date date = parseServerDate(dateString);
        return date == null ? (dateString == null ? "" : dateString) : formatDate(date, "d MMM yyyy, h:mm a");
    }

    private static Date parseServerDate(String dateString) {
        Date date = parseIstDate(dateString);
        return date == null ? parseDateTime(dateString) : date;
    }

    /**
     * "Mon, 5 Feb 2024"
     */
    public static String formatLongDate(Calendar calendar) {
        return formatDate(calendar.getTime(), "EEE, d MMM yyyy");
    }

    /**
     * "9:05 PM"
     */
    public static String formatHourMinute(Calendar calendar) {
        return formatDate(calendar.getTime(), "h:mm a").toUpperCase(Locale.US);
    }

    /**
     * "Today, 9:05 PM", "Tomorrow, 9:05 PM", "Yesterday, 9:05 PM", else "5 Feb, 9:05 PM".
     */
    public static String formatRelativeDateTime(Calendar calendar) {
        Date date = calendar.getTime();
        String day;
        if (isToday(date)) {
            day = "Today";
        } else if (isYesterday(date)) {
            day = "Yesterday";
        } else if (isSameDay(date, 1)) {
            day = "Tomorrow";
        } else {
            day = formatDate(date, "d MMM");
        }
        return day + ", " + formatHourMinute(calendar);
    }

    /**
     * "5 Feb, 9:05 PM"
     */
    public static String formatDayMonthTime(Calendar calendar) {
        return formatDate(calendar.getTime(), "d MMM, h:mm a");
    }

    /**
     * "05-02-2024 09:05 PM"
     */
    public static String formatDateTimeAmPm(Calendar calendar) {
        return formatDate(calendar.getTime(), "dd-MM-yyyy hh:mm a");
    }

    /**
     * Time passed since the date, in the unit given (negative for a date in the future).
     */
    public static long elapsedSince(Date date, TimeUnit unit) {
        return unit.convert(new Date().getTime() - date.getTime(), TimeUnit.MILLISECONDS);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, 0);
    }

    public static boolean isYesterday(Date date) {
        return isSameDay(date, -1);
    }

    private static boolean isSameDay(Date date, int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The device time zone id, e.g. "Asia/Kolkata".
     */
    public static String getDefaultTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The device offset as "GMT+05:30".
     */
    public static String getGmtZoneAbbreviation() {
        return new SimpleDateFormat("'GMT'XXX", Locale.US).format(new Date()).replace("GMTZ", "GMT+00:00");
    }

    public static String getTimeZone() {
        return getDefaultTimeZoneId();
    }

    public static String getTimeZoneDiff() {
        return getGmtZoneAbbreviation();
    }

    /** A stored date of birth ("yyyy-MM-dd", or "yyyy-M-d" as the profile writes it) as "dd MMM yyyy"; unreadable: as given. */
    public static String formatDob(String dob) {
        Date date = NoteUtils.getDateFromDOB(dob);
        return date == null ? dob : new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * For the first user of the list (a limited-access student): "mask_mobile_no", the number registered with the
     * school (mobile1) with all but its last 4 digits as X, and "days_diff", the whole days from today to the user's
     * validity date ("yyyy-MM-dd"; 0 when past or unreadable).
     */
    public static HashMap<String, String> getVerificationDetails(List<User> users) {
        HashMap<String, String> details = new java.util.HashMap<>();
        User user = users.get(0);
        String mobile = user.mobile1 == null ? "" : user.mobile1;
        details.put("mask_mobile_no", mobile.length() > 4 ? mobile.substring(0, mobile.length() - 4).replaceAll("\\d", "X") + mobile.substring(mobile.length() - 4) : mobile);
        Date validity = NoteUtils.getDateFromDOB(user.validity);
        long days = validity == null ? 0 : TimeUnit.MILLISECONDS.toDays(validity.getTime() - System.currentTimeMillis());
        details.put("days_diff", String.valueOf(Math.max(0, days)));
        return details;
    }
}
