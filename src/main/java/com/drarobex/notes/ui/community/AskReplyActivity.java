/*
 * Lets the user write an answer to a question passed in the launching intent, attach images and
 * documents, and post them as one multipart request. Menu actions open a document picker, the
 * image grabber or a gallery chooser. Their results come back through onActivityResult, are
 * size-checked and become AttachmentItem rows in the adapter, while attachmentCount tracks how
 * many were accepted. Sending builds the body from the question id, the trimmed text and the
 * adapter items, and posts it through a NotesAPI callback. On success, uploaded files matched by
 * name are copied to local paths before the screen finishes with result 5. Failures show a retry
 * snackbar, and a CommunityEvent received while the screen is started can resend or close it.
 */
package com.drarobex.notes.ui.community;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.cameramodule.ui.imagegrabber.ImageGrabberActivity;
import com.drarobex.notes.commons.database.Data.AttachmentRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Attachment;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.adapters.AttachmentAdapter;
import com.drarobex.notes.community.events.CommunityEvent;
import com.drarobex.notes.community.models.AttachmentItem;
import com.drarobex.notes.community.models.Question;
import com.drarobex.notes.ui.community.common.CustomDocPickerActivity;
import com.drarobex.notes.ui.createnote.MediaUploaderModel;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.KnitAttachmentUtils;
import com.drarobex.notes.utils.TypefaceUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;

public class AskReplyActivity extends BaseActivity implements AskQuestionView {

    private static final String TAG = "CommunityDebugAskReplyActivity";
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Typeface headingTypeface;
    private Typeface bodyTypeface;
    private Typeface labelTypeface;
    private RelativeLayout loadingLayout;

    private CoordinatorLayout coordinatorLayout;
    private NestedScrollView scrollView;

    private TextView questionText;
    private EditText answerInput;

    /**
     * Read from the "discussion" parcelable extra; initViews and every attachment check
     * dereference it, so the screen needs that extra to be present.
     */
    private Question question;

    private NotesAPI api;
    private RestAdapter restAdapter;
    /**
     * Set at the start of submitAnswer and cleared in both callback paths; only the send action
     * reads it, so retries and the refresh event submit whatever its value.
     */
    private boolean submitting;
    /**
     * Cached multipart body; submitAnswer explains when it is rebuilt.
     */
    private MultipartTypedOutput requestBody;

    private Snackbar snackbar;
    /**
     * Main-thread handler created in initTypefaces; it schedules the delayed finish after a post
     * and the delayed login redirect.
     */
    private Handler handler;
    /**
     * Value of the "position" extra, or -1 when the intent does not carry it.
     */
    private int position;
    protected EventBus eventBus;
    private RelativeLayout attachmentsLayout;
    private RecyclerView attachmentsList;
    private AttachmentAdapter attachmentAdapter;

    /**
     * Reply id read from a response whose code is 200.
     */
    private String replyMessage;
    /**
     * Attachments accepted through addAttachment; compared with the community attachment limit
     * before each picker opens and before a multi-selection is added.
     */
    private int attachmentCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UoloLogger.info(TAG, "AskQuestionActivity Started");
        setContentView(R.layout.activity_ask_reply);

        NoteUtils.sendScreenHit("Knit CreateAnswer Activity");

