package com.veldeto.smartparent.callback;

/**
 * <p>A callback used for processing various types of EDiary related responses.</p>
 */
public interface EDairyCallback {

    /**
     * <p/>
     * This method is invoked when the desired data is received.</p>
     *
     * @param date the selected date
     */
    void onDataReceived(String date);

}
