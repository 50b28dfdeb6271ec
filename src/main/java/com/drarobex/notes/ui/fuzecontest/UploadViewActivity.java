/*
 * Runs the upload screen for one contest: two tabs list the user's submitted entries and their
 * failed local uploads, and a button lets the user pick an image, a video or either, depending on
 * the contest's file type. Picked videos go through a trimmer, get checked for duration and size,
 * and are handed to a background upload service. Picked images go through a preview, get a size
 * check, are recorded as a transfer row in a local repository and are uploaded through the
 * presenter. Upload progress arrives as EventBus events, while list data, deletions and upload
 * results come back through the presenter's view callbacks.
 */
package com.drarobex.notes.ui.fuzecontest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsConstants;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.database.Data.FuzeContestFileTransRepository;
import com.drarobex.notes.commons.database.model.FuzeContestFileTransfer;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.CustomDialog;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.services.VideoOrImageUploaderService;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.PermissionUtils;
import com.drarobex.notes.utils.VideoUtils;
import com.drarobex.quiz.trimVideo.TrimmerActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as the presenter's view and as the click listener for both list adapters, so every list row
 * tap and every presenter result lands in this one class.
 */
public class UploadViewActivity extends BaseActivity implements RecentSubmissionView, FailedSubmissionAdapter.OnItemClickListener, RecentSubmissionAdapter.OnRecentItemClickListener {
    private static final String TAG = UploadViewActivity.class.getName();

    private FuzeContestFileTransRepository transferRepository;
    /**
     * Transfer row for the current image upload or retry; when null, the next image upload inserts
     * a new row, otherwise that row is updated in place.
     */
    private FuzeContestFileTransfer pendingTransfer;

    private ProgressBar uploadProgressBar;
    private ProgressBar loadingProgressBar;
    private AppCompatTextView uploadStatusText;
    private AppCompatTextView contestTitleText;
    private AppCompatTextView submittedTabText;
    private View submittedIndicator;
    private AppCompatTextView pendingTabText;
    private View pendingIndicator;
    private AppCompatImageView uploadActionIcon;
    private Group emptyGroup;
    private RecyclerView recyclerView;

    private EventBus eventBus;
    private RecentSubmissionPresenter presenter;
    private ContestModel contest;
    /**
     * Which tab is selected; list callbacks check it so that results from the other tab's earlier
     * request are dropped.
     */
    private boolean showingSubmitted = true;
    /**
     * Set while progress events report an upload running; while true, both the upload button and
     * the retry rows refuse to start another pick.
     */
    private boolean uploadInProgress = false;
    /**
     * Holds the upload id from the latest progress event, despite its name; the cancel icon sends
     * this value in UploadCancelEvent.
     */
    private int uploadPercent = 0;

