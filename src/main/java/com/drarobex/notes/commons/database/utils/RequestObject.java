package com.drarobex.notes.commons.database.utils;

import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.utils.UoloLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A websocket request on its way: the JSON text with the request id ("requestid") and name
 * ("request") read from it, and when it was last sent.
 */
public class RequestObject {

    private String requestId;
    private String requestType;
    private String data;
    private Date sentAt;
    private Date lastSentAt;

    public RequestObject(String data) {
        setData(data);
    }

    public RequestObject(ServerRequest serverRequest) {
        this.data = serverRequest.message;
        this.requestId = serverRequest.id;
        this.requestType = serverRequest.request;
        this.lastSentAt = serverRequest.lastTryTS;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getId() {
        return requestId;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getData() {
        return data;
    }

    /**
     * Sets the JSON text and reads the request id and name from it. Text that is no JSON object
     * keeps the id and name unset.
     */
    public void setData(String data) {
        this.data = data;
        try {
            JSONObject object = new JSONObject(data);
            requestId = object.optString("requestid", null);
            requestType = object.optString("request", null);
        } catch (JSONException e) {
            UoloLogger.logException("RequestObject", "JSONException", e);
        }
    }

    public Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    public Date getLastSentAt() {
        return lastSentAt;
    }

    public void setLastSentAt(Date lastSentAt) {
        this.lastSentAt = lastSentAt;
    }
}
