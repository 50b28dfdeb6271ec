/*
 * Maps one "logindetails" row through ORMLite and copies its values from the log-in answer.
 */
package com.drarobex.notes.commons.database.model;

import com.drarobex.notes.commons.database.loginmodel.LoginDetailsDto;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The log-in session the server gave: one row, updated on each log-in.
 */
@DatabaseTable(tableName = "logindetails")
public class LoginDetails {

    /**
     * Filled in by ORMLite when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    public Long id;
    @DatabaseField
    public String loginid;
    @DatabaseField
    public String token;
    @DatabaseField
    public String deviceuniqid;
    @DatabaseField
    public String username;
    @DatabaseField
    public int loggingallowed;
    @DatabaseField
    public int voicenoteduration;
    @DatabaseField
    public int pdfmaxsize;

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public LoginDetails() {
    }

    /**
     * Copies seven values only; the splash screens, watermark text and change-password flag of the
     * DTO are not stored.
     */
    public LoginDetails(LoginDetailsDto dto) {
        this.loginid = dto.loginid;
        this.token = dto.token;
        this.deviceuniqid = dto.deviceuniqid;
        this.username = dto.username;
        this.loggingallowed = dto.loggingallowed;
        this.voicenoteduration = dto.voicenoteduration;
        this.pdfmaxsize = dto.pdfmaxsize;
    }
}
