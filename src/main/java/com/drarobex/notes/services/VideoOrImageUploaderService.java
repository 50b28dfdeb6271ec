package com.drarobex.notes.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.gson.JsonObject;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.database.Data.FuzeContestFileTransRepository;
import com.drarobex.notes.commons.database.model.FuzeContestFileTransfer;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.SubmissionModel;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.LogOutEvent;
import com.drarobex.notes.ui.fuzecontest.ContestModel;
import com.drarobex.notes.ui.fuzecontest.UploadCancelEvent;
import com.drarobex.notes.ui.fuzecontest.UploadFailedEvent;
import com.drarobex.notes.ui.fuzecontest.UploadProgressEvent;
import com.drarobex.notes.ui.fuzecontest.UploadStartEvent;
import com.drarobex.notes.ui.fuzecontest.UploadSuccessEvent;
import com.drarobex.notes.utils.S3Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This service uploads a video or image file to S3. It keeps track of each transfer (through a
 * database) and posts progress events on the event bus. Once an upload completes, the submission is
 * sent to the api, the database is updated and a success/fail event is posted for UI update.
 */
public class VideoOrImageUploaderService extends Service {

    /**
     * Log tag for every UoloLogger call in this service.
     */
    private static final String logTag = VideoOrImageUploaderService.class.getSimpleName();
    /**
     * Action set on the cancel broadcast built in createNotificationBuilder.
     */
    public static String cancelUploadAction = "CANCEL_UPLOAD";

    private EventBus eventBus;
    private TransferUtility transferUtility;
    private FuzeContestFileTransRepository transferRepository;
    // id of the foreground notification
    private int notificationId = (int) (System.currentTimeMillis() % 10000);
    private NotificationManager notificationManager;
    /**
     * Maps a transfer id to its notification id and builder. The first transfer is shown under
     * notificationId and later ones under their own transfer id, so every notify or cancel must
     * use pair.first rather than the transfer id.
     */
    private HashMap<Integer, Pair<Integer, NotificationCompat.Builder>> notificationPairs =
            new HashMap<>();
    /**
     * Transfers started by this run and not yet finished or failed. Most completion paths stop the
     * service once this list becomes empty.
     */
    public List<FuzeContestFileTransfer> activeTransfers = new ArrayList<>();

