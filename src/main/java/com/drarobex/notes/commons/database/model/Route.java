/*
 * Maps the "route" table through ORMLite, one row per string id. The caller supplies the id
 * because it is not generated. Every column is kept as text, counts and times included, and only
 * the route id and the start and end times have getters.
 */
package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A bus route a user is subscribed to on a date.
 */
@DatabaseTable(tableName = "route")
public class Route {

    /**
     * With id = true, ORMLite uses this value as given as the key, so two rows cannot share one
     * id.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String date;
    @DatabaseField
    public String routeId;
    @DatabaseField
    public String userId;
    @DatabaseField
    public String pubId;
    /**
     * A count held as text, so comparing or adding needs parsing first.
     */
    @DatabaseField
    public String recordCount;
    @DatabaseField
    public String routeEnd;
    @DatabaseField
    public String sId;
    @DatabaseField
    public String startTime;
    @DatabaseField
    public String endTime;

    public String getRouteId() {
        return routeId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
