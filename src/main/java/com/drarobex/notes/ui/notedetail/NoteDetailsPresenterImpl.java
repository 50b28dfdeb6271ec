/*
 * Presenter for one note's detail screen. It loads the note named in a Bundle from the local
 * NoteRepository and works out whether the current user, or one of that user's children, is an
 * admin of the note's channel. It then fills the view with a header, a styled byline, content for
 * the note type and read statistics. Read users are parsed from the note's read_users JSON on
 * worker threads, sorted, and handed to the adapter through the main-thread Handler. Fresh
 * statistics come back as EventBus responses, are saved, and then trigger reloadNote. Media
 * downloads run in AsyncTasks that store the local path and call bindNoteObject again. release()
 * unregisters from the EventBus, saves a modified note object and closes the repositories.
 */
package com.drarobex.notes.ui.notedetail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.squareup.picasso.Picasso;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.UpdateRequestEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;
import com.drarobex.notes.noteobject.AudioNoteObject;
import com.drarobex.notes.noteobject.AudioPlayerObject;
import com.drarobex.notes.noteobject.CheckListNoteObject;
import com.drarobex.notes.noteobject.ImageNoteObject;
import com.drarobex.notes.noteobject.PDFNoteObject;
import com.drarobex.notes.noteobject.QuizNoteObject;
import com.drarobex.notes.noteobject.RSVPNoteObject;
import com.drarobex.notes.noteobject.RSVPOptionsAdapter;
import com.drarobex.notes.noteobject.SimpleNoteObject;
import com.drarobex.notes.services.AudioPlayerService;
import com.drarobex.notes.ui.createnote.MediaDownloaderModel;
import com.drarobex.notes.ui.notedetail.readuserdetails.NoteReadUsersRecyclerAdapter;
import com.drarobex.notes.ui.notedetail.readuserdetails.ReadUser;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.ImageUploaderUtils;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.vidcomprnupload.ui.VideoNoteObject;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the note details screen.
 */
public class NoteDetailsPresenterImpl implements NoteDetailsPresenter {
	/**
	 * Cast to Activity wherever a SnackBar is shown, so the presenter must be built with an
	 * Activity context.
	 */
	private Context context;
	private NoteDetailsView view;
	private EventBus eventBus;
	private Handler handler;
	private String noteId;
	private Note note;
	private NoteRepository noteRepository;
	private Channel channel;
	private ChannelRepository channelRepository;
	private UserRepository userRepository;
	private NoteReadUsersRecyclerAdapter readUsersAdapter;
	/**
	 * Shared lock object for both kinds of read-user worker threads, so their syncReadUsers runs
	 * never interleave on the readUsers list.
	 */
	ThreadSynchronize threadSync;
	/**
	 * Type-specific wrapper built by bindNoteObject. release() saves it only when isModified()
	 * reports a change, for example after an RSVP answer.
	 */
	private NoteObjectInterface noteObject;
	/**
	 * Cached label texts shown again in the read-users sheet when the stats row is tapped.
	 */
	private CharSequence sentText, readByText;
	private List<ReadUser> readUsers;
	/**
	 * detailColor tints the sent date and read count; noteType is copied from the note in loadNote
	 * and passed to view.applyState.
	 */
	private int detailColor, noteType;
	/**
	 * recipientUser may be null; the byline then falls back to the literal "User".
	 */
	private User currentUser, recipientUser;
	private String userId;
	private int whiteColor;
	private MediaPlayer mediaPlayer;
	/**
	 * True between startPlayback and either stopPlayback or an action-4 playback event. It decides
	 * whether a tap on the cover starts or stops audio.
	 */
	private boolean isPlaying = false;
	/**
	 * Set by showAudioNote from prepareLocalAudio: true only when the audio file exists on disk.
	 */
	private boolean hasMedia = false;
	private PDFAsyncTask pdfTask;
	private VideoAsyncTask videoTask;
	/**
	 * Set in loadNote when the user or a child appears in channel.admins. Only admins get the sent
	 * and read labels and the RSVP counts.
	 */
	private boolean isAdmin = false;
	/**
	 * hasStats and statusMessage drive the stats click: with stats the sheet opens, otherwise
	 * statusMessage is shown as a message.
	 */
	private boolean hasStats = false;
	private String statusMessage = "";
	/**
	 * Last audio file resolved by prepareLocalAudio; it is kept so the MediaPlayer and the file
	 * stay in step.
	 */
	private File localFile;

	/**
	 * Instantiates a new Note details presenter impl.
	 *
	 * @param view    NoteDetailsView
	 * @param context context
	 */
	public NoteDetailsPresenterImpl(NoteDetailsView view, Context context) {
		// The Handler below takes the Looper of the constructing thread. Runnables posted later
		// from worker threads therefore run there, so the presenter should be built on the main
		// thread.
		this.context = context;
		this.view = view;
		eventBus = EventBus.getDefault();
		// Registration happens here, before loadNote, so both onEvent overloads can already
		// receive events. release() undoes it.
		eventBus.register(this);
		handler = new Handler();
		this.view.showMessage("Note Details Activity");
		this.view.hideLoading();
	}

