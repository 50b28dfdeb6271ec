/*
 * Profile screen that binds the user's details, a horizontal list of profiles and three overlay
 * fragments (change password, edit profile, image picker) to a ProfilePresenterImpl, which drives
 * the screen through ProfileView and the related view interfaces. All three overlays share one
 * fragment container. A show method makes the container visible and replaces its content under a
 * tag; isLoading finds the first tagged fragment and dismisses it, which removes it and hides the
 * container 400 ms later. Photo changes go out to camera, gallery and crop activities, whose
 * results come back by request code in onActivityResult and are passed to the presenter. A back
 * press closes an open overlay first, and once markDataChanged has run it finishes with result 94.
 */
package com.drarobex.notes.ui.profile;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.soundcloud.android.crop.Crop;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.cameramodule.ui.imagegrabber.ImageGrabberActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.login.ui.login.changepassword.ChangePasswordActivityView;
import com.drarobex.notes.commons.login.ui.login.changepassword.ChangePasswordFragment;
import com.drarobex.notes.commons.login.ui.login.changepassword.ChangePasswordView;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.profile.editprofile.EditProfileActivityView;
import com.drarobex.notes.ui.profile.editprofile.EditProfileFragment;
import com.drarobex.notes.ui.profile.imageintentpicker.ImageIntentPickerActivityView;
import com.drarobex.notes.ui.profile.imageintentpicker.ImageIntentPickerFragment;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.List;

public class ProfileActivity extends BaseActivity implements ChangePasswordActivityView, ProfileView, EditProfileActivityView,  ImageIntentPickerActivityView {
    private final String logTag = "ProfileActivity";
    private Button changePasswordButton;
    private CircularImageView avatarImage;
    private ImageView coverImage;
    private LinearLayout emailRow, mobile2Row, phoneRow;
    private TextView nameText, emailText, mobile2Text, phoneText;
    private ImageView editPhotoButton;
    private Button editProfileButton;
    private FloatingActionButton fab;
    private TextView fabLabel;
    /**
     * Package-private so ProfileActivityClickListener can call it; it is created in onCreate
     * before any view is bound.
     */
    ProfilePresenter presenter;
    private ProfileAdapter profileAdapter;
    /**
     * These are the tags under which each overlay is added to fragment_container. isLoading and
     * the dismiss methods look fragments up by them, so a show method and its dismiss must use the
     * same tag.
     */
    private final String changePasswordTag = "change_password_fragmet";
    private final String editProfileTag = "edit_profile_fragmet";
    private final String imagePickerTag = "image_intent_picker_fragment";
    private RecyclerView profilesList;
    /**
     * Created in onCreate on the main thread, so its delayed runnables run there. It posts the
     * progress-dialog timeout and the delayed profile-updated dialog.
     */
    private Handler handler;
    private FrameLayout fragmentContainer;
    /**
     * Loaded once from assets in onCreate and applied to views and dialogs, so they must be set
     * before initToolbar and setupViews run.
     */
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    /**
     * Built on the first showCropProgress call and reused after that.
     */
    private MaterialDialog progressDialog;

    /**
     * Set by markDataChanged. When true, a back press with no open fragment finishes with result
     * 94 instead of the default back handling.
     */
    private boolean dataChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Regular.ttf");

