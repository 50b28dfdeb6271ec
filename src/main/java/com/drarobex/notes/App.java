/*
 * Keeps the one Application instance in a static field when the process starts, so static helpers
 * can hand out a Context or a Picasso loader without an activity of their own; every getter
 * assumes onCreate has already run.
 */
package com.drarobex.notes;

import android.app.Application;
import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The application object. Gives the process-wide context to classes that have none of their own.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        // Dereferences instance, so calling this before onCreate throws a NullPointerException
        // instead of returning null.
        return instance.getApplicationContext();
    }

    public static Picasso getPicasso() {
        return Picasso.with(instance);
    }

    public static Picasso getImageLoader() {
        return Picasso.with(instance);
    }
}
