package com.veldeto.smartparent.callback;

/**
 * <p>A callback used for capturing attendance data.</p>
 */
public interface AttendanceCallback {

    /**
     * <p>This method is invoked when the attendance data is received.</p>
     *
     * @param date the date the data belongs to
     */
    void onAttendanceReceived(String date);

}
