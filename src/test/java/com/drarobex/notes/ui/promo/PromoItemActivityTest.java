/*
 * Drives the promo screen through Robolectric. A helper logs in as a parent, stores a promo note,
 * starts the screen for it and taps redeem. The two tests then fill the coupon form with a valid
 * or a too-short mobile number and check whether the form's container hides or stays visible.
 */
package com.drarobex.notes.ui.promo;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoItemActivityTest {

    /**
     * Each call saves the note under id "p1" and builds a fresh activity. The intent's note_id is
     * that same "p1", and user_id "201" travels with it.
     */
    private PromoItemActivity openPromo() {
        logIn("9876500002", "parent1");
        Note note = new Note();
        note.id = "p1";
        note.note_type = 3;
        note.title = "Book Fair";
        note.message = "20% off on all books";
        note.local_id = "lp1";
        note.channel_id = "501";
        note.composer_id = "101";
        note.systemCreatedAt = new java.util.Date();
        new NoteRepository(RuntimeEnvironment.getApplication()).saveNote(note);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoItemActivity.class)
                .putExtra("user_id", "201").putExtra("note_id", "p1");
        PromoItemActivity activity = Robolectric.buildActivity(PromoItemActivity.class, intent).setup().get();
        // Tapping redeem here means every caller starts with the coupon form on its way in. The
        // tests still wait for its button before using it.
        activity.findViewById(R.id.redeemButton).performClick();
        return activity;
    }

    /** The promo shows its text; redeem with a mobile number closes the form after the 3 s progress. */
    @Test
    public void redeemWithMobileNumber() {
        PromoItemActivity activity = openPromo();
        assertEquals("20% off on all books", ((TextView) activity.findViewById(R.id.bodyText)).getText().toString());
        // The container is fetched before the submit, so the later check polls this same view
        // object until it turns GONE.
        View container = activity.findViewById(R.id.fragment_container);
        waitFor(() -> activity.findViewById(R.id.redeem_coupon_button) != null);
        ((EditText) activity.findViewById(R.id.contact_edittext)).setText("9876543210");
        activity.findViewById(R.id.redeem_coupon_button).performClick();
        waitFor(() -> container.getVisibility() == View.GONE);
    }

    /** A wrong number keeps the form open. */
    @Test
    public void invalidNumberKeepsForm() {
        PromoItemActivity activity = openPromo();
        waitFor(() -> activity.findViewById(R.id.redeem_coupon_button) != null);
        ((EditText) activity.findViewById(R.id.contact_edittext)).setText("12");
        activity.findViewById(R.id.redeem_coupon_button).performClick();
        assertTrue(activity.findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE);
    }
}
