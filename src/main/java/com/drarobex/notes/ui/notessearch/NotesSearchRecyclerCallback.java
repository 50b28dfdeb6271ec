/*
 * Handles user actions on items in the results list shown by NotesSearchByDatePresenterImpl's
 * adapter. Most actions build an Intent with extras and start another screen through the view:
 * quiz, tag filter, image preview, note details or the system calendar insert screen. RSVP taps
 * open a MaterialDialog of options, and a choice updates the matching note in the presenter's
 * adapter and refreshes only its row. Boolean returns report whether the tap was handled.
 */
package com.drarobex.notes.ui.notessearch;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.RSVPNoteObject;
import com.drarobex.notes.noteobject.RSVPOptionsAdapter;
import com.drarobex.notes.ui.imageviewer.PreviewActivity;
import com.drarobex.notes.ui.notedetail.NoteDetailsActivity;
import com.drarobex.notes.ui.quiz.QuizActivity;
import com.drarobex.notes.ui.tagfilter.TagFilterActivity;
import com.drarobex.notes.utils.NotesRecyclerViewCallback;

import java.util.Date;

public class NotesSearchRecyclerCallback implements NotesRecyclerViewCallback {

    private NotesSearchByDateActivityView view;
    private NotesSearchByDatePresenter presenter;

    public NotesSearchRecyclerCallback(NotesSearchByDateActivityView view,
                                       NotesSearchByDatePresenter presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public void onQuizAction(String kidNoteId, int quizType) {
        // Opens the quiz for the given note; the quiz mode value is passed through unchanged.
        Intent intent = new Intent(view.getBaseActivity(), QuizActivity.class);
        intent.putExtra("noteid", kidNoteId);
        intent.putExtra("quizmode", quizType);
        view.startIntent(intent);
    }

    @Override
    public boolean onTagClicked(String tag) {
        // TextUtils.isEmpty covers both null and an empty string, so a missing tag is reported as
        // unhandled and no screen opens.
        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        Bundle extras = new Bundle();
        // Tag filtering is scoped to the channel this search screen was opened for.
        extras.putString("channel_id", presenter.getChannelId());
        extras.putString("tag", tag);
        Intent intent = new Intent(view.getBaseActivity(), TagFilterActivity.class);
        intent.putExtras(extras);
        view.startIntent(intent);
        return true;
    }

    @Override
    public boolean onRsvpClicked(RSVPNoteObject rsvpNote) {
        boolean result = false;
        if (rsvpNote != null) {
            // A note still in state 0 (unsent) is treated as not yet sent; only a message is shown and the result
            // stays false.
            if (rsvpNote.getState() == 0) {
                view.showListMessage("Event hasn't been sent yet");
            } else { // only show dialog box if event is at least 12 hours in future
                // 43200000 ms is 12 × 60 × 60 × 1000. Example: an event beginning 13 hours from
                // now gives about 46800000, which is greater, and opens the options. One 11 hours
                // away, or already past, gives a smaller or negative value, and the method returns
                // false with no message.
                if (rsvpNote.getBeginTime().getTime() - (new Date()).getTime() > 43200000L) {
                    showRsvpOptions(rsvpNote.getNoteId());
                    result = true;
                }
            }
        }
        return result;
    }

    public void showRsvpOptions(final String noteId) {
        // The options list comes from RSVPOptionsAdapter; the selected row index is mapped to a
        // reminder status below.
        MaterialDialog dialog = new MaterialDialog.Builder(view.getViewContext())
                .adapter(new RSVPOptionsAdapter(view.getViewContext()), new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int i, CharSequence string) {
                        UoloLogger.info("NotesSearchRecyclerCallback", "i: " + String.valueOf(i));
                        // Row 0 sets status 1, row 1 sets 3 and row 2 sets 2; any other index
                        // changes nothing but still dismisses the dialog.
                        switch (i) {
                            case 0:
                                NotesSearchRecyclerCallback.this.updateRsvpStatus(noteId, 1);
                                break;
                            case 1:
                                NotesSearchRecyclerCallback.this.updateRsvpStatus(noteId, 3);
                                break;
                            case 2:
                                NotesSearchRecyclerCallback.this.updateRsvpStatus(noteId, 2);
                                break;
                        }
                        dialog.dismiss();
                    }
                }).build();

