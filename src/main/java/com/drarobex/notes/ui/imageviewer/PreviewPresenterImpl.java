/*
 * Loads one note for the preview screen and feeds the view with its data. handleExtras reads a
 * note id and starts a worker thread that fetches the note, its composer and its channel, then
 * reports their names through the view. Only notes whose note_type is 3 go on to wrap the note in
 * an ImageNoteObject and decode its local file, bounded by capped screen size, into the PhotoView
 * on the UI thread. The note and imageNote fields set by that thread back getTitle, getShareUri
 * and hasWatermark. release closes the opened repositories, recycles the displayed bitmap and
 * clears that state.
 */
package com.drarobex.notes.ui.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.ImageNoteObject;
import com.drarobex.notes.utils.ImageUploaderUtils;
import com.drarobex.notes.views.photozoom.FastBitmapDrawable;

import java.io.File;

public class PreviewPresenterImpl implements PreviewPresenter {

    private PreviewView view;
    /**
     * Must be an AppCompatActivity, because the worker casts it to post the bitmap and to finish.
     */
    private Context context;
    private ImageNoteObject imageNote;
    private NoteRepository noteRepository;
    private UserRepository userRepository;
    private ChannelRepository channelRepository;
    /**
     * Written by the worker thread, including null when the note is not found, and cleared by
     * release.
     */
    private Note note;
    /**
     * Set at the start of handleExtras and used later as the log tag by the worker and by release.
     */
    String tag;

    public PreviewPresenterImpl(PreviewView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void handleExtras(Bundle extras) {
        tag = this.getClass().getSimpleName();
        if(extras == null)
            view.finishAfterDelay();
        else
        {
            view.showMessage("Preview Image Activity");
            view.hideLoading();
            // Without a "note_id" extra nothing loads, and the screen closes after the delay.
            String id = extras.getString("note_id");
            if(id == null)
                view.finishAfterDelay();
            else
                loadNoteAsync(id);
        }
    }

    private void loadNoteAsync(final String noteId) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
            /*Repositories ------------------------ */
                noteRepository = new NoteRepository(context);
                if(noteId == null) return;
                final Note note = noteRepository.getNote(noteId);
                // Stored even when null, so getTitle then returns an empty string.
                PreviewPresenterImpl.this.note = note;
                // A missing note closes the screen after the one-second delay, and nothing further
                // is loaded.
                if(note == null) {
                    view.finishAfterDelay();
                    return;
                }
                //user name
                String user_id = note.composer_id;
                // Shows "fname lname", e.g. A and B give "A B". If no user is found, nothing is
                // shown.
                if(user_id != null)
                {
                    //Get User Info
                    userRepository = new UserRepository(context);
                    User author = userRepository.getUserById(user_id);
                    if(author != null)
                        view.showAuthor(author.fname + " " + author.lname);
                }
                //channel name
                try {
                    // mtype 2 hides the channel line. Other types look up the channel, and nothing
                    // is shown when the id or the channel is missing.
                    if (note.mtype == 2) {
                        view.showChannel("");
                    } else {
                        String channel_id = note.channel_id;
                        if (channel_id != null) {
                            //Get Channel Info
                            channelRepository = new ChannelRepository(context);
                            Channel channel = channelRepository.getChannelById(channel_id);
                            if (channel != null)
                                view.showChannel(channel.name);
                        }
                    }
                }
                catch (final Exception e )
                {
                    // Exceptions from the channel lookup are logged locally and to Crashlytics,
                    // and loading continues.
                    UoloLogger.logException(tag, "exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                }
                try {
                    // Only note_type 3 continues to image decoding. Other notes keep just the
                    // author and channel text.
                    if (note.note_type != 3)
                        return;
                }
                catch (final Exception e )
                {
                    UoloLogger.logException(tag, "exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    return;
                }
                /*Make new object to grab image name ------------ */
                imageNote = new ImageNoteObject(context, note);
                // Screen height and width, capped, bound the decode so the bitmap is sampled down
                // rather than loaded at full resolution.
                int height = DisplayUtils.getScreenHeightCapped(context);
                int width = DisplayUtils.getScreenWidthCapped(context);
                try {

                    final Bitmap bitmap = DisplayUtils.decodeSampledFile(imageNote.getMediaPathLocal(), width, height);
                    ((AppCompatActivity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null bitmap, such as from an unreadable file, closes the
                                // activity at once instead of after the delay.
                                if (bitmap == null)
                                    ((AppCompatActivity) context).finish();
                                else view.getPhotoView().setImageBitmap(bitmap);
                            } catch (final Exception e1) {
                                UoloLogger.error(tag, "" + e1);
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), new Exception("PreviewPresenterImpl " + e1.toString()), null).toString()));
                            }
                        }
                    });
                }
                catch( Error e )
                {
                    UoloLogger.logThrowable(tag, "", e );
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                }
                catch (Exception e)
                {
                    UoloLogger.logException(tag, "", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                }
            }
        })).start();

    }

    public String getImagePath()
    {
        // Null until the worker builds imageNote, and null again after release.
        return imageNote != null ? imageNote.getMediaPathLocal() : null;
    }

    @Override
    public String getTitle() {
        // Falls back to an empty string so share intents never get a null title.
        return note != null ? note.title : "";
    }

    @Override
    public Uri getShareUri() {
        // Turns the local file path into a MediaStore Uri. It is null whenever there is no image
        // path.
        return getImagePath() != null ? ImageUploaderUtils.getMediaStoreUri(context, new File(getImagePath())) : null;
    }

    @Override
    public boolean hasWatermark() {
        // Reads imageNote directly. The activity calls it only after getShareUri returned
        // non-null.
        return imageNote.getHasWatermark();
    }

    @Override
    public void release() {
        // Only the repositories the worker thread actually created are non-null, so each one is
        // checked before it is closed.
        if(userRepository != null) userRepository.clearDatabase();
        if(channelRepository != null) channelRepository.closeDatabase();
        if(noteRepository != null) noteRepository.closeDatabase();
        if(view.getPhotoView() != null) {
            UoloLogger.info(tag, "Initiating recycling bitmap");
            Drawable drawable = view.getPhotoView().getDrawable();
            if (drawable != null) {
                // The cast assumes the PhotoView's drawable is a FastBitmapDrawable holding the
                // preview bitmap.
                Bitmap bmp = ((FastBitmapDrawable) drawable).getBitmap();

                // Frees the pixel memory now. The isRecycled check keeps a second release from
                // recycling the same bitmap twice.
                if (bmp != null && !bmp.isRecycled()) {
                    UoloLogger.info(tag, "Recycling Preview Bitmap ");
                    bmp.recycle();
                }
            }
        }
        // After this, getShareUri returns null and getTitle returns an empty string.
        imageNote = null;
        note = null;
    }
}
