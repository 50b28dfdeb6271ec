package com.veldeto.smartparent.model;

/**
 * One tracked point of a bus, with its coordinates as the server sends them (text) and a title.
 */
public class LangLat {
    private String latitude;
    private String longitude;
    private String title;

    public LangLat(String latitude, String longitude, String title) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }
}