        presenter = new ProfilePresenterImpl(this, this);
        setContentView(R.layout.activity_profile);
        initToolbar();
        setupViews();
        // Runs after the layout, toolbar and views are bound, so any view method the presenter
        // calls while handling the launching extras finds the fields set. The extras are null if
        // the intent carried none.
        presenter.onCreate(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The presenter stores its own state in the same bundle the activity saves and later gets
        // it back in onRestoreInstanceState.
        presenter.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.onRestoreInstanceState(savedInstanceState);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTextView = (TextView) findViewById(R.id.toolbar_title_textview);
        toolbarTextView.setTypeface(boldTypeface);
        // The native title is blanked; the layout's toolbar_title_textview, given the bold face
        // above, is the visible title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // This enables the up arrow, which onOptionsItemSelected routes to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            // Up goes through onBackPressed so it gets the same overlay dismissal and result-94
            // handling as the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // While the activity is finishing, the checks are skipped and the default back
            // handling runs.
            if (!isFinishing()) {
                // An open fragment is dismissed first
                if (!isLoading()) {
                    // isLoading returned false because it found an overlay and asked for it to
                    // close. The back press is consumed even if that overlay refuses to close.
                    return;
                }
                if (dataChanged) {
                    // Returns the launching intent with result 94, as markDataChanged does.
                    setResult(94, getIntent());
                    finish();
                    return;
                }
            }
            super.onBackPressed();
        } catch (Exception e) {
            UoloLogger.info(logTag, "Fragment Out of Scope :: " + e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void showUserNotFound() {
        // Finishes with whatever result is already set, which is 94 if markDataChanged ran
        // earlier.
        finish();
    }

    /**
     * Binds every view field, applies the typefaces, and wires the three overlay buttons and the
     * profile list. The fragment container starts hidden, and only the show methods make it
     * visible.
     */
    private void setupViews() {
        coverImage = (ImageView) findViewById(R.id.coverImage);
        avatarImage = (CircularImageView) findViewById(R.id.avatar);
        nameText = (TextView) findViewById(R.id.name);
        editPhotoButton = (ImageView) findViewById(R.id.editPhoto);
        changePasswordButton = (Button) findViewById(R.id.changePassword);
        editProfileButton = (Button) findViewById(R.id.editProfile);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabLabel = (TextView) findViewById(R.id.fabLabel);
        emailRow = (LinearLayout) findViewById(R.id.emailRow);
        mobile2Row = (LinearLayout) findViewById(R.id.mobile2Row);
        phoneRow = (LinearLayout) findViewById(R.id.phoneRow);
        emailText = (TextView) findViewById(R.id.emailText);
        mobile2Text = (TextView) findViewById(R.id.mobile2Text);
        phoneText = (TextView) findViewById(R.id.phoneText);
        nameText.setTypeface(boldTypeface);
        changePasswordButton.setTypeface(boldTypeface);
        editProfileButton.setTypeface(boldTypeface);
        fabLabel.setTypeface(regularTypeface);
        emailText.setTypeface(regularTypeface);
        mobile2Text.setTypeface(regularTypeface);
        phoneText.setTypeface(regularTypeface);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        fragmentContainer.setVisibility(View.GONE);
        // Swallows clicks so they don't reach the views behind the container
        fragmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clicks that arrive while the activity is finishing are ignored, so no fragment
                // transaction starts on a closing activity.
                if (!isFinishing()) {
                    NoteUtils.sendScreenHit("Change Password");
                    showChangePasswordFragment();
                }
            }
        });
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    showEditProfileFragment();
                }
            }
        });
        editPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    showImagePickerFragment();
                }
            }
        });
        profilesList = (RecyclerView) findViewById(R.id.groups_list);
        // A horizontal list of profiles, filled by showUsers and refreshed by updateUser.
        profilesList.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        profileAdapter = new ProfileAdapter(this);
        profilesList.setAdapter(profileAdapter);
        profileAdapter.setClickCallback(new ProfileAdapter.ClickCallback() {
            @Override
            public void onItemClick(User user,int selectedPosition,int deSelectedPosition) {
                // The presenter is told which user was picked. Then only the newly selected and
                // the previously selected rows are redrawn, not the whole list.
                if (presenter != null) {
                    presenter.updateUser(user);
                    profileAdapter.notifyItemChanged(selectedPosition);
                    profileAdapter.notifyItemChanged(deSelectedPosition);
                }
            }
        });
    }

    @Override
    public void setDisplayName(CharSequence name) {
        nameText.setText(name);
    }

    @Override
    public void setSmartParentMode(boolean enable) {
        fab.setVisibility(View.GONE);
        fabLabel.setVisibility(View.GONE);
        fab.setOnClickListener(null);
    }

    @Override
    public void showLocationSettings() {
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    @Override
    public void finishActivity() {
        // Opens ImageGrabberActivity with request code 21. An OK result comes back through
        // onActivityResult to presenter.handleCameraResult.
        startActivityForResult(new Intent(this, ImageGrabberActivity.class), 21);
    }

    @Override
    public void showRetryPrompt() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        startActivityForResult(Intent.createChooser(intent, "Select Pictures"), 22);
    }

    @Override
    public void showCropper(Uri source, Uri destination) {
        // Starts a square crop from source into destination. The result comes back with
        // Crop.REQUEST_CROP and goes to handleCropResult.
        Crop.of(source, destination).asSquare().start(this);
    }

    @Override
    public void showCropProgress() {
        // The dialog is built once with an indeterminate progress bar and reused for later
        // uploads.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title("Updating Profile")
                    .content("Uploading profile picture")
                    .progress(true, 0)
                    .build();
        }
        // Back and outside taps can't close the dialog while the upload runs; hideDialogRunnable
        // relaxes this.
        progressDialog.setCancelable(false);
        try {
            // A failing show is logged and reported. The timeout below is still posted.
            progressDialog.show();
        }  catch (Exception e) {
            UoloLogger.logException(logTag, "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
        // After 30 000 ms the dialog becomes cancelable rather than dismissed. Each call posts one
        // more instance of the runnable.
        handler.postDelayed(hideDialogRunnable, 30000);
    }
    /**
     * Kept in a field so hideUploadProgress can pass the same instance to removeCallbacks.
     */
    private Runnable hideDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.setCancelable(true);
            }
        }
    };
    @Override
    public void hideUploadProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Removes every pending post of hideDialogRunnable, so an old timer can't make a later
            // upload's dialog cancelable early.
            handler.removeCallbacks(hideDialogRunnable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and unknown request codes are ignored.
        if (resultCode == RESULT_OK) {
            // Code 21 comes from finishActivity, 22 from showRetryPrompt and Crop.REQUEST_CROP
            // from showCropper; each hands the result intent to the matching presenter method.
            switch (requestCode) {
                case 21:
                    presenter.handleCameraResult(data);
                    return;

                case 22:
                    presenter.handleGalleryResult(data);
                    return;

                case Crop.REQUEST_CROP:
                    presenter.handleCropResult(data);
                    return;
            }
        }
    }

    @Override
    public void setPhoneNumber(CharSequence number) {
        if (number.length() == 0) {
            emailRow.setVisibility(View.GONE);
            return;
        }
        emailRow.setVisibility(View.VISIBLE);
        emailText.setText(number);
    }

    @Override
    public void setMobile2(CharSequence number) {
        // An empty number hides the row instead of showing a blank one. A null number throws,
        // because length() is called on it.
        if (number.length() == 0) {
            UoloLogger.info(logTag, "mobile2 is empty");
            mobile2Row.setVisibility(View.GONE);
            return;
        }
        UoloLogger.info(logTag, "Setting mobile2 as " + number);
        mobile2Row.setVisibility(View.VISIBLE);
        mobile2Text.setText(number);
    }

    @Override
    public void setUsername(CharSequence username) {
        if (username == null || username.length() == 0) {
            phoneRow.setVisibility(View.GONE);
            return;
        }
        phoneRow.setVisibility(View.VISIBLE);
        phoneText.setText(username);
    }

    /**
     * These two getters give the presenter the avatar and cover image views to load pictures into.
     */
    @Override
    public ImageView getAvatarView() {
        return avatarImage;
    }

    @Override
    public ImageView getHeaderAvatarView() {
        return coverImage;
    }

    @Override
    public void showDialog(final MaterialDialog dialog) {
        // Posted to the UI thread so the presenter can call this from any thread. A failing show
        // is logged and reported instead of propagated.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.show();
                } catch (Exception e) {
                    UoloLogger.logException(logTag, "exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
                }
            }
        });
    }

    @Override
    public void showError(String errorString) {
        new SnackBar.Builder(this).withMessage(errorString).show();
    }

    @Override
    public void requestFinish() {
        // isLoading is called only for its side effect of dismissing the first open overlay, and
        // its result is discarded.
        isLoading();
        showError("Something went wrong. Please try again later");
    }

    /**
     * Checks the three overlay tags in a fixed order and asks only the first one found to close,
     * returning false. True means no overlay is attached. On the main thread, runOnUiThread runs
     * the dismissal code at once, but the container hides 400 ms later. An overlay that refuses to
     * close still makes this return false.
     */
    @Override
    public boolean isLoading() {
        if (getFragmentManager().findFragmentByTag(changePasswordTag) != null) {
            dismissChangePasswordFragment();
            return false;
        }
        if (getFragmentManager().findFragmentByTag(editProfileTag) != null) {
            dismissEditProfileFragment();
            return false;
        }
        if (getFragmentManager().findFragmentByTag(imagePickerTag) != null) {
            dismissImagePickerFragment();
            return false;
        }
        return true;
    }

    /**
     * Removes the change-password overlay unless it reports work in progress, then hides the
     * container after 400 ms.
     */
    private void dismissChangePasswordFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UoloLogger.info(logTag, "dismissCreateGroupFragment");
                Fragment fragment = getFragmentManager().findFragmentByTag(changePasswordTag);
                if (fragment != null) {
                    if (fragment instanceof ChangePasswordView) {
                        // isNotWorking false means the fragment is busy. Returning here also skips
                        // hiding the container, so the overlay stays on screen.
                        if (!((ChangePasswordView) fragment).isNotWorking()) {
                            UoloLogger.error(logTag, "in process. Don't dismiss");
                            return;
                        }
                    } else {
                        // A fragment of another type under this tag is still removed, just without
                        // the busy check.
                        UoloLogger.error(logTag, "incorrect instance");
                    }
                    try {
                        FragmentTransaction trans = getFragmentManager().beginTransaction();
                        trans.remove(fragment);
                        // An untagged blank Fragment takes the overlay's place, so tag lookups no
                        // longer find an overlay. The next show call's replace removes it.
                        trans.add(R.id.fragment_container, new Fragment());
                        // commitAllowingStateLoss lets this run even after onSaveInstanceState, at
                        // the cost of the change being lost if the activity state is later
                        // restored.
                        trans.commitAllowingStateLoss();
                    } catch (Exception e) {
                        UoloLogger.logException(logTag, "Exception", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
                    }
                } else {
                    UoloLogger.error(logTag, "fragment not found");
                }
                UoloLogger.info(logTag, "change visibility");
                // The container hides 400 ms later rather than at once, leaving room for the exit
                // Slide set in the show method. It is hidden even when no fragment was found.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentContainer.setVisibility(View.GONE);
                    }
                }, 400);
            }
        });
    }

    /**
     * Makes the container visible and replaces whatever it holds, including the blank placeholder
     * a dismiss leaves, with a new ChangePasswordFragment under its tag.
     */
    private void showChangePasswordFragment() {
        try {
            fragmentContainer.setVisibility(View.VISIBLE);
            ChangePasswordFragment fragment = ChangePasswordFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction = transaction.replace(R.id.fragment_container, fragment, changePasswordTag);
            // Slide transitions need API 21, so older devices get no animation. The transitions
            // are set on the fragment before the commit executes.
            if (Build.VERSION.SDK_INT >= 21) {
                UoloLogger.info(logTag, "set enter transition");
                fragment.setEnterTransition(new Slide(Gravity.TOP));
                fragment.setExitTransition(new Slide(Gravity.BOTTOM));
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            UoloLogger.logException(logTag, "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
    }

    /**
     * Same flow as showChangePasswordFragment, for the edit-profile overlay.
     */
    private void showEditProfileFragment() {
        try {
            fragmentContainer.setVisibility(View.VISIBLE);
            EditProfileFragment fragment = EditProfileFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction = transaction.replace(R.id.fragment_container, fragment, editProfileTag);
            if (Build.VERSION.SDK_INT >= 21) {
                UoloLogger.info(logTag, "set enter transition");
                fragment.setEnterTransition(new Slide(Gravity.TOP));
                fragment.setExitTransition(new Slide(Gravity.BOTTOM));
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            UoloLogger.logException(logTag, "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
    }

    /**
     * Same steps as dismissChangePasswordFragment, gated on EditProfileFragment.canExit.
     */
    private void dismissEditProfileFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UoloLogger.info(logTag, "dismiss EditProfileFragment");
                Fragment fragment = getFragmentManager().findFragmentByTag(editProfileTag);
                if (fragment != null) {
                    if (fragment instanceof EditProfileFragment) {
                        if (!((EditProfileFragment) fragment).canExit()) {
                            UoloLogger.error(logTag, "in process. Don't dismiss");
                            return;
                        }
                    } else {
                        UoloLogger.error(logTag, "incorrect instance");
                    }
                    try {
                        FragmentTransaction trans = getFragmentManager().beginTransaction();
                        trans.remove(fragment);
                        trans.add(R.id.fragment_container, new Fragment());
                        trans.commitAllowingStateLoss();
                    } catch (Exception e) {
                        UoloLogger.logException(logTag, "Exception", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
                    }
                } else {
                    UoloLogger.error(logTag, "fragment not found");
                }
                UoloLogger.info(logTag, "change visibility");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentContainer.setVisibility(View.GONE);
                    }
                }, 400);
            }
        });
    }

    /**
     * Same flow as the other show methods, but the image picker both enters and exits from the
     * bottom.
     */
    private void showImagePickerFragment() {
        try {
            fragmentContainer.setVisibility(View.VISIBLE);
            ImageIntentPickerFragment fragment = ImageIntentPickerFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction = transaction.replace(R.id.fragment_container, fragment, imagePickerTag);
            if (Build.VERSION.SDK_INT >= 21) {
                UoloLogger.info(logTag, "set enter transition");
                fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                fragment.setExitTransition(new Slide(Gravity.BOTTOM));
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            UoloLogger.logException(logTag, "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
    }

    /**
     * Same steps as dismissChangePasswordFragment, gated on ImageIntentPickerFragment.canExit.
     */
    private void dismissImagePickerFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UoloLogger.info(logTag, "dismissCreateGroupFragment");
                Fragment fragment = getFragmentManager().findFragmentByTag(imagePickerTag);
                if (fragment != null) {
                    if (fragment instanceof ImageIntentPickerFragment) {
                        if (!((ImageIntentPickerFragment) fragment).canExit()) {
                            UoloLogger.error(logTag, "in process. Don't dismiss");
                            return;
                        }
                    } else {
                        UoloLogger.error(logTag, "incorrect instance");
                    }
                    try {
                        FragmentTransaction trans = getFragmentManager().beginTransaction();
                        trans.remove(fragment);
                        trans.add(R.id.fragment_container, new Fragment());
                        trans.commitAllowingStateLoss();
                    } catch (Exception e) {
                        UoloLogger.logException(logTag, "Exception", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
                    }
                } else {
                    UoloLogger.error(logTag, "fragment not found");
                }
                UoloLogger.info(logTag, "change visibility");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentContainer.setVisibility(View.GONE);
                    }
                }, 400);
            }
        });
    }

    @Override
    public String getUsername() {
        // Returns null when no presenter exists, as getProfileUserId does.
        return presenter == null ? null : presenter.getUserName();
    }

    @Override
    public void updateAuthToken(String accessToken) {
        presenter.updateAuthToken(accessToken);
    }

    /**
     * Closes the change-password overlay and shows a success dialog through showDialog. If the
     * overlay reports it is busy, it stays open and the dialog still appears.
     */
    @Override
    public void hideLoading() {
        dismissChangePasswordFragment();
        showDialog(new MaterialDialog.Builder(this)
                .title("Password Changed")
                .content("Your password has been successfully updated")
                .neutralText("Okay")
                .typeface(boldTypeface, regularTypeface)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }
                }).build());
    }

    @Override
    public void showUsers(List<User> users) {
        // A non-empty list replaces the adapter's users and redraws the whole list; if the adapter
        // is missing, the list is left as it is. Null or empty hides the list.
        if (users != null && !users.isEmpty()) {
            if (profileAdapter != null) {
                profilesList.setVisibility(View.VISIBLE);
                profileAdapter.setUsers(users);
                profileAdapter.notifyDataSetChanged();
            }
            return;
        }
        profilesList.setVisibility(View.GONE);
    }

    @Override
    public String getProfileUserId() {
        return presenter == null ? null : presenter.getUserId();
    }

    @Override
    public void onProfileUpdated() {
        UoloLogger.info(logTag,"On Profile Updated");
        presenter.reloadUser();
    }

    /**
     * Closes the edit-profile overlay, then after 50 ms shows a success dialog built here rather
     * than through showDialog. A failing show is logged and reported.
     */
    @Override
    public void showLoading() {
        dismissEditProfileFragment();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MaterialDialog dialog = new MaterialDialog.Builder(ProfileActivity.this)
                                .title("Profile Updated")
                                .content("Your profile has been updated successfully")
                                .typeface(boldTypeface, regularTypeface)
                                .neutralText("Okay")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNeutral(MaterialDialog dialog) {
                                        super.onNeutral(dialog);
                                    }
                                }).build();
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            UoloLogger.logException(logTag, "exception", e);
                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
                        }
                    }
                });
            }
        }, 50);
    }

    @Override
    public void onCameraSelected() {
        presenter.onUserNotFound();
    }

    @Override
    public void onGallerySelected() {
        presenter.onSaveFailed();
    }

    @Override
    public void onDeleteSelected() {
        presenter.onLoadCancelled();
    }

    /**
     * The result is set at once, so 94 with the launching intent reaches the caller even when the
     * activity closes another way, such as through showUserNotFound.
     */
    public void markDataChanged() {
        dataChanged = true;
        setResult(94, getIntent());
    }

    @Override
    public void updateUser(User user) {
        // Passes the user to the adapter's handleUser, then redraws the whole list. Nothing
        // happens before the adapter exists.
        if (profileAdapter != null) {
            profileAdapter.handleUser(user);
            profileAdapter.notifyDataSetChanged();
        }
    }
}
