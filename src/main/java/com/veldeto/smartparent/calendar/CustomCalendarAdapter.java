/*
 * Fills a month grid for a GridView whose weeks run Monday to Sunday, and colours each date from
 * stored attendance records. buildDays turns the current Calendar into an array of day labels,
 * with empty strings padding the cells before the 1st. getView formats each cell's date as
 * yyyy-MM-dd and looks up that student's attendance for it. It shades holidays, future days,
 * non-working days and days with no record. The pass then applies highlights for today and for the
 * start date, and a later highlight overrides an earlier one. A tap sends the cell's label to the
 * activity through DateCallback.
 */
package com.veldeto.smartparent.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CommonMethod;
import com.drarobex.notes.commons.database.Data.AttendancesRepository;
import com.drarobex.notes.commons.database.model.Attendance;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomCalendarAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Calendar calendar;
    /**
     * Copied before the day is reset to 1, so it keeps the start date's day for the highlight in
     * getView.
     */
    private Calendar baseCalendar;
    private int layoutResId;
    private Typeface typeface;
    private CustomCalendarActivity.DateCallback dateCallback;
    SimpleDateFormat dateFormat;
    /**
     * Today as yyyy-MM-dd, the same form as the dates built in getView and passed to
     * compareWithToday.
     */
    String todayString;

    private Calendar todayCalendar;
    int studentId;
    private AttendancesRepository attendancesRepository;
    private List<Attendance> attendances;
    /**
     * Cleared by buildDays; nothing in this class adds to it.
     */
    private final List<String> pendingDates;

    /**
     * One entry per grid cell: "" for padding before the 1st, then "1" up to the month's last day.
     */
    public String[] days;

    public CustomCalendarAdapter(Context context, int layoutResId, Calendar calendar) {
        this.calendar = calendar;
        this.baseCalendar = (Calendar) calendar.clone();

        Date dateObj = new Date();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.todayString = dateFormat.format(dateObj);
        try {
            // Formatting and re-parsing drops the time of day, so todayCalendar holds today at
            // midnight.
            dateObj = dateFormat.parse(this.todayString);
        } catch (ParseException e) {
            UoloLogger.logException("CustomCalendar", "ParseException", e);
        }

        this.todayCalendar = Calendar.getInstance();
        this.todayCalendar.setTime(dateObj);
        // This writes through to the activity's Calendar, and buildDays needs day 1 to find the
        // month's first weekday.
        this.calendar.set(Calendar.DAY_OF_MONTH, 1);
        // A missing stored studentId falls back to "0", so lookups use student 0.
        this.studentId = Integer.parseInt(CommonMethod.getStringValue(context, "studentId", "0"));
        this.context = context;
        this.attendances = new ArrayList<Attendance>();
        this.pendingDates = new ArrayList<String>();
        this.layoutResId = layoutResId;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        this.inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.attendancesRepository = new AttendancesRepository(context);
        buildDays();
    }

    @Override
    public int getCount() {
        return this.days.length;
    }

    @Override
    public Object getItem(int i) {
        return this.days[i];
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports id 0; cells are told apart by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View view1 = view;
        if (view == null) {
            view1 = this.inflater.inflate(this.layoutResId, null);
        }
        ImageView dayImageView = (ImageView) view1.findViewById(R.id.day_imageview);
        final TextView dateTextView = (TextView) view1.findViewById(R.id.date_textview);
        final RelativeLayout circularView = (RelativeLayout) view1.findViewById(R.id.circular_view_around_date);
        circularView.setBackground(context.getResources().getDrawable(R.drawable.button_default));
        dateTextView.setTypeface(this.typeface);
        dayImageView.setVisibility(View.GONE);
        dateTextView.setText(this.days[position]);
        // Padding cells skip the lookup, keep the default background, and show no text.
        if(this.days[position].length() > 0){
            String DateString = null;
            // Get fields 1 and 2 are YEAR and MONTH, and MONTH is zero-based, hence the +1.
            // Single-digit months and days get a leading zero: MONTH 2 with day "5" gives year +
            // "-03-05".
            if (this.days[position].length() < 2) {
                if ((calendar.get(2) + 1) < 10) {
                    DateString = calendar.get(1) + "-0" + (calendar.get(2) + 1) + "-0" + this.days[position];
                } else {
                    DateString = calendar.get(1) + "-" + (calendar.get(2) + 1) + "-0" + this.days[position];
                }
            } else {
                if ((calendar.get(2) + 1) < 10) {
                    DateString = calendar.get(1) + "-0" + (calendar.get(2) + 1) + "-" + this.days[position];
                } else {
                    DateString = calendar.get(1) + "-" + (calendar.get(2) + 1) + "-" + this.days[position];
                }
            }

            if (DateString != null) {
                this.attendances.clear();
                // This runs a repository query for every cell each time it is drawn, and it
                // replaces the list field with the result.
                this.attendances = (ArrayList<Attendance>)this.attendancesRepository.findByDateAndStudent(DateString, this.studentId);
                // Only the first matching record sets the style.
                if (!this.attendances.isEmpty()) {
                    if (this.attendances.get(0).isHoliday()) {
                        dayImageView.setVisibility(View.VISIBLE);
                        dateTextView.setTextColor(Color.parseColor("#E57373"));
                    } else if (!this.attendances.get(0).isHoliday() && compareWithToday(this.attendances.get(0).getDate()) == 3) {
                        dateTextView.setTextColor(Color.parseColor("#C8C8C8")); //grey for future days
                    } else {
                        dayImageView.setVisibility(View.GONE);
                        dateTextView.setTextColor(Color.parseColor("#000059"));
                    }

                    // Checked after the holiday branch, so a non-working day ends up grey even if
                    // it is also a holiday.
                    if (this.attendances.get(0).isNoWorkingDay()) {
                        dateTextView.setTextColor(Color.parseColor("#C8C8C8")); //grey for non school days
                    }
                    if (DateString == todayString) {
                        circularView.setBackground(context.getResources().getDrawable(R.drawable.button_pressed));
                        dateTextView.setTextColor(Color.parseColor("#ffffff"));
                    }
                } else{
                    dateTextView.setTextColor(Color.parseColor("#C8C8C8")); // no record => grey
                }
            }
        }

        // Today's cell is marked only when the shown month is today's month; the day label is
        // compared as a number.
        if (this.days[position].length() > 0 && this.calendar.get(1) == this.todayCalendar.get(1) && this.calendar.get(2) == this.todayCalendar.get(2) && Integer.valueOf(this.days[position]).intValue() == this.todayCalendar.get(Calendar.DATE)) {
            circularView.setBackground(this.context.getResources().getDrawable(R.drawable.button_light_green));
            UoloLogger.info("custom calendar", "background set");
            dateTextView.setTextColor(Color.parseColor("#ffffff"));
        }
        // Runs after the today check, so when the start date is today this style replaces the
        // light-green one.
        if (this.days[position].length() > 0 && this.calendar.get(1) == this.baseCalendar.get(1) && this.calendar.get(2) == this.baseCalendar.get(2) && Integer.valueOf(this.days[position]).intValue() == this.baseCalendar.get(Calendar.DATE)) {
            circularView.setBackground(this.context.getResources().getDrawable(R.drawable.button_pressed));
            UoloLogger.info("custom calendar","background set");
            dateTextView.setTextColor(Color.parseColor("#ffffff"));
        }
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UoloLogger.info("CustomCalendar", "onClick");
                // Without a callback set, taps do nothing at all, not even the highlight.
                if(CustomCalendarAdapter.this.dateCallback != null){
                    UoloLogger.info("CustomCalendar", "callback");
                    circularView.setBackground(CustomCalendarAdapter.this.context.getResources().getDrawable(R.drawable.button_pressed));
                    dateTextView.setTextColor(Color.parseColor("#ffffff"));
                    // The label is passed as shown, so a blank padding cell sends "".
                    CustomCalendarAdapter.this.dateCallback.onDateSelected(CustomCalendarAdapter.this.days[position]);
                }
            }
        });
        return view1;
    }

    public void setDateCallback(CustomCalendarActivity.DateCallback dateCallback){
        this.dateCallback = dateCallback;
    }

    /**
     * Receives the activity's shared Calendar, already moved by a month and still on day 1, so the
     * rebuilt grid starts correctly.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        buildDays();
        notifyDataSetChanged();
    }

    /**
     * Returns 1 if leastDate is before today, 2 if it is the same day, and 3 if it is later. Both
     * dates are parsed from yyyy-MM-dd, so they sit at midnight and equals compares whole days.
     */
    public int compareWithToday(String leastDate) {
        int flag = 0;
        Calendar today = Calendar.getInstance();
        Calendar earlier = Calendar.getInstance();
        Date dateObj = null, dateObj2 = null;
        try {
            dateObj = this.dateFormat.parse(this.todayString);
            dateObj2 = this.dateFormat.parse(leastDate);
        } catch (ParseException e) {
            UoloLogger.logException("CustomCalendar", "ParseException", e);
        }

        today.setTime(dateObj);
        earlier.setTime(dateObj2);
        if (earlier.before(today)) { // date is earlier than today
            flag = 1;
        } else if (earlier.equals(today)) { // dates are equal
            flag = 2;
        } else { // date is later than today
            flag = 3;
        }
        return flag;
    }

    /**
     * Builds the cell labels for a Monday-first grid from the calendar's weekday, read as field 7
     * with 1 for Sunday. Take a 30-day month starting on Wednesday, weekday 4. The array gets
     * 30+4-2 = 32 cells, cells 0 and 1 are blank, and "1" goes in cell 2. "30" lands in cell 31.
     */
    public void buildDays() {
        pendingDates.clear();
        int actualMaximum = this.calendar.getActualMaximum(5);
        int firstDayOfWeek = this.calendar.get(7);
        // A month starting on Sunday needs six blank Monday-to-Saturday cells before the 1st.
        if (firstDayOfWeek == 1) {
            actualMaximum += 6;
            this.days = new String[actualMaximum];
        } else {
            this.days = new String[((actualMaximum + firstDayOfWeek) - 2)];
        }

        // Left at 7 when the Sunday branch runs, so the decrement below makes it 6, just after the
        // six blanks.
        int index = 7;
        if (firstDayOfWeek > 1) {
            for (index = 0; index < firstDayOfWeek - 1; index++) {
                this.days[index] = "";
            }
        } else {
            for (int i = 0; i < 6; i++) {
                this.days[i] = "";
            }
        }

        // the grid's week starts on Monday, so the first day takes the last blank cell
        index--;
        int date = 1;
        for (; index < this.days.length; index++) {
            this.days[index] = String.valueOf(date);
            date++;
        }
    }
}
