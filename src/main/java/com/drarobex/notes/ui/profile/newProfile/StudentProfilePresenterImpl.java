/*
 * Builds the student list from the logged-in user's record: that user's children when there are
 * any, else the user alone. It keeps selectedUser pointing at the freshly read copy of the chosen
 * student. DOB and blood-group edits change the local record and the view first, then post an edit
 * request on EventBus. A new photo comes as a grabber file path or a gallery bitmap saved to a
 * file. That path, kept in imagePath, is cropped and then uploaded for the selected student, and
 * the results are passed back to the main thread before the view is touched.
 */
package com.drarobex.notes.ui.profile.newProfile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.ui.createnote.MediaUploaderModel;
import com.drarobex.notes.ui.createnote.UploaderCallback;
import com.drarobex.notes.ui.profile.ProfileAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Presenter of the newer student profile: the logged-in user's children (or the user alone, without
 * children) in a carousel; DOB and blood group edits are stored locally and sent as edit_user/v3.0 for the
 * selected student; a new photo is cropped and uploaded with MediaUploaderModel.
 */
public class StudentProfilePresenterImpl implements StudentProfilePresenter {

    private static final String logTag = "StudentNewProfilePresenter";

    private final StudentProfileView view;
    private final UserRepository userRepository;
    private final MediaUploaderModel uploader;
    /**
     * Upload results are posted through this handler so that view calls run on the main looper,
     * whatever thread the uploader calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String userId;
    private ProfileAdapter adapter;
    private User selectedUser;
    /**
     * Path of the picture being cropped. Either image entry point sets it, and it is read again
     * when the crop returns and when the upload succeeds.
     */
    private String imagePath;

    /**
     * Args must carry "user_id", the logged-in user. Because loadProfile runs inside the
     * constructor, the view must already answer getContext and accept setStudents, or closeScreen
     * if that user is not stored.
     */
    public StudentProfilePresenterImpl(StudentProfileView view, Bundle args) {
        this.view = view;
        this.userId = args.getString("user_id");
        userRepository = new UserRepository(App.getContext());
        uploader = new MediaUploaderModel(view.getContext());
        loadProfile();
    }

    @Override
    public User getSelectedUser() {
        return selectedUser;
    }

    @Override
    public void setSelectedUser(User user) {
        selectedUser = user;
    }

    /**
     * Reads the students from the local store: the first call gives the carousel its adapter, later calls
     * refresh the same list in place.
     */
    @Override
    public void loadProfile() {
        User user = userRepository.getUserById(userId);
        if (user == null) {
            view.closeScreen();
            return;
        }
        // A user with no child ids becomes the only student; otherwise only the children are
        // listed, and the user is left out.
        ArrayList<String> childIds = new UserObject(user, userId).getChildIds();
        List<User> students = new ArrayList<>();
        if (childIds.isEmpty()) students.add(user);
        else students.addAll(userRepository.getUsersByIds(childIds));
        // Points the selection at the freshly read object with the same id, so later edits change
        // the stored copy. With no match the old object stays selected; with duplicate ids the
        // last match wins.
        if (selectedUser != null) {
            for (User student : students) if (student.id.equals(selectedUser.id)) selectedUser = student;
        }
        // The first call builds the adapter and gives it to the view; later calls pass the new
        // list to the view and ask the same adapter to redraw.
        if (adapter == null) {
            adapter = new ProfileAdapter(view.getContext());
            adapter.setUsers(students);
            view.setStudents(adapter, students);
        } else {
            view.updateStudentList(students);
            adapter.refreshList();
        }
        view.onProfileLoaded();
    }

    @Override
    public void updateDob(String dob) {
        // Precondition: a student is selected. The store and view change first, and the request
        // follows; a failure while building the request is only logged and undoes nothing.
        selectedUser.dob = dob;
        userRepository.updateUser(selectedUser);
        view.setDob(dob);
        sendUserDetails(NoteUtils.JSON_DOB, dob);
    }

    @Override
    public void updateBloodGroup(String bloodGroup) {
        // Same order as updateDob: store, then view, then request.
        selectedUser.blood_group = bloodGroup;
        userRepository.updateUser(selectedUser);
        view.setBloodGroup(bloodGroup);
        sendUserDetails(NoteUtils.JSON_BLOOD_GROUP, bloodGroup);
    }

    private void sendUserDetails(String key, String value) {
        try {
            // The request is based on the selected student and carries the change under
            // userdetails. removePhoto instead bases it on the logged-in user and names the
            // student inside data.
            JSONObject request = NoteUtils.getBaseRequest(selectedUser, view.getContext());
            request.put("request", "edit_user/v3.0");
            request.put("userdetails", new JSONObject().put(key, value));
            // The request is posted as a WebSocketRequestEvent of type 2. onProfileUpdated runs
            // only when building the request threw nothing.
            EventBus.getDefault().post(new WebSocketRequestEvent(2, request.toString()));
            view.onProfileUpdated();
        } catch (Exception e) {
            UoloLogger.logException(logTag, "Exception", e);
        }
    }

