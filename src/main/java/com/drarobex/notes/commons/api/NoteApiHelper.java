/*
 * Builds Retrofit NotesAPI clients for two endpoints with full request and response logging. Each
 * getter creates a new RestAdapter and proxy on every call. Each getter also stores that pair in
 * the static fields, so those fields hold whatever the most recent getter call built.
 */
package com.drarobex.notes.commons.api;

import com.drarobex.notes.commons.utils.NotesAPI;

import retrofit.RestAdapter;

public class NoteApiHelper {
    private static NotesAPI notesApi;
    private static RestAdapter restAdapter;

    public static NotesAPI getNotesApi() {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("https://api.notesapp.example")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        NotesAPI api = adapter.create(NotesAPI.class);
        restAdapter = adapter;
        notesApi = api;

        return api;
    }

    public static NotesAPI getAppNotesApi() {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("https://app.notesapp.example/")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        NotesAPI api = adapter.create(NotesAPI.class);
        restAdapter = adapter;
        notesApi = api;

        return api;
    }

}
