package com.drarobex.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.LoginDetailsRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.Data.StudentRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.noteobject.AudioNoteObject;
import com.drarobex.notes.noteobject.CheckListNoteObject;
import com.drarobex.notes.noteobject.EventNoteObject;
import com.drarobex.notes.noteobject.ImageNoteObject;
import com.drarobex.notes.noteobject.OtherNoteObject;
import com.drarobex.notes.noteobject.PDFNoteObject;
import com.drarobex.notes.noteobject.QuizNoteObject;
import com.drarobex.notes.noteobject.RSVPNoteObject;
import com.drarobex.notes.noteobject.SimpleNoteObject;
import com.drarobex.notes.vidcomprnupload.ui.VideoNoteObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * App-level note helpers: the screen object for a stored note, websocket requests (new token,
 * note fetch, re-sent compose requests), clearing the local data on log-out, small view helpers.
 */
public class AppNoteUtils {

    private static final String TAG = "AppNoteUtils";

    /**
     * The screen object for the note's type: 1 text, 2 check list, 3 image, 4 RSVP, 5 event,
     * 6 audio, 7/10 document, 8 video, 9 quiz, anything else "other".
     */
    public static NoteObjectInterface createNoteObject(Context context, Note note) {
        switch (note.note_type) {
            case 1:
                return new SimpleNoteObject(context, note);
            case 2:
                return new CheckListNoteObject(context, note);
            case 3:
                return new ImageNoteObject(context, note);
            case 4:
                return new RSVPNoteObject(context, note);
            case 5:
                return new EventNoteObject(context, note);
            case 6:
                return new AudioNoteObject(context, note);
            case 7:
            case 10:
                return new PDFNoteObject(context, note);
            case 8:
                return new VideoNoteObject(context, note);
            case 9:
                return new QuizNoteObject(context, note);
            default:
                return new OtherNoteObject(context, note);
        }
    }

    /**
     * Asks the server over the websocket for a new token of the logged-in user; the answer
     * ("newtoken") is stored by the websocket client. False when the request can't be built.
     */
    public static boolean refreshToken() {
        try {
            JSONObject request = NoteUtils.getBaseRequestByContext(App.getContext());
            request.put(NoteUtils.JSON_REQUEST, NoteUtils.REQUEST_NEW_TOKEN);
            EventBus.getDefault().post(new WebSocketRequestEvent(2, request.toString()));
            return true;
        } catch (JSONException e) {
            UoloLogger.logException(TAG, "JSONException", e);
            return false;
        }
    }

    public static void requestTokenFromContext() {
        refreshToken();
    }

    /**
     * Asks for a new token for the given user.
     */
    public static void requestNewToken(User user) {
        try {
            JSONObject request = NoteUtils.getBaseRequest(user, App.getContext());
            request.put(NoteUtils.JSON_REQUEST, NoteUtils.REQUEST_NEW_TOKEN);
            EventBus.getDefault().post(new WebSocketRequestEvent(2, request.toString()));
        } catch (JSONException e) {
            UoloLogger.logException(TAG, "JSONException", e);
        }
    }

    /**
     * The server refused the user's token: a new one is asked for.
     */
    public static void resetUserState(User user) {
        requestNewToken(user);
    }

    /**
     * A JSON request is sent as it is; any other text names the source of a fetch of new notes
     * (e.g. NoteUtils.swipeToRefresh).
     */
    public static void sendSocketRequest(String request) {
        if (request != null && request.trim().startsWith("{")) {
            EventBus.getDefault().post(new WebSocketRequestEvent(2, request));
        } else {
            EventBus.getDefault().post(new WebSocketRequestEvent(5, "", request));
        }
    }

    /**
     * The compose request for a note the server refused as a duplicate (code 603), again with a
     * new request id. Null when it can't be built.
     */
    public static String buildDuplicateNoteRequest(User user, Note note, String requestId) {
        try {
            JSONObject request = NoteUtils.getBaseRequest(user, App.getContext());
            request.put(NoteUtils.JSON_REQUEST, "compose_note/v3.0");
            request.put("version", "3.0");
            request.put("composer_id", note.composer_id);
            request.put("note", NoteUtils.getNoteRequestData(note));
            UoloLogger.info(TAG, "duplicate of request " + requestId + " sent as " + request.optString("requestid"));
            return request.toString();
        } catch (JSONException e) {
            UoloLogger.logException(TAG, "JSONException", e);
            return null;
        }
    }

    public static String getDuplicateNoteRequest(User user, Note note, String requestId) {
        return buildDuplicateNoteRequest(user, note, requestId);
    }

    public static String createRetryRequest(User user, Note note, String requestId) {
        return buildDuplicateNoteRequest(user, note, requestId);
    }

    /**
     * Merges the read details of a note: the stored ones (JSON with a "details" array) and the
     * new ones, one entry per "userid", the newer entry winning. The other fields are the new ones.
     */
    public static JSONObject mergeReadUsers(String storedReadUsers, JSONObject newReadUsers) throws JSONException {
        Map<String, JSONObject> byUser = new LinkedHashMap<>();
        if (storedReadUsers != null && !storedReadUsers.isEmpty()) {
            JSONArray stored = new JSONObject(storedReadUsers).optJSONArray("details");
            for (int i = 0; stored != null && i < stored.length(); i++) {
                JSONObject entry = stored.getJSONObject(i);
                byUser.put(entry.optString("userid"), entry);
            }
        }
        JSONArray fresh = newReadUsers.optJSONArray("details");
        for (int i = 0; fresh != null && i < fresh.length(); i++) {
            JSONObject entry = fresh.getJSONObject(i);
            byUser.put(entry.optString("userid"), entry);
        }
        JSONObject merged = new JSONObject(newReadUsers.toString());
        JSONArray details = new JSONArray();
        for (JSONObject entry : byUser.values()) {
            details.put(entry);
        }
        merged.put("details", details);
        return merged;
    }

    /**
     * Clears everything the logged-in user left on the device: every table and the app's
     * preferences.
     */
    public static void clearAllData(Context context) {
        new UserRepository(context).clearTable();
        new StudentRepository(context).clearTable();
        new ChannelRepository(context).createChannelTable();
        new NoteRepository(context).recreateTable();
        new ServerRequestRepository(context).clearTable();
        new LoginDetailsRepository(context).clearTable();
        SharedPreferences.Editor editor = NoteUtils.getPrefsEditor(context);
        editor.clear();
        NoteUtils.commitEditor(editor);
        if (FTUEPrefUtils.getInstance() != null) {
            FTUEPrefUtils.getInstance().clear();
        }
    }

    public static void clearAppData(Context context) {
        clearAllData(context);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Lets the keyboard push the screen up while an OTP is typed.
     */
    public static void prepareActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void onVerifyDialogDismissed(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * "+91 98765 43210" for a 10-digit Indian number (with or without +91/91/0 in front); any other
     * text comes back as it is.
     */
    public static String formatMobileNumber(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() == 12 && digits.startsWith("91")) {
            digits = digits.substring(2);
        } else if (digits.length() == 11 && digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        if (digits.length() != 10) {
            return number;
        }
        return "+91 " + digits.substring(0, 5) + " " + digits.substring(5);
    }

    public static String formatPhoneNumber(String number) {
        return formatMobileNumber(number);
    }
}
