/*
 * Lets the user pick a day from a month grid and returns it to the caller. The start date comes
 * from the "day", "month" and "year" extras, and the pick goes back under the same keys with
 * RESULT_OK. onCreate builds the Calendar for that date and hands the same instance to
 * CustomCalendarAdapter. The prev and next arrows move that shared Calendar one month at a time
 * and push it back to the adapter. They stay within twelve months either side of today's month. A
 * tap on a date cell reaches SelectionCallback, which reads the month and year from that same
 * Calendar and ends the activity.
 */
package com.veldeto.smartparent.calendar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.lang.reflect.Field;
import java.util.Calendar;

public class CustomCalendarActivity extends AppCompatActivity {

    private GridView calendarGridView;
    private GridView daysGridView;
    private CustomCalendarAdapter calendarAdapter;
    private TextView monthTextView;
    private ImageView prevArrow, nextArrow;
    /**
     * calendar is shared with calendarAdapter, which resets its day to 1 and rebuilds its grid
     * from it.
     */
    private Calendar calendar, today;
    /**
     * Signed number of months from today's month to the month on screen; the arrows keep it within
     * -12..12.
     */
    private int monthOffset = 0;

    Typeface boldTypeface, regularTypeface, semiBoldTypeface;
    private Button CalendarButton;

    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11.
     */
    private final String[] monthNames = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };

    private final String[] shortMonthNames = {
            "Jan", "Feb", "March", "April", "May", "June",
            "July", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    private final String[] dayNames = {
            "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"
    };

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_calendar_activity_layout);

        toolbar = (Toolbar) findViewById(R.id.app_bar_calendar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-SemiBold.ttf");

        // the toolbar's title view (mTitleTextView) is read by reflection to set its typeface
        Field f = null;
        // If the toolbar has no such field, the failure is only logged and the title keeps its
        // default typeface.
        try {
            f = Toolbar.class.getDeclaredField("mTitleTextView");
        } catch (NoSuchFieldException e) {
            UoloLogger.logException("CustomCalendarActivity", "NoSuchFieldException", e);
        }
        if (f != null) {
            f.setAccessible(true);
            try {
                ((TextView) f.get(toolbar)).setTypeface(semiBoldTypeface);
            } catch (IllegalAccessException e) {
                UoloLogger.logException("CustomCalendarActivity", "IllegalAccessException", e);
            }
        }

        CalendarButton = (Button) findViewById(R.id.calenderButton);
        CalendarButton.setTypeface(boldTypeface);
        // The month extra is used as a zero-based Calendar.MONTH, the same form returnResult sends
        // back.
        this.calendar = Calendar.getInstance(); // set calendar based on the passed date
        calendar.set(Calendar.DAY_OF_MONTH, getIntent().getIntExtra("day",1));
        calendar.set(Calendar.MONTH, getIntent().getIntExtra("month",1));
        calendar.set(Calendar.YEAR,getIntent().getIntExtra("year",2014));
        today = Calendar.getInstance(); // set calendar based on today's date
        // Counts whole months between the two dates. For example, a start date one year ahead and
        // two months earlier in the year gives 12 + (-2) = 10.
        this.monthOffset = (calendar.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + (calendar.get(Calendar.MONTH) - today.get(Calendar.MONTH));
        UoloLogger.info("CustomCalendarActivity", "monthdiff = " + String.valueOf(monthOffset));
        // The adapter keeps a clone of this Calendar to mark the start day, then sets this shared
        // instance's day to 1.
        calendarAdapter = new CustomCalendarAdapter(this, R.layout.date_object_layout, this.calendar);
        calendarAdapter.setDateCallback(new CustomCalendarActivity.SelectionCallback());

        daysGridView = (GridView) findViewById(R.id.days_gridview);
        // Start index 1 makes the header row begin on Monday, matching the column layout
        // CustomCalendarAdapter.buildDays uses.
        DayAdapter dayAdapter = new DayAdapter(this, R.layout.day_layout, 1);
        daysGridView.setAdapter(dayAdapter);
        daysGridView.setHorizontalSpacing(1);
        daysGridView.setVerticalSpacing(1);
        dayAdapter.notifyDataSetChanged();

        this.calendarGridView = (GridView) findViewById(R.id.gridview);
        this.calendarGridView.setAdapter(this.calendarAdapter);
        this.calendarGridView.setHorizontalSpacing(1);
        this.calendarGridView.setVerticalSpacing(1);
        this.calendarAdapter.notifyDataSetChanged();


        this.monthTextView = (TextView) findViewById(R.id.month_textview);
        this.monthTextView.setText(monthNames[this.calendar.get(Calendar.MONTH)] + "  " + String.valueOf(this.calendar.get(Calendar.YEAR)));
        this.monthTextView.setTypeface(regularTypeface);

        this.prevArrow = (ImageView) findViewById(R.id.arrow_prev_imageview);
        this.nextArrow = (ImageView) findViewById(R.id.arrow_next_imageview);

        this.prevArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With offset -12 the press does nothing. Otherwise the shared Calendar moves back
                // a month, the title updates, and the adapter rebuilds its grid.
                if (monthOffset > -12) {
                    calendar.add(Calendar.MONTH, -1);
                    monthTextView.setText(monthNames[calendar.get(Calendar.MONTH)] + "  " + String.valueOf(calendar.get(Calendar.YEAR)));
                    calendarAdapter.setCalendar(calendar);
                    monthOffset--;
                }
            }
        });

        this.nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the previous-month handler, stopping once the shown month is 12 months
                // past today's.
                if (monthOffset < 12) {
                    calendar.add(Calendar.MONTH, 1);
                    monthTextView.setText(monthNames[calendar.get(Calendar.MONTH)] + "  " + String.valueOf(calendar.get(Calendar.YEAR)));
                    calendarAdapter.setCalendar(calendar);
                    monthOffset++;
                }
            }
        });

    }

    public class SelectionCallback implements CustomCalendarActivity.DateCallback {


        @Override
        public void onDateSelected(String dateString) {
            // Blank padding cells send an empty string, which becomes day 0 instead of failing in
            // Integer.valueOf.
            int day = (dateString != null && !dateString.equals("")) ? Integer.valueOf(dateString) : 0; //defaults to 0 for empty days
            // Month and year come from the shown month, since the adapter passes only the day
            // text.
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            returnResult(day, month, year);
        }
    }

    private void returnResult(int day, int month, int year) {
        Intent i = new Intent();
        i.putExtra("day", day);
        i.putExtra("month", month);
        i.putExtra("year", year);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Ends with RESULT_CANCELED and no extras, so the caller gets no date back.
     */
    public void onCancelClicked(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public interface DateCallback {
        void onDateSelected(String dateString);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
