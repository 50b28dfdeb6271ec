/*
 * One published item parsed by Gson, with its title, its publication time kept as the raw JSON
 * string, and the list of Submissions entries that belong to it.
 */
package com.drarobex.notes.ui.englishlab.dohomework.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SelectedSubmission {
    @SerializedName("title")
    private String title;
    @SerializedName("submissions")
    private List<Submissions> submissions;
    @SerializedName("publishedTime")
    private String publishedTime;

    public String getPublishedTime() {
        return publishedTime;
    }

    public List<Submissions> getSubmissions() {
        return submissions;
    }

    public String getTitle() {
        return title;
    }
}