    /**
     * Local copy of the previewed image; deleted after onUploadReady, on onUploadError, or when it
     * exceeds the size limit.
     */
    File selectedFile = null;
    String uploadTitle = "Submission";
    /**
     * Id stamped on the image transfer row and used by the failure callbacks to mark that row
     * "FAILED"; it stays 0 until an image upload starts.
     */
    private int transferId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_view);

        // When the extra is missing, contest stays null, and the uploadTitle default plus the
        // fallback size and duration limits are used instead.
        contest = getIntent().getParcelableExtra("contest_extra");
        if (contest != null) {
            uploadTitle = contest.submissionName;
        }

        // The presenter and repository must exist before bindViews, because bindViews calls
        // updateTabs, which immediately starts loading through the presenter.
        presenter = new RecentSubmissionPresenterImpl(this, this);
        eventBus = EventBus.getDefault();
        transferRepository = new FuzeContestFileTransRepository(getApplicationContext());
        bindViews();
        setListeners();
        // Transfers still marked as waiting when the screen opens are flipped to failed, so they
        // appear under the pending tab and can be retried.
        transferRepository.markWaitingAsFailed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens in onResume and is undone only here, so events posted while the
        // screen is paused are still delivered.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    private void loadSubmissions() {
        // Without a network this shows a snackbar and leaves the current list and loading bar
        // untouched.
        if (!NetworkUtils.isNetworkAvailable(this, true)) {
            showSnackbar(getString(R.string.no_internet));
            return;
        }
        // With no contest there are no ids to query, so nothing is fetched.
        if (contest != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            presenter.fetchRecentSubmissions(
                    NoteUtils.getLoginId(this),
                    NoteUtils.getToken(this),
                    contest.getUserId(),
                    contest.getDivId(),
                    contest.getGrade()
            );
        }
    }

    private void trackEvent(String event, String reason) {
        if (contest == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("contest_name", contest.getContestName());
        params.put("user_id", contest.getUserId());
        // Click events pass "" as the reason, so the reason key is only sent for failure events.
        if (!reason.isEmpty()) {
            params.put("reason", reason);
        }
        CleverTapAnalyticsHelper.getInstance(this).pushEventWithData(event, params);
    }

    private void pickImage() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 13 is handled in onActivityResult, which checks that the MIME type is
            // an image before opening the preview.
            startActivityForResult(intent, 13);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTrimmer(Uri sourceUri) {
        Intent intent = new Intent(this, TrimmerActivity.class);
        intent.putExtra("uri", sourceUri);
        if (contest != null) {
            intent.putExtra("contestName", contest.getContestName());
            intent.putExtra("userId", contest.getUserId());
        }
        // The trimmer's result comes back under request code 14, where the duration and size
        // limits are enforced.
        startActivityForResult(intent, 14);
    }

    private void pickMedia() {
        try {
            Intent intent = new Intent();
            // Used when the contest type is neither image nor video or there is no contest;
            // EXTRA_MIME_TYPES lets the picker offer both kinds, and the result arrives as code
            // 16.
            intent.setType("video/*, image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void previewImage(Intent data) {
        if (data == null || data.getData() == null) {
            Toast.makeText(this, "image uri is null", Toast.LENGTH_SHORT).show();
            return;
        }
        UoloLogger.info(TAG, "Image path:: " + data.getData());
        Intent previewIntent = new Intent(this, ImagePreViewActivity.class);
        // The URI is passed as a string; the preview's result returns as request code 15 with the
        // URI to upload.
        previewIntent.putExtra(ImagePreViewActivity.EXTRA_IMAGE_URI, String.valueOf(data.getData()));
        if (contest != null) {
            previewIntent.putExtra(ImagePreViewActivity.EXTRA_CONTEST_NAME, contest.getContestName());
            previewIntent.putExtra(ImagePreViewActivity.EXTRA_USER_ID, contest.getUserId());
        }
        startActivityForResult(previewIntent, 15);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Asks before deleting a submitted entry; with no network the snackbar shows and the dialog
     * stays open, because the early return skips dismiss.
     */
    private void confirmDeleteSubmission(RecentSubmissionModel submission) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogTitle(getString(R.string.delete_submission));
        dialog.setDescription(getString(R.string.are_you_sure_delete));
        dialog.setPositiveButton(getString(R.string.delete), v -> {
            if (!NetworkUtils.isNetworkAvailable(this, true)) {
                showSnackbar(getString(R.string.no_internet));
                return;
            }
            if (contest != null) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                presenter.deleteSubmission(
                        NoteUtils.getLoginId(this),
                        NoteUtils.getToken(this),
                        contest.getUserId(),
                        submission.getSubmissionId()
                );
            }
            dialog.dismiss();
        });
        dialog.setNegativeButton(getString(R.string.cancel), v -> dialog.dismiss());
        dialog.show();
    }

    private void showFileSizeError(int maxSizeMb) {
        // The limit is appended to the string resource, so a 100 MB limit reads as the message
        // followed by "100 MB".
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.selected_file_size_must) + " " + maxSizeMb + " MB")
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    private void showDurationError(int maxDurationSec) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.video_duration_must_be) + " " + maxDurationSec + " sec")
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Videos are never uploaded straight from the picker; they always go through the trimmer
     * first.
     */
    private void handleVideoResult(Intent data) {
        if (data == null || data.getData() == null) {
            Toast.makeText(this, "video uri is null", Toast.LENGTH_SHORT).show();
            return;
        }
        UoloLogger.info(TAG, "Video path:: " + data.getData());
        openTrimmer(data.getData());
    }

    @Override
    public void showSnackbar(String message) {
        // Anchored to the list view, so every message on this screen appears in the same place.
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void reloadSubmissions() {
        loadSubmissions();
    }

    @Override
    public void onUploadReady(String filePath) {
        loadingProgressBar.setVisibility(View.GONE);
        if (selectedFile != null) {
            boolean fileDeleted = selectedFile.delete();
            UoloLogger.debug(TAG, String.valueOf(fileDeleted));
        }
        if (!NetworkUtils.isNetworkAvailable(this, true)) {
            showSnackbar(getString(R.string.no_internet));
            return;
        }
        if (contest != null) {
            // Submits the entry using the path reported back to this callback, not the local file,
            // which is already deleted at this point.
            presenter.submitEntry(NoteUtils.getLoginId(this), NoteUtils.getToken(this), contest, filePath);
        }
    }

    void bindViews() {
        uploadProgressBar = findViewById(R.id.progress_bar);
        loadingProgressBar = findViewById(R.id.pb_loading);
        uploadStatusText = findViewById(R.id.tv_upload_submission);
        uploadActionIcon = findViewById(R.id.iv_upload_file);
        submittedTabText = findViewById(R.id.tv_submitted);
        pendingTabText = findViewById(R.id.tv_pending);
        submittedIndicator = findViewById(R.id.view_submitted);
        pendingIndicator = findViewById(R.id.view_pending);
        recyclerView = findViewById(R.id.recyclerView);
        contestTitleText = findViewById(R.id.tv_contest_title);
        emptyGroup = findViewById(R.id.group);

        // The same "Upload " + uploadTitle label is restored after an upload finishes or fails.
        uploadStatusText.setText("Upload " + uploadTitle);
        if (contest != null) {
            contestTitleText.setText(contest.title);
        }
        // This call starts the first data load, because the submitted tab is selected by default.
        updateTabs();
        setupToolbar();
    }

    @Override
    public void showErrorMessage(String message) {
        loadingProgressBar.setVisibility(View.GONE);
        showSnackbar(message);
    }

    void setListeners() {
        submittedTabText.setOnClickListener(v -> {
            showingSubmitted = true;
            updateTabs();
        });
        pendingTabText.setOnClickListener(v -> {
            showingSubmitted = false;
            updateTabs();
        });
        // The cancel icon only posts an event; the UI is reset later by the failed or progress
        // event that follows.
        uploadActionIcon.setOnClickListener(v -> {
            if (eventBus != null) {
                eventBus.post(new UploadCancelEvent(uploadPercent));
            }
        });
        findViewById(R.id.iv_upload_view).setOnClickListener(v -> {
            trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionClick, "");
            // The click is tracked before this check, so blocked attempts are still counted.
            if (uploadInProgress) {
                showSnackbar(getString(R.string.video_upload_in_progress));
                return;
            }
            // From API 29 (Q) on, read access is requested; older versions ask for write access,
            // which also grants read.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? "android.permission.READ_EXTERNAL_STORAGE"
                    : "android.permission.WRITE_EXTERNAL_STORAGE";
            PermissionUtils.checkPermission(this, recyclerView, permission, () -> {
                // The file type is compared without case, so "Image" and "IMAGE" both open the
                // image picker.
                if (contest != null && contest.getFileType().equalsIgnoreCase("image")) {
                    pickImage();
                } else if (contest != null && contest.getFileType().equalsIgnoreCase("video")) {
                    pickVideo();
                } else {
                    pickMedia();
                }
            });
        });
    }

    @Override
    public void showFailedSubmissions(List<FuzeContestFileTransfer> failedList) {
        loadingProgressBar.setVisibility(View.GONE);
        // The loading bar is hidden even when the result is dropped because the submitted tab is
        // now showing.
        if (showingSubmitted) return;

        if (failedList == null || failedList.isEmpty()) {
            emptyGroup.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyGroup.setVisibility(View.GONE);
            // A new adapter and layout manager are set on every load, which replaces any list
            // shown before.
            FailedSubmissionAdapter adapter = new FailedSubmissionAdapter(failedList, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onTransferDeleted() {
        trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionSuccessPageView, "");
        if (transferRepository != null && pendingTransfer != null) {
            transferRepository.delete(pendingTransfer);
            pendingTransfer = null;
            loadSubmissions();
        }
    }

    @Override
    public void onRecentItemClick(RecentSubmissionModel submission) {
        confirmDeleteSubmission(submission);
    }

    public void pickVideo() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switching tabs restyles both tab labels and triggers a fresh load for the selected tab: the
     * submitted tab fetches from the server, and the pending tab asks the presenter for failed
     * transfers.
     */
    void updateTabs() {
        if (showingSubmitted) {
            submittedTabText.setTextColor(Color.parseColor("#a62f85"));
            pendingTabText.setTextColor(Color.parseColor("#666666"));
            submittedIndicator.setVisibility(View.VISIBLE);
            pendingIndicator.setVisibility(View.GONE);
            loadSubmissions();
        } else {
            submittedTabText.setTextColor(Color.parseColor("#666666"));
            pendingTabText.setTextColor(Color.parseColor("#a62f85"));
            submittedIndicator.setVisibility(View.GONE);
            pendingIndicator.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.VISIBLE);
            presenter.fetchFailedSubmissions();
        }
        // Both the list and the empty state stay hidden until the matching show callback decides
        // which of them to show.
        recyclerView.setVisibility(View.GONE);
        emptyGroup.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed(String message) {
        loadingProgressBar.setVisibility(View.GONE);
        showSnackbar(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults used when there is no contest: a 100 MB size limit here and a 60 s duration
        // limit below.
        int maxSize = 100;
        // TRIMMED VIDEO
        if (requestCode == 14 && data != null) {
            // The URI string returned by the trimmer is used directly as a file path for the size
            // check and the upload.
            String path = String.valueOf(Uri.parse(data.getData().toString()));
            File file = new File(path);
            int maxDuration = 60;
            if (contest != null) {
                // Contest limits are stored as strings; a value that is not numeric makes parseInt
                // throw NumberFormatException.
                maxSize = Integer.parseInt(contest.getSizeVideo());
                maxDuration = Integer.parseInt(contest.getTimeLimitVideo());
            }
            // Duration is checked before size, so a video that is both too long and too large only
            // shows the duration error; a 75 s clip with a 60 s limit stops here.
            if (VideoUtils.getDurationSeconds(this, data.getData()) > maxDuration) {
                trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionFailPageView, "Video duration is greater than " + maxDuration);
                showDurationError(maxDuration);
            } else if (VideoUtils.getFileSizeMb(file) > maxSize) {
                trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionFailPageView, "Video size is greater than " + maxSize);
                showFileSizeError(maxSize);
            } else {
                // A pendingTransfer set by a retry is passed along, so the service can reuse that
                // row.
                VideoOrImageUploaderService.startUpload(this, file, contest, pendingTransfer);
            }

            // VIDEO PICKED
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // A picked file whose MIME type does not contain the video marker is rejected with a
            // snackbar instead of opening the trimmer.
            if (FileUtils.getMimeType(data.getData(), this).contains(NoteUtils.FILE_TYPE_VIDEO)) {
                handleVideoResult(data);
            } else {
                showSnackbar(getString(R.string.select_video_file));
            }

            // IMAGE PICKED
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            if (FileUtils.getMimeType(data.getData(), this).contains(NoteUtils.FILE_TYPE_IMAGE)) {
                previewImage(data);
            } else {
                showSnackbar(getString(R.string.select_image));
            }

            // IMAGE PREVIEW DONE
        } else if (requestCode == 15 && resultCode == Activity.RESULT_OK && data != null) {
            // The image is turned into a local file so its size can be measured and it can be
            // uploaded; null means no readable path.
            selectedFile = FileUtils.getFileFromUri(this, Uri.parse(data.getData().toString()));
            if (selectedFile == null) {
                showSnackbar(getString(R.string.path_can_not));
            } else {
                if (contest != null) {
                    // Images are limited by maxImageSize, not by the video size field.
                    maxSize = Integer.parseInt(contest.maxImageSize);
                }
                if (VideoUtils.getFileSizeMb(selectedFile) > maxSize) {
                    trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionFailPageView, "Image size is greater than " + maxSize);
                    showFileSizeError(maxSize);
                    if (selectedFile != null) {
                        // The oversized copy is deleted at once, since it will never be uploaded.
                        selectedFile.delete();
                    }
                } else if (contest != null) {
                    // Without a contest no row is written and no upload starts, even for a file
                    // under the limit.
                    if (!NetworkUtils.isNetworkAvailable(this, true)) {
                        trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionFailPageView, "Network error");
                        showSnackbar(getString(R.string.no_internet));
                    } else {
                        // A millisecond clock taken modulo 10000 gives an id from 0 to 9999; for
                        // example, a clock ending in 12345 gives 2345.
                        transferId = (int) (System.currentTimeMillis() % 10000);
                        // A new pick inserts a full row copied from the contest; a retry keeps the
                        // existing row and only updates its path, id and status.
                        if (pendingTransfer == null) {
                            pendingTransfer = new FuzeContestFileTransfer();
                            pendingTransfer.submissionTitle = contest.getContestName();
                            pendingTransfer.fileType = NoteUtils.FILE_TYPE_IMAGE;
                            pendingTransfer.grade = contest.getGrade();
                            pendingTransfer.contestId = contest.getContestId();
                            pendingTransfer.filePath = selectedFile.getAbsolutePath();
                            pendingTransfer.divId = contest.getDivId();
                            pendingTransfer.userId = contest.getUserId();
                            pendingTransfer.sizeVideo = contest.getSizeVideo();
                            pendingTransfer.timeLimitVid = contest.getTimeLimitVideo();
                            pendingTransfer.sizeImage = contest.getSizeImage();
                            // Locale.ENGLISH keeps the timestamp digits and format the same on
                            // every device locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            pendingTransfer.createdTime = sdf.format(new Date());
                            pendingTransfer.expiryDate = contest.getExpiryDate();
                            pendingTransfer.key = selectedFile.getAbsolutePath();
                            pendingTransfer.transferId = transferId;
                            pendingTransfer.status = NoteUtils.FILE_UPLOADING;
                            transferRepository.insert(pendingTransfer);
                        } else {
                            pendingTransfer.key = selectedFile.getAbsolutePath();
                            pendingTransfer.filePath = selectedFile.getAbsolutePath();
                            pendingTransfer.transferId = transferId;
                            pendingTransfer.status = NoteUtils.FILE_UPLOADING;
                            transferRepository.update(pendingTransfer);
                        }
                        // The loading bar stays visible until onUploadReady or onUploadError hides
                        // it.
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        presenter.uploadImage(NoteUtils.getLoginId(this), NoteUtils.getToken(this), selectedFile);
                    }
                }
            }

            // MEDIA PICKED
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Anything that is not a video goes to the image preview without a further type check.
            if (FileUtils.getMimeType(data.getData(), this).contains(NoteUtils.FILE_TYPE_VIDEO)) {
                handleVideoResult(data);
            } else {
                previewImage(data);
            }
        }
    }

    @Override
    public void onFailedItemClick(FuzeContestFileTransfer transfer) {
        // The retry tap is tracked before the busy check, so blocked retries are counted too.
        trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionRetryClick, "");
        if (uploadInProgress) {
            showSnackbar(getString(R.string.video_upload_in_progress));
            return;
        }
        // Storing the tapped row makes the next image pick update that row, or makes the trimmer
        // path pass it to the service, instead of creating a new one.
        pendingTransfer = transfer;
        if (transfer.fileType.equalsIgnoreCase(NoteUtils.FILE_TYPE_VIDEO)) {
            pickVideo();
        } else {
            pickImage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (eventBus != null && !eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Each progress event shows the bar, marks an upload as running and swaps the upload icon for
     * the cancel icon.
     */
    public void onEventMainThread(UploadProgressEvent event) {
        if (event == null) return;
        uploadPercent = event.getUploadId();
        uploadProgressBar.setVisibility(View.VISIBLE);
        // EventBus already delivers this handler on the main thread, so the runnable runs straight
        // away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadProgressBar.setProgress(event.getProgress());
                uploadStatusText.setText(event.getProgress() + "% Uploading...");
                uploadActionIcon.setImageResource(R.drawable.ic_cancel_upload);
                uploadInProgress = true;
                // At 100% the bar, label and icon return to the idle state and new picks are
                // allowed again.
                if (event.getProgress() == 100) {
                    uploadProgressBar.setVisibility(View.GONE);
                    uploadStatusText.setText("Upload " + uploadTitle);
                    uploadActionIcon.setImageResource(R.drawable.ic_upload_file);
                    uploadInProgress = false;
                }
            }
        });
    }

    /**
     * The bar is reset to 0 here but made visible only by the first progress event.
     */
    public void onEventMainThread(UploadStartEvent event) {
        uploadInProgress = true;
        uploadProgressBar.setProgress(0);
        uploadStatusText.setText("0% Uploading...");
        uploadActionIcon.setImageResource(R.drawable.ic_cancel_upload);
    }

    public void onEventMainThread(UploadFailedEvent event) {
        if (event == null) return;
        uploadInProgress = false;
        uploadProgressBar.setVisibility(View.GONE);
        uploadStatusText.setText("Upload " + uploadTitle);
        uploadActionIcon.setImageResource(R.drawable.ic_upload_file);
    }

    public void onEventMainThread(UploadSuccessEvent event) {
        // Only the submitted list is reloaded; if the pending tab is open, showRecentSubmissions
        // drops the result.
        trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionSuccessPageView, "");
        loadSubmissions();
    }

    @Override
    public void onUploadFailed(String error) {
        trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionFailPageView, error);
        showSnackbar(error);
        if (transferRepository != null) {
            // Marks the row with the current transferId, which stays 0 unless an image upload has
            // started on this screen.
            transferRepository.updateStatus(transferId, "FAILED");
        }
    }

    @Override
    public void onUploadError(String error) {
        trackEvent(CleverTapAnalyticsConstants.fuzeContestUploadSubmissionFailPageView, error);
        loadingProgressBar.setVisibility(View.GONE);
        showSnackbar(error);
        if (selectedFile != null) {
            // The local image copy is removed because the failed upload will restart from a fresh
            // pick.
            selectedFile.delete();
        }
        if (transferRepository != null) {
            transferRepository.updateStatus(transferId, "FAILED");
        }
    }

    @Override
    public void showRecentSubmissions(List<RecentSubmissionModel> submissionList) {
        loadingProgressBar.setVisibility(View.GONE);
        // The loading bar is hidden before this check, so a dropped result still clears it.
        if (!showingSubmitted) return;
        if (submissionList == null || submissionList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyGroup.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyGroup.setVisibility(View.GONE);
            RecentSubmissionAdapter adapter = new RecentSubmissionAdapter(submissionList, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }
    }
}
