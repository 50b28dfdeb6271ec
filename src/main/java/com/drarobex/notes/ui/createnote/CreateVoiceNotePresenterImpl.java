/*
 * Drives a voice-note screen: it records microphone audio to an AAC/MPEG-4 file, plays it back,
 * and turns it into a note that is posted on the event bus and stored in the note repository.
 * initFromArguments must run first, because it creates the main-thread handler, the repositories
 * and the event bus that the other methods use. When the bundle carries a local media path, the
 * screen opens straight into the recorded state with that file. The flags recording, playing and
 * recordingDone, together with filePath, are shared by the recorder calls, the timer, waveform and
 * playback runnables posted on the handler, and the discard dialogs. Record states are passed to
 * the view as numeric codes 0, 2, 3 and 4.
 */
package com.drarobex.notes.ui.createnote;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.services.MediaRequestObject;
import com.drarobex.notes.utils.ViewAnimationUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class CreateVoiceNotePresenterImpl extends CreateNotePresenterImpl implements CreateVoiceNotePresenter
{

    /**
     * Non-null from startRecording until stopRecording releases it; onSelectGroups treats a
     * non-null recorder as an active recording.
     */
    MediaRecorder recorder;

    /**
     * Main-looper handler created in initFromArguments; the timer, waveform and playback tasks are
     * all posted on it, and release removes everything still pending.
     */
    Handler handler;

    /**
     * Seconds shown by timerTask; reset to 0 at each startRecording and incremented once per tick.
     */
    int elapsedSeconds = 0;

    /**
     * Recording limit in seconds; the constructor replaces the default of 30 with
     * NoteUtils.getVoiceNoteDuration, and the value sets both the recorder's max duration and the
     * timer's stop point.
     */
    public int maxSeconds = 30;

    /**
     * Set by timerTask once the shown count equals maxSeconds; the next tick then enables the
     * controls instead of counting.
     */
    boolean timeUp = false;

    boolean recording = false;

    String logTag = CreateVoiceNotePresenterImpl.class.getSimpleName();

    /**
     * Path of the current audio file: set by createAudioFilePath for a new recording or from the
     * bundle for a shared one, and emptied after sending or after discarding a shared file;
     * several methods test it for emptiness.
     */
    String filePath = null;

    /**
     * Size in kilobytes (bytes / 1024, truncated) measured when the player is initialised;
     * buildNote copies it into mmsize.
     */
    long fileSize = 0;

    boolean playing = false;

    CreateVoiceNoteView voiceView;

    Context voiceContext;

    UserRepository userRepository;

    User currentUser;

    NoteRepository noteRepository;

    String userId = null;

    String channelId = null;

    /**
     * Copied from userId when that is non-empty; used as the first part of an individual chat's
     * channel id.
     */
    String senderId = null;

    boolean recordingDone = false;

    /**
     * True when the file came in through the bundle; deleteRecording then only clears filePath and
     * does not delete the file from storage.
     */
    boolean fromShare = false;

    ArrayList<String> channelIds = new ArrayList<>();


    MediaPlayer player;

    /**
     * Reads the configured voice note duration once, so the limit is fixed for the lifetime of
     * this presenter.
     */
    public CreateVoiceNotePresenterImpl(CreateVoiceNoteView view, Context voiceContext)
    {
        super(view,voiceContext);
        this.voiceView = view;
        this.voiceContext = voiceContext;
        maxSeconds = NoteUtils.getVoiceNoteDuration(voiceContext);
        UoloLogger.info(logTag,"voiceduration "+maxSeconds);
    }


    /**
     * Reads user_id, channel_id and mmpath_local from the bundle and builds the handler and
     * repositories that the rest of the class needs, so it has to run before recording, playback
     * or sending.
     */
    public void initFromArguments(Bundle bundle)
    {
        userId = bundle.getString("user_id");
        channelId = bundle.getString("channel_id");
        eventBus = EventBus.getDefault();
        handler = new Handler(Looper.getMainLooper());
        userRepository = new UserRepository(voiceContext);
        // buildNote reads currentUser.id, so sending depends on this lookup returning a user.
        currentUser = userRepository.getUserById(userId);
        noteRepository = new NoteRepository(voiceContext);

        if (!TextUtils.isEmpty(channelId)) {
            channelIds.add(channelId);
        }
        if (!TextUtils.isEmpty(userId)) {
            senderId = userId;
        }

        // A non-empty mmpath_local means audio is being shared in, so recording is skipped and the
        // screen goes straight to state 3 with the file loaded for playback.
        filePath = bundle.getString("mmpath_local");
        if(!TextUtils.isEmpty(filePath)){
            fromShare = true;

            initMediaPlayer();
            //init page
            recording = false;
            playing = false;
            recordingDone = true;
            voiceView.setStatusText("Share now...");
            voiceView.setRecordState(3);
            voiceView.setPanelVisibility(View.VISIBLE);
            // Duration in whole seconds: a 7500 ms file gives 7 and shows "00:07", while 42
            // seconds shows "00:42"; a missing player gives 0.
            int duration = (player != null) ? player.getDuration() / 1000 : 0;
            voiceView.setTimerText(((duration < 10) ?"00:0" : "00:")+duration);


            UoloLogger.error(logTag,"init voice player");
        }
        voiceView.getShareUri();
    }

    /**
     * Releases any previous recorder, configures a fresh one that writes to a new file, starts it
     * one second later and begins the waveform loop after two seconds; the controls stay disabled
     * until stopRecording or the timer's time-up tick enables them.
     */
    public void startRecording()
    {
        fromShare = false;

        timeUp = false;
        voiceView.setRecordState(2);
        voiceView.setStatusText("Initializing...");
        voiceView.setTimerText("");
        voiceView.setWaveformVisible(false);
        voiceView.setControlsEnabled(false);

        elapsedSeconds = 0;
        if (recorder != null)
        {
            recorder.release();
            recorder = null;
        }
        recorder = new MediaRecorder();

        // setMaxDuration takes milliseconds, so a limit of 30 seconds becomes 30000 ms and the
        // recorder itself stops writing at the limit.
        recorder.setMaxDuration(maxSeconds * 1000);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // MediaRecorder needs this order (source, format, output file and encoder, then prepare).
        // createAudioFilePath also overwrites filePath, so the path of any earlier recording is
        // dropped here.
        recorder.setOutputFile(createAudioFilePath());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recording = true;
        try {
            recorder.prepare();
        } catch (IOException e){
            UoloLogger.error(logTag, "prepare() failed");
        }
        // Starts the recorder and the timer after one second; if start throws, the error goes to
        // Crashlytics and the timer is never posted.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    recorder.start();
                    handler.post(timerTask);
                    voiceView.setStatusText("Listening...");
                    voiceView.setRecordVisibility(View.VISIBLE);
                }
                catch (Exception e){
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(),e,null).toString()));
                }
            }
        }, 1000);
        // Updates the waveform from the recorder's amplitude while recording.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (recorder != null)
                {
                    int nAmplitude = recorder.getMaxAmplitude();
                    // Subtracting 500 flattens low background levels, and the floor of 1 keeps
                    // log10 at 0 instead of negative; for example, amplitude 10500 becomes 10000,
                    // log10 gives 4, and the gain is 4 × the pixel size of 20 dp.
                    nAmplitude = Math.max(1, nAmplitude - 500);

                    float nGain = ViewAnimationUtils.dpToPx(voiceContext, 20) * (float) Math.log10(nAmplitude);

                    voiceView.setWaveformVisible(true);
                    voiceView.setAmplitude(nGain);
                    // The loop reschedules itself every 50 ms only while recording is true, so
                    // stopRecording ends it at the next tick.
                    if (recording)
                        handler.postDelayed(this, 50);
                }
            }

        }, 2000);

    }

    /**
     * Cancels the timer and releases the recorder; stop() can throw, for example when no audio was
     * captured yet, so it is caught and release() still runs in finally.
     */
    public void stopRecording()
    {

        recording = false;
        recordingDone = true;
        // State 3 is the same code used when a shared file is loaded and when playback completes.
        voiceView.setRecordState(3);


        handler.removeCallbacks(timerTask);
        if (recorder != null)
        {
            UoloLogger.error(logTag, "Recorder stopped");
            try
            {
                recorder.stop();

            }
            catch (Exception e)
            {
                 UoloLogger.logException(logTag,"Exception",e);
            }
            finally
            {
                recorder.release();
            }
            recorder = null;
            voiceView.setControlsEnabled(true);
        }
    }

    /**
     * Rebuilds the player from filePath before each play, so a player released by stopPlayback is
     * never started again; if the file is missing the player stays null and playing is reset to
     * false.
     */
    public void startPlayback()
    {
        initMediaPlayer();
        playing = true;
        initMediaPlayer();
        if (player == null)
        {
            playing = false;
            return;
        }
        player.start();
        // Starts the 100 ms polling loop that updates the timer label from the player position.
        handler.postDelayed(playbackTask, 100);
    }

    /**
     * Shows the full duration in the timer and releases the player; the field keeps the released
     * instance until initMediaPlayer replaces it.
     */
    public void stopPlayback()
    {
        try
        {
            playing = false;
            voiceView.setRecordState(4);
            if (player == null)
                UoloLogger.error(logTag, "MediaPlayer empty instance..");
            else
            {
                // Update timer label.
                int duration = player.getDuration() / 1000;
                voiceView.setTimerText(((duration < 10) ? "00:0" : "00:")+duration);
                player.stop();
                player.release();
            }
        }
        catch (Exception e)
        {
            UoloLogger.logException(logTag, "Exception", e);
        }

    }

    public boolean isPlaying()
    {
        return playing;
    }

    /**
     * Releases any existing player and creates a new one only when the file at filePath exists;
     * otherwise player stays null, which startPlayback treats as nothing to play. Exceptions,
     * including one from a null filePath, are caught and logged.
     */
    public void initMediaPlayer()
    {
        try
        {
            UoloLogger.error(logTag, "initMediaPlayer");
            if (player != null)
            {
                player.release();
                player = null;
            }
            File file = new File(filePath);
            if (file.exists())
            {
                fileSize = file.length() / 1024;
                player = MediaPlayer.create(voiceContext, Uri.fromFile(file));
                player.setOnCompletionListener(completionListener);
            }
        }
        catch (Exception e)
        {

            UoloLogger.info(logTag, e.toString());
        }
    }

    /**
     * Clears recordingDone, stops playback if it is running and resets the record state to 0, then
     * either drops a shared file's path or deletes a locally recorded file; when filePath is empty
     * nothing else happens.
     */
    public void deleteRecording()
    {
        recordingDone = false;
        if (!TextUtils.isEmpty(filePath))
        {

            if (player != null)
            {
                try
                {
                    if (player.isPlaying())
                        stopPlayback();
                }
                catch (Exception e)
                {
                    UoloLogger.logException(logTag, "Exception", e);
                }
            }
            voiceView.setRecordState(0);
            // Shared files came in through the bundle, so they are left on disk and only the path
            // is cleared.
            if (fromShare){
                filePath = "";
            }
            else {
                File file = new File(filePath);
                file.delete();
            }
        }
    }


    /**
     * Builds a name from the current time in milliseconds (AUD_<millis>.m4a), creates the
     * directory and an empty file if needed, and stores the path in filePath as a side effect.
     */
    private String createAudioFilePath()
    {
        filePath = Constants.audioDirectory + "/AUD_" + System.currentTimeMillis() + ".m4a";
        File outputdir = new File(Constants.audioDirectory);
        if (!outputdir.exists())
        {
            outputdir.mkdirs();
        }
        File file = new File(filePath);
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                UoloLogger.logException(logTag, "IOException", e);
            }
        }
        return filePath;
    }

    /**
     * Fills a new note from the recorded file and the screen state; local id, id and capture time
     * all come from the current time. mtype is 1 for group notes and 2 for an individual chat.
     */
    private Note buildNote()
    {
        String timeStamp = String.valueOf(new Date().getTime());
        Note note = new Note();

        note.local_id = timeStamp;
        note.id = note.local_id;
        note.composer_id = userId;
        note.message = "";
        note.title = messageEditText.getText().toString();
        note.tags = "";
        note.mtype = 1;
        note.mmtype = 3;
        note.mmpath_local = filePath;
        note.mmsize = fileSize;
        note.note_type = 6;
        note.src = 1;
        note.state = 0;
        note.read_status = 1;
        note.capture_ts = new Date();
        if (!isIndividualChat)
        {
            note.channel_id = getRecipients();
            note.mtype = 1;
        }
        else
        {
            // For an individual chat the channel id joins sender and recipients; for example,
            // sender u1 and recipient u2 give "u1,u2".
            note.channel_id = senderId + "," + getRecipients();
            note.recipient_id = getRecipients();
            note.mtype = 2;
        }
        UoloLogger.error(logTag, " Recipients : " + getRecipients());
        note.systemCreatedBy = currentUser.id;
        note.systemCreatedAt = note.capture_ts;
        note.has_watermark = false;
        return note;
    }

    /**
     * Checks that the file still exists, makes sure each recipient has an individual channel,
     * builds the note, marks it as scheduled if a schedule time is set, posts it for upload,
     * stores it and closes the screen.
     */
    public void sendVoiceNote()
    {
        if (TextUtils.isEmpty(filePath))
        {
            UoloLogger.error(logTag, "Audio File path empty..");
            voiceView.showMessage("No audio attachment found");
        }
        else
        {
            File file = new File(filePath);
            if (!file.exists())
            {
                UoloLogger.error(logTag, "Audio File not Exists..");
                voiceView.showMessage("No audio attachment found");
            }
            else
            {
                UoloLogger.error(logTag, "Audio file exists");

                // getRecipients() is a comma-separated list whose entries are trimmed one by one;
                // for example, "a, b" yields a and b.
                String[] recipientIds = getRecipients().split(",");
                for (int i = 0; i < recipientIds.length;i++) {
                    ensureIndividualChannel(recipientIds[i].trim());
                }

                Note note = buildNote();
                if (scheduleTime != null)
                {
                    note.state = 1;
                    note.schedulestate = 1;
                    note.schedulets = scheduleTime.getTime();
                }
                // The upload event is posted before the note is inserted, and both steps receive
                // the same Note instance.
                eventBus.post(new MediaUploaderEvent(note, 1));
                noteRepository.insertNote(note);
                // Clearing filePath keeps release() from deleting the sent file, because
                // deleteRecording does nothing when the path is empty.
                filePath = "";

                if (allContacts != null)
                {
                    Toast.makeText(voiceContext, "Your Voice Note has been sent to all selected contacts.", Toast.LENGTH_LONG).show();
                    voiceView.finishWithChannels(200,1,getRecipients());
                }
                else
                {
                    // A scheduled note returns RESULT_CANCELED and an immediate one RESULT_OK,
                    // each together with the note id.
                    voiceView.finishWithResult(scheduleTime == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, 1, note.id);
                }
            }
        }
    }

    /**
     * Gives the class a public onEvent subscriber method, which greenrobot EventBus requires
     * before register() accepts it; incoming MediaRecorder requests are not acted on.
     */
    public void onEvent(MediaRequestObject mediaObject)
    {

    }

    /**
     * Registers at most once: the isRegistered check avoids the exception EventBus throws on a
     * second registration.
     */
    @Override public void registerEventBus()
    {
        if (eventBus == null)
            eventBus = EventBus.getDefault();

        if (!eventBus.isRegistered(this))
            eventBus.register(this);
    }

    /**
     * Cancels every pending handler task first, so no timer, waveform or playback callback runs
     * after teardown. A recording still running makes the user confirm the discard; otherwise any
     * leftover file is deleted, or its path is dropped if it was shared.
     */
    public void release()
    {
        handler.removeCallbacksAndMessages(null);
        if (playing)
        {
            stopPlayback();
        }
        if (recording)
            showDiscardAndExitDialog();
        else
            deleteRecording();
    }

    /**
     * Listeners.
     */

    Runnable timerTask = new Runnable()
    {
        // Ticks once per second. It shows elapsedSeconds and then sets timeUp when the shown value
        // equals maxSeconds, so with a limit of 30 the label runs from 0 to 30, and the following
        // tick enables the controls and calls getShareUris.
        @Override public void run()
        {
            if (!timeUp)
            {
                voiceView.setTimerText(NoteUtils.getDisplayableTime(elapsedSeconds, false));
                handler.postDelayed(this, 1000);
                timeUp = elapsedSeconds == maxSeconds;
                elapsedSeconds++;
            }
            else
            {
                UoloLogger.error(logTag, "Timer updater..");
                voiceView.setControlsEnabled(true);
                voiceView.getShareUris();
            }
        }
    };


    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {

        // When playback ends, the view returns to state 3, the full duration is shown, and a fresh
        // player is prepared from filePath.
        @Override public void onCompletion(MediaPlayer mp)
        {
            voiceView.setRecordState(3);
            voiceView.setControlsEnabled(true);
            int duration = 0;
            try
            {
                // If reading the duration fails, the value falls back to 0 and the label is still
                // updated.
                duration = player.getDuration() / 1000;
            }
            catch (Exception e) {
                UoloLogger.logException(logTag,"Exception",e);
            }
            playing = false;
            voiceView.setTimerText(NoteUtils.getDisplayableTime(duration, false));
            initMediaPlayer();
        }
    };

    private int playbackSeconds = 0;

    Runnable playbackTask = new Runnable()
    {
        @Override public void run()
        {
            // Polls every 100 ms while playing is true; once stopPlayback or completion clears the
            // flag, the loop ends without rescheduling. For example, a position of 12400 ms shows
            // "00:12".
            if (isPlaying())
            {

                playbackSeconds = player.getCurrentPosition() / 1000;
                voiceView.setTimerText((playbackSeconds < 10 ? "00:0" + playbackSeconds : "00:" + playbackSeconds));
                handler.postDelayed(this, 100);
            }

        }
    };

    public boolean hasRecording()
    {
        return recordingDone;
    }

    /**
     * Used by release while a recording is still running. Discarding stops playback and recording,
     * deletes the file and finishes the host, which requires voiceContext to be an Activity.
     */
    public void showDiscardAndExitDialog()
    {
        MaterialDialog dialog = new MaterialDialog.Builder(voiceContext)
                .title("Discard")
                .content("Are you sure you want to discard this note?")
                .typeface(boldFont, regularFont)
                .positiveText("Discard")
                .negativeText("Keep Editing")
                .callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        super.onPositive(dialog);
                        stopPlayback();
                        stopRecording();
                        deleteRecording();
                        voiceView.setStatusText("Tap & Speak");
                        voiceView.setTimerText("");
                        voiceView.setPanelVisibility(View.INVISIBLE);
                        ((Activity)voiceContext).finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                }).build();

        voiceView.showDialog(dialog);
    }

    /**
     * Shown only when there is a file path; unlike the exit variant, confirming keeps the screen
     * open and resets it for a new recording.
     */
    @Override
    public void showDiscardDialog()
    {
        if(!TextUtils.isEmpty(filePath))
        {

            MaterialDialog dialog = new MaterialDialog.Builder(voiceContext)
                    .title("Discard")
                    .content("Are you sure you want to discard this note?")
                    .typeface(boldFont, regularFont)
                    .positiveText("Discard")
                    .negativeText("Keep Editing")
                    .callback(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onPositive(MaterialDialog dialog)
                        {
                            super.onPositive(dialog);
                            stopPlayback();
                            deleteRecording();
                            voiceView.setStatusText("Tap & Speak");
                            voiceView.setTimerText("");
                            voiceView.setPanelVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog)
                        {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }

                    }).build();

            voiceView.showDialog(dialog);
        }
    }

    /**
     * Group selection is blocked for notecasts, during playback, and whenever a recorder exists,
     * which spans the whole time from startRecording to stopRecording.
     */
    @Override
    public void onSelectGroups()
    {
        if (isNotecast)
            voiceView.showMessage("Notecast group can not be associated with any other groups");
        else if (isPlaying())
        {
            UoloLogger.error(logTag, "Can't select group while Media Playing..");
            voiceView.showMessage("Stop the Audio player and select Group");
        }
        else if (recorder != null){
            UoloLogger.error(logTag, "Can't select group while Recording..");
            voiceView.showMessage("Stop the Voice Recorder and select Group");
        }
        else
            super.onSelectGroups();
    }

    public MediaRecorder getRecorder()
    {
        return recorder;
    }

    public boolean isRecording()
    {
        return recording;
    }






}
