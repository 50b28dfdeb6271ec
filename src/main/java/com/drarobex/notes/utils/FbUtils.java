package com.drarobex.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Posting notes to the user's Facebook feed: the Facebook log-in, and whether the user wants
 * notes posted there.
 */
public class FbUtils {

    private static final String POST_ON_FB = "post_on_fb";
    private static final String PUBLISH_PERMISSION = "publish_actions";

    public static boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Asks for the publish permission; the answer comes to the callback through callbackManager,
     * which the activity feeds from onActivityResult.
     */
    public static void logIn(Context context, CallbackManager callbackManager, FacebookCallback callback) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, (FacebookCallback<LoginResult>) callback);
        loginManager.logInWithPublishPermissions((Activity) context, Collections.singletonList(PUBLISH_PERMISSION));
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public static boolean isPostOnFbEnabled(Context context) {
        return NoteUtils.getPrefs(context).getBoolean(POST_ON_FB, false);
    }

    public static void setPostOnFbEnabled(boolean enabled, Context context) {
        NoteUtils.commitEditor(NoteUtils.getPrefsEditor(context).putBoolean(POST_ON_FB, enabled));
    }

    /**
     * A text note: a Graph post of its title and message to the user's feed.
     */
    public static void postToFeed(String title, String message, GraphRequest.Callback callback) {
        JSONObject post = new JSONObject();
        try {
            post.put("message", title == null || title.isEmpty() ? message : title + "\n" + message);
        } catch (JSONException e) {
            UoloLogger.logException("FbUtils", "JSONException", e);
        }
        GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", post, callback).executeAsync();
    }

    /**
     * A note with media: a link to the media with its image.
     */
    public static void shareLink(String title, String description, Uri contentUrl, Uri imageUrl,
                                 FacebookCallback<Sharer.Result> callback) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(contentUrl)
                .setImageUrl(imageUrl)
                .build();
        ShareApi.share(content, callback);
    }
}
