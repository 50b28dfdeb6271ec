/*
 * Turns an event note's JSON message into begin and end times, an all-day flag, location and
 * description, and keeps the user's reminder choice in the inherited response text. Both
 * constructors parse right after the parent is set up, the display methods then build short
 * English date strings from the parsed calendars, and syncFields writes the reminder back before
 * the note is built.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RSVPNoteObject extends GenericNoteObject {

    private Date beginTime;
    private Date endTime;
    private Calendar beginCalendar;
    private Calendar endCalendar;
    private String location;
    private String description;
    private boolean allDay;

    /**
     * -1 means no reminder is set; syncFields skips writing it.
     */
    private int reminder = -1;

    public RSVPNoteObject(final Context context, final Note n) {
        super(context, n);
        parseMessage();
    }

    public RSVPNoteObject(final Context context, final String title, final String message) {
        super(context, title, message);
        parseMessage();
    }

    /**
     * Keys are read in order and a missing required key (beginTime, endTime, allDay, description)
     * throws JSONException, which ends parsing there; fields after it keep their old values, so
     * reminder stays -1 on a fresh object.
     */
    private void parseMessage() {

        try {
            JSONObject jsonObject = new JSONObject(this.getMessage());
            // parseIstDate may return null, in which case no calendar is built and the display
            // methods show "--".
            beginTime = DateUtils.parseIstDate(jsonObject.getString("beginTime"));
            if (beginTime != null) {
                beginCalendar = Calendar.getInstance();
                beginCalendar.setTime(beginTime);
            }

            endTime = DateUtils.parseIstDate(jsonObject.getString("endTime"));
            if (endTime != null) {
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(endTime);
            }

            // allDay may be stored as a boolean or as a number: true or false is read directly,
            // while 0 gives false and any other number, such as 1, gives true.
            try {
                allDay = jsonObject.getBoolean("allDay");
            } catch (Exception e) {
                allDay = jsonObject.getInt("allDay") == 0 ? false : true;
            }

            // location is optional and stays null when absent.
            if (jsonObject.has("location")) {
                location = jsonObject.getString("location");
            }

            description = jsonObject.getString("description");


            // The reminder is kept as a number in the response text, so "30" gives 30, while an
            // empty, missing or non-numeric value such as "abc" gives -1.
            if (responseText != null && !responseText.isEmpty()) {
                try {
                    reminder = Integer.valueOf(responseText);
                } catch (NumberFormatException e) {

                    UoloLogger.logException("RSVPNoteObject","NumberFormatException",e);
                    reminder = -1;
                }
            }
            else {

                reminder = -1;
            }

        } catch (JSONException e) {
            UoloLogger.logException("RSVPNoteObject","NumberFormatException",e);
        }
    }

    @Override
    public void syncFields() {

        // Only a set reminder overwrites the response text, so reminder 15 gives responseText "15"
        // and -1 leaves whatever was there.
        if (reminder != -1) {
            responseText = String.valueOf(reminder);
        }

        super.syncFields();
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public int getReminder() {
        return reminder;
    }

    public void setReminder(int value) {
        this.reminder = value;
    }

    /**
     * Formats the begin date as short English day and month, so a begin on Mon 4 Mar gives "Mon, 4
     * Mar"; the calendar is built here if it is missing but the time exists.
     */
    public String getBeginDisplayText() {
        if (beginCalendar == null) {
            if (beginTime == null) {
                return "--";
            } else {
                beginCalendar = Calendar.getInstance();
                beginCalendar.setTime(beginTime);
            }
        }

        String dayOfWeek = beginCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
        String monthName = beginCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);

        String beginDisplayText = "";
        // With no end calendar the dates count as the same, so only the begin date is shown.
        boolean differentDate = endCalendar != null
                && (beginCalendar.get(Calendar.YEAR) != endCalendar.get(Calendar.YEAR)
                || beginCalendar.get(Calendar.DAY_OF_YEAR) != endCalendar.get(Calendar.DAY_OF_YEAR));

        // The begin time is only shown when the event ends on another day
        if (differentDate) {
            String beginTimeDisplay = DateUtils.formatHourMinute(beginCalendar);

            beginDisplayText = dayOfWeek + ", " + String.valueOf(beginCalendar.get(Calendar.DAY_OF_MONTH)) + " " + monthName +
                    " - " + beginTimeDisplay;
        } else {

            beginDisplayText = dayOfWeek + ", " + String.valueOf(beginCalendar.get(Calendar.DAY_OF_MONTH)) + " " + monthName;
        }

        return beginDisplayText;

    }


    /**
     * Returns "--" if either time is missing; otherwise same-day events show begin and end
     * hour-minute joined by " - ", and multi-day events show the end date and time, so an end on
     * Tue 5 Mar gives "Tue, 5 Mar - " followed by the end hour-minute.
     */
    public String getDisplayRange() {

        if (beginCalendar == null) {
            if (beginTime == null) {
                return "--";
            } else {
                beginCalendar = Calendar.getInstance();
                beginCalendar.setTime(beginTime);
            }
        }

        if (endCalendar == null) {
            if (endTime == null) {
                return "--";
            } else {
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(endTime);
            }
        }

        String beginTimeDisplay = DateUtils.formatHourMinute(beginCalendar);
        String endTimeDisplay = DateUtils.formatHourMinute(endCalendar);
        String displayRange;

        // Same day means equal year and day of year, so 23:00 to 01:00 the next day counts as
        // different.
        boolean sameDate = (beginCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)
                && beginCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR));


        if (sameDate) {
            displayRange = beginTimeDisplay + " - " + endTimeDisplay;
        } else {
            String endDisplay = DateUtils.formatHourMinute(endCalendar);
            String dayOfWeek = endCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
            String monthName = endCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);

            displayRange = dayOfWeek + ", " + String.valueOf(endCalendar.get(Calendar.DAY_OF_MONTH)) + " " +
                    monthName + " - " + endDisplay;
        }

        //TODO All day event displays remaining
        return displayRange;
    }

    /**
     * Null when the begin time did not parse.
     */
    public Calendar getBeginCalendar() {
        return beginCalendar;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

}
