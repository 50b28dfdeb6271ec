// Stand-in for the library Android-BetterPickers 1.5.x (calendardatepicker.CalendarDatePickerDialog): a DialogFragment
// showing the platform date picker; the picked date goes to the OnDateSetListener (month zero-based).
package com.doomonafireball.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the platform DatePickerDialog, not the library's own calendar view with its themes and
 * selectable date range options.
 */
public class CalendarDatePickerDialog extends DialogFragment {
    private OnDateSetListener listener;
    private int year, monthOfYear, dayOfMonth;

    public static CalendarDatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        CalendarDatePickerDialog d = new CalendarDatePickerDialog();
        d.listener = listener;
        d.year = year;
        d.monthOfYear = monthOfYear;
        d.dayOfMonth = dayOfMonth;
        return d;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(requireContext(), (view, y, m, d) -> {
            if (listener != null) listener.onDateSet(this, y, m, d);
        }, year, monthOfYear, dayOfMonth);
    }

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }
}
