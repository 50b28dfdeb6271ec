// Stand-in for the library Android-BetterPickers 1.5.x (radialtimepicker.RadialTimePickerDialog): a DialogFragment
// showing the platform time picker; the picked time goes to the OnTimeSetListener.
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the platform TimePickerDialog, not the library's radial clock face with its themes and
 * options.
 */
public class RadialTimePickerDialog extends DialogFragment {
    private OnTimeSetListener listener;
    private int hourOfDay, minute;
    private boolean is24HourMode;

    public static RadialTimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        RadialTimePickerDialog d = new RadialTimePickerDialog();
        d.listener = listener;
        d.hourOfDay = hourOfDay;
        d.minute = minute;
        d.is24HourMode = is24HourMode;
        return d;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireContext(), (view, h, m) -> {
            if (listener != null) listener.onTimeSet(this, h, m);
        }, hourOfDay, minute, is24HourMode);
    }

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
    }
}
