/*
 * Collects up to five file attachments for a note and sends each one as its own note. init checks
 * the saved state, builds the list adapter, resolves the target channel and then attaches a shared
 * file from the launching intent or a saved local path. Files are added by attachUri or
 * restoreState, which do their file work on a worker thread and post the list and adapter change
 * through handler. selectedIndex marks the entry whose title is in the title field, and
 * showPreview writes that text back into the old entry before switching. saveNote builds one Note
 * per entry, posts an upload event for it and inserts it locally.
 */
package com.drarobex.notes.ui.createnote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.noteobject.PDFNoteAttachmentAdapter;
import com.drarobex.notes.noteobject.PDFNoteObject;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.PDFNoteAttachmentRecyclerViewCallback;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class CreateAttachmentPresenterImpl extends CreateNotePresenterImpl implements CreateAttachmentPresenter {
    private final Context context;
    private CreateAttachmentView view;

    /**
     * Entries in display order; attachUri and restoreState stop adding at five, and additions and
     * removals are followed by an adapter notification for the same index.
     */
    private List<PDFNoteObject> attachments;
    /**
     * Index of the entry whose title is in the title field, or -1 when none is; showPreview and
     * saveNote copy the title text into that entry, and removeAttachment resets it to -1.
     */
    private int selectedIndex = -1;

    private boolean addWatermark = false;
    /**
     * Copied into has_watermark of each Note that createNote builds.
     */
    private boolean hasWatermark = false;
    private Channel channel;
    private PDFNoteAttachmentAdapter adapter;
    private String watermark = "";
    /**
     * Bound to the looper of the thread that builds the presenter; worker threads post list and
     * adapter changes through it so those changes run on that thread.
     */
    private Handler handler;
    private PDFUploaderModel uploader;

    public CreateAttachmentPresenterImpl(CreateNoteView view, Context context) {
        super(view, context);
        this.context = context;
        // The view passed in must also implement CreateAttachmentView, or this cast throws at
        // construction.
        this.view = (CreateAttachmentView) view;
        attachments = new ArrayList<PDFNoteObject>();
        handler = new Handler();
    }

    @Override
    public void init(final Bundle savedInstanceState) {
        // With no saved bundle the screen is closed and the parent init is skipped.
        if (savedInstanceState == null) {
            view.showErrorAndFinish();
        } else {
            // Runs first: messageEditText, hasChannel, channelId and userObject read below are
            // inherited from the parent presenter.
            super.init(savedInstanceState);
            // Any exception while wiring the click listener, such as a null edit text, is logged
            // locally and to Crashlytics, and init carries on.
            try {
                messageEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateTopLayout();
                    }
                });
            } catch (Exception e) {
                UoloLogger.logException("CreateAtachmentNote", "exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, "titleEditText is null").toString()));
            }
            // The adapter gets the attachments list and a callback that opens the file picker or
            // shows a preview; the view receives it before its list is initialised.
            adapter = new PDFNoteAttachmentAdapter(context, 2130968862, attachments);
            adapter.setCallback(new PDFAttachmentRecyclerViewCallback());
            view.setAdapter(adapter);
            uploader = new PDFUploaderModel(context);
            view.initAttachmentList();
            ChannelRepository channelDao = new ChannelRepository(context);
            // With a channel id, a missing channel closes the screen and a channel of type 2
            // switches saveNote to its individual-chat branch. Without one, the first channel of
            // the user object is used, an empty channel list leaves channel null, and a null user
            // object closes the screen.
            if (hasChannel) {
                channel = channelDao.getChannelById(channelId);
                if (channel == null) {
                    view.showErrorAndFinish();
                    return;
                } else if (channel.type == 2) {
                    isIndividualChat = true;
                }
            } else {
                if (userObject != null) {
                    ArrayList<String> recipient = userObject.getAllChannels();
                    if (!recipient
                            .isEmpty()) {
                        channel = channelDao.getChannelById(recipient.get(0));
                    }
                } else {
                    view.showErrorAndFinish();
                    return;
                }
            }
            if (channel != null) {

            }
            UoloLogger.info("CreateAtachmentNote", "Watermark :" + watermark);
            // ACTION_SEND attaches its single URI and ACTION_SEND_MULTIPLE hands its list to
            // attachUris, each returning early; a null action skips attaching altogether.
            String action = view.getIntentAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_SEND)) {
                    Uri shareUri = view.getShareUri();
                    if (shareUri != null) {
                        boolean hasWatermarkExtra = view.hasWatermarkExtra();
                        // These locals shadow the fields. A watermark extra forces addWatermark
                        // false and leaves hasWatermark false; otherwise hasWatermark follows the
                        // field. The values are only logged, then the shared file is attached.
                        boolean addWatermark = this.addWatermark;
                        boolean hasWatermark = false;
                        if (hasWatermarkExtra) {
                            addWatermark = false;
                        } else {
                            hasWatermark = this.hasWatermark;
                        }
                        UoloLogger.info("CreateAtachmentNote", "has wm extra: " + hasWatermarkExtra);
                        UoloLogger.info("CreateAtachmentNote", "hasWatermark: " + hasWatermark);
                        UoloLogger.info("CreateAtachmentNote", "addWatermark: " + addWatermark);
                        // attachUri returns at once; the entry appears later, when the posted
                        // runnable runs on the handler thread.
                        attachUri(shareUri);
                        return;
                    }
                } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    ArrayList<Uri> shareUris = view.getShareUris();
                    if (shareUris != null) {
                        attachUris(shareUris);
                        return;
                    }
                }
                // Reached only when action is non-null and no share URI was handled above. A path
                // that no longer exists on disk is logged and skipped.
                final String mmpath = savedInstanceState.getString("mmpath_local");
                if (!TextUtils.isEmpty(mmpath)) {
                    UoloLogger.info("CreateAtachmentNote", mmpath);
                    if (!new File(mmpath).exists()) {
                        UoloLogger.error("CreateAtachmentNote", "Attachment not exist");
                    } else {
                        attachUri(Uri.fromFile(new File(mmpath)));
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        if (attachments != null && !attachments.isEmpty()) {
            attachments.clear();
            attachments = null;
        }
        super.onStart();
    }

    private void verifyAttachments() {
        if (attachments != null && !attachments.isEmpty()) {
            for (PDFNoteObject object : attachments) {
                String localPath = object.getPathLocal();
                if (localPath != null) {
                    File file = new File(localPath);
                    if (file.exists()) {
                    }
                }
            }
        }
    }

    /**
     * The screen may close without asking when nothing is attached.
     */
    @Override
    public boolean canExit() {
        return attachments.isEmpty();
    }

    @Override
    public void onBackPressed() {
        // With nothing attached the screen closes at once; otherwise Discard closes it and Keep
        // Editing only dismisses the dialog.
        if (attachments.isEmpty()) {
            view.closeScreen();
        } else {
            MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                    .title("Discard")
                    .content("Are you sure you want to discard this note?")
                    .typeface(boldFont, regularFont)
                    .positiveText("Discard")
                    .negativeText("Keep Editing")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            verifyAttachments();
                            view.closeScreen();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    })
                    .build();
            view.showDialog(materialDialog);
        }
    }

    @Override
    public boolean attachUri(final Uri uri) {
        boolean can_add = false;
        // Accepts only while fewer than five entries exist and the URI has a non-empty path; with
        // five entries it returns false and queues nothing. The count is read at call time, while
        // the entry itself is added later on the handler thread.
        if (attachments.size() < 5 && uri.getPath() != null && !uri.getPath().isEmpty()) {
            can_add = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The URI path is used as a file path, so filename is the full path and later
                    // becomes mmpath_local.
                    final File file = new File(uri.getPath());
                    final String filename = file.getPath();
                    UoloLogger.info("CreateAtachmentNote", "filename: " + filename);
                    UoloLogger.info("Size Test", "inside loadpreview");
                    UoloLogger.info("Size Test", "file name: " + filename);
                    // List and adapter changes are posted back so they run on the handler thread,
                    // not on the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addAttachmentWithoutRecipients(file, filename);
                            // The new entry is appended, so the last index previews it.
                            showPreview(attachments.size() - 1);
                        }
                    });

                }
            }).start();
        }
        return can_add;
    }

    public boolean attachUris(ArrayList<Uri> uris) {
        return false;
    }

    @Override
    public void startImageCapture() {
        // Asks before removing the selected entry; Remove passes selectedIndex, and
        // removeAttachment logs and ignores -1. With no entries nothing is shown.
        if (!attachments.isEmpty()) {
            MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                    .title("Remove " + NotetypeUtils.getAttachmentLabel())
                    .content("Are you sure you want to remove this " + NotetypeUtils.getAttachmentLabel() + "?")
                    .typeface(boldFont, regularFont)
                    .positiveText("Remove")
                    .negativeText("Keep")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            removeAttachment(selectedIndex);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    })
                    .build();
            view.showDialog(materialDialog);
        }
    }

    @Override
    public boolean removePreview() {
        // True when nothing is attached.
        return attachments.isEmpty();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        final ArrayList<String> savedPdfs = savedInstanceState.getStringArrayList("saved_pdf");
        final ArrayList<String> captions = savedInstanceState.getStringArrayList("captions");
        // Title text goes to the note text and the description field is cleared. Tags are split on
        // commas, so "a,b" gives addTag("a") then addTag("b"), and an empty value still gives one
        // addTag call with an empty string.
        String tempTitle = savedInstanceState.getString("title", "");
        String tempDescription = savedInstanceState.getString("tags", "");
        view.setNoteText(tempTitle);
        view.setDescriptionText("");
        String[] tagList = tempDescription.split(",");
        for (String cur : tagList) {
            addTag(cur);
        }
        if (savedPdfs != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<PDFNoteObject> filesList = new ArrayList<PDFNoteObject>();
                    // Captions pair with paths by index, and a missing caption leaves the message
                    // unset. The limit is checked after each add against existing plus restored
                    // entries: with 3 attached and 4 saved, it stops after 2, since 3 + 2 reaches
                    // 5.
                    for (int i = 0; i < savedPdfs.size(); i++) {
                        String pdf = savedPdfs.get(i);
                        PDFNoteObject iObj = addCapturedImage(pdf);
                        if (captions != null && i < captions.size()) {
                            String caption = captions.get(i);
                            iObj.setMessage(caption);
                        }
                        filesList.add(iObj);
                        if (attachments.size() + filesList.size() >= 5) {
                            break;
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Restored entries are merged on the handler thread, followed by a
                            // full refresh and a preview of the last entry.
                            attachments.addAll(filesList);
                            adapter.notifyDataSetChanged();
                            if (!attachments.isEmpty()) {
                                showPreview(attachments.size() - 1);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void removeAttachment(int removeIndex) {
        // Out-of-range indexes, including -1 when nothing is selected, are logged and ignored.
        if (attachments.size() <= removeIndex || removeIndex < 0) {
            UoloLogger.error("CreateAtachmentNote", "invalid position - " + String.valueOf(removeIndex) + ". size is - " + String.valueOf(attachments.size()));
            return;
        }
        PDFNoteObject object = attachments.remove(removeIndex);
        String attachmentPath = object.getPathLocal();
        try {
            // If the adapter's count is out of step this throws; the exception is logged and
            // reported, and the delayed full refresh below resyncs the list a second later.
            adapter.notifyItemRemoved(removeIndex);
        } catch (IndexOutOfBoundsException e) {
            UoloLogger.logException("CreateAtachmentNote", "IndexOutOfBoundException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1000);
        if (attachments.isEmpty()) {
            view.showEmptyState();
        } else {
            // Reset before previewing so showPreview does not copy the title field into whatever
            // entry now sits at the old index. The entry that moved into the removed slot is
            // shown, or the previous one when the last was removed: removing index 2 of 3 leaves
            // size 2 and previews index 1.
            selectedIndex = -1;
            if (attachments.size() > removeIndex) {
                showPreview(removeIndex);
            } else {
                showPreview(removeIndex - 1);
            }
        }
    }

    private PDFNoteObject addCapturedImage(final String imagePath) {
        // Builds the entry for a restored path with a generated id; the note type comes from the
        // text after the first dot, so "scan.pdf" gives "pdf".
        Note note = createNote(null);
        note.mmpath_local = imagePath;
        File file = new File(imagePath);
        String name = file.getName();
        String[] temp = name.split(Pattern.quote("."));
        String filename = temp[0];
        String extension = temp[1];
        note.note_type = NotetypeUtils.getNoteTypeFromExtension(extension);
        PDFNoteObject obj = new PDFNoteObject(context, note);
        obj.setSize(file.length());
        return obj;
    }

    /**
     * filename is stored as mmpath_local and holds the full path from attachUri. A name without a
     * dot gets an empty extension.
     */
    private void addAttachmentFile(File file, String filename, String noteId) {
        // A null noteId, as passed by addAttachmentWithoutRecipients, makes createNote generate a
        // time-based id.
        Note note = createNote(noteId);
        note.mmpath_local = filename;
        String name = file.getName();
        String[] temp = name.split(Pattern.quote("."));
        String baseName = temp[0];
        String extension = temp.length > 1 ? temp[1] : "";
        note.note_type = NotetypeUtils.getNoteTypeFromExtension(extension);
        UoloLogger.info("Size Test", "Note type ::: " + note.note_type);
        PDFNoteObject obj = new PDFNoteObject(context, note);
        UoloLogger.info("Size Test", "Note type ::: " + obj.getNoteType());
        long size = file.length();
        UoloLogger.info("Size Test", "inside addnote");
        UoloLogger.info("Size Test", name);
        UoloLogger.info("Size Test", size + "");
        // showPreview uses the secondary text as the fallback title and the tertiary text as the
        // extension shown.
        obj.setSecondaryText(baseName);
        obj.setTertiaryText(extension);
        obj.setSize(size);
        UoloLogger.info("Size Test", obj.getSize() + " " + obj.getSecondaryText() + " " + obj.getTertiaryText() + " " + obj.getNoteType());
        attachments.add(obj);
        try {
            // Once the add makes five entries, the last adapter position is reported as changed;
            // below five it is reported as inserted. A failed notification falls back to a full
            // refresh.
            if (attachments.size() >= 5) {
                UoloLogger.info("CreateAtachmentNote", "notify item changed");
                adapter.notifyItemChanged(adapter.getObjectCount() - 1);
            } else {
                UoloLogger.info("CreateAtachmentNote", "notify item inserted");
                adapter.notifyItemInserted(adapter.getObjectCount() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            UoloLogger.logException("CreateAtachmentNote", "IndexOutOfBoundException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
            adapter.notifyDataSetChanged();
        }
    }

    private void addAttachmentWithoutRecipients(File file, String filename) {
        addAttachmentFile(file, filename, null);
    }

    private Note createNote(String id) {
        // With no id, the current time in milliseconds is used, moved past the last generated id
        // so ids stay distinct. local_id and id always hold the same value.
        if (id == null) {
            id = String.valueOf(nextGeneratedId());
        }
        Note note = new Note();
        note.local_id = id;
        note.id = note.local_id;
        note.composer_id = composerId;
        note.message = "";
        note.title = "";
        note.tags = getTagsText();
        note.mtype = 1;
        note.mmtype = 4;
        note.mmsize = 0;
        note.note_type = 7;
        note.src = 1;
        note.state = 0;
        note.read_status = 1;
        note.capture_ts = new Date();
        note.recipient_id = "";
        note.channel_id = channelId;
        note.systemCreatedBy = user.id;
        note.systemCreatedAt = note.capture_ts;
        note.has_watermark = hasWatermark;
        return note;
    }

    /**
     * Static, so ids stay distinct across all presenter instances in the process; read and written
     * only inside the synchronized nextGeneratedId.
     */
    private static long lastGeneratedId = 0;

    /**
     * Returns the current time in milliseconds, or one more than the last result if the clock has
     * not moved on: two calls within millisecond 1000 return 1000 and 1001, and a third at 1000
     * returns 1002.
     */
    private static synchronized long nextGeneratedId() {
        long now = new Date().getTime();
        if (now <= lastGeneratedId) {
            now = lastGeneratedId + 1;
        }
        lastGeneratedId = now;
        return now;
    }

    private void showPreview(int index) {
        // Invalid indexes are logged and ignored, leaving selectedIndex unchanged.
        if (attachments.size() <= index || index < 0) {
            UoloLogger.error("CreateAtachmentNote", "invalid position - " + String.valueOf(index) + ". size is - " + String.valueOf(attachments.size()));
            return;
        }
        UoloLogger.info("Size Test", "inside show PDF Preview");
        // The title typed for the previously selected entry is saved into it before the selection
        // moves.
        if (selectedIndex != -1) {
            PDFNoteObject pre = attachments.get(selectedIndex);
            pre.setMessage(view.getTitleText());
        }
        selectedIndex = index;
        PDFNoteObject current = attachments.get(index);
        String title = current.getSecondaryText();
        DecimalFormat df = new DecimalFormat("#.0");
        // Sizes under 1 MiB show as rounded KB, larger ones in MB with one decimal: 500000 bytes
        // gives 488 KB, 1572864 gives 1.5 MB, and a zero size gives 0 KB. The view then gets
        // title, file name, formatted size and extension in that order.
        long dataSize = 0;
        double file_size_in_mb = 0;
        if (current.getSize() != 0) {
            dataSize = Math.round(current.getSize() / 1024.0);
            file_size_in_mb = current.getSize() / 1048576.0;
        }
        String formatted;
        if (file_size_in_mb < 1.0)
            formatted = dataSize + " KB";
        else
            formatted = df.format(file_size_in_mb) + " MB";
        // An attachment without a title of its own yet shows its file name, which is sent if left.
        view.showPdfInfo(current.getMessage() != null ? current.getMessage() : title, title, formatted, current.getTertiaryText());
    }

    @Override
    public void saveNote() {
        UoloLogger.info("CreateAtachmentNote", "save it locally only");
        view.hideKeyboard();
        // With no entries only a snackbar is shown; outside individual chats at least one
        // recipient group is required before anything is built.
        if (attachments.isEmpty()) {
            view.showSnackBar("No " + NotetypeUtils.getAttachmentLabel());
        } else {
            if (!this.isIndividualChat) {
                String recipients = getRecipients();
                UoloLogger.info("CreateAtachmentNote", "recipients: " + recipients);
                if (recipients == null || recipients.isEmpty()) {
                    UoloLogger.error("CreateAtachmentNote", "null recipients");
                    view.showSnackBar("Please select at least 1 group");
                    return;
                }
            }
            String image;
            // Saves the title field into the selected entry so its last edit is part of its note.
            if (selectedIndex != -1 && selectedIndex < attachments.size()) {
                PDFNoteObject current = attachments.get(selectedIndex);
                current.setMessage(view.getTitleText());
            }
            image = view.getTitleText();
            String description = view.getNoteText();
            ArrayList<String> noteIds = new ArrayList<String>();
            // Each comma-separated recipient is trimmed and passed to ensureIndividualChannel
            // before any note is built.
            String[] contactArray = getRecipients().split(",");
            for (int i = 0; i < contactArray.length; i++) {
                ensureIndividualChannel(contactArray[i].trim());
            }
            int i = 0;
            while (i < attachments.size()) {
                // One note per entry: each gets the shared tags and the note text as its title.
                // Group notes target the recipient list; individual-chat notes get composerId plus
                // recipients as channel_id, the recipients as recipient_id and mtype 2.
                PDFNoteObject query = attachments.get(i);
                Note note = query.buildNote();
                note.tags = getTagsText();
                note.title = description;
                if (!(isIndividualChat)) {
                    note.channel_id = getRecipients();
                } else {
                    note.channel_id = composerId + "," + getRecipients();
                    note.recipient_id = getRecipients();
                    note.mtype = 2;
                }
                // A scheduled time marks the note as scheduled and stores its epoch milliseconds.
                if (scheduleTime != null) {
                    note.state = 1;
                    note.schedulestate = 1;
                    note.schedulets = scheduleTime.getTime();
                }
                // The upload event is posted before the local insert; in individual chats
                // channel_id is then set to userId plus recipients for the insert and cleared
                // afterwards, on the same note object.
                eventBus.post(new MediaUploaderEvent(note, 1));
                note.read_status = 1;
                UoloLogger.info("CreateAtachmentNote", "note TYPE :: " + note.note_type);
                if (isIndividualChat) {
                    note.channel_id = userId + "," + getRecipients();
                    noteRepository.insertNote(note);
                    note.channel_id = "";
                } else {
                    noteRepository.insertNote(note);
                }
                noteIds.add(note.id);
                UoloLogger.info("CreateAtachmentNote", "note id: " + note.id);
                i += 1;
            }
            UoloLogger.info("CreateAtachmentNote", "note_type = " + String.valueOf(view.getNoteType()));
            // With allContacts set, a long toast (duration 1 is Toast.LENGTH_LONG) is shown and
            // the screen finishes with the recipients; otherwise the result code is -1
            // (Activity.RESULT_OK) for immediate sends and 0 for scheduled ones, passed with the
            // new note ids.
            if (allContacts != null) {
                Toast.makeText(context, "Your " + NotetypeUtils.getAttachmentLabel() + " Note has been sent to all selected contacts.", 1).show();
                view.finishWithChannels(200, 1, getRecipients());
            } else {
                int resultCode = 0;
                if (scheduleTime == null) {
                    resultCode = -1;
                }
                view.showSendResult(resultCode, 1, noteIds);
            }
        }
    }

    /**
     * The add action opens the file picker unless FileUtils reports less than 5120 free, in which
     * case a snackbar is shown instead; tapping an item previews it. Both methods return true.
     */
    private class PDFAttachmentRecyclerViewCallback implements PDFNoteAttachmentRecyclerViewCallback {
        @Override
        public boolean isSelectionMode() {
            if (FileUtils.getFreeStorageSpace() < 5120) {
                view.showSnackBar("Insufficient storage space available to create new " + NotetypeUtils.getAttachmentLabel() + " note");
            } else {
                view.showFilePicker();
            }
            return true;
        }

        @Override
        public boolean isItemSelected(int position) {
            showPreview(position);
            return true;
        }
    }
}
