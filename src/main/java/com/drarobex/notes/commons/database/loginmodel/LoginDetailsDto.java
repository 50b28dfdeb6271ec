/*
 * Maps the fields of the log-in answer by name onto public fields, with a few getters under
 * clearer names.
 */
package com.drarobex.notes.commons.database.loginmodel;

/**
 * The "logindetails" object of the log-in answer, read with Gson.
 */
public class LoginDetailsDto {

    /**
     * Starts as an empty array, so a freshly built object, or one whose answer omits the field,
     * returns an empty array rather than null.
     */
    public String[] splashscreens = new String[0];
    public String loginid;
    public String token;
    public String deviceuniqid;
    public String username;
    public String wmtxt;
    public int chngpwd;
    public int loggingallowed;
    public int voicenoteduration;
    public int pdfmaxsize;

    public String[] getSplashscreens() {
        return splashscreens;
    }

    public String getToken() {
        return token;
    }

    public int getChangePassword() {
        return chngpwd;
    }

    public String getUsername() {
        return username;
    }

    public String getWatermarkText() {
        return wmtxt;
    }
}
