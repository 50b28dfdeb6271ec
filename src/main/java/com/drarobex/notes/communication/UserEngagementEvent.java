/*
 * Pulls the fields of a user engagement message out of a JSON object as soon as the object is
 * built, and exposes them through getters. Every value sits under the nested data object: the
 * message details under data.msgdata and the action under data.action.
 */
package com.drarobex.notes.communication;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

import org.json.JSONObject;

public class UserEngagementEvent {

    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getActionName() {
        return actionName;
    }

    JSONObject json;
    private String messageId;
    private String message;
    private String title;
    private String mediaPath;
    private String groupId;
    private String actionName;

    private int messageType;

    public UserEngagementEvent(JSONObject json) {
        this.json = json;
        parse();
    }

    private void parse() {
        // Fields are read in order, and any missing key or wrong type stops the rest. Fields read
        // before the failure keep their values, later ones stay null (messageType stays 0), and
        // the error is sent to Crashlytics.
        try {
            messageId = json.getJSONObject("data").getJSONObject("msgdata").getString("id");
            title = json.getJSONObject("data").getJSONObject("msgdata").getString("title");
            UoloLogger.info("UserEngagementEvent", title);
            message = json.getJSONObject("data").getJSONObject("msgdata").getString("msg");
            UoloLogger.info("UserEngagementEvent", message);
            messageType = json.getJSONObject("data").getJSONObject("msgdata").getInt("msgtype");

            UoloLogger.info("UserEngagementEvent", messageType + "");
            UoloLogger.info("UserEngagementEvent", json.getJSONObject("data").toString());
            actionName = json.getJSONObject("data").getJSONObject("action").getString("name");
            mediaPath = null;
            // message type 2 carries a media path
            if (messageType == 2) {
                mediaPath = json.getJSONObject("data").getJSONObject("msgdata").getString("mmpath");
            }

            // This separate try block makes the group id optional: if action.info.groupid is
            // absent, groupId stays null and the fields read above stay set.
            try {
                groupId = json.getJSONObject("data").getJSONObject("action").getJSONObject("info").getString("groupid");
            } catch (Exception e) {
                UoloLogger.info("UserEngagementEvent", "groupId is not there.");
            }
        } catch (Exception exp) {
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), exp, null).toString()));
        }
    }

    /**
     * Never calls parse, so json and every parsed field stay null and messageType stays 0.
     */
    public UserEngagementEvent() {

    }


}