    /**
     * The grabber gives the photo's path in "filename"; it is cropped in place.
     */
    @Override
    public void onImageGrabberResult(Intent data) {
        // Kept in the field because onCropResult needs the path after the crop screen returns.
        imagePath = data.getStringExtra("filename");
        if (TextUtils.isEmpty(imagePath)) {
            view.showToast("Something went wrong. Please try again");
        } else {
            // The output Uri is the input file, so the cropped picture lands at imagePath itself,
            // which the upload then sends.
            view.startCrop(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath)));
        }
    }

    /**
     * A gallery picture (null when it could not be read) is saved to a file, which is then cropped.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // A null bitmap returns silently, without the toast shown for the other failures.
        if (bitmap == null) return;
        try {
            imagePath = uploader.saveBitmap(bitmap, false, true);
        } catch (Exception e) {
            UoloLogger.logException(logTag, "Exception", e);
            // A save failure is treated like an empty path, so the toast below shows.
            imagePath = null;
        }
        if (TextUtils.isEmpty(imagePath)) {
            view.showToast("Something went wrong. Please try again");
        } else {
            view.startCrop(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath)));
        }
    }

    @Override
    public void onCropResult(Intent data) {
        // Any missing piece (the crop output, a path from an earlier image step, or a selected
        // student) gives the same message; the network is checked only after these.
        if (Crop.getOutput(data) == null || imagePath == null || selectedUser == null) {
            view.showToast("Something went wrong. Please try again");
        } else if (!NetworkUtils.isNetworkConnected(view.getContext(), true)) {
            view.showToast("Unable to connect. Please check your network connection.");
        } else {
            // The dialog stays up until one of the upload callbacks dismisses it on the main
            // thread.
            view.showProgressDialog();
            sendProfilePicture(new File(imagePath));
        }
    }

    /**
     * Uploads the picture for the selected student; the answer's profilepicpath is stored.
     */
    private void sendProfilePicture(File file) {
        // Captured so the result is stored on the student chosen when the upload started, even if
        // the selection changes meanwhile.
        final User edited = selectedUser;
        // The logged-in user, read fresh from the store, is sent along with the edited student.
        uploader.sendEditPersonRequest(edited, userRepository.getUserById(userId), file, new UploaderCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject, String s) {
                handler.post(() -> {
                    view.dismissProgressDialog();
                    try {
                        // A missing response or profilepicpath key throws before anything is
                        // assigned, so the record is left unchanged and the catch shows a message.
                        edited.profile_pic_url = jsonObject.get("response").getAsJsonObject().get("profilepicpath").getAsString();
                        edited.profile_pic_local_path = imagePath;
                        userRepository.updateProfilePic(edited);
                        EventBus.getDefault().post(new WebSocketRequestEvent(3, ""));
                        // Reloading points selectedUser at the stored copy, so the carousel picks
                        // up the new picture.
                        loadProfile();
                        view.onProfileUpdated();
                    } catch (Exception e) {
                        UoloLogger.logException(logTag, "Exception", e);
                        view.showToast("Unable to upload image. Please try again in a while");
                    }
                });
            }

            @Override
            public void onSuccess(JsonObject jsonObject, String s, User user, Note note) {
            }

            @Override
            public void onError(Exception e, String s) {
                UoloLogger.logException(logTag, "onError", e);
                // The error is logged on the callback's thread; dismissing the dialog and the
                // message run on the main thread.
                handler.post(() -> {
                    view.dismissProgressDialog();
                    view.showToast("Unable to upload image. Please try again in a while.");
                });
            }
        });
    }

    /**
     * Clears the selected student's picture: edit_user/v3.0 with an empty profilepicpath.
     */
    @Override
    public void removePhoto() {
        try {
            // Precondition: a student is selected. The request is based on the logged-in user, and
            // the student being changed is named by its id inside data.
            JSONObject request = NoteUtils.getBaseRequest(userRepository.getUserById(userId), view.getContext());
            request.put("request", "edit_user/v3.0");
            request.put("data", new JSONObject().put(NoteUtils.JSON_USER_EDIT_ID, selectedUser.id).put("profilepicpath", ""));
            EventBus.getDefault().post(new WebSocketRequestEvent(2, request.toString()));
            // The local record is cleared only after the request is posted; an exception while
            // building the request leaves it as it was.
            selectedUser.profile_pic_url = "";
            selectedUser.profile_pic_local_path = null;
            userRepository.updateProfilePic(selectedUser);
            loadProfile();
            view.onProfileUpdated();
        } catch (Exception e) {
            UoloLogger.logException(logTag, "Exception", e);
        }
    }

    /**
     * Opens the selected student's picture in the device's image viewer.
     */
    @Override
    public void viewPhoto() {
        // Returns without any message when no student is selected or the student has no picture
        // URL.
        if (selectedUser == null || TextUtils.isEmpty(selectedUser.profile_pic_url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(selectedUser.profile_pic_url), "image/*");
        view.getContext().startActivity(intent);
    }

    /**
     * No avatar set comes with this version and the image picker offers no avatar option; nothing to do.
     */
    @Override
    public void selectAvatar() {
    }
}
