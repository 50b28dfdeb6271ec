/*
 * Loads the promo list for PromoListFragment and turns a selection into a bundle for the detail
 * screen. loadPromos reads the user id, opens a NoteRepository and subscribes to an Observable
 * that queries the notes on an IO thread and delivers them on the main thread. The subscription
 * and the repository stay open until onDestroy releases both, and the stored user id is reused in
 * onPromoSelected.
 */
package com.drarobex.notes.ui.promo;

import android.content.Context;
import android.os.Bundle;

import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.noteobject.ImageNoteObject;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PromoListPresenterImpl implements PromoListPresenter {

    private PromoListView view;
    private NoteRepository noteRepository;
    private String userId;
    private Subscription subscription;

    public PromoListPresenterImpl(PromoListView view) {
        this.view = view;
    }

    @Override
    public void loadPromos(Bundle bundle) {
        // Without a bundle or a "user_id" in it, nothing is loaded.
        if (bundle == null) {
            view.close();
        } else {
            userId = bundle.getString("user_id", null);
            if (userId == null) {
                view.close();
            } else {
                // Load the promos
                noteRepository = new NoteRepository(view.getContext());

                // The query runs on the IO scheduler and the result is delivered on the main
                // thread, where the view can safely update the list.
                subscription = loadNotes(view.getContext(), noteRepository)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<NoteObjectInterface>>() {
                            @Override
                            public void call(List<NoteObjectInterface> notes) {
                                view.showPromos(notes);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The query failed; the list stays as it is.
                            }
                        });
            }
        }
    }

    /**
     * Unsubscribing stops a query still in flight from reaching the view after it is gone.
     */
    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (noteRepository != null) {
            noteRepository.closeDatabase();
        }
    }

    @Override
    public void onPromoSelected(NoteObjectInterface note) {
        // Null comes from the adapter when the tapped position is no longer valid.
        if (note != null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            bundle.putString("note_id", note.getNoteId());
            view.showPromo(bundle);
        }
    }

    /**
     * Emits one list for each subscriber, built on whatever thread subscribeOn picks, and does not
     * call onCompleted.
     */
    private Observable<List<NoteObjectInterface>> loadNotes(final Context context, final NoteRepository noteRepository) {
        return Observable.create(new Observable.OnSubscribe<List<NoteObjectInterface>>() {
            @Override
            public void call(Subscriber<? super List<NoteObjectInterface>> subscriber) {
                subscriber.onNext(queryPromoNotes(context, noteRepository));
            }
        });
    }

    private List<NoteObjectInterface> queryPromoNotes(Context context, NoteRepository noteRepository) {
        ArrayList<NoteObjectInterface> notesList = null;
        // Notes of type 5 are read first, and only those whose note_type is 3 are kept; for
        // example, 4 notes with 2 of note_type 3 give a list of 2.
        List<Note> notes = noteRepository.getNotesByType(5L);
        // A null result from the repository is passed on as a null list, which the adapter shows
        // as empty.
        if (notes != null) {
            notesList = new ArrayList<>();
            for (Note note : notes) {
                if (note.note_type == 3) {
                    NoteObjectInterface no = new ImageNoteObject(context, note);
                    notesList.add(no);
                }
            }
        }
        return notesList;
    }
}
