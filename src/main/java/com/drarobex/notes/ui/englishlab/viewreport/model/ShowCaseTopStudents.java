package com.drarobex.notes.ui.englishlab.viewreport.model;

/**
 * A top student of the speaking showcase in the report summary: name and the recording to play. playing marks the
 * row whose recording SchoolDataAdapter plays.
 */
public class ShowCaseTopStudents {
    private String name;
    private String audioUrl;
    private transient boolean playing;

    public String getName() {
        return name;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
