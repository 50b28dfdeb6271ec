/*
 * Loads a single promo note for PromoItemActivity and answers its button presses. loadPromo checks
 * the ids in the launch bundle, opens a NoteRepository, reads the note and pushes its image, title
 * and message to the view. The repository stays open until onDestroy closes it, and the ids kept
 * here are reused when the redeem form is opened.
 */
package com.drarobex.notes.ui.promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.ImageNoteObject;
import com.drarobex.notes.utils.CustomTypefaceSpan;
import com.drarobex.notes.utils.TypefaceUtils;

public class PromoItemPresenterImpl implements PromoItemPresenter {
    /**
     * userId and noteId are only set once loadPromo has read them from the bundle.
     */
    private PromoItemView view;
    private String userId;
    private String noteId;
    private NoteRepository noteRepository;
    private ImageNoteObject noteObject;

    public PromoItemPresenterImpl(PromoItemView view) {
        this.view = view;
    }

    @Override
    public void loadPromo(Bundle bundle) {
        if (bundle == null) {
            view.showError();
        } else {
            userId = bundle.getString("user_id", null);
            noteId = bundle.getString("note_id", null);
            // Both ids must be present and non-empty; any other case ends in showError.
            if (userId == null || noteId == null || userId.isEmpty() || noteId.isEmpty()) {
                view.showError();
            } else {
                Context context = view.getContext();
                noteRepository = new NoteRepository(context);
                // No note with this id, for example after it was deleted, also counts as an error.
                Note note = noteRepository.getNote(noteId);
                if (note == null) {
                    view.showError();
                } else {
                    noteObject = new ImageNoteObject(context, note);
                    // Display the image
                    Resources resources = context.getResources();
                    int thumbnailWidth = resources.getDimensionPixelSize(R.dimen.image_note_image_width);
                    int thumbnailHeight = resources.getDimensionPixelSize(R.dimen.image_note_image_height);

                    // The image is decoded at the thumbnail dimension size instead of full size,
                    // which saves memory.
                    Picasso
                            .with(context)
                            .load(noteObject.getMediaPath())
                            .resize(thumbnailWidth, thumbnailHeight)
                            .into(view.getImageView()
                            );

                    // The span covers the whole title, from 0 to its length, so the collapsing
                    // toolbar draws it in typeface style 1.
                    SpannableString ss = new SpannableString(noteObject.getTitle());
                    ss.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(context, 1)), 0, ss.length(), 0);
                    view.setToolbarTitle(ss);
                    view.setDescription(noteObject.getMessage());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (noteRepository != null) {
            // Null when loadPromo returned early, in which case there is no database to close.
            noteRepository.closeDatabase();
        }
    }

    @Override
    public void onLocationClicked() {
        Uri gmmIntentUri = Uri.parse("geo:12.93,77.63");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        Context context = view.getContext();
        // When no app can handle the intent, nothing happens and no message is shown.
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
                UoloLogger.logException("PromoItemPresenterImpl", "exception", e);
                Crashlytics.logException(new Exception(NoteUtils
                        .logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                view.showMessage("Unable to open Google Maps");
            }
        }
    }

    @Override
    public void onRedeemClicked() {
        // Passes on the ids read in loadPromo, so the redeem form works on the same user and note.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("note_id", noteId);
        view.showRedeemFragment(bundle);
    }
}
