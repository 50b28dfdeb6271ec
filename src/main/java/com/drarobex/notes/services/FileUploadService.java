/*
 * Runs an Android foreground service that compresses a note's video, uploads it to S3 through
 * TransferUtility, and then sends the note with the uploaded file's URL to the server. start
 * builds the intent, and onStartCommand does one of three things: it compresses and uploads, it
 * stops, or it resumes transfers stored in FileTransferRepository after a restart. Each upload is
 * saved as a FileTransfer row, added to activeTransfers and given a progress notification in
 * notificationMap. TransferUploadListener stores each state and updates progress, and on COMPLETED
 * it calls sendNoteWithFileUrl. The server's reply comes back through uploaderCallback into
 * processUploadResult, which saves the returned notes, handles error codes and calls
 * markUploadCompleted. Results reach the rest of the app as EventBus posts.
 */
package com.drarobex.notes.services;

import android.app.Application;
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
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.FileTransferRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.FileTransfer;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ScheduledNoteUpdate;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.LogOutEvent;
import com.drarobex.notes.communication.NewMyNoteEvent;
import com.drarobex.notes.ui.createnote.MediaUploaderModel;
import com.drarobex.notes.ui.createnote.UploaderCallback;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.S3Util;
import com.drarobex.notes.vidcomprnupload.utility.MediaController;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileUploadService extends Service {
    private static final String TAG = FileUploadService.class.getSimpleName();

    /**
     * Seed id for the foreground notification and for the first transfer's notification, always in
     * 0..9999. For example, a clock reading of 123456789 ms gives 6789.
     */
    private int notificationId = (int) (System.currentTimeMillis() % 10000);
    /**
     * Maps an S3 transfer id to a pair of the notification id and builder used for it. The first
     * entry reuses notificationId, so it replaces the foreground notification. Later entries use
     * the transfer id itself as the notification id.
     */
    private HashMap<Integer, Pair<Integer, NotificationCompat.Builder>> notificationMap = new HashMap<>();
    /**
     * Transfers currently uploading in this process. When this list is empty, markUploadCompleted
     * and the listener's onError may stop the service.
     */
    private List<FileTransfer> activeTransfers = new ArrayList<>();
    private TransferUtility transferUtility;
    private NotificationManager notificationManager;
    private FileTransferRepository fileTransferRepository;
    private NoteRepository noteRepository;
    private UserRepository userRepository;
    private EventBus eventBus;

    /**
     * Compression subscriptions. hasPendingCompression scans them for one still running, and
     * onDestroy unsubscribes them all.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Observers that got a listener here, kept so onDestroy can detach every listener.
     */
    private List<TransferObserver> observers = new ArrayList<>();

    /**
     * Action set on the cancel-upload broadcast that each transfer's notification sends to
     * CancelUploadReceiver.
     */
    public static String cancelUploadAction = "CANCEL_UPLOAD";

    /**
     * Shared callback handed to MediaUploaderModel.upload and to each TransferUploadListener. Only
     * the four-argument onSuccess passes a server reply on; the others just log or do nothing.
     */
    private UploaderCallback uploaderCallback = new UploaderCallback() {
        @Override
        public void onSuccess(JsonObject response, String type) {
        }

        @Override
        public void onSuccess(JsonObject jsonObject, String requestId, User user, Note note) {
            UoloLogger.info(TAG, "success: " + jsonObject);
            boolean hasError = true;
            try {
                // A reply counts as usable only if it has a top-level "request" key. If parsing
                // throws, hasError stays true and the reply is dropped after logging.
                hasError = !new JSONObject(jsonObject.toString()).has("request");

            } catch (JSONException e) {
                UoloLogger.logException(TAG, "JSONException", e);
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,null).toString()));
            }
            if (hasError) {
                UoloLogger.error(TAG, "some error in the response");

            } else {
                // The user and note given to upload travel with the reply, so processUploadResult
                // can reset state or retry with them.
                processUploadResult(jsonObject.toString(), user, note);
            }
        }

        @Override
        public void onError(Exception error, String description) {
            UoloLogger.error(TAG, "onError ::" + error.toString());
            UoloLogger.error(TAG, "error in uploading : " + description);
        }
    };

    /**
     * Entry point for callers. On Android O and later the service is started in the foreground,
     * which requires it to call startForeground soon; onStartCommand does that as its first step.
     */
    public static void start(Context context, File file, Note note) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.putExtra("transferOperation", "upload");
        intent.putExtra("note", note);
        intent.putExtra("file", file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Handles a CANCELED transfer. It deletes the stored row and the note tied to it, then clears
     * that transfer's notification. It returns early if there is no row, or if the note is already
     * gone.
     */
    private void removeTransfer(int transferId) {
        //Cancel this transfer
        FileTransfer fileTransfer = fileTransferRepository.findByTransferId(transferId);
        if (fileTransfer == null) return;
        Note note = noteRepository.getNote(fileTransfer.note_id);
        fileTransferRepository.delete(fileTransfer);
        if (note == null) {
            return;
        } else {
            noteRepository.deleteNote(note);
        }

        //manually close notification
        Pair<Integer, NotificationCompat.Builder> notificationPair = notificationMap.get(transferId);
        if (notificationPair != null) {
            notificationManager.cancel(notificationPair.first);
        }
        notificationMap.remove(transferId);
        activeTransfers.remove(fileTransfer);
        // Unlike markUploadCompleted, this stop check looks at notification entries, not
        // activeTransfers.
        if (notificationMap.isEmpty()) {
            stopUploadService(false);
        }
        // Tells UI subscribers that the upload did not finish.
        eventBus.post(new FileUploadFailedModel(true));
    }

    /**
     * Integer percentage of bytes sent. bytesCurrent is raised to at least 1, and the long product
     * keeps large files from overflowing. For example, total 400 and current 0 gives 1*100/400 =
     * 0, and current 100 gives 25.
     */
    private int computePercentage(long bytesTotal, long bytesCurrent) {
        if (bytesCurrent < 1) {
            bytesCurrent = 1;
        }
        int completionPercent = (int) ((bytesCurrent * 100) / bytesTotal);
        Log.d(TAG, "completionPercentage: " + completionPercent);
        return completionPercent;
    }

    /**
     * Finds the transfer row by the note's local_id, deletes it and turns its notification into a
     * dismissable "Upload completed". It returns quietly when no row matches the note.
     */
    private void markUploadCompleted(Note note) {
        FileTransfer fileTransfer = fileTransferRepository.findByNoteId(note.local_id);
        if (fileTransfer == null)
            return;
        fileTransferRepository.delete(fileTransfer);
        if (notificationMap.get(fileTransfer.transfer_id) != null) {
            final NotificationCompat.Builder notificationBuilder = notificationMap.get(fileTransfer.transfer_id).second;
            // Reuses the stored builder and notification id, so the progress notification is
            // changed in place instead of a new one being added.
            notificationBuilder.setContentTitle("Upload completed")
                    .setContentText(fileTransfer.fileName)
                    .setOngoing(false)
                    .setProgress(0, 0, false);
            notificationManager.notify(
                    notificationMap.get(fileTransfer.transfer_id).first,
                    notificationBuilder.build()
            );
        }
        activeTransfers.remove(fileTransfer);
        // The service stops once no tracked transfer or pending compression is left.
        if (activeTransfers.isEmpty() && !hasPendingCompression()) {
            stopUploadService(false);
        }
    }

    /**
     * Builds one transfer's notification. The cancel broadcast uses the transfer id as its request
     * code, so each transfer gets its own PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier
     * one for that id, so the extras match this transfer.
     */
    private NotificationCompat.Builder createNotificationBuilder(FileTransfer fileTransfer, boolean addCancel) {
        Intent cancelUploadIntent = new Intent(FileUploadService.this, CancelUploadReceiver.class);
        cancelUploadIntent.setAction(cancelUploadAction);
        cancelUploadIntent.putExtra("EXTRA_TRANSFER_ID", fileTransfer.transfer_id);
        PendingIntent cancelUploadPendingIntent = PendingIntent.getBroadcast(
                FileUploadService.this,
                fileTransfer.transfer_id,
                cancelUploadIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        NotificationCompat.Builder notification;

        // From Android O, notifications must name a channel, so the channel is created before the
        // builder uses its id; creating it again with the same id only updates it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "FileUploadServiceId";
            String channelName = "FileUploadServiceChannel";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(chan);
            notification = new NotificationCompat.Builder(FileUploadService.this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Uploading Video")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
            ;
        } else {
            notification = new NotificationCompat.Builder(FileUploadService.this, "FileUploadServiceId")
                    .setContentTitle("Uploading Video")
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setProgress(100, 0, true)
            ;
        }
        // Callers pass false once the upload has finished or failed, when a cancel action would no
        // longer apply.
        if (addCancel) {
            notification.setAutoCancel(true);
            notification.addAction(R.drawable.icon_cancel, "Cancel Upload", cancelUploadPendingIntent);
        }
        return notification;
    }


    /**
     * Re-attaches one stored transfer after a restart, in one of three ways. A row already
     * COMPLETED only needs the server send. A missing or FAILED observer has its row deleted and
     * the file uploaded again, which gives it a new key and transfer id. Any other state gets the
     * listener back, and only IN_PROGRESS transfers get a notification and an activeTransfers
     * entry.
     */
    private void resumeTransfer(FileTransfer fileTransfer, Note note) {
        if (TransferState.COMPLETED.name().equals(fileTransfer.status)) {
            sendNoteWithFileUrl(fileTransfer, note);
        } else {
            TransferObserver observer = transferUtility
                    .getTransferById(fileTransfer.transfer_id);
            if (observer == null || observer.getState() == TransferState.FAILED) {
                fileTransferRepository.delete(fileTransfer);
                // Re-uploads from the note's stored local path, which compressAndUpload set to the
                // compressed or original file.
                uploadFile(note, new File(note.mmpath_local));
            } else {
                observer.setTransferListener(new TransferUploadListener(uploaderCallback));
                observers.add(observer);
                if (observer.getState() == TransferState.IN_PROGRESS) {
                    NotificationCompat.Builder notificationBuilder = createNotificationBuilder(fileTransfer, true);
                    // Shows the progress already made. For example, 3 MB sent of 12 MB gives 0.25
                    // * 100 = 25.
                    notificationBuilder.setProgress(
                            100,
                            (int) ((float) observer.getBytesTransferred() / observer.getBytesTotal() * 100),
                            false);
                    notificationBuilder.setOngoing(true);
                    // Same id scheme as uploadFile: the first tracked transfer takes over the
                    // foreground notification id, and later ones use their transfer id.
                    if (notificationMap.isEmpty()) {
                        notificationMap.put(fileTransfer.transfer_id, new Pair<>(notificationId, notificationBuilder));
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    } else {
                        notificationMap.put(fileTransfer.transfer_id, new Pair<>(fileTransfer.transfer_id, notificationBuilder));
                        notificationManager.notify(fileTransfer.transfer_id, notificationBuilder.build());
                    }
                    activeTransfers.add(fileTransfer);
                }
            }
        }
    }

    /**
     * Must run before anything else in onStartCommand, because a service started with
     * startForegroundService has to enter the foreground promptly. It uses notificationId, so the
     * first transfer's notification later replaces this one.
     */
    private void startForegroundNotification() {
        NotificationCompat.Builder notification;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "FileUploadServiceId";
            String channelName = "FileUploadServiceChannel";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(chan);
            notification = new NotificationCompat.Builder(FileUploadService.this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Uploading Videos")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOnlyAlertOnce(true)
                    .setProgress(10, 0, true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE);
        } else {
            notification = new NotificationCompat.Builder(FileUploadService.this, "FileUploadServiceId")
                    .setContentTitle("Uploading Videos")
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setProgress(10, 0, true);
        }
        startForeground(notificationId, notification.build());
    }

    /**
     * Starts one S3 upload and records it. For divid 7, installation id "abc", timestamp "1234"
     * and extension "mp4", mmPath is "multimedia/<yyyy-MM-dd>/abc1234.mp4" and the key is
     * "divid7/multimedia/<yyyy-MM-dd>/abc1234.mp4".
     */
    private void uploadFile(final Note note, File compressedFile) {
        String userId = FirebaseInstanceId.getInstance().getId();

        // A millisecond timestamp used only to make the file name unique; it is not the note's
        // local_id.
        String local_id = String.valueOf(System.currentTimeMillis());
        String ext = FilenameUtils.getExtension(compressedFile.getName());
        String mmPath = String.format("multimedia/%s/%s%s.%s", DateUtils.formatDate(new Date(), "yyyy-MM-dd"), userId, local_id, ext);
        String key = String.format("divid%s/%s", note.divid, mmPath);
        // The upload starts here. The observer's id becomes transfer_id, which links the
        // repository row, notificationMap and every listener callback.
        TransferObserver observer = transferUtility.upload(key, compressedFile);

        FileTransfer fileTransfer = new FileTransfer();
        fileTransfer.note_id = note.local_id;
        fileTransfer.key = key;
        fileTransfer.mmPath = mmPath;
        fileTransfer.fileName = String.format("%s%s.%s", userId, local_id, ext);
        fileTransfer.transfer_id = observer.getId();
        fileTransfer.type = "upload";
        fileTransfer.status = observer.getState().name();

        // The row is stored before the listener is attached, so onStateChanged's lookups by
        // transfer id find it, and resumePendingTransfers can recover it after a restart.
        fileTransferRepository.insert(fileTransfer);

        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(fileTransfer, true);
        if (notificationMap.isEmpty()) {
            notificationMap.put(fileTransfer.transfer_id, new Pair<>(notificationId, notificationBuilder));
            notificationManager.notify(notificationId, notificationBuilder.build());
        } else {
            notificationMap.put(fileTransfer.transfer_id, new Pair<>(fileTransfer.transfer_id, notificationBuilder));
            notificationManager.notify(fileTransfer.transfer_id, notificationBuilder.build());
        }
        activeTransfers.add(fileTransfer);

        observer.setTransferListener(new TransferUploadListener(uploaderCallback));
        observers.add(observer);
    }

    /**
     * Compresses the video on an IO thread and handles the result on the main thread. A null
     * result path and a compression error both fall back to uploading the original file. The note
     * is reloaded by id before mmpath_local and mmsize are written, so the stored row is what gets
     * updated and uploaded.
     */
    private void compressAndUpload(final Note note, final File originalFile) {
        Subscription compressionSubscription =
                Observable.defer(() -> MediaController.getInstance().compressVideo(originalFile.getPath()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mmpath_local -> {
                                    if (mmpath_local != null) {
                                        File compressed = new File(mmpath_local);
                                        Note note1 = noteRepository.getNote(note.id);
                                        note1.mmpath_local = mmpath_local;
                                        // mmsize records the size of the file actually being
                                        // uploaded.
                                        note1.mmsize = compressed.length();
                                        noteRepository.updateNote(note1);
                                        uploadFile(note1, compressed);
                                    } else {
                                        Note note1 = noteRepository.getNote(note.id);
                                        note1.mmsize = originalFile.length();
                                        noteRepository.updateNote(note1);
                                        uploadFile(note1, originalFile);
                                    }
                                },
                                throwable -> {
                                    UoloLogger.error(TAG, "File compression  failed");
                                    Note note1 = noteRepository.getNote(note.id);
                                    note1.mmsize = originalFile.length();
                                    noteRepository.updateNote(note1);
                                    uploadFile(note1, originalFile);
                                });
        // Kept so hasPendingCompression can see it; RxJava marks it unsubscribed once the stream
        // ends or errors.
        subscriptions.add(compressionSubscription);
    }

    /**
     * True while any compression subscription is still live.
     */
    private boolean hasPendingCompression() {
        for (Subscription sub : subscriptions) {
            if (!sub.isUnsubscribed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the notification under the shared notificationId, leaves the foreground and stops.
     * Per-transfer notifications posted under their own transfer ids are not touched here.
     */
    private void stopUploadService(boolean clearNotification) {
        notificationManager.cancel(notificationId);
        stopForeground(false);
        stopSelf();
    }

    /**
     * The service is only started, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers so onEvent(LogOutEvent) is delivered; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }
        // Repositories and the transfer utility are built once per service instance, and every
        // other method relies on them being set.
        transferUtility = new S3Util().createTransferUtility(this);
        fileTransferRepository = new FileTransferRepository(getApplicationContext());
        noteRepository = new NoteRepository(getApplicationContext());
        userRepository = new UserRepository(getApplicationContext());
    }

    /**
     * Unsubscribing stops compressions still in progress, and detaching listeners stops callbacks
     * into a destroyed service. S3 transfers are not cancelled here, so resumePendingTransfers can
     * pick them up later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Subscription sub : subscriptions) {
            sub.unsubscribe();
        }
        for (TransferObserver observer : observers) {
            observer.cleanTransferListener();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Picks the action from the intent. "stop" stops the service. "upload" with a note compresses
     * and uploads. No operation, or a null intent when the system restarts the service, resumes
     * stored transfers. It returns the default start mode from Service, which lets the system
     * restart the service with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        if (intent != null) {
            File file = (File) intent.getSerializableExtra("file");
            String transferOperation = intent.getStringExtra("transferOperation");
            Note note = intent.getParcelableExtra("note");

            if ("stop".equals(transferOperation)) {
                stopUploadService(true);
            } else {
                if (note != null && "upload".equals(transferOperation)) {
                    compressAndUpload(note, file);
                }
                if (transferOperation == null) {
                    //service restarted - start uploads again
                    resumePendingTransfers();
                }
            }
        } else {
            //service restarted - start uploads again
            resumePendingTransfers();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Logging out stops the service.
     */
    public void onEvent(LogOutEvent notesUpdateEvent) {
        stopUploadService(true);
    }

    /**
     * Walks every stored upload row. Rows whose note no longer exists are deleted; the rest go
     * through resumeTransfer.
     */
    public void resumePendingTransfers() {
        List<FileTransfer> fileTransfers = fileTransferRepository.getUploads();
        for (FileTransfer fileTransfer : fileTransfers) {
            if (fileTransfer != null) {
                Note note = noteRepository.getNote(fileTransfer.note_id);
                if (note == null) {
                    fileTransferRepository.delete(fileTransfer);
                } else {
                    resumeTransfer(fileTransfer, note);
                }
            }
        }
    }


    /**
     * Sends the note to the server once its file is in S3. A null note is reloaded from the
     * transfer's note_id. The file URL is a fixed base plus the transfer's key, and the reply
     * arrives at uploaderCallback. It is called from the listener's COMPLETED case and from
     * resumeTransfer.
     */
    public void sendNoteWithFileUrl(FileTransfer fileTransfer, Note note) {
        if (fileTransfer == null) return;
        if (note == null) {
            note = noteRepository.getNote(fileTransfer.note_id);
        }
        if (note == null) return;
        // The user passed along is the one found by the note's systemCreatedBy.
        User toUser = userRepository.getUserById(note.systemCreatedBy);
        note.fileUrl = String.format("https://media.storage.example/%s", fileTransfer.key);
        // the compose request sends the note's mmpath: it carries the file's URL
        note.mmpath = note.fileUrl;
        note.multiMediaPath = fileTransfer.mmPath;
        note.file_name = fileTransfer.fileName;
        Log.d(TAG, "sendNoteWithFileUrlToServer: " + note.mmsize);
        try {
            new MediaUploaderModel().upload( note, toUser,uploaderCallback);
        } catch (JSONException e) {
            UoloLogger.logException(TAG, "JSONException", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,null).toString()));
        }
    }

    /**
     * Handles the server's reply to the note send. Success saves the returned notes, or falls back
     * to a single scheduled note. Failure branches on response_code: 502 resets the user state,
     * 603 sends a retry request, 501 and 503 mark the note failed, and other codes go through the
     * retry count. Any exception, including a missing field, is logged and reported.
     */
    private void processUploadResult(String jsonResponse, User toUser, Note tempNote) {
        UoloLogger.info(TAG, "processResult " + jsonResponse);
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            int error_code = jsonObject.getInt("response_code");
            boolean isSuccess = jsonObject.getInt("success") != 0;

            if (isSuccess) {
                List<Note> modifiedNotes = null;
                try {
                    // When the "response" object does not parse as a note list, the JSONException
                    // moves handling to the scheduled-note path below.
                    modifiedNotes = NoteUtils.getNotes(App.getAppContext(), jsonObject.getJSONObject("response"), false);
                } catch (JSONException e1) {
                    try {
                        UoloLogger.error(TAG, "scheduled note found " + e1.toString());
                        // The scheduled-note reply carries a single note under response.notes.
                        Note modifiedNote = NoteUtils.parseScheduledNote(App.getAppContext(), jsonObject.getJSONObject("response").getJSONObject("notes"), false);

                        Note previousCorr = noteRepository.getNote(modifiedNote.local_id);
                        if (previousCorr != null) {
                            noteRepository.deleteNote(previousCorr);
                            // The stored note is deleted and saved again with schedulestate 2 and
                            // the server's id, mmpath and mmsize.
                            previousCorr.schedulestate = 2;
                            previousCorr.id = modifiedNote.id;
                            previousCorr.mmpath = modifiedNote.mmpath;
                            previousCorr.mmsize = modifiedNote.mmsize;
                            noteRepository.saveNote(previousCorr);


                            markUploadCompleted(tempNote);


                            UoloLogger.info(TAG, "scheduled note updated with state success");
                            EventBus.getDefault().post(new ScheduledNoteUpdate(previousCorr));
                        }

                    } catch (Exception e) {
                        UoloLogger.info(TAG, e1.toString());
                        FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e1,jsonResponse)));
                    }

                }

                if (modifiedNotes != null) {
                    for (Note modifiedNote : modifiedNotes) {
                        // Keeps the local video path from the uploaded note when the server's copy
                        // has none.
                        if (modifiedNote.mmpath_local == null || modifiedNote.mmpath_local.isEmpty()) {
                            modifiedNote.mmpath_local = tempNote.mmpath_local;
                        }
                        UoloLogger.info(TAG, "id: " + modifiedNote.id);
                        UoloLogger.info(TAG, "local_id: " + modifiedNote.local_id);
                        UoloLogger.info(TAG, "new Note Type ::" + modifiedNote.note_type);
                        // Removes the local note with the same local_id before saving the server's
                        // version, so the two are not stored twice.
                        if (modifiedNote.local_id != null && !modifiedNote.local_id.isEmpty()) {
                            Note previousCorr = noteRepository.getNoteByLocalId(modifiedNote.local_id);
                            if (previousCorr != null) {
                                UoloLogger.info(TAG, "Delete local note: " + previousCorr.id + " " + previousCorr.title);
                                UoloLogger.info(TAG, "Video local path: " + modifiedNote.mmpath_local);
                                noteRepository.deleteNote(previousCorr);
                            }
                        }
                        modifiedNote.state = 1;
                        modifiedNote.read_status = 1;
                        // For mtype 2 the channel id joins creator and recipient; creator "u1" and
                        // recipient "u2" give "u1,u2".
                        if (modifiedNote.mtype == 2) {
                            modifiedNote.channel_id = String.format("%s,%s", modifiedNote.systemCreatedBy, modifiedNote.recipient_id);
                        }
                        noteRepository.saveNote(modifiedNote);

                        // Runs for each returned note, each time looking up the transfer row by
                        // the uploaded note's local_id.
                        markUploadCompleted(tempNote);

                        EventBus.getDefault().post(new NewMyNoteEvent(modifiedNote, FileUploadService.class.getSimpleName()));
                    }
                }
            } else {
                if (error_code == 502) {
                    AppNoteUtils.resetUserState(toUser);
                    Toast.makeText(this, "Unable to upload. Please try again", Toast.LENGTH_SHORT).show();
                } else if (error_code == 603) {
                    // Builds a retry request from the server's requestid and hands it to the web
                    // socket client when it gets a non-empty id back.
                    String requestId = AppNoteUtils.createRetryRequest(toUser, tempNote, jsonObject.getString("requestid"));
                    if (requestId != null && !requestId.isEmpty()) {
                        UoloWebSocketClient.getInstance((Application) getApplicationContext())
                                .onWebSocketRequestEvent(new WebSocketRequestEvent(2, requestId));
                        UoloLogger.info(TAG, requestId);
                    }
                } else if (error_code == 503 || error_code == 501) {
                    UoloLogger.info(TAG, "wrong request s cenario");
                    String requestId = jsonObject.getString("requestid");
                    try {
                        // Missing errmsg becomes an empty message.
                        String errMsg = jsonObject.has("errmsg") ? jsonObject.getString("errmsg") : "";
                        NoteUtils.markNoteAsFailed(noteRepository, requestId, errMsg);
                        FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),new Exception("INCORRECT_DATA or WRONG_REQUEST"),jsonResponse +" Request::-"+new Gson().toJson(tempNote).toString()).toString()));
                    } catch (Exception e) {
                        UoloLogger.logException(TAG, "exception", e);
                        FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,jsonResponse).toString()));
                    }
                } else {
                    String requestId = jsonObject.getString("requestid");
                    UoloLogger.info(TAG, "test note request id: " + requestId);
                    //retry logic
                    if (noteRepository.getNoteByLocalId(requestId) != null) {
                        Note note = noteRepository.getNoteByLocalId(requestId);
                        // Counts 0 through 3 get another attempt. For example, a note at 3 is
                        // reissued with 4, and its next failure takes the else branch.
                        if (note.retry_count <= 3) {
                            UoloLogger.info(TAG, "No of Retry: " + note.retry_count + " " + note.message);
                            noteRepository.deleteNote(note);
                            // The note is deleted first, then id and local_id both get the current
                            // millisecond time, so the reissued note is stored as a new one.
                            note.id = note.local_id = String.valueOf(new Date().getTime());
                            note.retry_count += 1;

                            if (jsonObject.has("errmsg")) {
                                note.errormessage = jsonObject.getString("errmsg");
                            }

                            // These codes set retry_count to 4 right away, which ends retries. The
                            // upload is then closed and the matching event is posted.
                            if (error_code == 611 || error_code == 513 || error_code == 504) {
                                note.retry_count = 4;
                                UoloLogger.info(TAG, "SETTING RETRY COUNT " + note.retry_count);
                                noteRepository.saveNote(note);

                                markUploadCompleted(tempNote);

                                if (error_code == 513 || error_code == 504)
                                    EventBus.getDefault().post(new ScheduledNoteUpdate(note));
                                else
                                    EventBus.getDefault().post(new NewMyNoteEvent(note, Boolean.TRUE, MediaUploaderService.class.getSimpleName()));
                            } else {
                                // Other codes only save the reissued note; nothing in this method
                                // sends it again.
                                noteRepository.saveNote(note);
                            }
                        } else {
                            //Lets retain same notes property
                            note.mmsize = tempNote.mmsize;
                            note.mmpath_local = tempNote.mmpath_local;
                            noteRepository.saveNote(note);

                            markUploadCompleted(tempNote);

                            if (error_code == 513)
                                EventBus.getDefault().post(new ScheduledNoteUpdate(note));
                            else
                                EventBus.getDefault().post(new NewMyNoteEvent(note, Boolean.TRUE, FileUploadService.class.getSimpleName()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            UoloLogger.logException(TAG, "JSONException", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,null).toString()));
        }
    }

    /**
     * Listener for one S3 transfer, keyed by the transfer id in each callback.
     */
    private class TransferUploadListener implements TransferListener {

        public TransferUploadListener(UploaderCallback uploaderCallback) {
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            Log.d(TAG, "onStateChanged: " + id + ", " + state);
            // Every state is stored first, so a restart that finds COMPLETED only needs the server
            // send.
            fileTransferRepository.updateStatus(id, state.name());
            switch (state) {
                case COMPLETED:
                    FileTransfer fileTransfer = fileTransferRepository.findByTransferId(id);
                    if (notificationMap.get(fileTransfer.transfer_id) != null) {
                        // A new builder without the cancel action replaces the map entry but keeps
                        // the old notification id, so the same notification changes to "Finishing
                        // Upload".
                        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(fileTransfer, false);
                        Pair<Integer, NotificationCompat.Builder> rPair = notificationMap.get(fileTransfer.transfer_id);
                        if (rPair != null) {
                            Pair<Integer, NotificationCompat.Builder> pair = new Pair<>(rPair.first, notificationBuilder);
                            notificationMap.put(id, pair);
                            notificationBuilder.setContentTitle("Finishing Upload")
                                    .setContentText(fileTransfer.fileName)
                                    .setOngoing(false)
                                    .setProgress(0, 0, false);

                            notificationManager.notify(
                                    rPair.first,
                                    notificationBuilder.build()
                            );
                        }
                    }
                    // The server send happens whether or not a notification exists for this
                    // transfer.
                    sendNoteWithFileUrl(fileTransfer, null);
                    break;
                case CANCELED:
                    eventBus.post(new FileUploadFailedModel(true));
                    removeTransfer(id);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, bytesTotal, bytesCurrent));
            // The event gets the clamped integer percentage. The notification uses a float ratio;
            // for example, 5 MB of 20 MB gives 25.
            eventBus.post(new FileUploadCompleteProgressModel(computePercentage(bytesTotal, bytesCurrent)));
            int percentDone = (int) ((float) bytesCurrent / bytesTotal * 100);
            if (notificationMap.get(id) != null) {
                NotificationCompat.Builder notificationBuilder = notificationMap.get(id).second;
                notificationBuilder.setProgress(100, percentDone, false);
                notificationBuilder.setOngoing(true);
                notificationManager.notify(
                        notificationMap.get(id).first,
                        notificationBuilder.build()
                );
            }
        }

        @Override
        public void onError(int id, Exception ex) {
            Log.e(TAG, "onError: " + id, ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            FileTransfer fileTransfer = fileTransferRepository.findByTransferId(id);

            if (notificationMap.get(id) != null) {
                NotificationCompat.Builder notificationBuilder = createNotificationBuilder(fileTransfer, false);
                Pair<Integer, NotificationCompat.Builder> rPair = notificationMap.get(fileTransfer.transfer_id);
                if (rPair != null) {
                    Pair<Integer, NotificationCompat.Builder> pair = new Pair<>(rPair.first, notificationBuilder);
                    notificationMap.put(id, pair);

                    notificationBuilder.setContentTitle("Upload failed! Please try again")
                            .setContentText(fileTransfer.fileName)
                            .setOngoing(false)
                            .setProgress(0, 0, false);

                    notificationManager.notify(
                            rPair.first,
                            notificationBuilder.build()
                    );
                }
            }

            activeTransfers.remove(fileTransfer);
            if (activeTransfers.isEmpty()) {
                stopUploadService(false);
            }
            Note note = noteRepository.getNote(fileTransfer.note_id);
            NoteUtils.markNoteAsFailed(noteRepository, note.id, ex.getMessage());
            // "ERROR" overwrites the state stored at the start of onStateChanged. It is not
            // COMPLETED, so resumeTransfer will not take the server-send path for this row.
            fileTransferRepository.updateStatus(id, "ERROR");

            eventBus.post(new FileUploadFailedModel(true));
        }
    }

}
