package com.drarobex.notes.ui.createnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.ImageUploaderUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Uploads a note's file to the media store (https://media.storage.example/<key>) and sends the note,
 * or a group / person picture change, as a request over NotesAPI.convertedHTTPCall. Also the bitmap
 * helpers the image screens use.
 */
public class MediaUploaderModel {

    private static final String TAG = "MediaUploaderModel";
    private static final String MEDIA_URL = "https://media.storage.example/";
    private static final String API_URL = "https://app.service.example/";

    private final Context context;

    public MediaUploaderModel(Context context) {
        this.context = context;
    }

    public MediaUploaderModel() {
        this(App.getAppContext());
    }

    /** Degrees the image at the uri is turned by (EXIF); 0 when unknown. */
    public static int getExifOrientation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return 0;
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            UoloLogger.logException(TAG, "Exception", e);
            return 0;
        }
    }

    public static int getRotation(Context context, Uri uri) {
        return getExifOrientation(context, uri);
    }

    /**
     * Saves the bitmap as a JPEG in the images folder (made when createDir) and gives its path.
     */
    public String saveBitmap(Bitmap bitmap, boolean thumbnail, boolean createDir) throws FileNotFoundException {
        String path = ImageUploaderUtils.saveBitmapToFile(context, bitmap, Constants.imagesDirectory, thumbnail ? "THUMB_" : "IMG_", createDir);
        if (path == null) throw new FileNotFoundException("Unable to save the image");
        return path;
    }

    /** The image turned upright and scaled to fit reqWidth x reqHeight, drawable on (mutable); null when unreadable. */
    public Bitmap decodeBitmapFromDescriptor(FileDescriptor fileDescriptor, int orientation, int reqWidth, int reqHeight) {
        return mutable(DisplayUtils.decodeScaledBitmap(fileDescriptor, orientation, reqWidth, reqHeight, true));
    }

    /** The image file sampled down to about 1024 pixels, drawable on (the screens add a watermark). */
    public Bitmap decodeScaledBitmap(String path) {
        return mutable(DisplayUtils.decodeSampledFile(path, 1024, 1024));
    }

    private static Bitmap mutable(Bitmap bitmap) {
        return bitmap == null || bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Puts the note's local file to the media store, then sends the note with its mmpath; a note without a file is sent as it is. */
    public void uploadNoteMedia(final Note note, final User user, final UploaderCallback callback) throws JSONException {
        if (note.mmpath_local == null) {
            upload(note, user, callback);
            return;
        }
        final File file = new File(note.mmpath_local);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    note.mmpath = putFile(file, "notes/" + note.local_id + "/" + file.getName());
                    note.mmsize = file.length();
                    upload(note, user, callback);
                } catch (Exception e) {
                    UoloLogger.logException(TAG, "upload failed", e);
                    callback.onError(e, note.local_id);
                }
            }
        }).start();
    }

    /** Sends the note (its file already in the media store) as compose_note/v3.0. */
    public void upload(final Note note, final User user, final UploaderCallback callback) throws JSONException {
        JSONObject request = NoteUtils.getBaseRequest(user, note, context);
        request.put(NoteUtils.JSON_REQUEST, "compose_note/v3.0");
        request.put("composer_id", note.composer_id);
        request.put("note", NoteUtils.getNoteRequestData(note));
        send(request, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, retrofit.client.Response response) {
                callback.onSuccess(jsonObject, note.local_id, user, note);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(error, note.local_id);
            }
        });
    }

    /** New group picture: update_group/v3.0 with the uploaded file; the answer carries response.group. */
    public void sendUpdateGroupRequest(final Channel channel, final User user, final File file, final UploaderCallback callback) {
        sendPicture(user, file, "groups/" + channel.id + "/" + file.getName(), "update_group/v3.0", "group_id", channel.id, callback);
    }

    /** New picture of a person: edit_user/v3.0 for the edited user; the answer carries response.profilepicpath. */
    public void sendEditPersonRequest(final User user, final User currentUser, final File file, final UploaderCallback callback) {
        sendPicture(currentUser, file, "users/" + user.id + "/" + file.getName(), "edit_user/v3.0", NoteUtils.JSON_USER_EDIT_ID, user.id, callback);
    }

    private void sendPicture(final User user, final File file, final String key, final String name, final String idKey,
                             final String id, final UploaderCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject request;
                try {
                    String url = putFile(file, key);
                    request = NoteUtils.getBaseRequest(user, context);
                    request.put(NoteUtils.JSON_REQUEST, name);
                    JSONObject data = new JSONObject();
                    data.put(idKey, id);
                    data.put("profilepicpath", url);
                    request.put(NoteUtils.JSON_DATA, data);
                } catch (Exception e) {
                    UoloLogger.logException(TAG, "upload failed", e);
                    callback.onError(e, key);
                    return;
                }
                send(request, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, retrofit.client.Response response) {
                        if (jsonObject.has("success") && jsonObject.get("success").getAsInt() == 1) {
                            callback.onSuccess(jsonObject, request.optString(NoteUtils.JSON_REQUEST_ID));
                        } else {
                            callback.onError(new Exception(jsonObject.toString()), request.optString(NoteUtils.JSON_REQUEST_ID));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError(error, request.optString(NoteUtils.JSON_REQUEST_ID));
                    }
                });
            }
        }).start();
    }

    /** PUT of the file's bytes to the media store under the key; gives the file's URL. */
    private String putFile(File file, String key) throws IOException {
        String url = MEDIA_URL + key;
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) throw new IOException("upload failed: HTTP " + response.code());
        response.body().close();
        return url;
    }

    private void send(JSONObject request, Callback<JsonObject> callback) {
        NotesAPI api = new RestAdapter.Builder().setEndpoint(API_URL).build().create(NotesAPI.class);
        api.convertedHTTPCall(JsonParser.parseString(request.toString()).getAsJsonObject(), callback);
    }
}
