package com.drarobex.notes.commons.api;

import com.drarobex.notes.commons.utils.NotesAPI;

import retrofit.RestAdapter;

public class NoteApiHelper {
    private static NotesAPI notesApi;
    private static RestAdapter restAdapter;

    /**
     * Builds a new adapter on every call and overwrites both static fields. Each caller gets a
     * fresh NotesAPI with full request logging.
     */
    public static NotesAPI getNotesApi() {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.notesapp.example")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        notesApi = restAdapter.create(NotesAPI.class);

        return notesApi;
    }

    /**
     * Shares the static fields with getNotesApi, so they hold whichever was built last.
     */
    public static NotesAPI getAppNotesApi() {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://app.notesapp.example/")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        notesApi = restAdapter.create(NotesAPI.class);

        return notesApi;
    }

}
