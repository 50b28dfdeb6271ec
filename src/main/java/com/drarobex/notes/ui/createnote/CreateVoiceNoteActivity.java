/*
 * Records, plays back and sends a voice note. onCreate builds the views, then creates
 * CreateVoiceNotePresenterImpl from the intent extras and shows its maximum duration. Taps on the
 * voice view move the presenter through starting a recording, stopping it and toggling playback.
 * Setters such as setStatusText, setTimerText and setAmplitude give the presenter the status,
 * timer and amplitude displays. Save or send calls sendVoiceNote, while back or home either opens
 * the presenter's discard dialog or releases the presenter and finishes.
 */
package com.drarobex.notes.ui.createnote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.ui.channel.ChannelActivity;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.views.VoiceView;
import com.drarobex.notes.views.revealanim.SupportAnimator;

public class CreateVoiceNoteActivity extends CreateNoteActivity implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener, CreateVoiceNoteView {

	/**
	 * Tag for the Log.e calls in onDestroy and in the reverse animation listener.
	 */
	String TAG = "CreateVoiceNoteActivity";
	int layoutId = R.layout.fragment_voice_note;

	ChannelActivity channelActivity;
	CreateVoiceNotePresenterImpl voicePresenter;

	RelativeLayout layoutRoot;
	TextView maxDurationView, durationView, statusView;

	/**
	 * Used only by cancelReveal, which reverses it when set; revealListener clears it when the
	 * reverse animation ends.
	 */
	SupportAnimator revealAnimator;

	VoiceView voiceView;
	Context context;
	ImageButton recordButton;
	MenuItem shareItem;

	/**
	 * Views are looked up before the presenter is made, so maxDurationView already exists when its
	 * text is set at the end; the intent extras go to both init and initFromArguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		initNoteViews();

		UoloLogger.info("setRecipients", " onCreate" + getClass().getName());
		initPresenter(getIntent().getExtras());
		voicePresenter.initFromArguments(getIntent().getExtras());
		maxDurationView.setText("(maximum " + NoteUtils.getDisplayableTime(voicePresenter.maxSeconds, true) + ")");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_voice_note, menu);
		// shareItem and saveMenuItem are the same action_save_note item; setControlsEnabled shows
		// or hides it through shareItem.
		shareItem = menu.findItem(R.id.action_save_note);
		saveMenuItem = menu.findItem(R.id.action_save_note);
		sendMenuItem = menu.findItem(R.id.action_save_note_send);
		if (voicePresenter != null && voicePresenter.hasSchedule()) {
			datePickerButton.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Save and send both go to sendVoiceNote, and home behaves like the back button. Every
		// item is reported as handled.
		if (id == R.id.action_save_note || id == R.id.action_save_note_send) {
			voicePresenter.sendVoiceNote();
		} else if (id == android.R.id.home) {
			onBackPressed();
		}

		return true;
	}

	@Override
	public int getLayoutResId() {
		return layoutId;
	}

	@Override
	public void initNoteViews() {
		initMainViews();

		snackBarAnchor = (LinearLayout) findViewById(R.id.layout_snackbar_anchor);
		layoutRoot = (RelativeLayout) findViewById(R.id.layout_root);

		voiceView = (VoiceView) findViewById(R.id.voice_view);
		durationView = (TextView) findViewById(R.id.text_timer);
		durationView.setTypeface(regularTypeface);
		durationView.setText("");
		statusView = (TextView) findViewById(R.id.text_status);
		statusView.setTypeface(regularTypeface);
		recordButton = (ImageButton) findViewById(R.id.btn_record);
		maxDurationView = (TextView) findViewById(R.id.text_max_duration);
		maxDurationView.setTypeface(regularTypeface);

		hintLayout = (RelativeLayout) findViewById(R.id.layout_hint);
		hintLayout.setVisibility(View.GONE);

		// The record button starts hidden; setPanelVisibility, called from getShareUris, shows it
		// again.
		recordButton.setVisibility(View.INVISIBLE);

		setProgressState(View.INVISIBLE);

		// The button and the voice view have separate handlers: the button goes through onClick,
		// the voice view through recordClickListener.
		recordButton.setOnClickListener(this);
		voiceView.setOnClickListener(recordClickListener);

		// The listener registered here removes itself on its first callback in onGlobalLayout, so
		// it fires only once.
		getLayoutObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void initPresenter(Bundle savedInstanceState) {
		voicePresenter = new CreateVoiceNotePresenterImpl(this, this);
		setPresenter(voicePresenter);
		UoloLogger.info("setRecipients", " loadPresenter");
		isUsersListPending = true;
		voicePresenter.init(savedInstanceState);
	}

	/**
	 * The reveal is reversed before the presenter is released and the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		Log.e(TAG, "Fragment onDestroy");
		cancelReveal();
		voicePresenter.release();
		super.onDestroy();
	}

	private ViewTreeObserver getLayoutObserver() {
		return layoutRoot.getViewTreeObserver();
	}

	@Override
	public void onGlobalLayout() {
		getLayoutObserver().removeOnGlobalLayoutListener(this);
	}

	@Override
	public int getNoteType() {
		return 6;
	}

	/**
	 * btn_record goes to startRecording, which calls the presenter's onBackPressed;
	 * image_button_play starts or stops playback depending on isPlaying.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_record) {
			startRecording();
		} else if (view.getId() == R.id.image_button_play) {
			if (!voicePresenter.isPlaying()) {
				voicePresenter.startPlayback();
			} else {
				voicePresenter.stopPlayback();
			}
		}
	}

	/**
	 * reverse() returns a new animator, which replaces the field; the listener is added after
	 * start, and its onAnimationEnd runs when the reverse finishes.
	 */
	private void cancelReveal() {
		if (revealAnimator != null) {
			revealAnimator = revealAnimator.reverse(); // Reverse animation
			revealAnimator.start();
			revealAnimator.addListener(revealListener);
		}
	}