        view.showDialog(dialog);
    }

    private void updateRsvpStatus(String noteId, int status) {
        // findNoteWithIndex yields the note object in first and its adapter position in second;
        // that position is used for the row refresh below.
        Pair pair = presenter.getAdapter().findNoteWithIndex(noteId);
        if (pair == null) {
            UoloLogger.error("NotesSearchRecyclerCallback", "null pair");
            return;
        }
        NoteObjectInterface noi = (NoteObjectInterface) pair.first;
        if (noi == null) {
            UoloLogger.error("NotesSearchRecyclerCallback", "null note");
            return;
        }
        // type 4 is an RSVP note
        if (noi.getNoteType() != 4) {
            UoloLogger.info("NotesSearchRecyclerCallback", "type: " + String.valueOf(noi.getNoteType()));
            UoloLogger.error("NotesSearchRecyclerCallback", "invalid note");
            return;
        }

        RSVPNoteObject rsvpNote = (RSVPNoteObject) noi;
        // Choosing the status the note already has returns early, so no row is redrawn.
        if (rsvpNote.getReminder() == status) {
            UoloLogger.info("NotesSearchRecyclerCallback", "no change");
            return;
        }
        rsvpNote.setReminder(status);
        // Marks the object as modified and redraws just its row at the found position.
        rsvpNote.setModified(true);
        presenter.getAdapter().notifyItemChanged(((Integer) pair.second).intValue());
        UoloLogger.info("NotesSearchRecyclerCallback", "notifyItemChanged: " + noteId + " " + pair.second);
    }

    @Override
    public boolean onImageClicked(String noteId) {
        boolean result = false;
        // A null or empty id is logged and reported as unhandled.
        if (noteId != null && !noteId.isEmpty()) {
            Bundle extras = new Bundle();
            extras.putString("note_id", noteId);
            Intent intent = new Intent(view.getBaseActivity(), PreviewActivity.class);
            intent.putExtras(extras);
            view.startIntent(intent);
            result = true;
        } else {
            UoloLogger.error("NotesSearchRecyclerCallback", "note id is not present");
        }
        return result;
    }

    @Override
    public boolean onRsvpDetailsClicked(String noteId) {
        if (TextUtils.isEmpty(noteId)) {
            return false;
        }
        // Returns true once the id is non-empty, even if no matching RSVP note is found and no
        // calendar screen opens.
        addEventToCalendar(noteId);
        return true;
    }

    private void addEventToCalendar(String noteId) {
        NoteObjectInterface noi = presenter.getAdapter().findNoteById(noteId);
        // type 4 is an RSVP note
        if (noi == null || noi.getNoteType() != 4) {
            return;
        }

        final RSVPNoteObject rsvpNote = (RSVPNoteObject) noi;

        Bundle bundle = new Bundle();
        // Begin and end times go in as epoch milliseconds; title, description and location use the
        // CalendarContract event column keys.
        bundle.putLong(CalendarContract.EXTRA_EVENT_BEGIN_TIME, rsvpNote.getBeginTime().getTime());
        bundle.putLong(CalendarContract.EXTRA_EVENT_END_TIME, rsvpNote.getEndTime().getTime());
        bundle.putString(CalendarContract.Events.TITLE, rsvpNote.getTitle());
        bundle.putString(CalendarContract.Events.DESCRIPTION, rsvpNote.getDescription());
        bundle.putString(CalendarContract.Events.EVENT_LOCATION, rsvpNote.getLocation());

        try {
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI);

            intent.putExtras(bundle);

            // The insert screen opens only when some activity can handle it; with none, nothing
            // happens and no message appears, because the message below is shown only when an
            // exception is thrown.
            boolean hasCalendarApp = intent.resolveActivityInfo(
                    view.getViewContext().getPackageManager(), 0) != null;

            if (hasCalendarApp) {
                view.startIntent(intent);
            }
        } catch (Exception e) {
            UoloLogger.error("NotesSearchRecyclerCallback", "Exception" + e);
            Crashlytics.logException(
                    new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            view.showListMessage("Unable to find Calendar app on your phone");
        }
    }


    @Override
    public boolean onNoteClicked(NoteObjectInterface noi) {
        if (noi == null) {
            return false;
        }
        viewNoteDetails(noi);
        return true;
    }

    private void viewNoteDetails(NoteObjectInterface noi) {
        UoloLogger.error("NotesSearchRecyclerCallback", "viewNoteDetails");
        Bundle bundle = new Bundle();
        bundle.putString("id", noi.getNoteId());
        // User id and group name come from the presenter's launch extras, while the id and
        // composer come from the tapped note.
        bundle.putString("user_id", presenter.getUserId());
        bundle.putString("composer", noi.getComposerName());
        bundle.putString("group_name", presenter.getChannelName());
        UoloLogger.info("PDF TEST", "inside view note details: ");
        Intent intent = new Intent(view.getBaseActivity(), NoteDetailsActivity.class);
        intent.putExtras(bundle);
        view.startIntent(intent);
    }

    @Override
    public boolean onNoteLongClicked(NoteObjectInterface noi) {
        // Long presses are not consumed here.
        return false;
    }

    @Override
    public void showMessage(String txt) {
        view.showListMessage(txt);
    }
}
