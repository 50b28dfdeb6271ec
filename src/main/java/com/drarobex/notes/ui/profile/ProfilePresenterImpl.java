/*
 * Drives a profile screen for the user named by the "user_id" extra. onCreate loads that user from
 * UserRepository, fills the ProfileView with names, numbers and smart parent mode, loads any child
 * users on an IO thread and draws the avatar. Two users are tracked: user, the profile owner from
 * the extra, and currentUser, the one on display, which updateUser and a saved-state restore can
 * replace. A picture change flows from the camera or gallery result through the cropper to
 * handleCropResult, which uploads the file; saveProfilePicUrl then stores the returned path and
 * redraws. Location sharing posts EventBus requests, refused within 30 seconds of the last one,
 * and the service's response events arrive back on the main thread.
 */
package com.drarobex.notes.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.LoginDetailsRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.LocationServiceRequestEvent;
import com.drarobex.notes.communication.LocationServiceResponseEvent;
import com.drarobex.notes.ui.createnote.MediaUploaderModel;
import com.drarobex.notes.ui.createnote.UploaderCallback;
import com.drarobex.notes.utils.ImageUploaderUtils;
import com.drarobex.notes.utils.LetterTileProvider;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProfilePresenterImpl implements ProfilePresenter {

    private String userId;
    private User user;
    private User currentUser;
    private UserObject userObject;
    private Handler handler;
    private EventBus eventBus;
    private Context context;
    private UserRepository userRepository;
    private ProfileView view;
    /**
     * Only ever set to true, by onCreate and reloadUser. Nothing here sets it back to false.
     */
    private boolean smartParentEnabled = false;
    /**
     * Time of the last posted location request. shareLocation refuses another request within 30
     * seconds of it.
     */
    private Date lastShareTime;
    private LocationManager locationManager;
    private LetterTileProvider tileProvider;
    private int tileSize;
    private int fontSize;
    private Typeface regularTypeface, boldTypeface;
    /**
     * Path of the picture being edited. The camera and gallery handlers write it (the gallery
     * handler from a worker thread), uploadImage reads it, and onSaveInstanceState keeps it across
     * recreation.
     */
    private String imagePath;
    private MediaUploaderModel uploaderModel;
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. Both methods must use
     * the same keys.
     */
    private final String userIdKey = "current_user_id";
    private final String imagePathKey = "profile_image_path";

    /**
     * Set only at the end of onCreate, so it stays 0 if onCreate returned early.
     * handleGalleryResult decodes to half of it.
     */
    int screenWidth;

    public ProfilePresenterImpl(Context context, ProfileView view) {

        this.context = context;
        this.view = view;

    }


    @Override
    public void onCreate(Bundle intent) {
        handler = new Handler();
        eventBus = EventBus.getDefault();
        // Registration happens before any early return, so onDestroy's unregister matches a
        // registration even when the user is not found.
        eventBus.register(this);
        if (intent == null) {
            view.showUserNotFound();
            return;
        }
        userId = intent.getString("user_id");
        if (userId == null) {
            view.showUserNotFound();
            return;
        }

        userRepository = new UserRepository(context);

        if (userRepository == null) {
            view.showUserNotFound();
            return;
        }

        user = userRepository.getUserById(userId);
        // The owner and the displayed user start out as the same object. Edits to currentUser
        // therefore also change user until reloadUser, updateUser or a restore replaces one of
        // them.
        this.currentUser = user;
        if (user == null) {
            view.showUserNotFound();
            return;
        }

        if (NoteUtils.isSmartParentEnabled(user)) {
            smartParentEnabled = true;
        }

        userObject = new UserObject(user, userId);
        UoloLogger.info("ProfilePresenter", "mobile2 " + user.mobile2);
        view.setPhoneNumber(userObject.getMobile1());
        UoloLogger.info("ProfilePresenter", "Setting mobile2");
        view.setMobile2(userObject.getMobile2());
        view.setUsername(NoteUtils.getUserName(context));


        view.setSmartParentMode(smartParentEnabled);

        uploaderModel = new MediaUploaderModel(context);
        tileSize = context.getResources().getDimensionPixelOffset(R.dimen.profile_tile_size);
        fontSize = context.getResources().getDimensionPixelSize(R.dimen.profile_tile_font_size);
        tileProvider = new LetterTileProvider(context, fontSize);

        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");

        // Child users are read off the main thread and shown once loaded. With no children, the
        // view is given null instead of a list.
        if (!userObject.getChildIds().isEmpty()) {
            loadUsers(userObject.getChildIds())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<User>>() {
                        @Override
                        public void call(List<User> users) {
                            onUsersLoaded(users);
                        }

                        public void onUsersLoaded(List<User> users) {
                            if (users != null) {
                                // The owner goes first, at index 0, which lines up with the
                                // adapter's initial selectedPosition of 0.
                                users.add(0, user);
                            }
                            view.showUsers(users);
                        }
                    });
        }
        else {
            view.showUsers(null);
        }
        // The avatar is drawn right away, before the child list arrives. tileSize and tileProvider
        // must already be set at this point, because loadAvatar uses them.
        showUser(this.currentUser);
        screenWidth = DisplayUtils.getMaxImageWidth(context);
    }


    /**
     * Name and avatar both come from the given user rather than the owner, so this redraws
     * whichever user is on display.
     */
    private void showUser(User user) {
        view.setDisplayName(user.fname +  " " + user.lname);
        loadAvatar(user);
    }

    /**
     * isActive is true from onStart to onStop, and it also starts out true. While it holds,
     * reloadUser and updateAuthToken only record loading changes in pendingRefresh and
     * pendingDismiss instead of calling the view.
     */
    private boolean isActive = true;
    private boolean pendingRefresh = false;
    private boolean pendingDismiss = false;

    @Override
    public void onStart() {
        isActive = true;
    }

    @Override
    public void onStop() {
        isActive = false;
        // Apply the view updates that were deferred while active
        if (pendingRefresh) {
            view.showLoading();
            pendingRefresh = false;
        }
        if (pendingDismiss) {
            view.hideLoading();
            pendingDismiss = false;
        }
    }

    @Override
    public void onDestroy() {
        if (eventBus != null)
            eventBus.unregister(this);
        // locationManager is created only by shareLocation, so it stays null if location was never
        // shared.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public String getUserName() {
        // Null until onCreate has built userObject.
        return userObject != null ? userObject.getUsername() : null;
    }

    @Override
    public void updateAuthToken(String token) {
        // The token is written in turn to the user row, the login details and NoteUtils. The
        // WebSocketRequestEvent is posted only after all three writes.
        User user = userRepository.getUserById(userId);
        if (user != null) {
            UoloLogger.info("ProfilePresenter", "update user : " + user.username + " " + user.mobile1 + " " + user.id);
            user.authtoken = token;
            userRepository.updateUser(user);
            new LoginDetailsRepository(context).updateToken(token);
            NoteUtils.updateToken(context, token);
            EventBus.getDefault().post(new WebSocketRequestEvent(3, ""));
            if (isActive) {
                pendingDismiss = true;
            }
            else {
                view.hideLoading();
            }
        }
        else {
            view.showError("Something went wrong");
        }
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void shareLocation() {
        final Date now = new Date();
        UoloLogger.info("ProfilePresenter", "onShareLocationClicked");

        if (lastShareTime != null) {
            // Example: a call 20 s after the last share gives 20000 < 30000 and is refused, while
            // a call after 31 s goes on.
            if ((now.getTime() - lastShareTime.getTime()) < 30 * 1000) {
                view.showError("Location already shared");
                return;
            }
        }

        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setSpeedRequired(true);
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
        // getBestProvider with true considers only enabled providers. A null result or the passive
        // provider is treated as location being off, which leads to the GPS dialog.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null && !provider.equals(LocationManager.PASSIVE_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                UoloLogger.info("ProfilePresenter", "last known location: " + location.toString());
                // A last known fix younger than 60 s ends the call here, after the request is
                // posted and lastShareTime is stamped.
                if (now.getTime() - location.getTime() < 1000 * 60) {
                    UoloLogger.info("ProfilePresenter", "Location is valid.");
                    UoloLogger.info("ProfilePresenter", "last known location: " + location.toString());
                    eventBus.post(new LocationServiceRequestEvent(1));
                    lastShareTime = new Date();
                    return;
                }
            }
            // Without a fresh enough fix the request is still posted, and lastShareTime is stamped
            // so the 30 s window starts now.
            view.showError("Getting location");
            UoloLogger.info("ProfilePresenter", "posting event to service for location");
            eventBus.post(new LocationServiceRequestEvent(1));
            lastShareTime = new Date();
        }
        else {
            view.showError("Please enable Location Sharing");
            final MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title("Enable GPS")
                    .content("Notes requires GPS to be enabled to share location. Enable GPS?")
                    .negativeText("No")
                    .positiveText("Enable GPS")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            onLocationSettingsRequested();
                        }
                    })
                    .build();
            // The dialog can only be closed through its buttons, and only the positive one opens
            // settings and requests a GPS update.
            dialog.setCancelable(false);
            view.showDialog(dialog);
        }

    }

    private void onLocationSettingsRequested() {
        view.showLocationSettings();
        // The single GPS update is requested while the settings screen is open, so
        // onProviderEnabled can retry the share once GPS is switched on.
        requestLocation();
    }

    private void requestLocation() {
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
    }

    private void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Only onProviderEnabled does anything. It repeats shareLocation and then removes this
     * listener, so the retry runs at most once per request.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
            UoloLogger.info("ProfilePresenter", "provider enabled");
            shareLocation();
            stopLocationUpdates();
        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Override
    public void reloadUser() {
        // The loading display is deferred while active and flushed by onStop.
        if (isActive) {
            pendingRefresh = true;
        }
        else {
            view.showLoading();
        }
        // Reloads only the owner, as a new object, so user and currentUser no longer share edits.
        // currentUser and the avatar stay as they were.
        user = userRepository.getUserById(userId);
        if (user == null) {
            view.showUserNotFound();
            return;
        }
        userObject = new UserObject(user, userId);

        if (NoteUtils.isSmartParentEnabled(user)) {
            smartParentEnabled = true;
        }
        view.setDisplayName(userObject.getFullName());
        view.setPhoneNumber(userObject.getMobile1());
        view.setMobile2(userObject.getMobile2());
        view.setUsername(userObject.getUsername());
        view.setSmartParentMode(smartParentEnabled);
        EventBus.getDefault().post(new WebSocketRequestEvent(3, ""));
    }

    @Override
    public void onUserNotFound() {
        view.isLoading();
        // finishActivity runs 300 ms later through the handler created in onCreate, so onCreate
        // must have run first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.finishActivity();
            }
        }, 300);
    }

    @Override
    public void onSaveFailed() {
        view.isLoading();
        // The retry prompt also appears after a 300 ms delay on the same handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.showRetryPrompt();
            }
        }, 300);
    }

    @Override
    public void onLoadCancelled() {
        view.isLoading();
    }

    @Override
    public void handleCameraResult(Intent data) {
        // The camera result carries the saved file's path in the "filename" extra.
        imagePath = data.getStringExtra("filename");
        if (imagePath == null || imagePath.isEmpty()) {
            UoloLogger.error("ProfilePresenter", "file is empty");
            view.showError("Something went wrong. Please try again");
        }
        else {
            Uri uri = Uri.fromFile(new File(imagePath));
            // Source and crop output are the same file, so the cropped image replaces the captured
            // one and imagePath still points at the result.
            Uri croppedUri = Uri.fromFile(new File(imagePath));
            view.showCropper(uri, croppedUri);
        }
    }

    @Override
    public void handleGalleryResult(Intent data) {
        final Uri dataUri = data.getData();

        if (dataUri == null) {
            view.showError("Something went wrong. Please try again");
            UoloLogger.error("ProfilePresenter", "null uri");
            return;
        }
        // Example: a screenWidth of 1080 passes 540 as both the width and the height bound.
        final int imgWidth = screenWidth / 2;

        // Rotation is read on the calling thread, before the worker thread starts.
        final int rotation = MediaUploaderModel.getRotation(context, dataUri);

        // Decoding and saving run on a plain thread. Every view call from it goes through
        // handler.post, so it runs on the thread that created the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    FileDescriptor fileDescriptor = null;
                    FileInputStream inputStream = null;
                    try {
                        // The cast expects the content resolver to return a FileInputStream. If
                        // opening or the cast fails, the exception is logged and fileDescriptor
                        // stays null.
                        inputStream = (FileInputStream) context.getContentResolver().openInputStream(dataUri);
                        fileDescriptor = inputStream.getFD();
                    }
                    catch (Exception e) {
                        UoloLogger.logException("ProfilePresenter", "Exception", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    }
                    try {
                        bitmap = uploaderModel.decodeBitmapFromDescriptor(fileDescriptor, rotation, imgWidth, imgWidth);
                    }
                    finally {
                        // The stream is closed whether or not decoding succeeds.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                    // The decoded bitmap is written to a new file, and imagePath now points at
                    // that file rather than at the picked content URI.
                    imagePath = uploaderModel.saveBitmap(bitmap, false, true);
                    if (imagePath == null || imagePath.isEmpty()) {
                        UoloLogger.error("ProfilePresenter", "filepath not present");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showError("Something went wrong. Please try again");
                            }
                        });
                        return;
                    }
                    final Uri uri = Uri.fromFile(new File(imagePath));
                    final Uri croppedUri = Uri.fromFile(new File(imagePath));
                    UoloLogger.info("ProfilePresenter", "uri: " + uri.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showCropper(uri, croppedUri);
                        }
                    });
                }
                catch (final FileNotFoundException e) {
                    UoloLogger.logException("ProfilePresenter", "FileNotFoundException", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showError("Something went wrong. Please try again");
                        }
                    });
                }
                catch (Exception e) {
                    UoloLogger.logException("ProfilePresenter", "Exception", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showError("Something went wrong. Please try again");
                        }
                    });
                }
                // The bitmap is recycled after the save or after an error, since from here on only
                // the saved file is used.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }).start();
    }

    @Override
    public void handleCropResult(Intent data) {
        Uri outputUri = Crop.getOutput(data);
        UoloLogger.info("ProfilePresenter", "crop uri: " + outputUri);
        // A missing output URI or a lack of network stops here, before showCropProgress, so no
        // progress indicator is left showing.
        if (outputUri == null) {
            view.showError("Something went wrong. Please try again");
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showError("Unable to connect. Please check your network connection.");
            return;
        }
        view.showCropProgress();
        // The upload reads imagePath, not outputUri. The two name the same file because
        // showCropper was given one path for both.
        uploadImage();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only non-null values are saved, so a restore reads the null default for any missing key.
        if (imagePath != null)
            bundle.putString(imagePathKey, imagePath);
        if (currentUser != null)
            bundle.putString(userIdKey, currentUser.id);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            imagePath = bundle.getString(imagePathKey, null);
            String userId = bundle.getString(userIdKey, null);
            // userRepository exists only if onCreate got past the user_id check. Without it, a
            // restore leaves currentUser unchanged.
            if (userId != null && userRepository != null) {
                User user = userRepository.getUserById(userId);
                if (user != null) {
                    currentUser = user;
                    showUser(currentUser);
                }
            }
        }
    }

    private void uploadImage() {
        // uploaderModel is created late in onCreate, so an early return there leaves it null, and
        // the upload ends here with an error.
        if (user == null || currentUser == null || imagePath == null || uploaderModel == null) {
            UoloLogger.error("ProfilePresenter", "null variables encountered");
            view.showError("Something went wrong. Please try again");
            return;
        }
        // Both the owner and the displayed user are sent. They differ once updateUser or a restore
        // has replaced currentUser.
        uploaderModel.sendEditPersonRequest(user, currentUser, new File(imagePath), new UploaderCallback() {

            @Override
            public void onSuccess(JsonObject jsonObject, String response) {
                UoloLogger.info("ProfilePresenter", "on Success");
                try {
                    // Expects a body shaped like {"response": {"profilepicpath": ...}}. A missing
                    // or mistyped field throws and is reported as an upload failure.
                    JsonObject data = jsonObject.get("response").getAsJsonObject();
                    String profilePicPath = data.get("profilepicpath").getAsString();
                    UoloLogger.info("ProfilePresenter", "profile path: " + profilePicPath);
                    saveProfilePicUrl(profilePicPath);
                }
                catch (Exception e) {
                    UoloLogger.logException("ProfilePresenter", "Exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));

                    view.hideUploadProgress();
                    view.showError("Unable to upload image. Please try again in a while");
                }

            }

            @Override
            public void onSuccess(JsonObject jsonObject, String response, User user, Note note) {

            }

            @Override
            public void onError(Exception e, String response) {
                UoloLogger.logException("ProfilePresenter", "onError", e);
                view.hideUploadProgress();
                view.showError("Unable to upload image. Please try again in a while.");
            }


        });
    }

    private void saveProfilePicUrl(String path) {
        if (currentUser == null) {
            UoloLogger.error("ProfilePresenter", "current user is null");
            view.showError("Unable to upload the image. Please try again later");
        }
        else {
            // Setting the local path makes the next loadAvatar take its local-file branch instead
            // of downloading the URL again.
            currentUser.profile_pic_local_path = imagePath;
            currentUser.profile_pic_url = path;
            UoloLogger.info("ProfilePresenter", "update profile pic url");
            UoloLogger.info("ProfilePresenter", currentUser.mobile1 + " " + currentUser.mobile2 + " " + currentUser.username + " " + currentUser.id);
            userRepository.updateProfilePic(currentUser);
            EventBus.getDefault().post(new WebSocketRequestEvent(3, ""));
            view.updateUser(currentUser);
            showUser(currentUser);
            view.hideUploadProgress();
            view.onProfileUpdated();
        }

    }

    @Override
    public void updateUser(User user) {
        if (user != null) {
            this.currentUser = user;
            showUser(this.currentUser);
        }
    }

    /**
     * greenrobot EventBus delivers to a method named onEventMainThread on the main thread.
     * Response codes other than 2 and 3 are ignored.
     */
    public void onEventMainThread(LocationServiceResponseEvent event) {
        switch (event.getResponseCode()) {
            case 2:
                view.showError("Location Shared successfully");
                break;
            case 3:
                view.showError("GPS Service not found on the device");
                break;
        }
    }

    private void loadAvatar(final User user) {

        // The user's local bitmap, or the letter tile when there is none, serves as placeholder,
        // error image and fallback in every branch.
        final Bitmap drawableResId = user.localBitmap == null ? tileProvider.drawLetterTile(
                user.fname + " " + user.lname, user.fname + " " + user.lname, tileSize, tileSize)
                : user.localBitmap;

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), drawableResId);
        // The remote URL is downloaded only while no local copy is recorded. Once onBitmapLoaded
        // stores a local copy, later calls read the file instead.
        if (TextUtils.isEmpty(user.profile_pic_local_path) && !TextUtils.isEmpty(user.profile_pic_url)) {
            Picasso.with(context).
                    load(user.profile_pic_url)
                    .placeholder(drawable)
                    .error(drawable)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The downloaded image goes to both avatar views. A copy is then
                            // saved, and its path is written back to the user row so the download
                            // is not repeated.
                            view.getAvatarView().setImageBitmap(bitmap);
                            view.getHeaderAvatarView().setImageBitmap(bitmap);
                            String pathName = ImageUploaderUtils.saveBitmapToFile(context, bitmap, Constants.imagesDirectory, "IMG_", false);
                            user.profile_pic_local_path = pathName;
                            userRepository.updateProfilePic(user);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // Placeholder and error drawables go only to the main avatar, and the
                            // header avatar keeps what it showed before.
                            view.getAvatarView().setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            view.getAvatarView().setImageDrawable(placeHolderDrawable);
                        }
                    });
        }

        else if (!TextUtils.isEmpty(user.profile_pic_local_path)) {
            File file = new File(user.profile_pic_local_path);
            // A recorded path whose file is gone falls back to the tile without clearing the path,
            // so the URL is not fetched again for this user.
            if (file.exists()) {
                Picasso.with(context)
                        .load(file)
                        .placeholder(drawable)
                        .error(drawable)
                        .into(view.getAvatarView());
                Picasso.with(context)
                        .load(file)
                        .placeholder(drawable)
                        .error(drawable)
                        .into(view.getHeaderAvatarView());
            }
            else {
                view.getAvatarView().setImageDrawable(drawable);
                view.getHeaderAvatarView().setImageDrawable(drawable);
            }
        }
        else {
            view.getAvatarView().setImageDrawable(drawable);
            view.getHeaderAvatarView().setImageDrawable(drawable);
        }
    }

    /**
     * Emits one list of users read from the repository by id. The thread it runs on comes from the
     * subscribeOn in onCreate.
     */
    private Observable<List<User>> loadUsers(ArrayList<String> userIds) {
        return Observable.create(new Observable.OnSubscribe<List<User>>() {
            @Override
            public void call(Subscriber<? super List<User>> subscriber) {
                emitUsers(subscriber);
            }

            public void emitUsers(Subscriber<? super List<User>> subscriber) {
                subscriber.onNext(userRepository.getUsersByIds(userIds));
            }
        });
    }
}
