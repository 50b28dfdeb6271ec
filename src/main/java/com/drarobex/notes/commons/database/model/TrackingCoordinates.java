/*
 * Maps the "trackingcoordinates" table through ORMLite. It has a database-generated integer key
 * and text columns for the date, user, route, last time and both coordinates.
 */
package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A bus position on a route, as last reported.
 */
@DatabaseTable(tableName = "trackingcoordinates")
public class TrackingCoordinates {

    /**
     * Left null on a new object; ORMLite fills it on insert.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    public String date;
    @DatabaseField
    public String userId;
    @DatabaseField
    public String routeId;
    @DatabaseField
    public String lastTime;
    @DatabaseField
    public String langitude;
    @DatabaseField
    public String latitude;

    public String getLastTime() {
        return lastTime;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Reads the langitude column. The getter and column names differ, so queries must name
     * langitude.
     */
    public String getLongitude() {
        return langitude;
    }
}