	// When the reverse animation ends, hide the holder view and show Channels
	SupportAnimator.AnimatorListener revealListener = new SupportAnimator.AnimatorListener() {

		@Override
		public void onAnimationStart() {
		}

		@Override
		public void onAnimationEnd() {
			// Hides the voice layout and clears the animator, so a later cancelReveal does
			// nothing, then asks channelActivity to show channels.
			layoutRoot.setVisibility(View.INVISIBLE);
			revealAnimator = null;
			channelActivity.showChannels();

			Log.e(TAG, "Anim reverse - end");
		}

		@Override
		public void onAnimationCancel() {
		}

		@Override
		public void onAnimationRepeat() {

		}
	};

	@Override
	public void setRecordState(int state) {
		voiceView.setFrame(state);
	}

	@Override
	public void setStatusText(CharSequence statusText) {
		statusView.setText(statusText);
	}

	@Override
	public void setTimerText(CharSequence timerText) {
		durationView.setText(timerText);
	}

	public void setProgressState(int state) {

	}

	@Override
	public void setAmplitude(float amplitude) {
		voiceView.animateRadius(amplitude);
	}

	@Override
	public void setRecordVisibility(int visibility) {
	}

	/**
	 * Ends recording: the status text changes, the presenter stops the recorder, the share item
	 * returns and the record button is shown.
	 */
	@Override
	public void getShareUris() {
		statusView.setText("Share now...");

		voicePresenter.stopRecording();
		setControlsEnabled(true);
		setPanelVisibility(View.VISIBLE);
		setProgressState(View.VISIBLE);
	}

	@Override
	public void getShareUri() {
		// Starts MediaUploaderService with an intent that carries no extras.
		Intent intent = new Intent(CreateVoiceNoteActivity.this, MediaUploaderService.class);
		startService(intent);
	}

	public void startRecording() {
		voicePresenter.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// An existing recording and one in progress both lead to the discard dialog; only when
		// neither holds is the presenter released and the activity finished.
		if (voicePresenter.hasRecording()) {
			voicePresenter.showDiscardAndExitDialog();
		} else if (voicePresenter.isRecording()) {
			voicePresenter.showDiscardAndExitDialog();
		} else {
			voicePresenter.release();
			finish();
		}
	}

	/**
	 * Each tap moves one step. With no recording and no recorder, a tap starts recording after a
	 * storage check; with a recorder running, it stops; once a recording exists, it toggles
	 * playback.
	 */
	View.OnClickListener recordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!voicePresenter.hasRecording()) {
				if (voicePresenter.getRecorder() == null) {
					// Recording starts only if FileUtils.getFreeStorageSpace reports at least 3072
					// (1024 + 2048); controls are disabled while it runs.
					if (FileUtils.getFreeStorageSpace() < 1024L + 2048L) {
						showMessage("Insufficient storage space available to record");
					} else {
						voicePresenter.startRecording();
						setControlsEnabled(false);
					}
				} else {
					// Stopping goes through getShareUris, which also sets the status text and
					// shows the record button.
					getShareUris();
					voicePresenter.stopRecording();
					setControlsEnabled(true);
				}
			} else {
				if (!voicePresenter.isPlaying()) {
					voicePresenter.startPlayback();
					setControlsEnabled(false);
					// Voice view frame 4 is shown during playback and frame 3 after it stops.
					setRecordState(4);
				} else {
					voicePresenter.stopPlayback();
					setControlsEnabled(true);
					setRecordState(3);
				}
			}
		}
	};

	@Override
	public void showMessage(final String message) {
		// Posting to the main looper lets showMessage be called from any thread and still show the
		// snackbar.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				new SnackBar.Builder(CreateVoiceNoteActivity.this).withMessage(message).show();
			}

		});
	}

	@Override
	public void setControlsEnabled(boolean state) {
		// Cases: false hides both send and share. true while the schedule layout is visible shows
		// send and hides share. true otherwise shows share and leaves send as it was.
		if (!state) {
			sendMenuItem.setVisible(state);
		}
		if (state && scheduleLayout.getVisibility() == View.VISIBLE) {
			sendMenuItem.setVisible(state);
			state = !state;
		}
		shareItem.setVisible(state);
	}

	@Override
	public void setPanelVisibility(int visibility) {
		recordButton.setVisibility(visibility);
	}

	@Override
	public void setWaveformVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the voice view's space in the layout.
		if (visible) {
			voiceView.setVisibility(View.VISIBLE);
		} else {
			voiceView.setVisibility(View.INVISIBLE);
		}
	}

}
