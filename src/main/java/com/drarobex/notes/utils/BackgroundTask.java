/*
 * Runs a subclass's work off the main thread and then its completion step on the activity's UI
 * thread, in that order, once per execute call.
 */
package com.drarobex.notes.utils;

import android.app.Activity;

/**
 * Runs doInBackground on a new thread, then onPostExecute on the activity's UI thread.
 */
public abstract class BackgroundTask {

    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // Posted only after doInBackground returns; an exception there ends the thread and
                // onPostExecute never runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        }).start();
    }
}
