/*
 * Drives the create-video-note screen. init checks the launch bundle and picks the target channel,
 * and addCapturedImage takes a recorded file. A file up to 10 MB is wrapped directly in a
 * VideoNoteObject; a larger one is compressed first by the inner VideoCompressor task.
 * loadThumbnail then passes the file path to the view. The videoNote field is the state the other
 * methods share: removePreview and onBackPressed delete its file, saveState and restoreState carry
 * its path and captions across recreation, and saveNote builds the final Note, posts it for upload
 * and inserts it locally. Background threads post their UI steps through a Handler tied to the
 * thread that built the presenter.
 */
package com.drarobex.notes.vidcomprnupload.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.ui.createnote.CreateNotePresenterImpl;
import com.drarobex.notes.ui.createnote.CreateNoteView;
import com.drarobex.notes.vidcomprnupload.utility.MediaController;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("unchecked")
public class CreateVideoNotePresenterImpl extends CreateNotePresenterImpl implements
        CreateVideoNotePresenter {
    private final Context context;
    /**
     * Holds the same object as the superclass view, cast once to reach the video-specific calls.
     */
    private CreateVideoNoteView view;
    private int screenWidth;
    /**
     * The current video, or null when none is attached; hasNoVideo, removePreview, loadThumbnail
     * and saveNote all branch on this.
     */
    private VideoNoteObject videoNote;
    private Channel channel;
    private int sourceIndex = -1;
    /**
     * Path of the last captured file; VideoCompressor reads it from its background thread when it
     * compresses.
     */
    private String localPath;
    /**
     * Created without an explicit looper, so it posts to the constructing thread's looper; the
     * runnables it carries touch the view and videoNote.
     */
    private Handler handler;

    /**
     * The cast below throws ClassCastException if the given CreateNoteView is not also a
     * CreateVideoNoteView.
     */
    public CreateVideoNotePresenterImpl(CreateNoteView view, Context context) {

        super(view, context);
        this.context = context;
        this.view = (CreateVideoNoteView) view;
        handler = new Handler();
        screenWidth = DisplayUtils.getScreenWidth(context);
    }

    @Override
    public void init(Bundle bundle) {
        if (null == bundle) {
            view.showErrorAndFinish();
        } else {
            super.init(bundle);

            // Guarded so that a missing messageEditText is logged and reported instead of aborting
            // the rest of init.
            try {
                messageEditText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        animateTopLayout();
                    }
                });
            } catch (Exception e) {
                UoloLogger.logException("CreateVideoNote", "exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, "titleEditText is null").toString()));
            }

            view.showVideoPreview();

            ChannelRepository channelRepository = new ChannelRepository(context);
            if (hasChannel) {
                channel = channelRepository.getChannelById(channelId);
                if (channel == null) {
                    view.showErrorAndFinish();
                } else {
                    // Channel type 2 sets isIndividualChat, which later skips the group-recipient
                    // check in saveNote and stores the note with mtype 2.
                    if (channel.type == 2) {
                        isIndividualChat = true;
                    }
                }
            } else if (userObject != null) {
                ArrayList<String> channels = userObject.getAllChannels();
                if (!channels.isEmpty()) {
                    channel = channelRepository.getChannelById(channels.get(0));
                }
            } else {
                view.showErrorAndFinish();
            }
        }
    }

    @Override
    public void startImageCapture() {
        view.openCamera();
    }

    @Override
    public void addCapturedImage(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            localPath = path;


                            long videoSizeTemp = 0;

                            try {
                                videoSizeTemp = (new File(path).length() / (1024 * 1024));
                            } catch (Exception e) {
                                UoloLogger.error("CreateVideoNote", "File not found" + e.getMessage());
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                            }


                            if (localPath != null) {
                                if (videoSizeTemp <= 10) {
                                    // A fresh Note with a timestamp id backs the wrapper; the file
                                    // path goes both into mmpath_local and into the wrapper's own
                                    // filePath.
                                    Note note = createNote(null);
                                    note.mmpath_local = localPath;


                                    VideoNoteObject newVideoNote = new VideoNoteObject(context, note);
                                    newVideoNote.setFilePath(localPath);
                                    newVideoNote.setTertiaryText("mp4");
                                    videoNote = newVideoNote;

                                    loadThumbnail();
                                } else if (videoSizeTemp > 10) {
                                    // Focus is cleared before the compression task starts and
                                    // shows its progress UI in onPreExecute.
                                    view.getNoteEditText().clearFocus();
                                    new VideoCompressor().execute();

                                }
                            } else {
                                Toast.makeText(context, "File doesn't exist", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                }
                catch (java.lang.Error e)
                {
                    view.finishWithResult(Activity.RESULT_CANCELED, 0,"");
                    UoloLogger.error("CreateVideoNote" , ""+e);
                }

            }
        }).start();
    }

    /**
     * Same construction as the capture path but without the "mp4" tertiary text; restoreState
     * calls this on a worker thread.
     */
    private VideoNoteObject createVideoNoteObject(String path) {
        Note note = createNote(null);
        note.mmpath_local = path;
        VideoNoteObject videoNote = new VideoNoteObject(context, note);
        videoNote.setFilePath(path);
        return videoNote;
    }

    @Override
    public void removePreview() {
        if (videoNote != null) {
            MaterialDialog mDialog = new MaterialDialog.Builder(context)
                    .title("Remove Video")
                    .content("Are you sure you want to remove this video?")
                    .typeface(boldFont, regularFont)
                    .positiveText("Remove")
                    .negativeText("Keep")
                    .callback(
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    deleteVideoFile();
                                    view.clearVideoPreview();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.dismiss();
                                }
                            }).build();
            view.showDialog(mDialog);
        }
    }

    /**
     * Deletes the file on disk if it exists, then always drops videoNote and hides the preview, so
     * callers may use it whether or not a video is attached.
     */
    private void deleteVideoFile() {
        String path = videoNote != null ? videoNote.getFilePath() : null;
        if (path != null) {
            File videoFile = new File(path);

            if (videoFile.exists()) {
                videoFile.delete();
            }
        }
        videoNote = null;
        view.hideVideoPreview();
    }

    /**
     * First copies the current title text into the video's message. The task receives the path and
     * half the screen height twice, but only params[0], the file path, reaches view.setThumbnail
     * together with the response text. With no video, a retry toast appears instead.
     */
    private void loadThumbnail() {
        if (videoNote != null) {
            videoNote.setMessage(view.getTitleText());

            final int thumbnailWidth = DisplayUtils.getScreenHeight(context) / 2;
            final int thumbnailHeight = DisplayUtils.getScreenHeight(context) / 2;


            if (videoNote.getFilePath() != null) {
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        return extractThumbnail(params);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        showThumbnail(s);
                    }

                    protected String extractThumbnail(String... params) {
                        String thumbBitmap = params[0];
                        return thumbBitmap;
                    }

                    protected void showThumbnail(String thumbBitmap) {
                        view.setThumbnail(thumbBitmap, videoNote.getResponseText());
                    }
                }.execute(videoNote.getFilePath(), "" + thumbnailWidth, "" + thumbnailHeight);
            }
        } else {
            Toast.makeText(context, "Something went wrong.Please try again." , Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Without an id, the current epoch milliseconds become both local_id and id. Media defaults
     * such as note_type 8 and mmtype 5 are set here; saveNote and VideoNoteObject.buildNote later
     * overwrite several of them. This needs the inherited user to be non-null.
     */
    private Note createNote(String id) {
        if (id == null) {
            //generate new id
            id = String.valueOf(new Date().getTime());
        }

        Note note = new Note();
        note.local_id = id;
        note.id = note.local_id;
        note.composer_id = composerId;
        note.message = "";
        note.title = "";
        note.tags = getTagsText();

        note.mtype = 1;
        note.mmtype = 5;
        note.mmsize = 0;
        note.note_type = 8;
        note.src = 1;
        note.state = 0;
        note.read_status = 1;
        note.capture_ts = new Date();
        note.recipient_id = "";
        note.channel_id = channelId;
        note.systemCreatedBy = user.id;
        note.systemCreatedAt = note.capture_ts;
        return note;
    }

    @Override
    public boolean hasNoVideo() {
        return videoNote == null;
    }

    @Override
    public Bundle saveState(Bundle bundle) {
        String retainFileName = "";
        String captions = "";
        if (videoNote != null) {
            VideoNoteObject videoNoteObject = videoNote;
            UoloLogger.info("CreateVideoNote", "retain filename: " + videoNoteObject.getMmpathLocal());
            retainFileName = videoNoteObject.getFilePath();
            captions = videoNoteObject.getResponseText();
        }
        bundle.putString("saved_videos", retainFileName);
        bundle.putString("captions", captions);
        bundle.putString("tags", getTagsText());
        bundle.putString("title", view.getNoteText());
        return bundle;
    }

    @Override
    public void restoreState(Bundle b) {
        final String fileName = b.getString("saved_videos");
        final String captions = b.getString("captions");
        String title = b.getString("title", "");
        String tags = b.getString("tags", "");

        view.setNoteText(title);
        view.setDescriptionText("");

        String[] tag = tags.split(",");
        for (String aTag : tag)
            this.addTag(aTag);


        if (fileName != null && !fileName.isEmpty())
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final VideoNoteObject videoNote = createVideoNoteObject(fileName);
                    videoNote.setMessage(captions);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CreateVideoNotePresenterImpl.this.videoNote = videoNote;
                            loadThumbnail();
                        }
                    });
                }
            }).start();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        MaterialDialog mDialog = new MaterialDialog.Builder(context)
                .title("Discard")
                .content("Are you sure you want to discard this note?")
                .typeface(boldFont, regularFont)
                .positiveText("Discard")
                .negativeText("Keep Editing")
                .callback(
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                deleteVideoFile();
                                view.closeScreen();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }
                        }).build();
        view.showDialog(mDialog);
    }

    @Override
    public void saveNote() {
        UoloLogger.info("CreateVideoNote", "save it locally only");
        view.hideKeyboard();
        if (videoNote == null) {
            view.showMessage("No Video attached");
        } else {
            if (!isIndividualChat) {
                String recps = getRecipients();
                UoloLogger.info("CreateVideoNote", "recipients: " + recps);
                if (recps == null || recps.isEmpty()) {
                    UoloLogger.error("CreateVideoNote", "null recipients");
                    view.showMessage("Please select at least 1 group");
                    return;
                }
            }


            videoNote.setMessage(view.getTitleText());
            String title = view.getNoteText();
            ArrayList<String> localIds = new ArrayList<String>();
            String[] recipient = getRecipients().split(",");
            for (int i = 0; i < recipient.length; i++) {
                ensureIndividualChannel(recipient[i].trim());
            }
            Note note = videoNote.buildNote();
            note.tags = getTagsText();
            note.title = title;

            if (!isIndividualChat) {
                note.channel_id = getRecipients();
                note.mtype = 1;
            } else {
                note.channel_id = "";
                note.channel_id = userId + "," + getRecipients();
                note.mtype = 2;
            }

            note.read_status = 1;

            UoloLogger.info("CreateVideoNote", "isFacebooksharingEnabled : " + facebookShareEnabled);

            if (facebookShareEnabled) {
                note.fb_share_status = 1;
                UoloLogger.info("CreateVideoNote", "fb_share_status : " + note.fb_share_status);
            }

            UoloLogger.info("CreateVideoNote", "note id p: " + note.id);
            UoloLogger.info("CreateVideoNote", "Extension :: " +  note.extension_type);

            if (scheduleTime != null) {
                note.state = 1;
                note.schedulestate = 1;
                note.schedulets = scheduleTime.getTime();
            }
            // The upload event carries the same Note instance that is inserted locally on the next
            // line.
            eventBus.post( new MediaUploaderEvent(note, 1));
            noteRepository.insertNote(note);
            if (facebookShareEnabled) {
                publishNoteToFacebook(note);
            }
            localIds.add(note.id);
            UoloLogger.info("CreateVideoNote", "note id: " + note.id);
            UoloLogger.info("CreateVideoNote", "note_type = " + view.getNoteType());

            // With allContacts set, the result code is 200 and the recipient string is returned.
            // Otherwise the new note id is returned, with RESULT_OK only when nothing is
            // scheduled.
            if (allContacts != null) {
                Toast.makeText(context, "Your Video Note has been sent to all selected contacts.", Toast.LENGTH_LONG).show();
                view.finishWithChannels(200, 1, getRecipients());
            } else {
                view.finishWithChannels((scheduleTime == null) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, 1, localIds);
            }
        }
    }

    @Override
    public boolean hasSchedule() {
        return isIndividualChat;
    }

    @Override
    public void ensureIndividualChannel(String recipientId) {
        ChannelRepository channelRepository = new ChannelRepository(context);
        UserRepository userRepository = new UserRepository(context);
        channel = channelRepository.getChannelById(recipientId);
        if (channel == null) {
            User recipient = userRepository.getUserById(recipientId);
            if (user != null) {
                channel = NoteUtils.createIndividualChannel(user, recipient);
                if (channel != null && !channelRepository.channelExists(channel.id)) {
                    channelRepository.createChannel(channel);
                }
            }
        }
    }

    /**
     * Compresses localPath in the background by blocking on the first value of MediaController's
     * observable. Any non-null value counts as success, and the output path is then read from the
     * static MediaController.compressedVideoPath rather than from that value. Any exception
     * returns false, which hides the progress UI and shows a retry toast.
     */
    class VideoCompressor extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view.showCompressionProgress();

            Log.d("CreateVideoNote", "Start video compression");
        }

        @Override
        protected Boolean doInBackground(Void... vid) {
            try {
                return MediaController.getInstance().compressVideo(localPath).toBlocking().first() != null;
            } catch (Exception e) {
                UoloLogger.logException("CreateVideoNote", "exception", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean temp) {
            super.onPostExecute(temp);
            view.hideCompressionProgress();

            if (temp) {
                Note note = createNote(null);
                note.mmpath_local = MediaController.compressedVideoPath;


                VideoNoteObject newVideoNote = new VideoNoteObject(context, note);
                newVideoNote.setFilePath(MediaController.compressedVideoPath);
                newVideoNote.setTertiaryText("mp4");
                videoNote = newVideoNote;
                loadThumbnail();

                UoloLogger.debug("CreateVideoNote", "Compression successfully!");
            } else {
                Toast.makeText(context, "Something went wrong.Please try again!", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
