// Stand-in for the library datetimepicker 0.0.x (com.fourmob.datetimepicker.date.DatePickerDialog): a DialogFragment
// showing the platform date picker at today's date; the picked date goes to the OnDateSetListener (month zero-based).
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {
    private OnDateSetListener listener;

    public void setOnDateSetListener(OnDateSetListener listener) { this.listener = listener; }

    public void setVibrate(boolean vibrate) {}

    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {}

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new android.app.DatePickerDialog(requireContext(), (view, y, m, d) -> {
            if (listener != null) listener.onDateSet(this, y, m, d);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }
}
