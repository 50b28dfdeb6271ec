/*
 * Sets the stored "UploadCnt" preference back to zero when the job runs. The reset happens
 * directly inside onStartJob, and a stop flag set by onStopJob makes later starts on the same
 * instance skip it.
 */
package com.drarobex.notes.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.constant.PreferencesConstants;

public class VideoResetJobScheduler extends JobService {

    private boolean stopRequested = false;

    private void resetUploadCount() {
        SharedPreferences.Editor sharedPrefs = App.getInstance()
                .getSharedPreferences(PreferencesConstants.appPreferences, Context.MODE_PRIVATE)
                .edit();
        sharedPrefs.putInt("UploadCnt", 0);
        sharedPrefs.apply();
    }

    /**
     * jobParams is not read; the only condition checked is the stop flag.
     */
    private void resetUploadCountUnlessStopped(JobParameters jobParams) {
        if (stopRequested) {
            return;
        }
        resetUploadCount();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("VideoResetJobScheduler", "onStartJob: ");
        resetUploadCountUnlessStopped(jobParameters);
        // Returning false tells the system the work is already finished, because the reset ran
        // synchronously above.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d("VideoResetJobScheduler", "onStopJob: cancelled before completion");
        stopRequested = true;
        // Returning true asks the system to reschedule the job.
        return true;
    }
}