        // Extras must be read first because initViews puts the question text on screen. Typefaces
        // and the handler come before the toolbar, which uses the heading typeface. The attachment
        // list must exist before any picker result can add to it.
        readIntentExtras();
        initTypefaces();
        setupToolbar();
        initAttachmentViews();
        initViews();
    }

    /**
     * Sets up the vertical attachment list and keeps it hidden until the first attachment arrives.
     */
    public void initAttachmentViews(){
        attachmentsLayout = (RelativeLayout) findViewById(R.id.attachments_layout);
        attachmentsList = (RecyclerView) findViewById(R.id.attachments_list);

        attachmentAdapter = new AttachmentAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        attachmentsList.setLayoutManager(linearLayoutManager);
        attachmentsList.setAdapter(attachmentAdapter);
        // The list scrolls with the enclosing NestedScrollView instead of scrolling on its own.
        attachmentsList.setNestedScrollingEnabled(false);
        // With a recycled pool of size 0 for view type 0 and no item view cache, row views are
        // never kept for reuse, so each row that appears is bound to a newly created view.
        attachmentsList.getRecycledViewPool().setMaxRecycledViews(0, 0);
        attachmentsList.setItemViewCacheSize(0);

        attachmentsLayout.setVisibility(View.GONE);
    }

    /**
     * Counts the item, shows the list and appends the row. Both callers have already applied the
     * size limit.
     */
    public void addAttachment(AttachmentItem mediaUpload){
        attachmentCount++;
        attachmentsLayout.setVisibility(View.VISIBLE);
        attachmentAdapter.addAttachment(mediaUpload);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public Context getAppContext() {
        return App.getContext();
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        question = (Question) intent.getParcelableExtra("discussion");
        position = intent.getIntExtra("position", -1);
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar setup is skipped entirely when the layout has no toolbar view.
        if (toolbar != null) {
            toolbarTitle = (TextView) findViewById(R.id.toolbar_title_textview);
            toolbarTitle.setText("Write Answer");
            toolbarTitle.setTypeface(headingTypeface);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void initTypefaces() {
        headingTypeface = TypefaceUtils.getTypeface(this, 1);
        labelTypeface = TypefaceUtils.getTypeface(this, 5);
        bodyTypeface = TypefaceUtils.getTypeface(this, 3);
        handler = new Handler();
    }

    public void initViews() {

        questionText = (TextView) findViewById(R.id.question_txt_input);
        answerInput = (EditText) findViewById(R.id.answer_txt_input);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);

        scrollView = (NestedScrollView) findViewById(R.id.nested_scrollview);

        questionText.setText(question.getText());
        questionText.setTypeface(headingTypeface);
        answerInput.setTypeface(labelTypeface);

        // The loading overlay starts hidden; submitAnswer shows it and both callback paths hide it
        // again.
        setProgressVisibility(View.INVISIBLE);
        // The soft keyboard is forced open so the answer field can be typed into straight away.
        showKeyboard();
        answerInput.requestFocus();
    }

    public void setProgressVisibility(int visibility) {
        this.loadingLayout.setVisibility(visibility);
    }

    /**
     * A 502 only refreshes the token and shows nothing. Any other code shows a snackbar that stays
     * until its RETRY action is tapped, and the snackbar dismisses itself after the action runs.
     */
    public void showError(final String message, final int errorCode) {

        if(errorCode == 502){
            UoloLogger.info(TAG, "Not authorized");
            AppNoteUtils.refreshToken();
        } else {

            snackbar = Snackbar
                    .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 401 and 404 come from the failure callback (no network or no server
                            // response), and 503 comes from a response code. Each resends through
                            // submitAnswer, which reuses the cached body.
                            switch (errorCode) {
                                case 401:
                                    submitAnswer();
                                    break;

                                case 404:
                                    submitAnswer();
                                    break;

                                case 503:
                                    submitAnswer();
                                    break;

                                case 502:
                                    UoloLogger.info(TAG, "Not authorized");
                                    if(!AppNoteUtils.refreshToken()){
                                        redirectToLogin();
                                    }
                                    submitAnswer();
                                    break;

                                default:
                                    break;
                            }
                            snackbar.dismiss();
                        }
                    });
            snackbar.show();
        }
    }

    public void showSnackbar(String message) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.save, paramMenu);
        return true;
    }

    /**
     * The three attachment actions share one gate. Nothing can be attached when
     * isTypeSevenCommunity is true for the question's community, and nothing once attachmentCount
     * reaches the limit. For example, with a limit of 3 and three attachments accepted, a fourth
     * is refused with a snackbar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UoloLogger.info(TAG, "Menu Item Clicked");
        switch (item.getItemId()) {
            case R.id.open_doc:
                if(CommunityUtils.isTypeSevenCommunity(question.getCommunity())){
                    showSnackbar("Attachments are not allowed in OpenCommunities");
                    break;
                } else if(attachmentCount >= CommunityUtils.getAttachmentsLimit(getAppContext())){
                    showSnackbar("You are not allowed to attach more than " + CommunityUtils.getAttachmentsLimit(getAppContext()) + " attachments");
                    break;
                }
                openDocPicker();
                break;

            case R.id.open_gal:
                if(CommunityUtils.isTypeSevenCommunity(question.getCommunity())){
                    showSnackbar("Attachments are not allowed in OpenCommunities");
                    break;
                } else if(attachmentCount >= CommunityUtils.getAttachmentsLimit(getAppContext())){
                    showSnackbar("You are not allowed to attach more than " + CommunityUtils.getAttachmentsLimit(getAppContext()) + " attachments");
                    break;
                }
                openGallery();
                break;

            case R.id.action_camera:

                // Only the camera action also requires the question's community to have a
                // non-empty id.
                if(TextUtils.isEmpty(question.getCommunity().id)){
                    showSnackbar("Please Select Communtiy to attach attachments");
                    break;
                }

                if(CommunityUtils.isTypeSevenCommunity(question.getCommunity())){
                    showSnackbar("Attachments are not allowed in OpenCommunities");
                    break;
                } else if(attachmentCount >= CommunityUtils.getAttachmentsLimit(getAppContext())){
                    showSnackbar("You are not allowed to attach more than " + CommunityUtils.getAttachmentsLimit(getAppContext()) + " attachments");
                    break;
                }
                openImageGrabber();
                break;

            case R.id.action_save:
                UoloLogger.info(TAG, "Send Clicked");
                // Clearing requestBody makes this send rebuild the body from the current text and
                // attachments. The submitting check stops a second tap from sending while a
                // request is in flight.
                if (validateAnswer() && !submitting) {
                    requestBody = null;
                    submitAnswer();
                }
                break;

            // Any other item, including the toolbar up arrow, lands here. If text is typed, it
            // asks before discarding and returns false without calling super; otherwise it
            // finishes right away and falls through to super.
            default:
                UoloLogger.info(TAG, "Back Clicked " + item.getItemId() + " :: " + R.id.action_discard);
                hideKeyboard();

                if(getAnswerText() != null && !getAnswerText().isEmpty()){
                    showDiscardDialog();
                    return false;
                }
                finishWithResult();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses request code 1. The extras ask for multiple selection, no folder creation, and a start
     * at external storage.
     */
    public void openDocPicker(){
        Intent i = new Intent(this, CustomDocPickerActivity.class);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 0);
        i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());

        startActivityForResult(i, 1);
    }

    /**
     * Uses request code 2; the result carries the captured image path in the "filename" extra.
     */
    public void openImageGrabber(){
        Intent i = new Intent(this, ImageGrabberActivity.class);
        startActivityForResult(i, 2);
    }

    /**
     * Uses request code 3: a chooser for openable images that allows several picks, which then
     * arrive as ClipData.
     */
    public void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent,"Select Pictures"),3);
    }

    /**
     * An answer passes if it has trimmed text or at least one attachment. Blank text with no
     * attachments is refused.
     */
    public boolean validateAnswer() {
        boolean result = true;
        if (TextUtils.isEmpty(getAnswerText()) && attachmentCount <= 0) {
            showSnackbar("Answer is too short");
            return false;
        }

        return result;
    }

    /**
     * When no view has focus, getCurrentFocus returns null; the resulting exception is caught and
     * only logged.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm2 = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            UoloLogger.info(TAG, e.toString());
        }
    }

    public void showKeyboard() {
        UoloLogger.info(TAG, "Opening softkeyboard");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow with SHOW_FORCED opens the keyboard even when the field has
        // not been touched.
        imm.toggleSoftInputFromWindow(answerInput.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Builds a new OkHttp client with 15-second read and connect timeouts, plus a Retrofit
     * NotesAPI, on every submit.
     */
    public void initApi() {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setReadTimeout(15L, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(15L, TimeUnit.SECONDS);
        restAdapter = new RestAdapter.Builder().setEndpoint("https://app.service.example/").setClient(new OkClient(httpClient)).build();
        UoloLogger.info(TAG, "https://app.service.example/");
        api = restAdapter.create(NotesAPI.class);
    }

    public void submitAnswer() {
        // The flag and the overlay are set before the request; the success and failure callbacks
        // both reset them.
        submitting = true;
        setProgressVisibility(View.VISIBLE);
        hideKeyboard();
        initApi();

        // The multipart body is built only on the first submit and then reused by every retry.
        // Text or attachments changed after that are not sent until requestBody is set back to
        // null, as the send action and the refresh event do.
        if (requestBody == null) {
            requestBody = CommunityUtils.buildReplyUpload(question.getId(), getAnswerText(), attachmentAdapter.getAttachments());
        }
        UoloLogger.info(TAG, requestBody.toString());

        api.createReplyWithAttachments(requestBody, new retrofit.Callback() {
            @Override
            public void success(final Object o, final Response response) {
                // The response body is cast to JsonObject, and handleSuccess picks the outcome
                // from its response_code field.
                handleSuccess((JsonObject) o, response);
            }

            public void handleSuccess(final JsonObject o, Response response) {


                UoloLogger.info(TAG, o.toString());

                submitting = false;
                setProgressVisibility(View.INVISIBLE);

                // Without a response_code nothing more happens: the overlay is already hidden and
                // the screen stays open with the text kept.
                if(!o.has("response_code"))
                    return;

                switch (o.get("response_code").getAsInt()) {
                    case 200:



                        replyMessage = CommunityUtils.getReplyId(o);

                        // Copy the uploaded files to local attachment paths and store them.
                        for(Attachment attachment : CommunityUtils.parseAttachments(o.get("response").getAsJsonObject().get("reply").getAsJsonObject().get("attachments").getAsJsonArray())){
                            for(AttachmentItem attachmentItem : attachmentAdapter.getAttachments()){
                                // Server attachments are paired with local items by file name. For
                                // a local path /sdcard/a/photo.jpg, only an attachment named
                                // photo.jpg matches.
                                if(new File(attachmentItem.getPath()).getName().equals(attachment.name)){
                                    // A failed copy or repository update is logged and sent to
                                    // Crashlytics, and the loop moves on to the next item.
                                    try{
                                        String newLocalFilePath = KnitAttachmentUtils.buildAttachmentPath(attachmentItem.getPath());
                                        File downloadFile = new File(newLocalFilePath);
                                        KnitAttachmentUtils.copyFile(new File(attachmentItem.getPath()), downloadFile);
                                        attachment.localpath = newLocalFilePath;
                                        new AttachmentRepository(App.getContext()).update(attachment);
                                    } catch (Exception ex){
                                        UoloLogger.info(TAG, ex.toString());
                                        Crashlytics.logException(ex);
                                    }
                                }
                            }
                        }

                        showSnackbar("Answer is posted successfully");

                        // Finishing one second later leaves the snackbar on screen for a moment;
                        // closing at once would take it away with the activity.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishWithResult();
                            }
                        }, 1000);

                        break;

                    // A 502 goes to showError, which refreshes the token without a retry snackbar.
                    // A 503 below shows a retry snackbar.
                    case 502:
                        showError("You are not authorized", 502);
                        break;

                    case 503:
                        showError("Wrong data is submitted", 503);
                        break;

                    // A 603 shows a posted message and finishes after a second, without copying
                    // any attachments locally.
                    case 603:

                        showSnackbar("Your answer is posted successfully");

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishWithResult();
                            }
                        }, 1000);

                        break;

                    // Any other code also finishes after a second without copying attachments.
                    default:

                        showSnackbar("Question is posted successfully");

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishWithResult();
                            }
                        }, 1000);

                        UoloLogger.info(TAG, replyMessage);
                        break;
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                UoloLogger.info(TAG, retrofitError.toString());
                submitting = false;
                setProgressVisibility(View.INVISIBLE);
                if (!NetworkUtils.isNetworkConnected(getBaseContext(), true)) {
                    showError("Please check your internet connection", 401);
                } else {
                    showError("Unable to connect to server. Try after sometime", 404);
                }
            }
        });
    }

    /**
     * Used by the send, discard and back paths; the close event sets 100 instead, and the login
     * redirect sets no result.
     */
    public void finishWithResult() {
        setResult(5);
        finish();
    }

    public String getAnswerText() {
        return answerInput.getText().toString().trim();
    }

    /**
     * Discard finishes with result 5. Keep Editing only dismisses the dialog, so the typed text
     * stays.
     */
    public void showDiscardDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Discard")
                .content("Are you sure you want to discard the Answer?")
                .typeface(headingTypeface, labelTypeface)
                .positiveText("Discard")
                .negativeText("Keep Editing")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        finishWithResult();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();

        // If the dialog cannot be shown, the error is logged and reported, and the screen stays
        // open.
        try {
            dialog.show();
        } catch (Exception ex){
            UoloLogger.logException(TAG, "exception", ex);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), ex, null).toString()));
            return;
        }
    }

    /**
     * Opens the login screen and closes this one after a 310 ms delay on the main handler.
     */
    public void redirectToLogin(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AskReplyActivity.this, LoginMainActivity.class));
                finish();
            }
        }, 310);
    }


    /**
     * Follows the same rule as the default menu branch. Only the text is checked, so attachments
     * without text close the screen without asking.
     */
    public void onBackPressed() {
        UoloLogger.info(TAG, "Device Back Clicked ");
        hideKeyboard();
        if(getAnswerText() != null && !getAnswerText().isEmpty()){
            showDiscardDialog();
        } else {
            finishWithResult();
        }
    }


    @Override
    protected void onStop() {
        // Registration lasts from onStart to onStop, so CommunityEvents reach this screen only
        // while it is started.
        super.onStop();
        UoloLogger.info(TAG, "unregistering eventbus");
        unregisterEventBus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UoloLogger.info(TAG, "registering eventbus");
        registerEventBus();
    }

    /**
     * registers for eventbus broadcast events
     */
    public void registerEventBus() {
        // The default bus is fetched once and kept. The isRegistered check prevents a second
        // register call when onStart runs again.
        if (eventBus == null) {
            UoloLogger.info(TAG, "intiating eventbus");
            eventBus = EventBus.getDefault();
        }
        if (!eventBus.isRegistered(this)) {
            UoloLogger.info(TAG, "registering eventbus");
            eventBus.register(this);
        }
    }

    /**
     * unregisters for eventbus broadcast events
     */
    public void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * onEvent runs on the posting thread, so the handling moves to the UI thread. Type 2 clears
     * the cached body and submits again with the current text and attachments. Type 0 closes the
     * screen with result 100. Other types are ignored.
     */
    public void onEvent(final CommunityEvent event) {
        try {
            UoloLogger.info(TAG, "CommunityEvent is posted");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (event.getType() == 2) {
                        UoloLogger.info(TAG, "CommunityEvent Refresh event");

                        requestBody = null;
                        submitAnswer();

                    } else if (event.getType() == 0) {
                        setResult(100);
                        finish();
                    }
                }
            });
        } catch (Exception ex) {
            UoloLogger.info(TAG, ex.toString());
        }
    }

    /**
     * Adds an image saved by saveImageFromUri; fileType 1 is passed by every caller.
     */
    private void addFileAttachment(String path, int fileType){
        // Saving the image may have failed; nothing to attach then.
        if (path == null) {
            return;
        }
        File file =  new File(path);
        // File size in megabytes: a 3,145,728-byte file gives 3145728 / 1048576 = 3.0. It is
        // refused when getSizeLimit returns 2 and accepted at 3, since only a strictly larger size
        // fails.
        double fildeSizeMb = file.length()/(1024.0*1024.0);


        if(fildeSizeMb >CommunityUtils.getSizeLimit(getAppContext())) {
            showSnackbar("You are not allowed to attach a file with more than "+CommunityUtils.getSizeLimit(getAppContext())+" MB.");
            return;
        }
        AttachmentItem item = new AttachmentItem();
        item.setExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        item.setName(file.getName());
        item.setPath(path);
        item.setType(fileType);
        addAttachment(item);
    }

    /**
     * Re-encodes a picked or captured image. It reads the EXIF orientation, decodes the image from
     * the content resolver's file descriptor scaled to fit 1024 by 1024, and saves it through
     * MediaUploaderModel. It returns the saved file name, or null when opening, decoding or saving
     * fails.
     */
    private String saveImageFromUri(Uri imageUri){
        int orientation = MediaUploaderModel.getExifOrientation(getAppContext(), imageUri);
        MediaUploaderModel mediaUploaderModel = new MediaUploaderModel(getApplicationContext());
        FileDescriptor imageFileDescriptor = null;
        FileInputStream imageStream = null;
        String fileName = null;

        try {
            imageStream = (FileInputStream) getAppContext().getContentResolver().openInputStream(imageUri);
            imageFileDescriptor = imageStream.getFD();
        } catch (FileNotFoundException e) {
            UoloLogger.logException(TAG, "FileNotFoundException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
            return null;
        } catch (IOException e) {
            UoloLogger.logException(TAG, "IOException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
            return null;
        }
        UoloLogger.info(TAG, "LoadPreview resolution : " + 1024 + "," + 1024);
        UoloLogger.info(TAG, "image is less than 150kb. No need to compress");

        // The descriptor is decoded before the stream is closed just below. Closing the stream
        // first would close that descriptor too.
        Bitmap scaledBitmap = DisplayUtils.decodeScaledBitmap(imageFileDescriptor, orientation, 1024, 1024, true);
        try {
            imageStream.close();
        } catch (IOException e) {
            UoloLogger.logException(TAG, "IOException", e);
        }

        if (scaledBitmap != null) {
            try {
                fileName = mediaUploaderModel.saveBitmap(scaledBitmap, false, true);
                UoloLogger.info(TAG, "filename: " + fileName);
            } catch (FileNotFoundException e) {
                UoloLogger.logException(TAG, "FIleNotFoundException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
                return null;
            }
        } else {
            UoloLogger.info(TAG, "scaledBitmap is null  ");
        }

        return fileName;
    }

    private void addDocumentAttachment(Uri uri){
        new DecimalFormat("#.0");
        // FileUtils turns the Uri into a File; when it returns null, nothing is added.
        File file = FileUtils.getFileFromUri(this, uri);
        if (file == null) {
            return;
        }
        // Whitespace in the name becomes underscores, and the path is rebuilt around the new name.
        // For /storage/emulated/0/My File.pdf, the split gives "", storage, emulated, 0, My
        // File.pdf. The empty first part is skipped and the last part is swapped, giving
        // /storage/emulated/0/My_File.pdf.
        String filename = file.getName().replaceAll("\\s", "_");
        String[] pathSplit = file.getPath().split("/");
        String path = "";
        for (int i = 0; i < pathSplit.length; i++) {
            if (i == pathSplit.length - 1) {
                path += "/" + filename;
            } else if(i!= 0) {
                path += "/" + pathSplit[i];
            }
        }

        UoloLogger.info(TAG, "file name"+filename+" gen file path "+path+" org Path "+file.getPath());
        double fildeSizeMb = file.length()/(1024.0*1024.0);
        // Files at or under the limit are kept. The file is renamed to the underscored name; if
        // renameTo fails, the original path and name are used instead.
        if(fildeSizeMb <=CommunityUtils.getSizeLimit(getAppContext())){
            UoloLogger.info(TAG, "on activity result");

            File dstFile = new File(path);
            if (!file.renameTo(dstFile)) {
                path = file.getPath();
                filename = file.getName();
            }
            UoloLogger.info(TAG, Uri.parse(path).toString());
            AttachmentItem item = new AttachmentItem();
            item.setExtension(MimeTypeMap.getFileExtensionFromUrl(filename));
            item.setPath(path);
            item.setName(filename);
            // Type 2 marks a document, against type 1 for images added through addFileAttachment.
            item.setType(2);
            addAttachment(item);
        } else {
            showSnackbar("You are not allowed to attach a file with more than "+CommunityUtils.getSizeLimit(getAppContext())+" MB.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("filename");
                UoloLogger.info(TAG, "filename ::" +  path);
                // The captured file is read back through a file Uri and saved again scaled; the
                // saved copy is what gets attached.
                Uri imageUri = Uri.fromFile(new File(path));
                addFileAttachment(saveImageFromUri(imageUri), 1);
            }
        }

        if(requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                UoloLogger.info(TAG, String.valueOf(data.getData()));
                // A single pick arrives as getData, several as ClipData.
                if (data.getData()!=null) {
                    Uri imageUri = data.getData();

                    // The kind comes from the extension of the name KnitAttachmentUtils reports.
                    // Kind 2 takes the document route, kind 1 the image route, and anything else
                    // is refused with a snackbar.
                    String mime_type = MimeTypeMap.getFileExtensionFromUrl(KnitAttachmentUtils.getFileName(getContentResolver(), imageUri));

                    int attachmentKind = KnitAttachmentUtils.getAttachmentKind(mime_type);

                    if(attachmentKind == 2){
                        addDocumentAttachment(imageUri);
                    } else if (attachmentKind == 1){
                        addFileAttachment(saveImageFromUri(imageUri), 1);
                    } else {
                        showSnackbar("You choosed the wrong filetype");
                    }
                } else {

                    ClipData clipData = data.getClipData();

                    // The whole selection is refused if it would pass the limit. With a limit of
                    // 5, three attachments held and three picked, 3 + 3 = 6 > 5, so none are
                    // added.
                    if((clipData.getItemCount() + attachmentCount) > CommunityUtils.getAttachmentsLimit(App.getContext())){
                        showSnackbar("You are not allowed to attach more than " + CommunityUtils.getAttachmentsLimit(App.getContext()) + " attaments");
                        return;
                    }

                    for(int i = 0; i < clipData.getItemCount(); i++){
                        Uri imageUri = clipData.getItemAt(i).getUri();
                        String mime_type = MimeTypeMap.getFileExtensionFromUrl(KnitAttachmentUtils.getFileName(getContentResolver(), imageUri));

                        int attachmentKind = KnitAttachmentUtils.getAttachmentKind(mime_type);

                        if(attachmentKind == 2){
                            addDocumentAttachment(imageUri);
                        } else if (attachmentKind == 1){
                            addFileAttachment(saveImageFromUri(imageUri), 1);
                        } else {
                            showSnackbar("You choosed the wrong filetype");
                        }
                    }
                }
            }
        }

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                if (data.getData()!=null) {
                    addDocumentAttachment(data.getData());
                } else {

                    ClipData clipData = data.getClipData();

                    if((clipData.getItemCount() + attachmentCount) > CommunityUtils.getAttachmentsLimit(App.getContext())){
                        showSnackbar("You are not allowed to attach more than " + CommunityUtils.getAttachmentsLimit(App.getContext()) + " attaments");
                        return;
                    }

                    // Every picked item takes the document route here, whatever its type.
                    for(int i = 0; i < clipData.getItemCount(); i++){
                        Uri imageUri = clipData.getItemAt(i).getUri();
                        addDocumentAttachment(imageUri);
                    }
                }

            }
        }
    }
}