    /**
     * Start media (video or image) file upload.
     *
     * @param context         Context
     * @param mediaFile       content file to upload
     * @param fuzeContestFile contest details for the upload.
     * @param resumeTransfer  Should be null to start a new transfer else provide the data to resume
     *                        interrupted transfer.
     */
    public static void startUpload(Context context, File mediaFile, ContestModel fuzeContestFile,
                                   FuzeContestFileTransfer resumeTransfer) {

        Intent uploaderIntent = new Intent(context, VideoOrImageUploaderService.class);

        uploaderIntent.putExtra("transferOperation", "upload");

        uploaderIntent.putExtra("fuzedata", fuzeContestFile);

        uploaderIntent.putExtra("file", mediaFile);

        uploaderIntent.putExtra("fuzetransfer", resumeTransfer);

        // From Android O a background start must use startForegroundService, which obliges the
        // service to call startForeground soon after. onStartCommand does this as its first step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(uploaderIntent);
        } else {
            context.startService(uploaderIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }

        transferUtility = new S3Util().getTransferUtility(this);
        transferRepository = new FuzeContestFileTransRepository(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * LogOutEvent stops the foreground service and dismisses the notification.
     *
     * @param event LogOutEvent posted to the event bus.
     */
    public void onEvent(LogOutEvent event) {
        // shut things down
        stopUploadService(true);
    }

    /**
     * Cancels the upload named by the event.
     *
     * @param event UploadCancelEvent posted to the event bus.
     */
    public void onEventMainThread(UploadCancelEvent event) {
        if (event != null) {
            cancelTransfer(event.getTransferId());
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This service reads the following info from the intent: media file for upload, file transfer
     * operation, contest details and transfer details (prev transfers).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This runs before any intent checks, so every start, including a restart with a null
        // intent, meets the startForeground requirement.
        showForegroundNotification();

        // The default return value of onStartCommand lets the system restart the service with a
        // null intent, so all extras are read only inside this check.
        if (intent != null) {

            File mediaFile = (File) intent.getSerializableExtra("file");
            String operation = intent.getStringExtra("transferOperation");
            ContestModel theFuzeData = intent.getParcelableExtra("fuzedata");
            FuzeContestFileTransfer theFuzeTransfer = intent.getParcelableExtra("fuzetransfer");

            // "stop" is tested before the contest data, so a stop intent needs no other extras.
            if ("stop".equals(operation)) {
                stopUploadService(true);
            } else if (theFuzeData != null) { //validate rest of parameters if not a stop operation

                // startUpload always sends "upload". Any other operation is ignored, but the
                // service still stays in the foreground.
                if ("upload".equals(operation)) {
                    startTransfer(theFuzeData, mediaFile, theFuzeTransfer);
                }
            }
        } else {
            stopUploadService(true);
        }
        // Returns the Service default rather than a chosen restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @param size     total number of bytes to upload or download
     * @param progress number of bytes uploaded or downloaded
     * @return percentage completion
     */
    private int computePercentage(long size, long progress) {
        // never report less than 1 byte of progress
        progress = (progress < 1) ? 1 : progress;

        // Integer math truncates, and size must be nonzero or the division throws. Example: size
        // 200 and progress 0 gives 1*100/200 = 0, and size 200 and progress 199 gives 99.
        int completionPercentage = (int) (progress * 100 / size);
        UoloLogger.debug(logTag, "completionPercentage: " + completionPercentage);

        return completionPercentage;
    }

    /**
     * Called once the submission api accepted the upload: removes the database entry, shows the
     * completed notification and stops the service if no transfers are left.
     *
     * @param theFuzeTransfer database entry details for the upload.
     */
    private void onUploadFinished(FuzeContestFileTransfer theFuzeTransfer) {
        // The success event is posted before the row lookup, so it goes out even when the row is
        // already gone.
        eventBus.post(new UploadSuccessEvent());
        UoloLogger.debug(logTag, "Finishing upload==========>");
        FuzeContestFileTransfer transferData1 =
                transferRepository.findByTransferId(theFuzeTransfer.transferId);

        // A missing row returns early and skips the notification update, the list removal and the
        // service stop.
        if (transferData1 == null) {
            return;
        }
        transferRepository.delete(transferData1);

        // The notification is updated through the stored builder, which the COMPLETED branch has
        // already replaced with one that has no cancel action.
        if (notificationPairs.get(transferData1.transferId) != null) {
            NotificationCompat.Builder notificationBuilder = notificationPairs.get(transferData1.transferId).second;
            notificationBuilder.setContentTitle("Upload completed")
                    .setContentText(transferData1.submissionTitle)
                    // Remove the progress bar
                    .setOngoing(false)
                    .setProgress(0, 0, false);
            notificationManager.notify(notificationPairs.get(transferData1.transferId).first, notificationBuilder.build());
        }
        // Removal goes through equals, because transferData1 is a fresh object read from the
        // repository and not the instance added in startTransfer.
        activeTransfers.remove(transferData1);
        if (activeTransfers.isEmpty()) {
            stopUploadService(false);
        }
    }

    /**
     * @param theFuzeTransfer details around the upload operation.
     * @param withCancelOption enable cancel upload option
     * @return a builder with all configs required for the creation of a notification (basic
     * display config, cancel upload option if requested).
     */
    private NotificationCompat.Builder createNotificationBuilder(FuzeContestFileTransfer theFuzeTransfer,
                                                                 boolean withCancelOption) {
        NotificationCompat.Builder builder;
        Intent actionIntent = new Intent(this, CancelUploadReceiver.class);
        actionIntent.setAction(cancelUploadAction);
        actionIntent.putExtra("EXTRA_TRANSFER_ID", theFuzeTransfer.transferId);
        // Using the transfer id as the request code gives each transfer its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces an earlier one for the same id, so the extra always
        // matches.
        PendingIntent onCancelRequest = PendingIntent.getBroadcast(this, theFuzeTransfer.transferId, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps its current importance, so calling
            // this on every build reuses the same channel.
            NotificationChannel lowChannel = new NotificationChannel("VideoOrImageUploaderServiceId",
                    "VideoOrImageUploaderServiceChannel",
                    NotificationManager.IMPORTANCE_HIGH);
            lowChannel.setLightColor(Color.BLUE);
            lowChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(lowChannel);

            builder = new NotificationCompat.Builder(this, "VideoOrImageUploaderServiceId")
                    .setContentTitle("Uploading Video")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, true)
                    .setPriority(5)
                    .setCategory(Notification.CATEGORY_SERVICE);
        } else {
            builder = new NotificationCompat.Builder(this, "VideoOrImageUploaderServiceId")
                    .setContentTitle("Uploading Video")
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setProgress(100, 0, true);
        }

        // Only in-progress notifications get the cancel action. The completing and failed builders
        // are made without it.
        if (withCancelOption) {
            builder.setAutoCancel(true);
            builder.addAction(R.drawable.icon_cancel, "Cancel Upload", onCancelRequest);
        }
        return builder;
    }

    /**
     * Puts the service in the foreground with the notification id of this service.
     */
    private void showForegroundNotification() {

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel lowChannel = new NotificationChannel("VideoOrImageUploaderServiceId",
                    "VideoOrImageUploaderServiceChannel",
                    NotificationManager.IMPORTANCE_HIGH);
            lowChannel.setLightColor(Color.BLUE);
            lowChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(lowChannel);

            builder = new NotificationCompat.Builder(this, "VideoOrImageUploaderServiceId")
                    .setContentTitle("Uploading File")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOnlyAlertOnce(true)
                    .setProgress(10, 0, true)
                    .setPriority(5)
                    .setCategory(Notification.CATEGORY_SERVICE);
        } else {
            builder = new NotificationCompat.Builder(this, "VideoOrImageUploaderServiceId")
                    .setContentTitle("Uploading File")
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setProgress(10, 0, true);
        }

        Notification notification = builder.build();
        // notificationId is also the notification id of the first transfer, so that transfer's
        // updates replace this placeholder notification.
        startForeground(notificationId, notification);
    }

    /**
     * Shows the failed state on the transfer's notification and tells the UI.
     *
     * @param theFuzeTransfer details corresponding to the failed submission
     */
    private void onSubmitFailed(FuzeContestFileTransfer theFuzeTransfer) {
        Pair<Integer, NotificationCompat.Builder> pair =
                notificationPairs.get(theFuzeTransfer.transferId);
        if (pair != null) {
            pair.second.setContentTitle("Upload failed! Please try again")
                    .setOngoing(false)
                    .setProgress(0, 0, false);
            notificationManager.notify(pair.first, pair.second.build());
        }
        eventBus.post(new UploadFailedEvent(true));
    }

    /**
     * Upload is followed by a call to the submission api with the details of the completed
     * transfer.
     *
     * @param theFuzeTransfer details corresponding to the completed upload
     * @param fuzeData        unused
     */
    private void submitToApi(final FuzeContestFileTransfer theFuzeTransfer, Object fuzeData) {
        Callback<JsonObject> responseCallback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                UoloLogger.debug(logTag, jsonObject.toString());
                try {
                    // Only HTTP 200 counts as accepted. Any other status, including other 2xx
                    // codes, marks the row FAILED.
                    if (response.getStatus() == HttpURLConnection.HTTP_OK) {
                        onUploadFinished(theFuzeTransfer);
                        return;
                    } else {
                        transferRepository.updateStatus(theFuzeTransfer.transferId, "FAILED");
                        onSubmitFailed(theFuzeTransfer);
                        activeTransfers.remove(theFuzeTransfer);
                        if (activeTransfers.isEmpty()) {
                            stopUploadService(false);
                        }
                        return;
                    }
                } catch (Exception e) {
                    // An exception thrown while handling the response, including one from
                    // onUploadFinished, is also recorded as FAILED.
                    UoloLogger.debug(logTag, e.getMessage());
                    transferRepository.updateStatus(theFuzeTransfer.transferId, "FAILED");
                    activeTransfers.remove(theFuzeTransfer);
                    if (activeTransfers.isEmpty()) {
                        stopUploadService(false);
                    }
                    return;
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                UoloLogger.debug(logTag, retrofitError.getMessage());
                transferRepository.updateStatus(theFuzeTransfer.transferId, "FAILED");
                onSubmitFailed(theFuzeTransfer);
                activeTransfers.remove(theFuzeTransfer);
                if (activeTransfers.isEmpty()) {
                    stopUploadService(false);
                }
            }
        };

        NotesAPI uploadAPI = NoteApiHelper.getNotesApi();
        SubmissionModel submissionModel = new SubmissionModel();
        // The class id field carries the contest id, and the media id is the S3 object key stored
        // in startTransfer.
        submissionModel.setClassId(theFuzeTransfer.contestId);
        submissionModel.setActivityType("contest");
        submissionModel.setUserId(theFuzeTransfer.userId);
        submissionModel.setDivId(theFuzeTransfer.divId);
        submissionModel.setGrade(theFuzeTransfer.grade);
        submissionModel.setMediaId(theFuzeTransfer.key);
        submissionModel.setMediaType(NoteUtils.FILE_TYPE_VIDEO);
        uploadAPI.submitSubmissions(NoteUtils.getLoginId(this), NoteUtils.getToken(this), submissionModel, responseCallback);
    }

    /**
     * Dismisses the foreground notification and stops the service until a new request is made.
     */
    private void stopUploadService(boolean stopServiceByForce) {
        if (stopServiceByForce) {
            for (FuzeContestFileTransfer transfer : activeTransfers) {
                TransferObserver observer = transferUtility.getTransferById(transfer.transferId);
                if (observer != null) {
                    observer.cleanTransferListener();
                }
                transferUtility.cancel(transfer.transferId);
            }
            for (Pair<Integer, NotificationCompat.Builder> pair : notificationPairs.values()) {
                notificationManager.cancel(pair.first);
            }
            activeTransfers.clear();
            notificationPairs.clear();
        }
        // stop foreground notification
        notificationManager.cancel(notificationId);
        // stopForeground(false) leaves the notification in place, so it is cancelled explicitly
        // first. Since the first transfer shares notificationId, its notification is removed here
        // as well.
        stopForeground(false);
        // allow for a fresh run.
        stopSelf();
    }

    /**
     * @param uploadSource source of the upload operation, contains details such as title, grade,
     *                     class id, user id, etc.
     * @param mediaFile    file to upload
     * @param resumeUpload data for a suspended upload, null if new upload operation.
     */
    private void startTransfer(ContestModel uploadSource, File mediaFile,
                               FuzeContestFileTransfer resumeUpload) {
        // The key depends only on the file name. Two files with the same name in different folders
        // map to the same object key.
        String objectKey = "hls" + File.separator + mediaFile.getName();
        // The observer's id becomes the transferId in the database row. It is the key for
        // notificationPairs, the listener callbacks and cancel requests. The listener is given with
        // the upload, so a quick upload's COMPLETED is not lost; its callbacks come through the main
        // thread, after this method has stored the row and the notification pair they look up.
        TransferObserver transferObserver = transferUtility.upload("com-uolo-media-legacy-prod",
                objectKey, mediaFile, new ObjectMetadata(), null, new TransferUploadListener());

        if (resumeUpload == null) {
            resumeUpload = new FuzeContestFileTransfer();
            resumeUpload.submissionTitle = uploadSource.getContestName();
            resumeUpload.fileType = NoteUtils.FILE_TYPE_VIDEO;
            resumeUpload.grade = uploadSource.getGrade();
            resumeUpload.contestId = uploadSource.getContestId();
            resumeUpload.filePath = mediaFile.getAbsolutePath();
            resumeUpload.divId = uploadSource.getDivId();
            resumeUpload.userId = uploadSource.getUserId();
            resumeUpload.sizeVideo = uploadSource.getSizeVideo();
            resumeUpload.timeLimitVid = uploadSource.getTimeLimitVideo();
            resumeUpload.sizeImage = uploadSource.getSizeImage();
            // Locale.ENGLISH keeps the digits ASCII whatever the device language.
            resumeUpload.createdTime =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            resumeUpload.expiryDate = uploadSource.getExpiryDate();
            resumeUpload.key = objectKey;
            resumeUpload.transferId = transferObserver.getId();
            resumeUpload.status = transferObserver.getState().name();
            transferRepository.insert(resumeUpload);
        } else {
            // A resumed row keeps its contest fields. Only the key, path, transfer id and status
            // are replaced, because the new observer carries a new id.
            resumeUpload.key = objectKey;
            resumeUpload.filePath = mediaFile.getAbsolutePath();
            resumeUpload.transferId = transferObserver.getId();
            resumeUpload.status = transferObserver.getState().name();
            transferRepository.update(resumeUpload);
        }

        NotificationCompat.Builder notificationBuilder =
                createNotificationBuilder(resumeUpload, true);

        /*
         * The first transfer reuses the foreground notification ID; later transfers use their
         * transfer id as notification ID.
         */
        if (notificationPairs.isEmpty()) {
            notificationPairs.put(resumeUpload.transferId, new Pair<>(notificationId,
                    notificationBuilder));
            notificationManager.notify(notificationId, notificationBuilder.build());
        } else {
            notificationPairs.put(resumeUpload.transferId, new Pair<>(resumeUpload.transferId,
                    notificationBuilder));
            notificationManager.notify(resumeUpload.transferId, notificationBuilder.build());
        }
        // Added after the notification pair exists, so every active transfer has a pair for the
        // listener to update.
        activeTransfers.add(resumeUpload);

        eventBus.post(new UploadStartEvent(transferObserver.getId()));
    }

    /**
     * Cancel existing upload operation.
     *
     * @param transferId transfer id for existing upload operation.
     */
    public void cancelTransfer(int transferId) {
        // The row is deleted below. If cancelTransfer runs again for the same id, as from the
        // CANCELED callback, this lookup returns null and the call does nothing.
        FuzeContestFileTransfer transferData1 = transferRepository.findByTransferId(transferId);
        if (transferData1 == null) {
            return;
        }

        transferUtility.cancel(transferId);
        transferRepository.delete(transferData1);
        //cancel the notification by transfer id
        notificationManager.cancel(notificationPairs.get(transferId).first);
        // The entries are removed before the isEmpty check below, which decides whether the
        // service stops.
        notificationPairs.remove(transferId);
        activeTransfers.remove(transferData1);

        //stop service and associated foreground notification if no more active transfers
        if (activeTransfers.isEmpty()) {
            stopUploadService(false);
        }
        // A cancel is reported to the UI as a failure with true.
        eventBus.post(new UploadFailedEvent(true));
    }

    /**
     * Upload listener, hears upload status and executes cancel/submit/progress update as required.
     */
    private class TransferUploadListener implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
            UoloLogger.debug(logTag, "onStateChanged: " + id + ", " + state);

            // Update state in the database
            transferRepository.updateStatus(id, state.name());
            // The status has already been written for every state. Only COMPLETED, FAILED and
            // CANCELED take further action.
            switch (state) {
                case WAITING:
                    break;
                case IN_PROGRESS:
                    break;
                case PAUSED:
                    break;
                case RESUMED_WAITING:
                    break;
                case COMPLETED:
                    FuzeContestFileTransfer transferData =
                            transferRepository.findByTransferId(id);

                    if (notificationPairs.get(transferData.transferId) != null) {
                        /* Create a notification builder with no cancel option. The notification is
                         * in the completing state, so no upload cancel will be available anyway.
                         */
                        NotificationCompat.Builder notificationBuilder =
                                createNotificationBuilder(transferData, false);

                        // The notification id is kept, so the "Finishing Upload" text replaces the
                        // progress notification instead of adding a second one.
                        Pair<Integer, NotificationCompat.Builder> oldPair =
                                notificationPairs.get(transferData.transferId);
                        if (oldPair != null) {
                            //create a pair with new data
                            Pair<Integer, NotificationCompat.Builder> newPair =
                                    new Pair<>(oldPair.first, notificationBuilder);
                            notificationPairs.put(id, newPair);
                            notificationBuilder.setContentTitle("Finishing Upload")
                                    .setContentText(transferData.submissionTitle)
                                    // Remove the progress bar and cancel ability
                                    .setOngoing(false)
                                    .setProgress(0, 0, false);
                            notificationManager.notify(oldPair.first, notificationBuilder.build());
                        }
                    }

                    // Submit the uploaded media to the api
                    submitToApi(transferData, null);
                    // submitToApi gets the row as read here. Its callbacks finish, fail or stop
                    // the service.
                    break;
                case FAILED:
                    UoloLogger.debug(logTag, "onStateChanged: FAILED" + id + ", " + state);
                    // FAILED only notifies the UI. The FAILED status is written by onError and by
                    // the status update above.
                    eventBus.post(new UploadFailedEvent(true));
                    break;
                case CANCELED:
                    UoloLogger.debug(logTag, "onStateChanged: CANCELED" + id + ", " + state);
                    eventBus.post(new UploadFailedEvent(true));
                    // This also runs after a user cancel, which is then ignored because the row is
                    // already gone.
                    cancelTransfer(id);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            UoloLogger.debug(logTag,
                    String.format("onProgressChanged: %d, total: %d, current: %d", id, total, current));
            // The event uses the integer computePercentage, which treats progress below 1 as 1.
            // The notification uses float math. Example: current 500 and total 1000 give 50 in
            // both.
            eventBus.post(new UploadProgressEvent(computePercentage(total, current), id));
            int progress = (int) (((float) current / total) * 100);

            //update the transfer's notification
            if (notificationPairs.get(id) != null) {
                Pair<Integer, NotificationCompat.Builder> notificationPair =
                        notificationPairs.get(id);
                NotificationCompat.Builder notificationBuilder = notificationPair.second;

                // The stored builder is changed in place, so later notifications keep this
                // progress.
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setOngoing(true);
                notificationManager.notify(notificationPairs.get(id).first, notificationBuilder.build());
            }
        }

        @Override
        public void onError(int id, Exception ex) {
            // Only transfers with a notification pair are handled. Errors for ids unknown to this
            // run are ignored.
            if (notificationPairs.get(id) != null) {

                FuzeContestFileTransfer resumeUpload = transferRepository.findByTransferId(id);
                NotificationCompat.Builder notificationBuilder =
                        createNotificationBuilder(resumeUpload, false);

                Pair<Integer, NotificationCompat.Builder> oldPair =
                        notificationPairs.get(resumeUpload.transferId);
                if (oldPair != null) {
                    //create a pair with new data
                    Pair<Integer, NotificationCompat.Builder> newPair =
                            new Pair<>(oldPair.first, notificationBuilder);
                    notificationPairs.put(id, newPair);
                    notificationBuilder.setContentTitle("Upload failed! Please try again")
                            .setContentText(resumeUpload.submissionTitle)
                            .setOngoing(false)
                            .setProgress(0, 0, false);
                    notificationManager.notify(oldPair.first, notificationBuilder.build());
                }

                //mark it as failed in the database
                transferRepository.updateStatus(id, "FAILED");
                // As in onUploadFinished, removal depends on equals matching the freshly read row.
                activeTransfers.remove(resumeUpload);
                //stop service and associated foreground notification if no more active transfers
                if (activeTransfers.isEmpty()) {
                    stopUploadService(false);
                }
            }
        }
    }
}
