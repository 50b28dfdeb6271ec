package com.drarobex.notes.ui.notedetail.readuserdetails;

import android.text.TextUtils;

import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.UoloLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reader of a note: the user, plus status, type and read time parsed from JSON.
 */
public class ReadUser {

  User user;

  JSONObject data;

  int type;
  int status;
  String readTimestamp;

  public ReadUser(JSONObject data, User user){
    this.user = user;
    this.data = data;
    readFields();
  }

  public String getUserId() {
    return user == null ? "0000" : user.id;
  }

  public String getDisplayName(){
    if(user == null) {
      return "User";
    }
    return user.fname + " " + (TextUtils.isEmpty(user.lname)?" ":user.lname);
  }

  public String getReadTimestamp() {
    return readTimestamp;
  }

  public int getType() {
    return type;
  }

  /**
   * Keys are read in order. A missing key stops parsing, so later fields stay at 0 or null. A
   * missing "msgreadts" is allowed and leaves readTimestamp null.
   */
  void readFields(){
    try {
      status = data.getInt("status");
      readTimestamp = data.optString("msgreadts", null);
      type = data.getInt("type");
    } catch (JSONException e) {
      UoloLogger.logException("ReadUser", "JSONException", e);
    }
  }
}
