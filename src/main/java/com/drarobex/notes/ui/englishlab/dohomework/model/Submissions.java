/*
 * One submission entry from the JSON, with its id, display name, image string and audio URL, each
 * kept as the raw string Gson reads, or null if the key is missing.
 */
package com.drarobex.notes.ui.englishlab.dohomework.model;

import com.google.gson.annotations.SerializedName;

public class Submissions {
    @SerializedName("audioUrl")
    private String audioUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("img")
    private String img;
    @SerializedName("name")
    private String name;

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