	//Listener to navigate to the ReadUsers details activity.
	View.OnClickListener statsClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// Before stats arrive, for example while sending or with zero readers, the tap
			// explains why via statusMessage instead of opening an empty sheet.
			if (!hasStats) {
				view.showMessage(statusMessage);
			} else {
				view.showReadUsersSheet(sentText, readByText, readUsersAdapter);
			}
		}
	};

	/**
	 * Handle click on AudioNote element.
	 */
	View.OnClickListener coverClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// if the audio file is already on the device, play or stop it.
			if (hasMedia) {
				// With the file local, the tap toggles playback according to isPlaying.
				if (!isPlaying)
					startPlayback();
				else
					// stop the current play back
					stopPlayback();
			} else {
				// check network connection
				if (!NetworkUtils.isNetworkAvailable(context, true)) {
					new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
				} else {
					// A size of zero is treated as a corrupt attachment, and no download is
					// attempted.
					if (note.mmsize == 0) {
						new SnackBar.Builder((Activity) context)
								.withMessage("Unable to proceed, file corrupted.").show();
					} else {
						// Three times 1024 is added to the recorded size as headroom before
						// comparing with free space. For example, mmsize 500 gives a requirement
						// of 3572.
						long fileSize = note.mmsize + 3 * 1024;
						if (FileUtils.getAvailableSpace() < fileSize) {
							new SnackBar.Builder((Activity) context).withMessage("Insufficient storage available.").show();
						} else {
							UoloLogger.verbose("NoteDetailsPresenter", "Starting Voice Note Download..");
							// Shows the expected size while the indeterminate bar runs. The cover
							// is hidden until MediaAsyncTask finishes or its failure runnable
							// restores it.
							view.setOwnerText(String.valueOf(note.mmsize) + " KB");
							view.getLoadingBar().setIndeterminate(true);
							view.setCoverVisibility(TextView.INVISIBLE);
							new MediaAsyncTask(note, view.getLoadingBar()).execute();
						}
					}
				}
			}
		}
	};

	/**
	 * Pass the notebundle and get initialized.
	 *
	 * @param noteBundle the note bundle
	 */
	@Override
	public void loadNote(Bundle noteBundle) {
		UoloLogger.info("PDF TEST", "init");
		// A missing Bundle, id, user id, note or current user each ends in view.showError, and
		// nothing further is bound.
		if (noteBundle == null) {
			UoloLogger.info("PDF TEST", "extra is null");
			view.showError();
		} else {
			/**
			 * Get various extras from Bundle
			 */
			noteId = noteBundle.getString("id");
			// The viewing user. It is checked against channel admins and used to build the stats
			// request.
			userId = noteBundle.getString("user_id");
			String grpName = noteBundle.getString("group_name");
			String composer = noteBundle.getString("composer");
			/**
			 * Check if received extras are not null.
			 */
			if (noteId == null) {
				UoloLogger.info("PDF TEST", "noteid is null");
				view.showError();
			} else if (userId == null) {
				UoloLogger.info("PDF TEST", "userId is null");
				view.showError();
			} else {
				noteRepository = new NoteRepository(context);
				note = noteRepository.getNote(noteId);
				if (note == null) {
					UoloLogger.info("PDF TEST", "note is null");
					view.showError();
				} else {
					channelRepository = new ChannelRepository(context);
					// May return null. A null channel is exactly what isPersonalNote treats as a
					// personal note.
					channel = channelRepository.getChannelById(note.channel_id);
					whiteColor = context.getResources().getColor(R.color.white);
					readUsers = new ArrayList<>();
					// The adapter must exist before loadReadUsers, which reads its item count to
					// choose a worker thread.
					readUsersAdapter = new NoteReadUsersRecyclerAdapter(context, readUsers);
					threadSync = new ThreadSynchronize();
					noteType = note.note_type;

					userRepository = new UserRepository(context);
					currentUser = userRepository.getUserById(userId);
					recipientUser = userRepository.getUserById(note.recipient_id);

					if (currentUser == null) {
						UoloLogger.info("PDF TEST", "user is null");
						view.showError();
					} else {
						// Parsing starts on a background thread now, in parallel with the rest of
						// the binding below.
						loadReadUsers();
						UserObject userObject;
						// Admin rights come either from the user's own id in channel.admins or, in
						// the else branch, from any of the user's child ids being listed there.
						if (channel != null && channel.admins != null && channel.admins.contains(userId)) {
							isAdmin = true;
							// Stats are requested unless everyone has already read the note, with
							// totals of one or less always re-requested, and never while state is
							// 0 (not yet sent). For example, read 3 of 10 requests; read 10 of 10
							// does not; total 1 does.
							if (note.read_count != note.total_count || note.total_count <= 1) {
								if (note.state != 0) {
									requestReadStats();
								}
							}
						} else {
							userObject = new UserObject(currentUser, userId);
							// Each child id that is an admin sets isAdmin and may trigger a stats
							// request of its own.
							for (String childId : userObject.getChildIds()) {
								UoloLogger.info("NoteDetailsPresenter", "childId " + childId);
								if (channel != null && channel.admins != null && channel.admins.contains(childId)) {
									isAdmin = true;
									if (note.read_count != note.total_count || note.total_count <= 1) {
										if (note.state != 0) {
											requestReadStats();
										}
									}
								}
							}
						}
						// Called before any content is set, so the view has the layout for this
						// note type and role before the setters below run.
						view.applyState(noteType, isAdmin);
						//apply header
						view.setHeader(note.title);
						view.setSubtitleText(note.errormessage);

						//apply composer
						SpannableStringBuilder span = new SpannableStringBuilder(composer);
						// Composer and group name get the same white bold styling so they stand
						// out inside the plain "By … in …" text.
						span.setSpan(new ForegroundColorSpan(whiteColor), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						SpannableStringBuilder span2 = new SpannableStringBuilder(grpName);
						span2.setSpan(new ForegroundColorSpan(whiteColor), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						span2.setSpan(new StyleSpan(Typeface.BOLD), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Personal notes add " to " and the recipient's first name to the byline.
						if (isPersonalNote()) {
							SpannableStringBuilder span1 = new SpannableStringBuilder(recipientUser == null?"User":recipientUser.fname);
							span1.setSpan(new ForegroundColorSpan(whiteColor), 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							span1.setSpan(new StyleSpan(Typeface.BOLD), 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							view.setTitle(TextUtils.concat("By ", span, " in ", span2, " to ", span1));
						} else {
							view.setTitle(TextUtils.concat("By ", span, " in ", span2));
						}

						view.setStatsClickListener(statsClickListener);

						// A fresh adapter over the same readUsers list. A worker's posted update
						// reads the readUsersAdapter field only when it runs on the main thread,
						// so it reaches this adapter.
						readUsersAdapter = new NoteReadUsersRecyclerAdapter(context, readUsers);
						// A read_status of 2 marks an unread note. Opening it sets it read (status
						// 1), sets state 3 with a read timestamp, saves it, and asks for a channel
						// sync through UpdateRequestEvent.
						if (note.read_status == 2) {
							note.read_status = 1;
							note.state = 3;
							note.note_read_ts = new Date();
							noteRepository.updateNote(note);
							eventBus.post(new UpdateRequestEvent(1, note.channel_id));
						}
						// Runs last, so the admin flag and the read-state update above are already
						// applied when the labels are built.
						bindNoteObject();
					}
				}
			}
		}
	}

	/**
	 * stops the audio player service
	 */
	private void stopAudioService() {
		// Used before sharing so any running audio stops first.
		Intent serviceIntent = new Intent(context, AudioPlayerService.class);
		context.stopService(serviceIntent);
	}

	/**
	 * release resources
	 */
	@Override
	public void release() {
		// Playback is stopped through the service first, since the service may keep playing after
		// the screen goes away.
		Intent serviceIntent = new Intent(context, AudioPlayerService.class);
		context.stopService(serviceIntent);
		if (eventBus != null) {
			eventBus.unregister(this);
			eventBus = null;
		}
		// Cancelling stops the PDF download callback from touching the view after teardown.
		if (pdfTask != null)
			pdfTask.cancel(true);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (noteRepository != null) {
			// The note object is saved before closeDatabase, because the repository cannot write
			// once closed.
			if (noteObject != null && noteObject.isModified()) {
				noteRepository.updateNoteObject(noteObject);
			}
			noteRepository.closeDatabase();
			noteRepository = null;
		}
		if (userRepository != null) {
			userRepository.clearDatabase();
			userRepository = null;
		}
		if (readUsersAdapter != null) {
			// Refreshes the adapter as part of teardown.
			readUsersAdapter.refresh();
		}
		//clear the callbacks
		handler.removeCallbacksAndMessages(null);
		try {
			finalize();
		} catch (Throwable throwable) {
			UoloLogger.logThrowable("NoteDetailsPresenter", "Throwable", throwable);
		}
	}

	// Bind the NoteObject according to noteType and apply Layout to UI.
	private void bindNoteObject() {
		if (note == null) {
			UoloLogger.info("NoteDetailsPresenter", "note is null");
			view.showError();
		}
		// apply the differrent note layouts according to the notetype
		switch (note.note_type) {
			case 1:
				noteObject = new SimpleNoteObject(context, note);
				showSimpleContent((SimpleNoteObject) noteObject);
				break;
			case 2:
				noteObject = new CheckListNoteObject(context, note);
				showCheckList((CheckListNoteObject) noteObject);
				break;
			case 3:
				noteObject = new ImageNoteObject(context, note);
				showImageNote((ImageNoteObject) noteObject);
				break;
			case 4:
				noteObject = new RSVPNoteObject(context, note);
				showRsvpNote((RSVPNoteObject) noteObject);
				break;
			case 6:
				noteObject = new AudioNoteObject(context, note);
				showAudioNote((AudioNoteObject) noteObject);
				break;
			case 7:
			case 10:
				noteObject = new PDFNoteObject(context, note);
				showPdfNote((PDFNoteObject) noteObject);
				break;
			case 8:
				noteObject = new VideoNoteObject(context, note);
				showVideoNote((VideoNoteObject) noteObject);
				break;
			case 9:
				noteObject = new QuizNoteObject(context, note);
				showQuizContent((QuizNoteObject) noteObject);
				break;
			default:
				break;
		}
		if (noteObject == null) {
			UoloLogger.info("NoteDetailsPresenter", "noteObject is null");
			view.showError();
		} else {
			view.setTitleText(noteObject.getTitle());
			// Label order matters: state 0 with more than 3 retries reads as failed, state 0
			// otherwise as sending, and sent notes still need systemCreatedAt before a date is
			// shown.
			if (isAdmin) {
				if (noteObject.getState() == 0 && noteObject.getRetryCount() > 3)
				{
					sentText = "Sent At: Sending failed...";
					readByText = "Read By: --";
					view.setPrimaryLabel("Sent At: Sending failed...");
					view.setSecondaryLabel("Read By: --");
					hasStats = false;
					statusMessage = "Note sending failed, Please try again..";
				}
				else if (noteObject.getState() == 0)
				{
					sentText = "Sent At: Sending...";
					readByText = "Read By: --";
					view.setPrimaryLabel("Sent At: Sending...");
					view.setSecondaryLabel("Read By: --");
					hasStats = false;
					statusMessage = "Come back later, Note not yet sent..";
				}
				else {
					if (noteObject.getSystemCreatedAt() == null)
					{
						UoloLogger.warn("NoteDetailsPresenter", "systemCreatedAt is null");
						sentText = "Sent At: --";
						readByText = "Read By: --";
						view.setPrimaryLabel("Sent At: --");
						view.setSecondaryLabel("Read By: --");
						hasStats = false;
						statusMessage = "Come back later, Note not yet sent..";
					}
					else
					{
						// Date and count are tinted and bolded so they stand out from the fixed
						// "Sent At:" and "Read By:" prefixes.
						detailColor = context.getResources().getColor(R.color.black_54);
						String dateString = DateUtils.formatDate(noteObject.getSystemCreatedAt(), "d-MMM-yyyy, HH:mm");
						SpannableStringBuilder builder = new SpannableStringBuilder(dateString);
						builder.setSpan(new ForegroundColorSpan(detailColor), 0,
								builder.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(new StyleSpan(Typeface.BOLD), 0,
								builder.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						sentText = TextUtils.concat("Sent At: ", builder);
						view.setPrimaryLabel(sentText);

						UoloLogger.info("NoteDetailsPresenter", "read_count: " + String.valueOf(note.read_count));
						UoloLogger.info("NoteDetailsPresenter", "read_count ob: " + String.valueOf(noteObject.getReadCount()));
						// Built as read/total. For example, 3 readers out of 10 gives "3/10",
						// shown as "Read By: 3/10 subscribers".
						String descStr = String.valueOf(noteObject.getReadCount()) + "/" +
								String.valueOf(noteObject.getTotalCount());

						SpannableStringBuilder descBuilder = new SpannableStringBuilder(descStr);
						descBuilder.setSpan(new ForegroundColorSpan(detailColor), 0,
								descBuilder.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						descBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0,
								descBuilder.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						readByText = TextUtils.concat("Read By: ", descBuilder, " subscribers");

						UoloLogger.debug("NoteDetailsPresenterCount test", noteObject.getReadCount() + " " + noteObject.getTotalCount());

						// Stats count as available only when both counts are nonzero. With 0 of 10
						// read, the secondary label shows a network or processing message, and
						// hasStats is not set here.
						if (noteObject.getReadCount() != 0 && noteObject.getTotalCount() != 0) {
							hasStats = true;
							view.setSecondaryLabel(readByText);
						}
						else
						{
							if (!NetworkUtils.isNetworkAvailable(context,true))
							{
								statusMessage = "Unable to proceed. Check your network connection ";
								view.setSecondaryLabel(statusMessage);
							}
							else
							{
								statusMessage = "Please wait, We are processing your request..";
								view.setSecondaryLabel("Please wait, Processing..");
							}
						}

						// The bottom-sheet subtitle always gets the read count text, even when the
						// inline label shows a status message instead.
						view.updateBottomSheetSubtitle(readByText);
					}
				}
			}
		}
	}

	/**
	 * Load Read users from note's read_users json.
	 */
	private void loadReadUsers() {
		// The share action is made visible for every note that reaches this point.
		view.setShareVisibility(View.VISIBLE);

		// An empty read_users string means nothing to parse, and the list stays as it is.
		if (!TextUtils.isEmpty(note.read_users)) {
			// Both branches parse the same "details" array and run the same synchronized
			// syncReadUsers. Only the thread class differs, by whether the adapter already shows
			// users.
			if (readUsersAdapter.getItemCount() == 0) {
				UoloLogger.verbose("NoteDetailsPresenter", "Adapter Zero at initial state ...");

				try {
					// read_users is expected to be a JSON object with a "details" array. Any parse
					// failure is logged and no thread is started.
					JSONObject readUserObject = new JSONObject(note.read_users);
					JSONArray readUserArray = readUserObject.getJSONArray("details");
					(new InitialWorkerThread(threadSync, readUserArray)).start();
				} catch (Exception e) {
					UoloLogger.logException("NoteDetailsPresenter", "Exception", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				}
			} else {
				try {
					JSONObject readUserObject = new JSONObject(note.read_users);
					JSONArray readUserArray = readUserObject.getJSONArray("details");
					(new CoWorkerThread(threadSync, readUserArray)).start();
				} catch (Exception e) {
					UoloLogger.logException("NoteDetailsPresenter", "Exception", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				}
			}
		}
	}

	/**
	 * Apply layout to SimpleNoteObject
	 *
	 * @param object SimpleNoteObject
	 */
	private void showSimpleContent(SimpleNoteObject object) {
		// The HTML body takes priority; the plain message is used only when hmessage is empty.
		if (TextUtils.isEmpty(object.buildNote().hmessage)) {
			view.setContentText(object.getMessage());
		} else
			view.setContentSpanned(Html.fromHtml(object.buildNote().hmessage));
	}

	/**
	 * Apply layout to quiz note object.
	 *
	 * @param object QuizNoteObject
	 */
	private void showQuizContent(QuizNoteObject object) {
		UoloLogger.info("NoteDetailsPresenter", "abcd " + object.getTitle());
		UoloLogger.info("NoteDetailsPresenter", "abcd " + object.getMessage());
		// Quiz notes show only their title as header; the body text is cleared.
		view.setHeader(object.getTitle());
		view.setContentText("");
	}

	/**
	 * Apply layout to CheckListNoteObject
	 *
	 * @param object CheckListNoteObject
	 */
	private void showCheckList(CheckListNoteObject object) {
		view.showCheckList(object.getItems());
	}

	/**
	 * Apply layout to ImageNoteObject
	 *
	 * @param object ImageNoteObject
	 */
	private void showImageNote(ImageNoteObject object) {
		view.setContentText(object.getMessage());
		// Screen width is passed as both bounds, so the decode is limited to a square the width of
		// the screen.
		final int maxSize = DisplayUtils.getScreenWidth(context);
		// decode image in background and show.
		new AsyncTask<String, Void, Bitmap>() {
			@Override protected Bitmap doInBackground(String... params) {
				return decodeImage(params);
			}

			@Override protected void onPostExecute(Bitmap bitmap) {
				showImage(bitmap);
			}

			protected Bitmap decodeImage(String... params) {
				Bitmap bMap = null;
				try {
					// The three task parameters are the local image path and the two bounds as
					// strings, parsed back to ints here.
					bMap = DisplayUtils.decodeBitmap(params[0], Integer.parseInt(params[1]), Integer.parseInt(params[2]));
				} catch (Error e) {
					UoloLogger.logThrowable("NoteDetailsPresenter", "", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				} catch (Exception e) {
					UoloLogger.logException("NoteDetailsPresenter", "", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				}
				return bMap;
			}

			protected void showImage(Bitmap bitmap) {
				try {
					if (bitmap == null) {
						view.showMessage("Unable to load Image, Please try again later.");
					} else {
						// The bitmap is re-encoded as PNG at quality 100 and handed to Glide as
						// bytes for the status icon.
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] byteArray = stream.toByteArray();
						Glide.with(context).load(byteArray).into(view.getStatusIcon());
					}
				} catch (Exception e) {
					UoloLogger.info("NoteDetailsPresenter", e.toString());
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				}
			}
		}.execute(object.getMediaPathLocal(), String.valueOf(maxSize), String.valueOf(maxSize));
	}

	/**
	 * Apply layout to VideoNoteObject
	 *
	 * @param object VideoNoteObject
	 */
	private void showVideoNote(final VideoNoteObject object) {
		view.setContentText(object.getMessage());

		// With a local path the layout depends on two facts, whether the file exists and whether
		// state is 0 (not yet sent). Without one it falls back to the remote path below.
		if (object.getMmpathLocal() != null && !object.getMmpathLocal().isEmpty()) {
			final File localFile = new File(object.getMmpathLocal());
			if (!localFile.exists() && object.getState() == 0) {
				// The size here is treated as bytes. For example, 512000 gives val 500 and size
				// about 0.49, so the label reads "500.00 KB".
				double val = Math.round(object.getMmsize() / 1024d);
				double size = object.getMmsize() / (1024d * 1024);
				if (size < 1)
					view.getNameLabel().setText(String.format("%.2f", val) + " KB");
				else
					view.getNameLabel().setText(String.format("%.2f", size) + " MB");
				view.getNameLabel().setVisibility(ImageView.VISIBLE);
				view.getBackgroundImage().setVisibility(ImageView.VISIBLE);
				view.getProgressBar().setVisibility(ProgressBar.GONE);
			} else if (!localFile.exists() && object.getState() != 0) {
				// The size here is treated as kilobytes. For example, 2048 gives size 2.0 and the
				// label "2.00 MB"; 800 gives "800.00 KB".
				double val = object.getMmsize();
				double size = object.getMmsize()/1024d;
				if (size < 1)
					view.getNameLabel().setText(String.format("%.2f", val) + " KB");
				else
					view.getNameLabel().setText(String.format("%.2f", size) + " MB");
				view.getNameLabel().setVisibility(ImageView.VISIBLE);
				view.getBackgroundImage().setVisibility(ImageView.VISIBLE);
				view.getProgressBar().setVisibility(ProgressBar.INVISIBLE);
				// The same KB figure shown in the label is the threshold compared with free space
				// on tap.
				final long sizeInKB = (long) val;
				App.getImageLoader().load(R.drawable.download_image_ic).into(view.getBackgroundImage());
				view.getBackgroundImage().setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						if (!NetworkUtils.isNetworkAvailable(context, true)) {
							new SnackBar.Builder((Activity) context)
									.withMessage("Unable to proceed. Check your network connection.").show();
						} else {
							if (object.getMmsize() == 0) {
								new SnackBar.Builder((Activity) context)
										.withMessage("Unable to proceed, file corrupted.").show();
							} else {
								if (FileUtils.getAvailableSpace() < sizeInKB) {
									new SnackBar.Builder((Activity) context)
											.withMessage("Insufficient storage available.").show();
								} else {
									// The task is kept in videoTask and downloads the outer note.
									// Its callbacks toggle the background image and the progress
									// bar.
									videoTask = new VideoAsyncTask(object.buildNote(), view.getProgressBar());
									videoTask.execute();
								}
							}
						}
					}
				});
			} else if (localFile.exists() && object.getState() == 0) {
				view.getBackgroundImage().setVisibility(ImageView.VISIBLE);
				view.getProgressBar().setVisibility(ProgressBar.INVISIBLE);
				view.getNameLabel().setVisibility(TextView.VISIBLE);
				int mediaDuration = getMediaDuration(localFile);
				String timeString;
				// The duration in ms becomes whole seconds. For example, 7000 gives "00:07" and
				// 42000 gives "00:42".
				long elapsedSeconds = mediaDuration / 1000;
				if (elapsedSeconds < 10)
					timeString = "00:0" + elapsedSeconds;
				else
					timeString = "00:" + elapsedSeconds;
				view.getNameLabel().setText(timeString);
				// The mini thumbnail is generated from the local file for the preview image.
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(object.getMmpathLocal(), MediaStore.Images.Thumbnails.MINI_KIND);
				view.getProfileImage().setImageBitmap(thumb);
				view.getBackgroundImage().setVisibility(ImageView.VISIBLE);
				Picasso.with(context).load(R.drawable.play_btn_ui).into(view.getBackgroundImage());
				view.getBackgroundImage().setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Tapping while the note is still sending only shows a message.
						if (object.getState() == 0) {
							new SnackBar.Builder((Activity) context).withMessage("Can't play while sending..").show();
						} else {
							try {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								// The video opens in an external app through ACTION_VIEW, a file
								// URI and a MIME type guessed from the file name.
								intent.setDataAndType(Uri.parse("file://" + localFile.getPath()), URLConnection.guessContentTypeFromName(localFile.getPath()));
								context.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								UoloLogger.logException("NoteDetailsPresenter", "exception", e);
								Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
								showVideoPlayerMissingDialog();
							} catch (Exception e) {
								view.showMessage("Not able to play the video.");
								UoloLogger.logException("NoteDetailsPresenter", "exception", e);
								Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
							}
						}
					}
				});
			} else if (localFile.exists() && object.getState() != 0) {
				view.getBackgroundImage().setVisibility(ImageView.VISIBLE);
				view.getProgressBar().setVisibility(ProgressBar.GONE);
				view.getNameLabel().setVisibility(TextView.VISIBLE);
				int mediaDuration = getMediaDuration(localFile);
				long elapsedSeconds = (long) (mediaDuration / 1000);
				// Sent notes with a local file use the shared time formatter instead of the fixed
				// "00:ss" form.
				String timeString = NoteUtils.getDisplayableTime((int) elapsedSeconds, false);
				view.getNameLabel().setText(timeString);
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(object.getMmpathLocal(), MediaStore.Images.Thumbnails.MINI_KIND);
				view.getProfileImage().setImageBitmap(thumb);
				view.getBackgroundImage().setVisibility(ImageView.VISIBLE);
				App.getImageLoader().load(R.drawable.play_btn_ui).into(view.getBackgroundImage());
				view.getBackgroundImage().setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://" + object.getMmpathLocal().toString()), URLConnection.guessContentTypeFromName(object.getMmpathLocal().toString()));
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							showVideoPlayerMissingDialog();
							UoloLogger.logException("NoteDetailsPresenter", "exception", e);
							Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
						} catch (Exception e) {
							view.showMessage("Not able to play the video.");
							UoloLogger.logException("NoteDetailsPresenter", "exception", e);
							Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
						}
					}
				});
			}
		} else {
			// Only a remote path is known. The label shows the size with one decimal: 512 gives
			// "512.0 KB", 2048 gives "2.0 MB".
			if (object.getMmpath() != null && !object.getMmpath().isEmpty()) {
				final DecimalFormat df = new DecimalFormat("#.0");
				String timeString;
				final double sizeBytes = object.getMmsize();
				double val1 = object.getMmsize() / 1024d;
				if (val1 < 1)
					timeString = df.format(sizeBytes) + " KB";
				else
					timeString = df.format(val1) + " MB";
				view.getNameLabel().setText(timeString);
				view.getBackgroundImage().setVisibility(ImageView.VISIBLE);
				view.getProgressBar().setVisibility(ProgressBar.INVISIBLE);
				view.getNameLabel().setVisibility(TextView.VISIBLE);
				App.getImageLoader().load(R.drawable.download_image_ic).into(view.getBackgroundImage());
				view.getBackgroundImage().setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						if (!NetworkUtils.isNetworkAvailable(context, true)) {
							new SnackBar.Builder((Activity) context)
									.withMessage("Unable to proceed. Check you network connection.").show();
						} else {
							if (object.getMmsize() == 0) {
								new SnackBar.Builder((Activity) context)
										.withMessage("Unable to proceed, file corrupted.").show();
							} else {
								// sizeBytes holds the raw getMmsize value, which is compared
								// directly with free space.
								if (FileUtils.getAvailableSpace() < sizeBytes) {
									new SnackBar.Builder((Activity) context)
											.withMessage("Insufficient storage available.").show();
								} else {
									videoTask = new VideoAsyncTask(object.buildNote(), view.getProgressBar());
									videoTask.execute();
								}
							}
						}
					}
				});
			} else {
				// Neither path is known: only the progress bar is hidden, and no tap action is
				// set.
				view.getProgressBar().setVisibility(ProgressBar.INVISIBLE);
			}
		}
	}

	/**
	 * Apply layout to RsvpNoteObject
	 *
	 * @param object RsvpNoteObject
	 */
	private void showRsvpNote(RSVPNoteObject object) {
		// Description, start text and date range are shown to everyone; the current RSVP answer
		// sets the chosen state.
		view.setContentText(object.getDescription());
		view.setDueDate(object.getBeginDisplayText());
		view.setDescriptionText(object.getDisplayRange());
		view.setRsvpState(object.getReminder());
		if (isAdmin) {
			UoloLogger.info("NoteDetailsPresenter", "set rsvp responses");
			// The three response counts appear only after sending. While state is 0 each slot
			// shows "--".
			if (noteObject.getState() == 0) {
				view.setAuthorText("--");
				view.setStatusText("--");
				view.setDateText("--");
			} else {
				view.setAuthorText(String.valueOf(object.getPositiveCount()));
				view.setStatusText(String.valueOf(object.getNegativeCount()));
				view.setDateText(String.valueOf(object.getNeutralCount()));
			}
		}
	}

	/**
	 * Apply layout to AudioNoteObject
	 *
	 * @param object AudioNoteObject
	 */
	private void showAudioNote(AudioNoteObject object) {
		view.setHeader(object.getTitle());
		view.setContentText(object.getMessage());
		// Must run before the click listener can act, since the listener branches on hasMedia.
		hasMedia = prepareLocalAudio();
		view.setCoverClickListener(coverClickListener);
		// The size in KB is shown first and replaced by the play duration when the file is local.
		view.setOwnerText(TextUtils.concat(String.valueOf(object.getMediaSize()), " KB"));
		if (!hasMedia) {
			view.loadCoverImage(R.drawable.download_ic_mb);
		} else {
			view.loadCoverImage(R.drawable.play_ic);
			// A second, short-lived MediaPlayer only reads the duration and is released at once. A
			// null from create shows 0 seconds.
			MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(new File(object.getLocalPath())));
			int seconds;
			if (mp != null) {
				int mediaDuration = mp.getDuration();
				seconds = mediaDuration / 1000;
				mp.release();
			} else
				seconds = 0;
			view.setOwnerText(NoteUtils.getDisplayableTime(seconds, false));
		}
	}

	/**
	 * Apply layout to PdfNoteObject
	 *
	 * @param object PdfNoteObject
	 */
	private void showPdfNote(final PDFNoteObject object) {
		// The tertiary text picks both the file icon and the type label for the heading.
		view.setContentText(noteObject.getMessage());
		view.setPreviewDrawable(
				NotetypeUtils.getFileIcon(App.getAppContext(), object.getTertiaryText()));
		view.getHeadingLabel().setText(NotetypeUtils.getTypeLabel(object.getTertiaryText()));
		if (object.getPathLocal() != null && !object.getPathLocal().isEmpty()) {
			final File file = new File(object.getPathLocal());
			// Unsent with no local file: the footer shows the size, the heading is set to a fixed
			// text, and every click action is cleared.
			if (!file.exists() && object.getState() == 0) {
				String fileName = object.getSecondaryText();
				DecimalFormat df = new DecimalFormat("#.0");
				// The size is treated as bytes. For example, 512000 gives 500 and 0.49, shown as
				// "500 KB".
				long val = Math.round(object.getSize() / 1024d);
				final double size = object.getSize() / (1024 * 1024d);
				if (size < 1)
					view.getFooterNote().setText(val + " KB");
				else
					view.getFooterNote().setText(df.format(size) + " MB");
				view.getStatsLabel().setText(fileName);
				view.getOwnerLabel().setVisibility(LinearLayout.GONE);
				view.getStatsLabel().setVisibility(LinearLayout.VISIBLE);
				view.getInfoLabel().setVisibility(LinearLayout.GONE);
				view.getFooterNote().setVisibility(LinearLayout.VISIBLE);
				view.getPreviewImage().setVisibility(LinearLayout.VISIBLE);
				view.setAttachmentsVisibility(View.VISIBLE);
				view.getSecondaryImage().setVisibility(View.GONE);
				view.getDividerView().setVisibility(View.GONE);
				view.getHeadingLabel().setText("404");
				view.getHeadingLabel().setVisibility(View.VISIBLE);
				view.getAttachmentFrame().setVisibility(View.GONE);
				view.getPreviewImage().setOnClickListener(null);
			} else if (!file.exists() && object.getState() != 0) {
				String fileName = object.getSecondaryText();
				DecimalFormat df = new DecimalFormat("#.0");
				// The size is treated as KB. For example, 500 shows "500 KB", and 2048 shows "2.0
				// MB" with the "#.0" format.
				final long sizeInKB = object.getSize();
				double val = object.getSize()/1024d;
				if (val < 1)
					view.getFooterNote().setText(sizeInKB + " KB");
				else
					view.getFooterNote().setText(df.format(val) + " MB");
				view.getStatsLabel().setText(fileName);
				view.getOwnerLabel().setVisibility(LinearLayout.GONE);
				view.getStatsLabel().setVisibility(LinearLayout.VISIBLE);
				view.getInfoLabel().setVisibility(LinearLayout.GONE);
				view.getFooterNote().setVisibility(LinearLayout.VISIBLE);
				view.getPreviewImage().setVisibility(LinearLayout.VISIBLE);
				view.setAttachmentsVisibility(View.VISIBLE);
				view.getDividerView().setVisibility(View.GONE);
				view.getSecondaryImage().setVisibility(View.VISIBLE);
				view.getAttachmentFrame().setVisibility(View.VISIBLE);
				view.getPreviewImage().setOnClickListener(null);
				// Only the attachment frame starts the download. The preview's click listener is
				// cleared so a missing file cannot be opened.
				view.getAttachmentFrame().setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						if (!NetworkUtils.isNetworkAvailable(context, true)) {
							new SnackBar.Builder((Activity) context).
									withMessage("Unable to proceed. Check your network connection.").show();
						} else {
							if (object.getSize() == 0) {
								new SnackBar.Builder((Activity) context)
										.withMessage("Unable to proceed, file corrupted.").show();
							} else {
								if (FileUtils.getAvailableSpace() < sizeInKB) {
									new SnackBar.Builder((Activity) context)
											.withMessage("Insufficient storage available.").show();
								} else {
									// Runs the download for the outer note, which is shared by
									// every PDF-type click handler.
									pdfTask = new PDFAsyncTask(object.getModel(), view.getDividerView());
									pdfTask.execute();
								}
							}
						}
					}
				});
			} else if (file.exists() && object.getState() == 0) {
				String fileName = object.getSecondaryText();
				DecimalFormat df = new DecimalFormat("#.0");
				long val = Math.round(object.getSize() / 1024d);
				double size = object.getSize() / (1024 * 1024d);
				//show attachment
				view.getOwnerLabel().setVisibility(LinearLayout.GONE);
				view.getStatsLabel().setVisibility(LinearLayout.VISIBLE);
				view.getInfoLabel().setVisibility(LinearLayout.GONE);
				view.getFooterNote().setVisibility(LinearLayout.VISIBLE);
				view.getPreviewImage().setVisibility(LinearLayout.VISIBLE);
				view.setAttachmentsVisibility(View.VISIBLE);
				view.getSecondaryImage().setVisibility(View.GONE);
				view.getDividerView().setVisibility(View.GONE);
				view.getAttachmentFrame().setVisibility(View.GONE);
				view.getPreviewImage().setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						File fileU = new File(file.getPath());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(fileU), NotetypeUtils.getMimeType(object.getTertiaryText()));
						PackageManager packageManager = context.getPackageManager();
						// The resolving activities are queried first, so a missing viewer opens
						// the install dialog instead of throwing.
						if (packageManager.queryIntentActivities(intent, 0).size() > 0) {
							context.startActivity(intent);
						} else
							showViewerMissingDialog(object.getTertiaryText());
					}
				});
				view.getStatsLabel().setText(fileName);
				if (size < 1)
					view.getFooterNote().setText(val + " KB");
				else
					view.getFooterNote().setText(df.format(size) + " MB");
			} else if (file.exists() && object.getState() != 0) {
				String fileName = object.getSecondaryText();
				DecimalFormat df = new DecimalFormat("#.0");
				final long sizeInKB = object.getSize();
				double val = object.getSize() / 1024d;
				//show attachment
				view.getOwnerLabel().setVisibility(LinearLayout.GONE);
				view.getStatsLabel().setVisibility(LinearLayout.VISIBLE);
				view.getInfoLabel().setVisibility(LinearLayout.GONE);
				view.getFooterNote().setVisibility(LinearLayout.VISIBLE);
				view.setAttachmentsVisibility(View.VISIBLE);
				view.getSecondaryImage().setVisibility(View.GONE);
				view.getPreviewImage().setVisibility(View.VISIBLE);
				view.getDividerView().setVisibility(View.GONE);
				view.getAttachmentFrame().setVisibility(View.GONE);
				if (val < 1)
					view.getFooterNote().setText(sizeInKB + " KB");
				else
					view.getFooterNote().setText(df.format(val) + " MB");
				view.getStatsLabel().setText(fileName);
				view.getPreviewImage().setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						File fileU = new File(file.getPath());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(fileU), NotetypeUtils.getMimeType(object.getTertiaryText()));
						PackageManager packageManager = context.getPackageManager();
						if (packageManager.queryIntentActivities(intent, 0).size() > 0) {
							context.startActivity(intent);
						} else
							showViewerMissingDialog(object.getTertiaryText());
					}
				});
			}
		} else if (object.getPath() != null && !object.getPath().isEmpty()) {
			String fileName = object.getSecondaryText();
			DecimalFormat df = new DecimalFormat("#.0");

			final long sizeInKB = object.getSize();
			final double val = object.getSize() / 1024d;
			if (val < 1)
				view.getFooterNote().setText(sizeInKB + " KB");
			else
				view.getFooterNote().setText(df.format(val) + " MB");
			view.getStatsLabel().setText(fileName);
			view.getOwnerLabel().setVisibility(LinearLayout.GONE);
			view.getStatsLabel().setVisibility(LinearLayout.VISIBLE);
			view.getInfoLabel().setVisibility(LinearLayout.GONE);
			view.getFooterNote().setVisibility(LinearLayout.VISIBLE);
			view.getPreviewImage().setVisibility(LinearLayout.VISIBLE);
			view.setAttachmentsVisibility(View.VISIBLE);
			view.getSecondaryImage().setVisibility(View.VISIBLE);
			view.getDividerView().setVisibility(View.GONE);
			view.getAttachmentFrame().setVisibility(View.VISIBLE);
			view.getPreviewImage().setOnClickListener(null);
			view.getAttachmentFrame().setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (!NetworkUtils.isNetworkAvailable(context, true)) {
						new SnackBar.Builder((Activity) context)
								.withMessage("Unable to proceed. Check you network connection.").show();
					} else {
						if (object.getSize() == 0) {
							new SnackBar.Builder((Activity) context)
									.withMessage("Unable to proceed, file corrupted.").show();
						} else {
							if (FileUtils.getAvailableSpace() < sizeInKB) {
								new SnackBar.Builder((Activity) context)
										.withMessage("Insufficient storage available.").show();
							} else {
								pdfTask = new PDFAsyncTask(object.getModel(), view.getDividerView());
								pdfTask.execute();
							}
						}
					}
				}
			});
		} else {
			view.getStatsLabel().setVisibility(LinearLayout.GONE);
			view.getInfoLabel().setVisibility(LinearLayout.GONE);
			view.getFooterNote().setVisibility(LinearLayout.GONE);
			view.setAttachmentsVisibility(View.VISIBLE);
			view.getInfoLabel().setText("pdf url is null.");
			view.getOwnerLabel().setVisibility(LinearLayout.VISIBLE);
			view.getAttachmentFrame().setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * reload the current note on receive of new read_users json.
	 */
	private void reloadNote() {
		// Does nothing before loadNote has set the repository and id, or after release cleared the
		// repository.
		if (noteRepository != null && noteId != null) {
			note = noteRepository.getNote(noteId);
			// The logging is guarded because getNote may return null; the null check below then
			// skips rebinding.
			try {
				UoloLogger.info("NoteDetailsPresenter", "read count in load: " + String.valueOf(note.read_count));
			} catch (Exception e) {
				UoloLogger.logException("NoteDetailsPresenter", "exception", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), new Exception("This is coming from a comment " + e.toString()), null).toString()));
			}
			if (note != null) {
				// Rebinding refreshes the labels. loadReadUsers then adds only users hasReadUser
				// has not seen, since the adapter is usually no longer empty.
				bindNoteObject();
				loadReadUsers();
			}
		}
	}

	/**
	 * Compose and send the readuser serice request to sync readusers details for the current note.
	 */
	private void requestReadStats() {
		// Without a current user no request is built.
		if (currentUser != null) {
			try {
				JSONObject jsonObject = NoteUtils.getBaseRequest(currentUser, App.getAppContext());
				jsonObject.put("request", "notes_stat/v3.0");
				JSONArray noteids = new JSONArray();
				noteids.put(noteId);
				jsonObject.put("noteids", noteids);
				// "-1" asks for a full sync the first time; later requests pass the stored sync
				// timestamp for an incremental one.
				if (TextUtils.isEmpty(note.read_users_lastsync_ts)) {
					jsonObject.put("lastsyncts", "-1");
				} else {
					jsonObject.put("lastsyncts", note.read_users_lastsync_ts);
				}
				// Sent as a WebSocketRequestEvent of type 2. The answer arrives through
				// onEvent(WebSocketResponseEvent) with status 43.
				eventBus.post(new WebSocketRequestEvent(2, jsonObject.toString()));
			} catch (JSONException e) {
				UoloLogger.logException("NoteDetailsPresenter", "JSONException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			}
		}
	}

	//Listener to handle the responses received from read user details service request.
	@SuppressWarnings("unused")
	public void onEvent(WebSocketResponseEvent responseEvent) {
		// Only status 43 is handled; every other response is ignored.
		if (responseEvent.getStatusCode() == 43) {
			UoloLogger.info("NoteDetailsPresenter", "WebSocketResponseEvent");
			JSONObject statsObject;
			try {
				// The response JSON is read from getRequestId and is expected to hold
				// response.data, an array of per-note entries.
				JSONObject object = new JSONObject(responseEvent.getRequestId());
				JSONObject response = object.getJSONObject("response");
				JSONArray data = response.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					statsObject = data.getJSONObject(i);
					String id = statsObject.getString("id");
					if (id != null && !id.isEmpty()) {
						// Each entry is matched by its own id, so notes other than the open one
						// can be updated too.
						Note currentNote = noteRepository.getNote(id);
						if (currentNote != null) {
							JSONObject stats = statsObject.getJSONObject("stats");
							currentNote.total_count = stats.getInt("total");
							// on a first sync take the details as they are, else merge them with the existing ones
							if (TextUtils.isEmpty(currentNote.read_users_lastsync_ts)) {
								currentNote.read_users = statsObject.toString();
								currentNote.read_count = statsObject.getJSONArray("details").length();
							} else {
								JSONObject mergedDetails = AppNoteUtils.mergeReadUsers(currentNote.read_users, statsObject);
								currentNote.read_count = mergedDetails.getJSONArray("details").length();
								currentNote.read_users = mergedDetails.toString();
							}
							// The server's syncts becomes the lastsyncts of the next
							// requestReadStats call.
							currentNote.read_users_lastsync_ts = response.getString("syncts");

							// RSVP counts are optional in the stats and updated only when present.
							if (stats.has("positive"))
								currentNote.positive_count = stats.getInt("positive");

							if (stats.has("negative"))
								currentNote.negative_count = stats.getInt("negative");

							if (stats.has("neutral"))
								currentNote.neutral_count = stats.getInt("neutral");
							//update db
							noteRepository.updateNote(currentNote);
							// greenrobot EventBus calls onEvent on the posting thread, so the
							// reload is moved to the Handler's thread. One reload is posted per
							// matching entry.
							handler.post(new Runnable() {
								@Override public void run() {
									reloadNote();
								}
							});
						}
					}
				}

			} catch (JSONException e) {
				UoloLogger.logException("NoteDetailsPresenter", "JSONException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			}
		}
	}

	/*Stores the chosen RSVP response and requests a sync*/
	private void updateRsvp(int state) {
		// Assumes the current noteObject is an RSVPNoteObject; it is called only from the RSVP
		// dialog.
		RSVPNoteObject rsvpNoteObject = (RSVPNoteObject) noteObject;
		// Picking the current answer again changes nothing and sends no sync.
		if (rsvpNoteObject.getReminder() != state) {
			view.setRsvpState(state);
			rsvpNoteObject.setReminder(state);
			// Marked modified so release() also saves it. State 3 together with the
			// UpdateRequestEvent queues the change for a channel sync.
			rsvpNoteObject.setModified(true);
			rsvpNoteObject.setState(3);
			noteRepository.updateNoteObject(rsvpNoteObject);
			eventBus.post(new UpdateRequestEvent(1, note.channel_id));
		}
	}

	/**
	 * show the rsvp dialog
	 */
	@Override
	public void showRsvpDialog() {
		RSVPNoteObject rsvpNoteObject = (RSVPNoteObject) noteObject;
		Date beginDate = rsvpNoteObject.getBeginTime();
		// Unsent events and events with no start time cannot be answered.
		if (rsvpNoteObject.getState() == 0) {
			view.showMessage("Event hasn't been sent yet");

		} else if (beginDate == null) {
			view.showMessage("RSVP for this event has been closed");
		} else {
			Date currentDate = new Date();
			long diffMillisecs = beginDate.getTime() - currentDate.getTime();
			// Answers close 12 hours before the start. For example, an event 20 hours away is
			// 72,000,000 ms away, more than 43,200,000, so the dialog opens; at 6 hours away RSVP
			// is reported closed.
			long threshold = 12 * 60 * 60 * 1000L;
			if (diffMillisecs <= threshold) {
				view.showMessage("RSVP for this event has been closed");
			} else {
				MaterialDialog dialog = new MaterialDialog.Builder(context).
						adapter(new RSVPOptionsAdapter(context), new MaterialDialog.ListCallback() {
							@Override public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
								UoloLogger.info("NoteDetailsPresenter", "i: " + String.valueOf(i));
								// The list position maps to the stored state: row 0 stores 1, row
								// 1 stores 3, row 2 stores 2.
								switch (i) {
									case 0:
										updateRsvp(1);
										break;
									case 1:
										updateRsvp(3);
										break;
									case 2:
										updateRsvp(2);
										break;
								}
								materialDialog.dismiss();
							}
						}).build();
				try {
					dialog.show();
				} catch (Exception e) {
					UoloLogger.logException("NoteDetailsPresenter", "exception", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				}
			}
		}
	}

	/**
	 * share note content to external apps according to the notetype.
	 */
	@Override
	public void shareNote() {
		// Audio is stopped before leaving for the share target.
		stopAudioService();
		Bundle sharedContentBundle = new Bundle();
		sharedContentBundle.putString(Intent.EXTRA_SUBJECT, noteObject.getTitle());
		sharedContentBundle.putString(Intent.EXTRA_TEXT, noteObject.getMessage());
		sharedContentBundle.putInt("notetype", noteObject.getNoteType());
		// Image notes add a MediaStore stream URI and a watermark flag. Audio and PDF-type notes
		// pass their local path; other types share only subject and text.
		switch (noteObject.getNoteType()) {
			case 3:
				String filePath = ((ImageNoteObject) noteObject).getMediaPathLocal();
				if (filePath != null && !filePath.isEmpty()) {
					Uri imageUri = ImageUploaderUtils.getMediaStoreUri(context, new File(filePath));
					if (imageUri != null) {
						sharedContentBundle.putParcelable(Intent.EXTRA_STREAM, imageUri);
					}
				}
				UoloLogger.info("NoteDetailsPresenter", "has wm: " + ((ImageNoteObject) noteObject).getHasWatermark());
				sharedContentBundle.putBoolean("haswm", ((ImageNoteObject) noteObject).getHasWatermark());
				break;
			case 6:
				sharedContentBundle.putString("mmpath_local", ((AudioNoteObject) noteObject).getLocalPath());
				break;
			case 7:
			case 10:
				String path = ((PDFNoteObject) noteObject).getPathLocal();
				UoloLogger.info("NoteDetailsPresenter", "FilePath :: " + path);
				sharedContentBundle.putString("mmpath_local", path);
				break;
			default:
				break;
		}

		view.shareContent(sharedContentBundle, noteObject.getNoteType());
	}

	/**
	 * Add the RSVPNote event to calendar.
	 */
	@Override
	public void addToCalendar() {
		RSVPNoteObject rsvpNoteObject = (RSVPNoteObject) noteObject;
		Bundle extra = new Bundle();
		// Assumes an RSVP note with both begin and end times set, since getTime is called on each.
		extra.putLong("beginTime", rsvpNoteObject.getBeginTime().getTime());
		extra.putLong("endTime", rsvpNoteObject.getEndTime().getTime());
		extra.putString("title", rsvpNoteObject.getTitle());
		extra.putString("description", rsvpNoteObject.getDescription());
		extra.putString("eventLocation", rsvpNoteObject.getLocation());
		view.addToCalendar(extra);
	}

	/**
	 * Opens preview activity
	 */
	@Override
	public void openReadList() {
		Bundle bundle = new Bundle();
		// The preview screen gets the note's id as "note_id".
		bundle.putString("note_id", note.id);
		view.openPreview(bundle);
	}

	/**
	 * Checks if reader exists in list to prevent duplicacy
	 *
	 * @param id id of user
	 * @return true, if is list already has this user
	 */
	boolean hasReadUser(String id) {
		// A linear scan by user id. Each call is O(n), so syncing n users costs up to n²
		// comparisons.
		boolean alreadyHas = false;
		for (int i = 0; i < readUsers.size(); i++) {
			if (readUsers.get(i).getUserId().equals(id)) {
				alreadyHas = true;
				break;
			}
		}
		return alreadyHas;
	}

	/**
	 * Get ReadUser Object from JSONObject.
	 *
	 * @param jsonObject JSONObject
	 * @return ReadUser Object
	 */
	ReadUser toReadUser(JSONObject jsonObject) {
		ReadUser readUser = null;
		// If the field is null, a repository is created here so the worker thread can still
		// resolve users.
		if (userRepository == null)
		{
			UoloLogger.info("NoteDetailsPresenter", "userRepository object null");
			userRepository = new UserRepository(context);
		}
		try {
			// Any failure to read "userid" or build the ReadUser returns null, and the caller
			// skips that entry.
			User user = userRepository.getUserById(jsonObject.getString("userid"));
			readUser = new ReadUser(jsonObject, user);
		} catch (Exception e) {
			UoloLogger.logException("NoteDetailsPresenter", "Exception", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
		}

		return readUser;
	}

	/*Prepare Audio Media Player to play chosed audio file. */
	private boolean prepareLocalAudio() {
		boolean hasFile = false;
		if (!TextUtils.isEmpty(note.mmpath_local)) {
			localFile = new File(note.mmpath_local);
			if (localFile.exists()) {
				// Any earlier player is released before a new one is created, so repeated binds do
				// not leak players.
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(context, Uri.fromFile(localFile));
				hasFile = true;
			}
		}
		return hasFile;
	}

	/*commands the audio player service to start playback of selected audio*/
	private void startPlayback() {
		isPlaying = true;
		int mediaDuration;
		if (mediaPlayer != null) {
			mediaDuration = mediaPlayer.getDuration();
		} else
			mediaDuration = 0;
		// The bar's maximum is the duration in ms, matching the ms progress values of action-3
		// events.
		view.getLoadingBar().setMax(mediaDuration);
		view.loadCoverImage(R.drawable.stop_ic);
		// Playback itself runs in AudioPlayerService, which receives the file path as
		// "audiofilepath".
		Intent serviceIntent = new Intent(context, AudioPlayerService.class).putExtra("audiofilepath", note.mmpath_local);
		context.startService(serviceIntent);
	}

	/*sending the AudioPlayerObject stop request using eventbus*/
	private void stopPlayback() {
		UoloLogger.verbose("NoteDetailsPresenter", "stopMedia");
		view.loadCoverImage(R.drawable.play_ic);
		view.getLoadingBar().setMax(0);
		// Posted with action 2 and progress -1. This presenter's own onEvent handles only actions
		// 3 and 4, so it ignores the post.
		AudioPlayerObject requestObject = new AudioPlayerObject(2, -1);
		eventBus.post(requestObject);
		isPlaying = false;
	}

	/**
	 * Receives playback updates from the audio player service.
	 *
	 * @param responseObject the AudioPlayerObject
	 */
	@SuppressWarnings("unused")
	public void onEvent(AudioPlayerObject responseObject) {
		// Action 3 is a progress tick in ms, shown as elapsed seconds. Action 4 ends playback and
		// resets the cover, the bar and isPlaying.
		switch (responseObject.getAction()) {
			case 3:
				final int progress = responseObject.getProgress();
				view.loadCoverImage(R.drawable.stop_ic);
				view.getLoadingBar().setProgress(progress);
				int seconds = progress / 1000;
				view.setOwnerText(NoteUtils.getDisplayableTime(seconds, false));
				break;
			case 4:
				isPlaying = false;
				view.loadCoverImage(R.drawable.play_ic);
				view.getLoadingBar().setMax(0);
				view.setOwnerText(NoteUtils.getDisplayableTime(responseObject.getProgress(), false));
				break;
		}
	}

	@Override public int getNoteType() {
		// Returns 0 until a note has been loaded.
		return note != null ? note.note_type : 0;
	}

	@Override public boolean isPersonalNote() {
		// True whenever no channel was found for the note's channel_id.
		return channel == null;
	}

	//Shows a dialog offering to download a viewer for the file type
	public void showViewerMissingDialog(final String fileType) {
		Typeface mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
		Typeface normalTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.title(NotetypeUtils.getTypeLabel(fileType) + " Reader")
				.content("No " + NotetypeUtils.getTypeLabel(fileType) + " Viewer Found.").typeface(normalTypeface, mediumTypeface)
				.positiveText("Download Now").negativeText("Later").callback(new MaterialDialog.ButtonCallback() {
					@Override public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						// The positive button opens the store entry for the package that
						// NotetypeUtils maps to this file type.
						openMarketForPackage(NotetypeUtils.getAppPackage(fileType));
					}

					@Override public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						dialog.dismiss();
					}
				}).build();
		try {
			dialog.show();
		} catch (Exception e) {
			UoloLogger.logException("NoteDetailsPresenter", "exception", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
		}
	}

	//Opens the store page of the video player, falling back to the web page.
	private void openVideoPlayerStore() {
		// Tries the market scheme first and falls back to the web store page. Each failure is
		// logged and never thrown.
		Uri marketUri = Uri.parse("market://details?id=" + "com.mxtech.videoplayer.ad");
		Intent playerPackageIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		try {
			context.startActivity(playerPackageIntent);
		} catch (Exception e) {
			UoloLogger.logException("NoteDetailsPresenter", "exception", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
			} catch (Exception exp) {
				UoloLogger.logException("NoteDetailsPresenter", "exception", exp);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), exp, null).toString()));
			}
		}
	}

	//Shows a dialog offering to download a video player
	public void showVideoPlayerMissingDialog() {
		Typeface mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
		Typeface normalTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.title("Video Player")
				.content("No video player found.").typeface(normalTypeface, mediumTypeface)
				.positiveText("Download Now").negativeText("Later").callback(new MaterialDialog.ButtonCallback() {
					@Override public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						openVideoPlayerStore();
					}

					@Override public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						dialog.dismiss();
					}
				}).build();
		try {
			dialog.show();
		} catch (Exception e) {
			UoloLogger.logException("NoteDetailsPresenter", "exception", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
		}
	}

	//Opens the store page of the given package, falling back to the web page.
	private void openMarketForPackage(String packageName) {
		Uri marketUri = Uri.parse("market://details?id=" + packageName);
		Intent playerPackageIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		try {
			context.startActivity(playerPackageIntent);
		} catch (Exception e) {
			UoloLogger.logException("NoteDetailsPresenter", "exception", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			} catch (Exception exp) {
				UoloLogger.logException("NoteDetailsPresenter", "exception", exp);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), exp, null).toString()));
			}
		}
	}

	//Util to fetch duration of the Media from mediafile object.
	private int getMediaDuration(File mediaFile) {
		// Returns 0 when the file cannot be opened. The finally block releases the player in every
		// case.
		MediaPlayer mp = null;
		try {
			mp = MediaPlayer.create(context, Uri.fromFile(mediaFile));
			int mediaDuration;
			if (mp != null)
				mediaDuration = mp.getDuration();
			else
				mediaDuration = 0;
			return mediaDuration;
		} catch (Exception e) {
			UoloLogger.logException("NoteDetailsPresenter", "Exception", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			return 0;
		} finally {
			if (mp != null) {
				mp.release();
			}
		}
	}

	/**
	 * Task to Download and handle the PDF and Media service request and responses
	 */
	class PDFAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * The constructor keeps a note and a progress view, but the download and the result
		 * handling work on the outer presenter's note.
		 */
		Note note;
		String localPath = null;
		View progressView;

		@Override
		protected String doInBackground(String... params) {
			return downloadFile(params);
		}

		protected void onPostExecute(String result) {
			onDownloadFinished(result);
		}

		PDFAsyncTask(Note note, View progressView) {
			this.note = note;
			this.progressView = progressView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			view.setPreviewImageVisibility(View.GONE);
			view.setDividerVisibility(View.VISIBLE);
			// The preview is hidden and the divider is shown as the busy indicator while the
			// download runs.
			view.getDividerView().animate();
		}

		protected String downloadFile(String... params) {
			try {
				MediaDownloaderModel model = new MediaDownloaderModel(context);
				localPath = model.download(NoteDetailsPresenterImpl.this.note);
			} catch (final Exception e) {
				UoloLogger.info("Size Test", "Exception inside async task Catch rhere");
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				// doInBackground runs off the main thread, so the restore-and-message UI work is
				// posted through the Handler.
				handler.post(new Runnable() {
					@Override public void run() {
						UoloLogger.info("Size Test", "Exception inside async task do in back");
						view.setDividerVisibility(View.GONE);
						view.setPreviewImageVisibility(View.VISIBLE);
						view.setAttachmentsVisibility(View.VISIBLE);
						view.setAttachmentVisibility(View.VISIBLE);
						view.showMessage("Unable to proceed. Check you network connection.");
					}
				});
			}
			return localPath;
		}

		/**
		 * An empty path restores the preview and hides the divider; nothing is saved.
		 */
		protected void onDownloadFinished(String path) {
			super.onPostExecute(path);
			view.setPreviewImageVisibility(View.GONE);
			view.setDividerVisibility(View.GONE);
			if (TextUtils.isEmpty(path)) {
				view.setPreviewImageVisibility(View.VISIBLE);
				view.setDividerVisibility(View.GONE);
			} else {
				Note currentNote = NoteDetailsPresenterImpl.this.note;
				currentNote.mmpath_local = path;
				File file = new File(localPath);
				long len = file.length();
				long size = Math.round(len / 1024d);
				UoloLogger.info("Size Test", "detail note size " + currentNote.mmsize + " file size: " + size);
				// The recorded size in KB is compared with the file length rounded to KB. With
				// mmsize 800, a file of 819200 bytes (800 KB) is kept; one of 409600 bytes (400
				// KB) is deleted, and the next bind then offers the download again.
				if (currentNote.mmsize > size) {
					UoloLogger.info("Size Test", "detail note size " + currentNote.mmsize + " file sie: " + file.length()/1024);
					if (file.exists()) {
						file.delete();
					}
				}
				// The rebind happens before the save, so the screen reflects the new path even if
				// updateNote throws.
				bindNoteObject();
				try {
					noteRepository.updateNote(NoteDetailsPresenterImpl.this.note);
				} catch (Exception e) {
					UoloLogger.logException("NoteDetailsPresenter", "Exception", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				}
			}
		}
	}

	/**
	 * Task to Download and handle the Video and Media service request and responses
	 */
	// Downloads the media of the current note in background.
	class VideoAsyncTask extends AsyncTask<String, Void, String> {
		Note note;
		String localPath = null;
		View progressView;

		@Override
		protected String doInBackground(String... params) {
			return downloadMedia(params);
		}

		protected void onPostExecute(String result) {
			onDownloadFinished(result);
		}

		VideoAsyncTask(Note note, View progressView) {
			this.note = note;
			this.progressView = progressView;
		}

		@Override protected void onPreExecute() {
			super.onPreExecute();
			// The background image is swapped for the progress bar until the download ends.
			view.getBackgroundImage().setVisibility(View.GONE);
			view.getProgressBar().setVisibility(View.VISIBLE);
			view.getProgressBar().animate();
		}

		protected String downloadMedia(String... params) {
			try {
				MediaDownloaderModel model = new MediaDownloaderModel(context);
				localPath = model.download(NoteDetailsPresenterImpl.this.note);
			} catch (final Exception e) {
				UoloLogger.info("Size Test", "Exception inside async task Catch rhere");
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				// On failure the background image, name label and progress bar are made visible
				// again on the main thread.
				handler.post(new Runnable() {
					@Override public void run() {
						UoloLogger.info("Size Test", "Exception inside async task do in back");
						view.getBackgroundImage().setVisibility(View.VISIBLE);
						view.getNameLabel().setVisibility(View.VISIBLE);
						view.getProgressBar().setVisibility(View.VISIBLE);
						view.showMessage("Unable to proceed. Check you network connection.");
					}
				});
			}
			return localPath;
		}

		protected void onDownloadFinished(String path) {
			super.onPostExecute(path);
			view.getBackgroundImage().setVisibility(View.VISIBLE);
			view.getProgressBar().setVisibility(View.GONE);
			if (TextUtils.isEmpty(path)) {
				view.getBackgroundImage().setVisibility(View.VISIBLE);
				view.getProgressBar().setVisibility(View.GONE);
			} else {
				Note currentNote = NoteDetailsPresenterImpl.this.note;
				currentNote.mmpath_local = path;
				File file = new File(localPath);
				long len = file.length();
				long size = Math.round(len / 1024d);
				UoloLogger.info("Size Test", "detail note size " + currentNote.mmsize + " file size: " + size);
				// The same size check as the PDF task: a file shorter than the recorded KB size is
				// deleted after download.
				if (currentNote.mmsize > size) {
					UoloLogger.info("Size Test", "detail note size " + currentNote.mmsize + " file sie: " + file.length()/1024);
					if (file.exists()) {
						file.delete();
					}
				}
				bindNoteObject();
				try {
					noteRepository.updateNote(NoteDetailsPresenterImpl.this.note);
				} catch (Exception e) {
					UoloLogger.logException("NoteDetailsPresenter", "Exception", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				}
			}
		}
	}

	/**
	 * Thread to load the JSON responses when the adapter is at initial stage.
	 */
	class InitialWorkerThread extends Thread {
		/**
		 * Used when the adapter starts empty. It holds the shared lock object and the parsed
		 * details array.
		 */
		ThreadSynchronize threadSync;
		JSONArray readUserArray;

		InitialWorkerThread(ThreadSynchronize threadSync, JSONArray readUserArray) {
			this.threadSync = threadSync;
			this.readUserArray = readUserArray;
		}

		@Override
		public void run() {
			UoloLogger.verbose("NoteDetailsPresenter", "InitialWorkerThread running..");
			threadSync.syncReadUsers(readUserArray);
		}
	}

	/**
	 * Thread to load the JSON responses when the adapter has items already loaded.
	 */
	class CoWorkerThread extends Thread {
		/**
		 * Used once the adapter already has users. Dedup in syncReadUsers keeps repeated sync runs
		 * from adding them again.
		 */
		ThreadSynchronize threadSync;
		JSONArray readUserArray;

		CoWorkerThread(ThreadSynchronize threadSync, JSONArray readUserArray) {
			this.threadSync = threadSync;
			this.readUserArray = readUserArray;
		}

		@Override
		public void run() {
			UoloLogger.verbose("NoteDetailsPresenter", "CoWorkerThread running..");
			threadSync.syncReadUsers(readUserArray);
		}
	}

	/**
	 * Class that handles the responses according to the thread
	 */
	class ThreadSynchronize {

		/**
		 * Sync read users.
		 *
		 * @param readUserArray array
		 * @see NoteReadUsersRecyclerAdapter NoteReadUsersRecyclerAdapter
		 */
		synchronized void syncReadUsers(JSONArray readUserArray) {
//			This synchronized method checks whether a user is already
//			loaded, then syncs it with the adapter and then the main dataset backing it.

			for (int j = 0; j < readUserArray.length(); j++) {
				// Synchronized on the one shared instance, so overlapping worker threads add and
				// sort one after another.
				JSONObject userObject;
				try {
					userObject = readUserArray.getJSONObject(j);
					ReadUser user = toReadUser(userObject);
					if (user != null) {
						// Entries that fail to convert, or whose user id is already listed, are
						// skipped, so the list holds each user once.
						if (!hasReadUser(user.getUserId())) {
							{
								//Add the Read User to the user collection
								readUsers.add(user);
							}
						}
					}
				} catch (Exception e) {
					UoloLogger.logException("NoteDetailsPresenter", "Exception", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				}
			}
			try {
				// Sorted by lowercase display name. A failed sort is logged and the unsorted list
				// is still posted.
				Collections.sort(readUsers, new ReadUserComparator());
			} catch (Exception e) {
				UoloLogger.logException("NoteDetailsPresenter", "Exception", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			}
//			Hand the sorted list to the adapter on the main thread.
			handler.post(new Runnable() {
				public void run() {
					readUsersAdapter.setReadUsers(readUsers);
					readUsersAdapter.notifyDataSetChanged();
					UoloLogger.verbose("NoteDetailsPresenter", "Adapter size after sorting :" + readUsersAdapter.getItemCount());
				}
			});
		}
	}

	/**
	 * Sort the ReadUser objects according to alphabethical order.
	 */
	private class ReadUserComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareUsers((ReadUser) o1, (ReadUser) o2);
		}

		public int compareUsers(ReadUser user1, ReadUser user2) {
			// Case is ignored: "alice" sorts before "Bob" because both are compared in lowercase.
			return user1.getDisplayName().toLowerCase().compareTo(user2.getDisplayName().toLowerCase());
		}
	}

	/**
	 * Task to Download and handle the Audio and Media service request and responses
	 */
	class MediaAsyncTask extends AsyncTask<String, Long, String> {
		/**
		 * Audio download task started by the cover click. Like the others, it downloads the outer
		 * note rather than the one passed in.
		 */
		Note note;
		String localPath = null;
		ProgressBar progressBar;
		long downloadedKb = 0;

		@Override
		protected String doInBackground(String... params) {
			return downloadMedia(params);
		}

		protected void onPostExecute(String result) {
			onDownloadFinished(result);
		}

		MediaAsyncTask(Note note, ProgressBar progressBar) {
			this.note = note;
			this.progressBar = progressBar;
		}

		protected String downloadMedia(String... params) {
			try {
				MediaDownloaderModel model = new MediaDownloaderModel(context);
				localPath = model.download(NoteDetailsPresenterImpl.this.note);
				// An empty result skips the file check and reaches onDownloadFinished, which
				// restores the download cover.
				if (TextUtils.isEmpty(localPath)) {
					return localPath;
				}
				File file = new File(localPath);
				if (file.exists())
					downloadedKb = file.length() / 1024L;
			} catch (Exception e) {
				UoloLogger.logException("NoteDetailsPresenter", "exception", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
				handler.post(new Runnable() {
					@Override public void run() {
						view.getLoadingBar().setIndeterminate(false);
						// On failure the cover, the label showing the recorded size in KB and the
						// download icon are restored on the main thread.
						view.getActionLabel().setText(NoteDetailsPresenterImpl.this.note.mmsize + " KB");
						view.setCoverVisibility(TextView.VISIBLE);
						view.loadCoverImage(R.drawable.download_ic_mb);
						view.showMessage("Unable to proceed. Check you network connection.");
					}
				});
			}
			return localPath;
		}

		protected void onDownloadFinished(String path) {
			super.onPostExecute(path);
			try {
				view.getLoadingBar().setIndeterminate(false);
				if (TextUtils.isEmpty(path)) {
					view.loadCoverImage(R.drawable.download_ic_mb);
					view.setDividerVisibility(View.GONE);
				} else {
					NoteDetailsPresenterImpl.this.note.mmpath_local = path;
					// mmsize now holds the file length in kilobytes, as the size labels and checks read it.
					NoteDetailsPresenterImpl.this.note.mmsize = new File(path).length() / 1024L;
					// The rebind runs showAudioNote again, which now finds the file, sets hasMedia
					// and prepares the MediaPlayer before the note is saved.
					bindNoteObject();
					noteRepository.updateNote(NoteDetailsPresenterImpl.this.note);
					view.setCoverVisibility(TextView.VISIBLE);
				}
			} catch (Exception e) {
				UoloLogger.info("NoteDetailsPresenter", e.toString());
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			}
		}
	}

}
