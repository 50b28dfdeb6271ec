package com.drarobex.notes.community.models;

/**
 * Who wrote a community question or reply: first name and picture paths (plain and CDN).
 */
public class Composer {

    private String firstName;
    private String profilePicPath;
    private String profilePicPathCdn;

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
}
