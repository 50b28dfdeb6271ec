package com.drarobex.notes.commons.database.model;

import com.drarobex.notes.commons.database.utils.RequestObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A request kept until the server has answered it: id is the request id, request its name
 * (e.g. "event/v3.0"), message the JSON (or, for uploads, the note id or note JSON).
 */
@DatabaseTable(tableName = "serverrequest")
public class ServerRequest {

    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String request;
    @DatabaseField
    public String message;
    @DatabaseField
    public int numTries;
    @DatabaseField
    public Date lastTryTS;

    public ServerRequest() {
    }

    public ServerRequest(RequestObject requestObject) {
        this.id = requestObject.getRequestId();
        this.request = requestObject.getRequestType();
        this.message = requestObject.getData();
        this.numTries = 0;
        this.lastTryTS = requestObject.getSentAt();
    }
}
