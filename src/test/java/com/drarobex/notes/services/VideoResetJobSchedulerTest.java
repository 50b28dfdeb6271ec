/*
 * Runs the daily reset job service directly with null JobParameters, after storing an upload
 * counter of 3 in the app preferences. On a fresh instance, onStartJob returns false and the
 * counter becomes 0. When onStopJob is called first it returns true, and the later start leaves
 * the counter at 3. So the result of a start depends on an earlier stop on the same instance.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.constant.PreferencesConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The daily job sets the upload counter back to 0, unless it was stopped before. */
@RunWith(RobolectricTestRunner.class)
public class VideoResetJobSchedulerTest {

    /**
     * The preferences file named by PreferencesConstants.appPreferences, opened in private mode;
     * the job is expected to read and write the same file.
     */
    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PreferencesConstants.appPreferences, Context.MODE_PRIVATE);
    }

    @Test
    public void jobResetsUploadCount() {
        prefs().edit().putInt("UploadCnt", 3).commit();
        VideoResetJobScheduler job = Robolectric.setupService(VideoResetJobScheduler.class);
        // false from onStartJob means the job has no work still running after it returns.
        assertEquals(false, job.onStartJob(null));
        assertEquals(0, prefs().getInt("UploadCnt", -1));
    }

    @Test
    public void stoppedJobKeepsCount() {
        prefs().edit().putInt("UploadCnt", 3).commit();
        VideoResetJobScheduler job = Robolectric.setupService(VideoResetJobScheduler.class);
        // true from onStopJob asks the scheduler to reschedule the job.
        assertEquals(true, job.onStopJob(null));
        job.onStartJob(null);
        assertEquals(3, prefs().getInt("UploadCnt", -1));
    }
}
