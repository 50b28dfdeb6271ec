/*
 * Plain holder for one leaderboard entry, filled and read only through setters and getters. Unlike
 * Composer, it implements neither Parcelable nor Serializable, so it has no parcel form of its
 * own.
 */
package com.drarobex.notes.community.models;

/**
 * One row of a community leaderboard.
 */
public class Leader {

    private String firstName;
    private String profilePicPath;
    private String profilePicPathCdn;
    /**
     * Int fields default to 0 until set, so an entry that was never filled shows 0 points and rank
     * 0.
     */
    private int points;
    private int rank;
    private String title;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getProfilePicPath() {
        return profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public String getProfilePicPathCdn() {
        return profilePicPathCdn;
    }

    public void setProfilePicPathCdn(String profilePicPathCdn) {
        this.profilePicPathCdn = profilePicPathCdn;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
