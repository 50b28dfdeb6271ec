/*
 * Runs a foreground service that downloads a note's media from S3 buckets through TransferUtility,
 * keeps a row per transfer in the file-transfer table, and writes the local file path back into
 * the note when a transfer finishes. startDownload sends an intent, onStartCommand calls
 * enqueueDownload, and TransferDownloadListener then drives progress, completion, cancel and error
 * handling. When the service restarts without an operation, resumePendingTransfers rebuilds state
 * from the stored rows. notificationMap, activeTransfers and transferNotes are all keyed by
 * transfer id and shared by these paths. The service stops itself once activeTransfers becomes
 * empty.
 */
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
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.FileTransferRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.FileTransfer;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.S3Util;
import com.drarobex.notes.utils.S3UtilOld;
import com.drarobex.notes.vidcomprnupload.ui.VideoDownloadResponseObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileDownloadService extends Service {
	private static final String TAG = FileDownloadService.class.getSimpleName();
	/**
	 * Intent action for the Cancel button that buildNotification adds, sent to
	 * CancelUploadReceiver together with the transfer id.
	 */
	public static String cancelAction = "CANCEL_DOWNLOAD";
	/**
	 * Handles buckets other than "legacybucket"; oldTransferUtility handles that one, and
	 * FileTransfer.isOldS3Config records which of the two started a transfer.
	 */
	private TransferUtility transferUtility;
	private TransferUtility oldTransferUtility;
	private NotificationManager notificationManager;
	private FileTransferRepository fileTransferRepository;
	private NoteRepository noteRepository;
	/**
	 * Id of the foreground notification, in the range 0 to 9999. The first transfer shown while
	 * notificationMap is empty reuses it, so it replaces the generic foreground notice.
	 */
	private int notificationId = (int) (System.currentTimeMillis() % 10000);
	/**
	 * Maps a transfer id to the notification id it is shown under and the builder that is reused
	 * for progress updates.
	 */
	private HashMap<Integer, Pair<Integer, NotificationCompat.Builder>> notificationMap = new HashMap<>();
	private List<FileTransfer> activeTransfers = new ArrayList<>();
	/**
	 * Keeps the note for each transfer id so progress events can carry it.
	 */
	private HashMap<Integer, Note> transferNotes = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		S3Util s3Util = new S3Util();
		S3UtilOld s3UtilOld = new S3UtilOld();
		transferUtility = s3Util.getTransferUtility(this);
		oldTransferUtility = s3UtilOld.getTransferUtility(this);

		fileTransferRepository = new FileTransferRepository(getApplicationContext());
		noteRepository = new NoteRepository(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start, before any branch, because a service launched with
		// startForegroundService must call startForeground soon after.
		showForegroundNotification();
		if (intent != null) {
			String transferOperation = intent.getStringExtra("transferOperation");
			Note note = intent.getParcelableExtra("note");
			// "stop" returns early. "download" queues the note from the intent. A missing
			// operation, or a null intent as on a system restart, resumes the stored transfers
			// instead.
			if ("stop".equals(transferOperation)) {
				stopDownloads(true);
				return super.onStartCommand(intent, flags, startId);
			}
			if ("download".equals(transferOperation)) {
				enqueueDownload(note);
			}
			if (transferOperation == null) {
				resumePendingTransfers();
			}
		} else {
			resumePendingTransfers();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public static void startDownload(Context context, Note note) {
		Intent serviceIntent = new Intent(context, FileDownloadService.class);
		serviceIntent.putExtra("transferOperation", "download");
		serviceIntent.putExtra("note", note);
		// From Android O on, a background caller has to use startForegroundService, which
		// showForegroundNotification then satisfies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(serviceIntent);
		} else {
			context.startService(serviceIntent);
		}
	}

	/**
	 * Used for a canceled transfer: it forgets the transfer, deletes its row and removes its
	 * notification, then stops the service if no other transfer is active.
	 */
	private void removeTransfer(FileTransfer fileTransfer) {
		activeTransfers.remove(fileTransfer);
		fileTransferRepository.delete(fileTransfer);
		if (notificationMap.get(fileTransfer.transfer_id) != null) notificationManager.cancel(notificationMap.get(fileTransfer.transfer_id).first);
		notificationMap.remove(fileTransfer.transfer_id);
		if (activeTransfers.isEmpty()) stopDownloads(false);
	}

	private void enqueueDownload(Note note) {
		String downloadUrl = null;
		if (note.mmpathcdn != null && !note.mmpathcdn.isEmpty()) {
			downloadUrl = note.mmpathcdn;
		} else {
			downloadUrl = note.mmpath;
		}

		if (downloadUrl == null) return;
		UoloLogger.info(TAG, " server path " + downloadUrl);
		String mBaseUrl = "";
		String mBucketName = "";
		try {
			mBaseUrl = getBaseUrl(downloadUrl);
			UoloLogger.debug("Server Host", mBaseUrl);
			mBucketName = getAuthority(downloadUrl).split("\\.")[0];
			UoloLogger.debug("Server Bucket", mBucketName);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		String fileKey = downloadUrl.replace(mBaseUrl, "");
		File destination = null;

		// On Android 10 the file is downloaded to the cache and copied to storage afterwards
		if (Build.VERSION.SDK_INT == 29) {
			destination = new File(getCacheDir(), "VIDEO_" + System.currentTimeMillis() + ".mp4");
		} else {
			destination = FileUtils.createDownloadFile(this);
		}

		try {
			TransferObserver transferObserver = beginTransfer(mBucketName, fileKey, destination);
			FileTransfer fileTransfer = new FileTransfer();
			fileTransfer.key = fileKey;
			fileTransfer.note_id = note.id;
			fileTransfer.fileName = FilenameUtils.getName(fileKey);
			fileTransfer.type = "download";
			fileTransfer.mmPath = destination.getAbsolutePath();
			// The observer id becomes the key that every later lookup uses: the row, the
			// notification, transferNotes and the listener callbacks.
			fileTransfer.transfer_id = transferObserver.getId();
			fileTransfer.status = transferObserver.getState().name();
			// Stored so that getTransferObserver can later ask the same TransferUtility that
			// started the download.
			fileTransfer.isOldS3Config = mBucketName.equalsIgnoreCase("legacybucket");
			fileTransferRepository.insert(fileTransfer);
			transferNotes.put(transferObserver.getId(), note);

			NotificationCompat.Builder builder = buildNotification(fileTransfer, true);
			// The first transfer takes over the foreground notification's id, and each later one
			// is shown under its own transfer id.
			if (notificationMap.isEmpty()) {
				notificationMap.put(fileTransfer.transfer_id, new Pair<>(notificationId, builder));
				notificationManager.notify(notificationId, builder.build());
			} else {
				notificationMap.put(fileTransfer.transfer_id, new Pair<>(fileTransfer.transfer_id, builder));
				notificationManager.notify(fileTransfer.transfer_id, builder.build());
			}
			activeTransfers.add(fileTransfer);
			// The listener is attached only after the row and the map entries exist, because the
			// callbacks look them up by transfer id.
			transferObserver.setTransferListener(new TransferDownloadListener());
		}catch (Exception exception){
			// Any failure here, including in beginTransfer before a row is inserted, is only
			// reported to Crashlytics together with the URL.
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),exception,downloadUrl).toString()));
		}
	}

	/**
	 * addCancel is true while a download runs and false for the completed or failed states. Those
	 * states no longer get the Cancel action.
	 */
	private NotificationCompat.Builder buildNotification(FileTransfer fileTransfer, boolean addCancel) {
		Intent cancelIntent = new Intent(this, CancelUploadReceiver.class);
		cancelIntent.setAction(cancelAction);
		cancelIntent.putExtra("EXTRA_TRANSFER_ID", fileTransfer.transfer_id);
		// Using the transfer id as the request code keeps a separate cancel PendingIntent per
		// transfer. FLAG_CANCEL_CURRENT replaces an older one with the same id.
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, fileTransfer.transfer_id, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel("FileDownloadServiceId", "File Downloading", importance);
			notificationChannel.setLightColor(Color.BLUE);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(notificationChannel);

			builder = new NotificationCompat.Builder(this, "FileDownloadServiceId")
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle("File Download")
					.setContentText("Download in progress")
					.setOnlyAlertOnce(true)
					.setProgress(100, 0, true)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setCategory(Notification.CATEGORY_SERVICE);
		} else {
			builder = new NotificationCompat.Builder(this, "FileDownloadServiceId")
					.setContentTitle("File Download")
					.setContentText("Download in progress")
					.setOngoing(true)
					.setOnlyAlertOnce(true)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setCategory(Notification.CATEGORY_SERVICE)
					.setProgress(100, 0, true)
					.setSmallIcon(R.drawable.ic_notification);
		}
		if (addCancel) {
			builder.setAutoCancel(true);
			builder.addAction(R.drawable.icon_cancel, "Cancel", cancelPendingIntent);
		}
		return builder;
	}

	/**
	 * Returns the host plus any port, such as "media.cdn.example". enqueueDownload takes the
	 * bucket from the text before its first dot.
	 */
	private String getAuthority(String urlAddress) throws Exception {
		URL reader = new URL(urlAddress);
		UoloLogger.debug("protocol = ", reader.getProtocol());
		return reader.getAuthority();
	}

	private String getBaseUrl(String urlAddress) throws Exception {
		URL reader = new URL(urlAddress);
		UoloLogger.debug("protocol = ", reader.getProtocol());
		UoloLogger.debug("authority = ", reader.getAuthority());
		return reader.getProtocol() + "://" + reader.getAuthority() + "/";
	}

	/**
	 * The bucket name alone decides which S3 configuration performs the download.
	 */
	private TransferObserver beginTransfer(String mBucketName, String fileKey, File destination) {
		if (mBucketName.equalsIgnoreCase("legacybucket")) {
			return oldTransferUtility.download(mBucketName, fileKey, destination);
		}
		return transferUtility.download(mBucketName, fileKey, destination);
	}

	private TransferObserver getTransferObserver(FileTransfer fileTransfer) {
		if (fileTransfer.isOldS3Config) {
			return oldTransferUtility.getTransferById(fileTransfer.transfer_id);
		}
		return transferUtility.getTransferById(fileTransfer.transfer_id);
	}

	/**
	 * A row already marked COMPLETED is finished at once. A missing or FAILED observer causes the
	 * row to be dropped and the download started again. Other observers get a new listener, but
	 * only IN_PROGRESS ones are shown and tracked.
	 */
	private void resumeTransfer(FileTransfer fileTransfer, Note note) {
		if (TransferState.COMPLETED.name().equals(fileTransfer.status)) {
			onDownloadComplete(note, fileTransfer);
		} else {

			TransferObserver observer = getTransferObserver(fileTransfer);
			if (observer == null || observer.getState() == TransferState.FAILED) {
				fileTransferRepository.delete(fileTransfer);
				enqueueDownload(note);
			} else {
				observer.setTransferListener(new TransferDownloadListener());
				if (observer.getState() == TransferState.IN_PROGRESS) {
					NotificationCompat.Builder notificationBuilder = buildNotification(fileTransfer, true);
					// Progress is shown as a percentage, so 25 of 100 bytes gives 25.
					notificationBuilder.setProgress(100, (int) (((float) observer.getBytesTransferred() / observer.getBytesTotal()) * 100), false);
					notificationBuilder.setOngoing(true);

					if (notificationMap.isEmpty()) {
						notificationMap.put(fileTransfer.transfer_id, new Pair<>(notificationId, notificationBuilder));
						notificationManager.notify(notificationId, notificationBuilder.build());
					} else {
						notificationMap.put(fileTransfer.transfer_id, new Pair<>(fileTransfer.transfer_id, notificationBuilder));
						notificationManager.notify(fileTransfer.transfer_id, notificationBuilder.build());
					}
					activeTransfers.add(fileTransfer);
					transferNotes.put(observer.getId(), note);
				}
			}
		}
	}

	private void showForegroundNotification() {
		NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel("FileDownloadServiceId", "File Downloading", importance);
			notificationChannel.setLightColor(Color.BLUE);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(notificationChannel);

			builder = new NotificationCompat.Builder(this, "FileDownloadServiceId")
					.setContentTitle("Downloading Videos")
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_notification)
					.setOnlyAlertOnce(true)
					.setProgress(100, 0, true)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setCategory(Notification.CATEGORY_SERVICE);
		} else {
			builder = new NotificationCompat.Builder(this, "FileDownloadServiceId")
					.setContentTitle("Downloading Videos")
					.setOngoing(true)
					.setOnlyAlertOnce(true)
					.setSmallIcon(R.drawable.ic_notification)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setCategory(Notification.CATEGORY_SERVICE)
					.setProgress(100, 0, true);
		}
		// Uses notificationId, the same id that the first enqueued transfer's notification later
		// replaces.
		startForeground(notificationId, builder.build());
	}

	/**
	 * On Android 10 the cached file is copied to shared storage, and the copy's path becomes
	 * mmpath_local. The cached file is then deleted; if the copy fails, the note keeps the cached
	 * file instead. Marks the note read and saves it, deletes the row, and shows the finished state
	 * in the transfer's notification.
	 */
	private void onDownloadComplete(Note note, FileTransfer fileTransfer) {
		// file downloaded successfully
		// update mm_path_local in notes db
		if (!TextUtils.isEmpty(fileTransfer.mmPath)) {
			String localPath = null;
			try {
				// Only on API 29 is the cached file copied to shared storage. If the copy throws,
				// the cached path is kept.
				localPath = Build.VERSION.SDK_INT == 29 ? copyFileToStorage(new File(fileTransfer.mmPath)) : fileTransfer.mmPath;
			} catch (IOException e) {
				e.printStackTrace();
				localPath = fileTransfer.mmPath;
			}
			Date currentTime = new Date();
			if (note.systemUpdatedAt != null){
				UoloLogger.info(TAG, "updating :: " + note.systemUpdatedAt.toString());
			}
			note.systemUpdatedAt = currentTime;
			UoloLogger.info(TAG, "updating :: " + note.systemUpdatedAt.toString());
			note.mmpath_local = localPath;
			note.read_status = 1;
			UoloLogger.info(TAG, "updating :: " + note.read_status);
			noteRepository.updateNote(note);

            UoloLogger.info(TAG,note.note_type+"");
            // Video-type notes, types 8 and 16, get an event with status 1 so listeners can react
            // to the finished download.
            switch (note.note_type) {
                case 8:
                case 16:
                    VideoDownloadResponseObject videoDownloadResponseObject = new VideoDownloadResponseObject(note, 1, 0);
                    EventBus.getDefault().post(videoDownloadResponseObject);
                    break;
            }

		}

		// The cached file is deleted only when the note now points elsewhere, that is, only when
		// the copy succeeded.
		if (Build.VERSION.SDK_INT == 29 && !fileTransfer.mmPath.equals(note.mmpath_local)) {
			try {
				boolean isDeleted = new File(fileTransfer.mmPath).delete();
				UoloLogger.debug(TAG, "==============>" + isDeleted);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		fileTransferRepository.delete(fileTransfer);
		if (notificationMap.get(fileTransfer.transfer_id) != null) {
			NotificationCompat.Builder builder = notificationMap.get(fileTransfer.transfer_id).second;

			builder.setContentTitle("Download completed")
					.setContentText(fileTransfer.fileName)
					.setOngoing(false)
					.setProgress(0, 0, false);
			notificationManager.notify(notificationMap.get(fileTransfer.transfer_id).first, builder.build());
		}

		// The service stops only after this transfer's row and notification have been dealt with
		// and no other transfer is still active.
		activeTransfers.remove(fileTransfer);
		if (activeTransfers.isEmpty()) {
			stopDownloads(false);
		}
	}

	private void stopDownloads(boolean clean) {
		// Because the first transfer shares notificationId, cancelling it also removes that
		// transfer's notification. Notifications under other transfer ids remain.
		notificationManager.cancel(notificationId);

		stopForeground(false);
		stopSelf();
	}

	public void resumePendingTransfers() {
		// Called on a start without an operation. With no stored downloads it stops the service.
		// Rows whose note no longer exists are deleted and skipped.
		List<FileTransfer> pendingTransfers = fileTransferRepository.getDownloads();
		if (pendingTransfers.isEmpty()) {
			// No transfer, stop service
			stopDownloads(true);
		}

		for (FileTransfer fileTransfer : pendingTransfers) {
			if (fileTransfer == null)
				continue;

			Note note = noteRepository.getNote(fileTransfer.note_id);
			if (note == null) {
				fileTransferRepository.delete(fileTransfer);
				continue;
			}

			// Rows of any type other than "download" are left untouched.
			if ("download".equals(fileTransfer.type)) {
				resumeTransfer(fileTransfer, note);
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.Q)
	public String copyFileToStorage(File fileToCopy) throws IOException {
		// Opens the cached file and passes the stream to FileUtils.saveToStorage, whose returned
		// path becomes the note's mmpath_local.
		return FileUtils.saveToStorage(new FileInputStream(fileToCopy), this);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null allows no binding; the service is driven only by start intents.
		return null;
	}

	private class TransferDownloadListener implements TransferListener {

		@Override
		public void onStateChanged(int id, TransferState state) {
			UoloLogger.debug(TAG, "onStateChanged: " + id + ", " + state);

			fileTransferRepository.updateStatus(id, state.name());
			FileTransfer fileTransfer = fileTransferRepository.findByTransferId(id);
			if (fileTransfer == null)
				return;

			switch (state) {
				case CANCELED:
					removeTransfer(fileTransfer);
					break;
				case COMPLETED:

					// Show the completed notification, then fetch the note
					// and call onDownloadComplete
					if (notificationMap.get(fileTransfer.transfer_id) != null) {
						// Builds a fresh builder without the Cancel action but keeps the
						// notification id the transfer already uses, so the existing notification
						// is updated in place.
						NotificationCompat.Builder notificationBuilder = buildNotification(fileTransfer, false);
						Pair<Integer, NotificationCompat.Builder> pair = notificationMap.get(fileTransfer.transfer_id);
						if (pair != null) {
							pair = new Pair<>(pair.first, notificationBuilder);
							notificationMap.put(id, pair);

							notificationBuilder.setContentTitle("Download completed")
									.setContentText(fileTransfer.fileName)
									.setOngoing(false)
									.setProgress(0, 0, false);
							notificationManager.notify(pair.first, notificationBuilder.build());
						}
					}
					// If the note has been deleted, completion is not processed and the row stays.
					Note note = noteRepository.getNote(fileTransfer.note_id);
					if (note != null) {
						onDownloadComplete(note, fileTransfer);
					}
					break;
			}
		}

		@Override
		public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

			UoloLogger.debug(TAG, String.format("onProgressChanged: %d, total: %d, current: %d", id, bytesTotal, bytesCurrent));

			// Float division gives the percentage, so 3,000,000 of 12,000,000 bytes gives 25.
			int percentFinishing = (int) (((float) bytesCurrent / bytesTotal) * 100);

			// Status 3 marks a progress event, which is posted for every update, including for
			// notes that are not videos.
			VideoDownloadResponseObject videoDownloadResponseObject = new VideoDownloadResponseObject(transferNotes.get(id), 3, percentFinishing);
			EventBus.getDefault().post(videoDownloadResponseObject);

			if (notificationMap.get(id) != null) {
				NotificationCompat.Builder builder = notificationMap.get(id).second;
				builder.setProgress(100, percentFinishing, false);
				builder.setOngoing(true);
				notificationManager.notify(notificationMap.get(id).first, builder.build());

			}
		}

		@Override
		public void onError(int id, Exception ex) {
			Log.e(TAG, "onError: " + id, ex);
			FirebaseCrashlytics.getInstance().recordException(ex);
			FileTransfer fileTransfer = fileTransferRepository.findByTransferId(id);

			if (notificationMap.get(id) != null) {
				NotificationCompat.Builder notificationBuilder = buildNotification(fileTransfer, false);
				Pair<Integer, NotificationCompat.Builder> pair = notificationMap.get(fileTransfer.transfer_id);
				if (pair != null) {
					pair = new Pair<>(pair.first, notificationBuilder);
					notificationMap.put(id, pair);

					notificationBuilder.setContentTitle("Download failed! Please try again")
							.setContentText(fileTransfer.fileName)
							.setOngoing(false)
							.setProgress(0, 0, false);
					notificationManager.notify(pair.first, notificationBuilder.build());
				}
			}
			// The row is kept and its status set to "ERROR", so a later resumePendingTransfers
			// sees it again.
			activeTransfers.remove(fileTransfer);
			if (activeTransfers.isEmpty()) {
				stopDownloads(false);
			}
			fileTransferRepository.updateStatus(id, "ERROR");
		}
	}
}
