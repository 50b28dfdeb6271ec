/*
 * Chains two dialogs: the chosen date is written into one shared Calendar, then the time dialog
 * opens preset from it and hands the finished Calendar to the listener. Both dialogs start from
 * the current moment, or from the last value chosen with this instance.
 */
package com.drarobex.notes.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a date and then a time; the listener gets both in one Calendar. The positive buttons
 * read the given title (e.g. "Set", "Schedule").
 */
public class DatePickerUtils {

    public interface AfterDatePicked {
        void onDatePicked(Calendar calendar);
    }

    private final Activity activity;
    private final AfterDatePicked listener;
    private final String buttonTitle;
    /**
     * Reused across calls, so the listener receives this same object each time.
     */
    private final Calendar calendar = Calendar.getInstance();

    public DatePickerUtils(Activity activity, AfterDatePicked listener, String buttonTitle) {
        this.activity = activity;
        this.listener = listener;
        this.buttonTitle = buttonTitle;
    }

    public void show() {
        DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only year, month and day are set here; month is zero-based, e.g. 0 for January.
                calendar.set(year, month, dayOfMonth);
                showTimePicker();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Only the label changes; the dialog stays the click listener, so pressing it still
        // reports the date.
        dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonTitle, dateDialog);
        dateDialog.show();
    }

    private void showTimePicker() {
        TimePickerDialog timeDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so the result sits exactly on the picked
                // minute, e.g. 9:30:00.000.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                listener.onDatePicked(calendar);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timeDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonTitle, timeDialog);
        timeDialog.show();
    }
}
