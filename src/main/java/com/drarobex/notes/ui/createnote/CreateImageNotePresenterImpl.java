/*
 * Runs the screen for composing an image note, where each attached image carries its own caption
 * and is sent to one or more channels or, in an individual chat, to a recipient. Images arrive
 * from the camera path, from a single content Uri, from a Uri list out of a share intent or
 * picker, or from a saved Bundle. Each path decodes a scaled bitmap, stamps a watermark when the
 * channel or user asks for one, writes it to a local file and appends it to the shared images
 * list. The background paths post that append through the handler instead of touching the list
 * directly. selectedIndex marks whose caption the title field is editing, so showImage, saveState
 * and saveNote write that field back before reading captions. init must run before any add method
 * because it creates the adapter, the uploader model and the watermark settings; saveNote then
 * stores one Note per image and posts an upload event for each.
 */
package com.drarobex.notes.ui.createnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.noteobject.ImageNoteAttachmentAdapter;
import com.drarobex.notes.noteobject.ImageNoteObject;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.ImageNoteAttachmentRecyclerViewCallback;
import com.drarobex.notes.utils.ImageUploaderUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateImageNotePresenterImpl extends CreateNotePresenterImpl implements CreateImageNotePresenter {
    private final Context context;
    /**
     * Same object as the view handed to the superclass, cast to the image-specific interface;
     * constructing with a view that is not a CreateImageNoteView throws ClassCastException here.
     */
    private CreateImageNoteView imageView;
    /**
     * Ordered attachments; the adapter built in init is given this same list, so every change here
     * must be followed by an adapter notify, and list index equals adapter position.
     */
    private List<ImageNoteObject> images;
    private MediaUploaderModel mediaUploader;
    private ImageNoteAttachmentAdapter attachmentAdapter;
    /**
     * Written only by addImageUri; it belongs to a stream that is closed right after decoding, so
     * it is not usable after that call returns.
     */
    private FileDescriptor fileDescriptor;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the presenter; worker threads use it to hand results back.
     */
    private Handler handler;
    /**
     * Index of the image whose caption is shown in the title field, or -1 when none is selected;
     * showImage saves the title into this entry before switching.
     */
    private int selectedIndex = -1;
    private Channel channel;
    /**
     * watermarkEnabled decides whether new bitmaps get stamped; hasWatermark is copied into each
     * Note by createNote; init always sets both to the same value.
     */
    private boolean watermarkEnabled = false;
    private boolean hasWatermark = false;
    private String watermarkText = "";

    /**
     * The view must also implement CreateImageNoteView; the list and handler are ready after
     * construction, but the adapter and uploader are only created by init.
     */
    public CreateImageNotePresenterImpl(CreateNoteView createNoteView, Context context) {
        super(createNoteView, context);
        this.context = context;
        this.imageView = (CreateImageNoteView) createNoteView;
        this.images = new ArrayList<ImageNoteObject>();
        handler = new Handler();
    }

    @Override
    public void init(Bundle bundle) {
        // A null bundle ends the screen before super.init, so none of the inherited state is set
        // up on that path.
        if (bundle == null) {
            imageView.showErrorAndFinish();
            return;
        }
        super.init(bundle);
        // messageEditText is an inherited field; any exception while wiring its click listener is
        // logged and reported, and init carries on.
        try {
            messageEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageEditText.requestFocus();
                    animateTopLayout();
                }
            });
        } catch (Exception e) {
            UoloLogger.logException("CreateImageNotePresenterImpl", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, "titleEditText is null").toString()));
        }

        // The adapter receives the images list itself, which is why later methods mutate images
        // and then notify attachmentAdapter.
        attachmentAdapter = new ImageNoteAttachmentAdapter(context, R.layout.image_note_attachment_item,
                images);
        attachmentAdapter.setCallback(new AttachmentRecyclerViewCallback());
        imageView.setAttachmentAdapter(attachmentAdapter);
        mediaUploader = new MediaUploaderModel(context);
        // The upload service is started here, before any note exists; saveNote later posts
        // MediaUploaderEvent objects through the event bus.
        imageView.startUploaderService();

        ChannelRepository channelRepository = new ChannelRepository(context);

        // With a channel id the channel must exist or the screen closes; a channel of type 2 turns
        // the note into an individual chat, which changes how saveNote addresses each note.
        if (hasChannel) {
            channel = channelRepository.getChannelById(channelId);
            if (channel == null) {
                imageView.showErrorAndFinish();
                return;
            }
            if (channel.type == 2) {
                isIndividualChat = true;
            }
        } else {
            // Without a channel id a user object is required; the first of its channels is used
            // only to pick watermark settings, and an empty channel list leaves channel null so
            // watermarking stays off.
            if (userObject == null) {
                imageView.showErrorAndFinish();
                return;
            }
            ArrayList<String> channelIds = userObject.getAllChannels();
            if (!channelIds.isEmpty())
                channel = channelRepository.getChannelById(channelIds.get(0));
        }

        // Group channels take their own watermark flag and text; for type 2 the user's
        // wmtext_individual decides, enabling the stamp only when that text is non-empty, e.g. an
        // empty string gives watermarkEnabled false and watermarkText "".
        if (channel != null) {
            if (channel.type != 2) {
                watermarkEnabled = channel.watermark_enabled;
                hasWatermark = watermarkEnabled;
                watermarkText = channel.watermark_text;
            } else {
                if (user != null && user.wmtext_individual != null && user.wmtext_individual.length() != 0) {
                    watermarkEnabled = true;
                    hasWatermark = watermarkEnabled;
                    watermarkText = user.wmtext_individual;
                } else {
                    watermarkEnabled = false;
                    hasWatermark = watermarkEnabled;
                    watermarkText = "";
                }
            }
        }
        UoloLogger.info("CreateImageNotePresenterImpl", "Watermark :" + watermarkText);
        // getShareUri returns the launching intent's action here, compared against ACTION_SEND and
        // ACTION_SEND_MULTIPLE.
        String intentAction = imageView.getShareUri();
        if (intentAction != null) {
            if (intentAction.equals(Intent.ACTION_SEND)) {
                Uri streamUri = imageView.getStreamUri();
                if (streamUri != null) {
                    boolean hasWatermark = imageView.hasWatermark();
                    boolean hasWatermarkExtra = this.hasWatermark;
                    boolean hasWatermarkEnable = watermarkEnabled;
                    if (hasWatermark) {
                        hasWatermarkExtra = true;
                        hasWatermarkEnable = false;
                    }

                    UoloLogger.info("CreateImageNotePresenterImpl", "has wm extra: " + hasWatermark);
                    UoloLogger.info("CreateImageNotePresenterImpl", "hasWatermark: " + hasWatermarkExtra);
                    UoloLogger.info("CreateImageNotePresenterImpl", "addWatermark: " + hasWatermarkEnable);
                    // The single shared stream is wrapped in a list so both share actions go
                    // through addImageUris and its five-image cap.
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    uris.add(streamUri);
                    addImageUris(uris);
                }
            } else if (intentAction.equals(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Uri> streamUris = imageView.getStreamUris();
                if (streamUris != null)
                    addImageUris(streamUris);
            }
        }
    }

    @Override
    public void onStart() {
        // Recycles every cached bitmap and then drops the list entirely, leaving images null
        // before the superclass start runs.
        if (images != null && !images.isEmpty()) {
            for (ImageNoteObject note : images) {
                Bitmap bitmap = note.getBitmap();
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
            images.clear();
            images = null;
        }
        super.onStart();
    }

    /**
     * Deletes the local image files of every attachment; it runs only after the user confirms the
     * discard dialog, and bitmaps are not recycled here.
     */
    private void deleteImageFiles() {
        if (images != null && !images.isEmpty()) {
            for (ImageNoteObject note : images) {
                String filename = note.getMediaPathLocal();
                if (filename != null) {
                    File file = new File(filename);
                    if (file.exists())
                        file.delete();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing attached the screen closes at once; otherwise the user must confirm, and
        // only the Discard button removes the files.
        if (images.isEmpty())
            imageView.closeScreen();
        else {
            MaterialDialog dialog = new MaterialDialog.Builder(context).title("Discard")
                    .content("Are you sure you want to discard this note?")
                    .typeface(boldFont, regularFont).positiveText("Discard").negativeText("Keep Editing").callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);
                            deleteImageFiles();
                            imageView.closeScreen();
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                            super.onNegative(materialDialog);
                            materialDialog.dismiss();
                        }
                    }).build();
            imageView.showDialog(dialog);
        }
    }

    @Override
    public void startImageCapture() {
        // Five is the attachment cap used by every add path; at five or more the grabber is not
        // opened.
        if (images.size() >= 5)
            imageView.showMessage("Only " + String.valueOf(5) + " images can be attached");
        else
            imageView.openImageGrabber();
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Returns true exactly when no image is attached.
        return images.isEmpty();
    }

    @Override
    public Bundle saveState(Bundle bundle) {
        UoloLogger.info("CreateImageNotePresenterImpl", "onSaveInstanceState");
        // Copies the title field into the selected image first, otherwise a caption edited since
        // the last image switch would be missing from the saved state.
        if (selectedIndex != -1 && selectedIndex < images.size())
            images.get(selectedIndex).setMessage(imageView.getTitleText());
        // Filenames and captions are parallel lists with one entry per image at the same index;
        // restoreState relies on that pairing.
        ArrayList<String> filenames = new ArrayList<String>();
        ArrayList<String> captions = new ArrayList<String>();
        for (int i = 0; i < images.size(); i++) {
            ImageNoteObject imageNote = images.get(i);
            UoloLogger.info("CreateImageNotePresenterImpl", "retain filename: " + imageNote.getMediaPathLocal());
            filenames.add(imageNote.getMediaPathLocal());
            captions.add(imageNote.getMessage());
        }
        bundle.putStringArrayList("saved_images", filenames);
        bundle.putStringArrayList("captions", captions);
        bundle.putString("tags", getTagsText());
        bundle.putString("title", imageView.getNoteText());

        return bundle;
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Reads back the keys written by saveState; a missing title or tags falls back to an empty
        // string.
        final ArrayList<String> filenames = bundle.getStringArrayList("saved_images");
        final ArrayList<String> captions = bundle.getStringArrayList("captions");
        String title = bundle.getString("title", "");
        String tags = bundle.getString("tags", "");
        imageView.setNoteText(title);
        imageView.setDescriptionText("");
        // Tags are split on commas, e.g. "a,b" calls addTag("a") and addTag("b"); an empty string
        // yields one empty element passed to addTag.
        String[] tagArr = tags.split(",");
        for (String tag : tagArr)
            addTag(tag);
        if (filenames != null) {
            // Decoding runs on a plain thread into a local list, and the handler adds the whole
            // batch at once so images only changes on the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<ImageNoteObject> newImages = new ArrayList<>();
                    for (int i = 0; i < filenames.size(); i++) {
                        String filename = filenames.get(i);
                        Bitmap bitmap = mediaUploader.decodeScaledBitmap(filename);
                        // An undecodable file is logged and skipped, but the caption lookup still
                        // uses i, so captions stay matched to their original filenames.
                        if (bitmap != null) {
                            ImageNoteObject imageObject = createImageObject(bitmap, filename);
                            imageObject.setBitmapResolution(bitmap.getWidth() + "," + bitmap.getHeight());
                            if (captions != null && i < captions.size())
                                imageObject.setMessage(captions.get(i));
                            newImages.add(imageObject);
                            // The check follows each add, so the combined count stops at five,
                            // e.g. with no current images and seven filenames the loop ends after
                            // the fifth decoded image.
                            if (images.size() + newImages.size() >= 5)
                                break;
                        } else {
                            UoloLogger.error("CreateImageNotePresenterImpl", "bitmap is null. filename: " + filename);
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            images.addAll(newImages);
                            attachmentAdapter.notifyDataSetChanged();
                            // After the batch lands the last image is shown, making it the
                            // selected one.
                            if (!images.isEmpty())
                                showImage(images.size() - 1);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Builds an image object with a fresh time-based note id without adding it to images, which
     * lets worker threads prepare objects without touching the shared list.
     */
    private ImageNoteObject createImageObject(Bitmap bitmap, String filename) {
        Note note = createNote(null);
        note.mmpath_local = filename;
        ImageNoteObject imageObject = new ImageNoteObject(context, note);
        imageObject.setBitmap(bitmap);
        return imageObject;
    }

    /**
     * Appends a new image object with the given note id (null gives a time-based one) and notifies
     * the adapter; callers run it on the handler's thread.
     */
    private void addImageObject(Bitmap bitmap, String filename, String noteId) {
        Note note = createNote(noteId);
        note.mmpath_local = filename;
        ImageNoteObject imageObject = new ImageNoteObject(context, note);
        imageObject.setBitmap(bitmap);
        imageObject.setBitmapResolution(bitmap.getWidth() + "," + bitmap.getHeight());
        images.add(imageObject);
        try {
            // Once the list has reached five, the adapter's last position is reported as changed;
            // below five it is reported as inserted. An IndexOutOfBoundsException falls back to a
            // full refresh.
            if (images.size() >= 5) {
                UoloLogger.info("CreateImageNotePresenterImpl", "notify item changed");
                attachmentAdapter.notifyItemChanged(attachmentAdapter.getNoteCount() - 1);
            } else {
                UoloLogger.info("CreateImageNotePresenterImpl", "notify item inserted");
                attachmentAdapter.notifyItemInserted(attachmentAdapter.getNoteCount() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            UoloLogger.logException("CreateImageNotePresenterImpl", "IndexOutOfBoundsException", e);
            attachmentAdapter.notifyDataSetChanged();
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    private void appendImage(Bitmap bitmap, String filename) {
        addImageObject(bitmap, filename, null);
    }

    @Override
    public void addCapturedImage(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = mediaUploader.decodeScaledBitmap(filePath);
                    if (bitmap != null) {
                        if (watermarkEnabled) {
                            // The return value of addWatermark is not used, so the saved file
                            // holds whatever was drawn onto this bitmap.
                            ImageUploaderUtils.addWatermark(bitmap, watermarkText, boldFont);
                            UoloLogger.info("CreateImageNotePresenterImpl", "w: " + bitmap.getWidth() + " h: " + bitmap.getHeight());
                            ImageUploaderUtils.saveBitmapToPath(bitmap, filePath, true);
                        } else {
                            // Without a watermark a single space is drawn at the origin with a
                            // plain anti-aliased paint, and the bitmap is then saved to the same
                            // path as in the other branch.
                            Canvas canvas = new Canvas(bitmap);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setUnderlineText(false);
                            canvas.drawText(" ", 0, 1, 0, 0, paint);
                            UoloLogger.info("CreateImageNotePresenterImpl", "w: " + bitmap.getWidth() + " h: " + bitmap.getHeight());
                            ImageUploaderUtils.saveBitmapToPath(bitmap, filePath, true);
                        }
                        // The bitmap is final so the posted runnable can append it; the new image
                        // becomes the selected one.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                appendImage(bitmap, filePath);
                                showImage(images.size() - 1);
                            }
                        });
                    } else
                        imageView.showMessage("Something went wrong, Please try again");
                } catch (Exception e) {
                    UoloLogger.logException("CreateImageNotePresenterImpl", "exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                } catch (Error e) {
                    imageView.finishWithResult(Activity.RESULT_CANCELED, 0, "");
                    UoloLogger.error("CreateImageNotePresenterImpl", "" + e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                }
            }
        }).start();
    }

    @Override
    public boolean addImageUris(final ArrayList<Uri> uris) {
        if (uris == null) {
            UoloLogger.error("CreateImageNotePresenterImpl", "null clipdata");
            imageView.showMessage("Unable To Load Images");
            return false;
        }

        if (images.size() >= 5) {
            imageView.showMessage("Only " + String.valueOf(5) + " Images can be attached");
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                final List<ImageNoteObject> imageNotes = new ArrayList<ImageNoteObject>();
                for (int i = 0; i < uris.size(); i++) {
                    // The cap counts images already attached plus those decoded in this batch,
                    // e.g. three attached and four Uris: two are decoded, then the third pass
                    // shows the limit message and stops.
                    if (images.size() + imageNotes.size() >= 5) {
                        imageView.showMessage("Only " + String.valueOf(5) + " Images can be attached");
                        break;
                    }

                    Uri uri = uris.get(i);
                    // The EXIF orientation is read before the stream is opened so the decoder can
                    // rotate the bitmap upright.
                    int orientation = MediaUploaderModel.getExifOrientation(context, uri);
                    FileDescriptor fileDescriptor = null;
                    FileInputStream fis = null;
                    try {
                        // The stream is cast to FileInputStream to get its descriptor; a failure
                        // to open or cast is caught and leaves fileDescriptor null for the decode
                        // below.
                        fis = ((FileInputStream) context.getContentResolver().openInputStream(uri));
                        if (fis != null)
                            fileDescriptor = fis.getFD();

                    } catch (Exception e) {
                        UoloLogger.logException("CreateImageNotePresenterImpl", "Exception", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    }

                    // Decoding uses 1024 by 1024 bounds and happens before the stream is closed,
                    // because the descriptor is only usable while the stream is open.
                    Bitmap bitmap = DisplayUtils.decodeScaledBitmap(fileDescriptor, orientation, 1024, 1024, true);
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            UoloLogger.logException("CreateImageNotePresenterImpl", "IOException", e);
                        }
                    }
                    if (bitmap != null) {

                        if (watermarkEnabled) {
                            UoloLogger.info("CreateImageNotePresenterImpl", "Watermark text: " + watermarkText);
                            // Here the returned bitmap replaces the original, so the saved file
                            // and preview both use the stamped result.
                            bitmap = ImageUploaderUtils.addWatermark(bitmap, watermarkText, boldFont);
                        }

                        try {
                            // saveBitmap writes a new file and returns its path, which becomes the
                            // note's local media path; a FileNotFoundException skips only this
                            // image.
                            String filename = mediaUploader.saveBitmap(bitmap, false, true);
                            ImageNoteObject imageObject = createImageObject(bitmap, filename);
                            imageObject.setBitmapResolution(bitmap.getWidth() + "," + bitmap.getHeight());
                            imageNotes.add(imageObject);
                            UoloLogger.info("CreateImageNotePresenterImpl", "new note added: " + imageObject
                                    .getNoteId());
                        } catch (FileNotFoundException e) {
                            UoloLogger.logException("CreateImageNotePresenterImpl", "FileNotFoundException", e);
                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                            imageView.showMessage("Unable to access the selected image");
                        }
                    } else
                        imageView.showMessage("Unable to access the selected image");
                }
                // Nothing is posted when every Uri failed; otherwise each prepared object is
                // re-added through addImageObject with its existing note id, then the last image
                // is shown.
                if (!imageNotes.isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < imageNotes.size(); i++) {
                                ImageNoteObject noteObject = imageNotes.get(i);
                                addImageObject(noteObject.getBitmap(), noteObject.getMediaPathLocal(),
                                        noteObject.getNoteId());
                            }
                            if (!images.isEmpty())
                                showImage(images.size() - 1);
                        }
                    });
                }
            }
        }).start();

        return true;
    }

    @Override
    public boolean addImageUri(Uri uri) {
        if (images.size() >= 5)
            return false;
        int orientation = MediaUploaderModel.getExifOrientation(context, uri);
        FileInputStream fis = null;
        try {
            fis = ((FileInputStream) context.getContentResolver().openInputStream(uri));
            // The descriptor is kept in the field; failing to open the Uri returns false with
            // nothing added.
            fileDescriptor = fis.getFD();
        } catch (FileNotFoundException e) {
            UoloLogger.logException("CreateImageNotePresenterImpl", "FileNotFoundException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            return false;
        } catch (IOException e) {
            UoloLogger.logException("CreateImageNotePresenterImpl", "IOException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            return false;
        }

        int maxSize = 1024;
        UoloLogger.info("CreateImageNotePresenterImpl", "LoadPreview resolution : " + maxSize + "," + maxSize);
        UoloLogger.info("CreateImageNotePresenterImpl", "image is less than 150kb. No need to compress");

        // Same 1024 by 1024 decode bounds as addImageUris.
        final Bitmap bitmap = DisplayUtils.decodeScaledBitmap(fileDescriptor, orientation, 1024, 1024, true);
        try {
            fis.close();
        } catch (IOException e) {
            UoloLogger.logException("CreateImageNotePresenterImpl", "IOException", e);
        }

        if (bitmap != null) {
            if (watermarkEnabled) {
                // As in addCapturedImage, the return value of addWatermark is not used here.
                ImageUploaderUtils.addWatermark(bitmap, watermarkText, boldFont);
            }

            try {
                final String filename = mediaUploader.saveBitmap(bitmap, false, true);
                UoloLogger.info("CreateImageNotePresenterImpl", "filename: " + filename);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        appendImage(bitmap, filename);
                        showImage(images.size() - 1);
                    }
                });
            } catch (FileNotFoundException e) {
                UoloLogger.logException("CreateImageNotePresenterImpl", "FIleNotFoundException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                imageView.showMessage("Unable to access the selected image");
                return false;
            }
        } else {
            UoloLogger.info("CreateImageNotePresenterImpl", "scaledBitmap is null  ");
            imageView.showMessage("Unable to access the selected image");
            return false;
        }

        return true;
    }

    @Override
    public void removePreview() {
        if (!images.isEmpty()) {
            MaterialDialog dialog = new MaterialDialog.Builder(context).title("Remove Image")
                    .content("Are you sure you want to remove this image?")
                    .typeface(boldFont, regularFont).positiveText("Remove").negativeText("Keep").callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);
                            removeImage(selectedIndex);
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                            super.onNegative(materialDialog);
                            materialDialog.dismiss();
                        }
                    }).build();
            imageView.showDialog(dialog);
        }
    }

    @Override
    public void saveNote() {
        UoloLogger.info("CreateImageNotePresenterImpl", "save it locally only");
        imageView.hideKeyboard();

        // A scheduled note turns Facebook sharing off for every image in this save.
        if (scheduleTime != null) {
            facebookShareEnabled = false;
            UoloLogger.info("CreateImageNotePresenterImpl", "Facebook Sharing disabled");
        }

        if (images.isEmpty()) {
            imageView.showMessage("No Image attached");
            return;
        }

        // Group notes need at least one recipient; individual chats skip this check and use
        // getRecipients as the recipient id.
        if (!isIndividualChat) {
            String channels = getRecipients();
            UoloLogger.info("CreateImageNotePresenterImpl", "recipients: " + channels);
            if (channels == null || channels.isEmpty()) {
                UoloLogger.error("CreateImageNotePresenterImpl", "null recipients");
                imageView.showMessage("Please select at least 1 group");
                return;
            }
        }

        // Saves the caption in the title field into the selected image so buildNote below sees the
        // latest text.
        if (selectedIndex != -1 && selectedIndex < images.size())
            images.get(selectedIndex).setMessage(imageView.getTitleText());
        final String title = imageView.getNoteText();
        ArrayList<String> noteIds = new ArrayList<String>();

        // Recipients are comma-separated and each is trimmed before its channel is ensured, e.g.
        // "u2, u3" checks "u2" and "u3".
        String[] recipients = getRecipients().split(",");

        int size = recipients.length;
        for (int i = 0; i < size; i++) {
            ensureIndividualChannel(recipients[i].trim());
        }

        // Every image becomes its own Note, and all of them share the same title, tags, recipients
        // and schedule.
        for (int i = 0; i < images.size(); i++) {
            Note note = images.get(i).buildNote();
            note.tags = getTagsText();
            note.title = title;

            if (!isIndividualChat) {
                note.channel_id = getRecipients();
            } else {
                note.channel_id = "";
                note.recipient_id = getRecipients();
                note.mtype = 2;
            }

            note.read_status = 1;
            UoloLogger.info("CreateImageNotePresenterImpl", "isFacebooksharingEnabled : " + facebookShareEnabled);

            if (facebookShareEnabled) {
                note.fb_share_status = 1;
                UoloLogger.info("CreateImageNotePresenterImpl", "fb_share_status : " + note.fb_share_status);
            }
            UoloLogger.info("CreateImageNotePresenterImpl", "note id p: " + note.id);

            // Scheduled notes get state and schedulestate set to 1 and the schedule time in
            // milliseconds.
            if (scheduleTime != null) {
                note.state = 1;
                note.schedulestate = 1;
                note.schedulets = scheduleTime.getTime();
            }

            // For individual chats the saved channel id joins sender and recipient, e.g. userId
            // "u1" and recipient "u2" store "u1,u2"; it is set back to "" before the upload event
            // and the Facebook publish.
            if (isIndividualChat) {
                // individual notes are stored with "sender,recipient" as channel id
                note.channel_id = userId + "," + getRecipients();
                noteRepository.saveNote(note);
                note.channel_id = "";
            } else
                noteRepository.saveNote(note);
            // One upload event with code 1 is posted per note, after the note has been stored.
            eventBus.post(new MediaUploaderEvent(note, 1));
            if (facebookShareEnabled) {
                publishNoteToFacebook(note);
            }
            noteIds.add(note.id);
            UoloLogger.info("CreateImageNotePresenterImpl", "note id: " + note.id);
        }

        int noteType = imageView.getNoteType();
        UoloLogger.info("CreateImageNotePresenterImpl", "note_type = " + String.valueOf(noteType));
        // With allContacts set the screen finishes with result 200 and the recipient list;
        // otherwise it returns the note ids, with RESULT_OK when unscheduled and RESULT_CANCELED
        // when scheduled.
        if (allContacts != null) {
            Toast.makeText(context, "Your Image Note has been sent to all selected contacts.", Toast
                    .LENGTH_LONG).show();
            imageView.finishWithChannels(200, 1, getRecipients());
        } else {
            imageView.finishWithNoteIds(scheduleTime == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    1, noteIds);
        }
    }

    @Override
    public boolean hasSchedule() {
        return isIndividualChat;
    }

    @Override
    public void ensureIndividualChannel(String userId) {
        ChannelRepository channelRepository = new ChannelRepository(context);
        UserRepository userRepository = new UserRepository(context);

        channel = channelRepository.getChannelById(userId);
        if (channel == null) {
            User recipient = userRepository.getUserById(userId);
            if (user != null) {
                channel = NoteUtils.createIndividualChannel(user, recipient);
                if (channel != null && !channelRepository.channelExists(channel.id))
                    channelRepository.createChannel(channel);
            }
        }
    }

    /**
     * A null id becomes the current time in milliseconds, e.g. 1700000000000 becomes
     * "1700000000000", used as both id and local_id. The note starts with empty text, the current
     * tags, the current channelId and the watermark flag; user must be non-null or user.id throws.
     */
    private Note createNote(String id) {
        String idStr = id != null ? id : String.valueOf(new Date().getTime());

        Note note = new Note();
        note.local_id = idStr;
        note.id = note.local_id;
        note.composer_id = composerId;

        note.message = "";
        note.title = "";
        note.tags = getTagsText();

        note.mtype = 1;
        note.mmtype = 2;
        note.mmsize = 0L;
        note.note_type = 3;
        note.src = 1;
        note.state = 0;
        note.capture_ts = new Date();
        note.recipient_id = "";
        note.channel_id = channelId;
        note.systemCreatedBy = user.id;
        note.systemCreatedAt = note.capture_ts;
        note.has_watermark = hasWatermark;

        return note;
    }

    /**
     * Positions outside the list are only logged. A valid removal deletes the local file and
     * reports the removed position, then posts a full refresh that runs before the removed bitmap
     * is recycled.
     */
    private void removeImage(int index) {
        if (images.size() > index && index >= 0) {
            final ImageNoteObject removed = images.remove(index);

            String filename = removed.getMediaPathLocal();
            if (filename != null) {
                File file = new File(filename);
                if (file.exists())
                    file.delete();
            }

            try {
                attachmentAdapter.notifyItemRemoved(index);
            } catch (IndexOutOfBoundsException e) {
                UoloLogger.logException("CreateImageNotePresenterImpl", "IndexOutOfBoundsException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    attachmentAdapter.notifyDataSetChanged();
                    if (removed != null) {
                        Bitmap bitmap = removed.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            UoloLogger.info("CreateImageNotePresenterImpl", "recyle bitmap");
                            bitmap.recycle();
                        } else
                            UoloLogger.error("CreateImageNotePresenterImpl", "bitmap is null");

                    } else
                        UoloLogger.error("CreateImageNotePresenterImpl", "image note is null");
                }
            });
            // selectedIndex is reset before showing a neighbour so showImage does not copy the
            // title into whichever image now sits at the old index. Removing index 1 of four shows
            // the new index 1; removing index 3 of four shows index 2.
            if (images.isEmpty()) {
                selectedIndex = -1;
                imageView.getShareUris();
            } else {
                selectedIndex = -1;
                if (images.size() > index)
                    showImage(index);
                else
                    showImage(index - 1);
            }
        } else
            UoloLogger.error("CreateImageNotePresenterImpl", "invalid position - " + String.valueOf(index) + ". " +
                    "size is - " + String.valueOf(images.size()));
    }

    /**
     * Switches the preview: writes the current title back into the previously selected image,
     * selects the new index and decodes a small preview off the main thread.
     */
    private void showImage(int index) {

        if (images.size() > index && index >= 0) {

            if (selectedIndex != -1)
                images.get(selectedIndex).setMessage(imageView.getTitleText());

            selectedIndex = index;

            final ImageNoteObject imageObject = images.get(index);

            // Both bounds are half the capped screen width, giving a square limit, e.g. 1080 gives
            // 540 by 540.
            int maxWidth = DisplayUtils.getScreenWidthCapped(context) / 2;
            int maxHeight = DisplayUtils.getScreenWidthCapped(context) / 2;

            // The path and bounds travel as strings through the untyped AsyncTask and are parsed
            // back to ints in decodeInBackground.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return decodeInBackground((String[]) objects);
                }

                @Override
                protected void onPostExecute(Object result) {
                    showBitmap((Bitmap) result);
                }

                protected Bitmap decodeInBackground(String... params) {
                    UoloLogger.info("CreateImageNotePresenterImpl", "doing in background");
                    String mediaFile = params[0];
                    int previewWidth = Integer.parseInt(params[1]);
                    int previewHeight = Integer.parseInt(params[2]);

                    Bitmap bitmap = DisplayUtils.decodeSampledFile(mediaFile, previewWidth, previewHeight);
                    return bitmap;
                }

                protected void showBitmap(Bitmap bitmap) {
                    UoloLogger.info("CreateImageNotePresenterImpl", "doing in onPostExecute");
                    // imageObject is captured when showImage is called, so the caption shown
                    // always belongs to the image whose bitmap was decoded.
                    imageView.showPreview(bitmap, imageObject.getMessage());
                }

            }.execute(new String[]{imageObject.getMediaPathLocal(), String.valueOf(maxWidth), String.valueOf(maxHeight)});
        } else
            UoloLogger.error("CreateImageNotePresenterImpl", "invalid position - " + String.valueOf(index) + ". " +
                    "size is - " + String.valueOf(images.size()));
    }

    /**
     * Adapter callbacks: the add action checks free space before opening the picker, and tapping
     * an attachment selects it for preview and caption editing.
     */
    private class AttachmentRecyclerViewCallback implements ImageNoteAttachmentRecyclerViewCallback {
        @Override
        public boolean hasAttachments() {
            // The free-space result is compared with 5120 before picking; the method returns true
            // whether or not the picker opens.
            if (FileUtils.getFreeStorageSpace() < 5120L) {
                imageView.showMessage("Insufficient storage space available to create new image note");
            } else {
                imageView.pickImages();
            }
            return true;
        }

        @Override
        public boolean isAttachmentSelectable(int position) {
            showImage(position);
            return true;
        }
    }
}
