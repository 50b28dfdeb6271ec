/*
 * Presenter for the by-date note search. It holds the query range and reads the channel id,
 * channel name and user id from the launching intent, then drives the view through
 * NotesSearchByDateActivityView. initialize sets up the screen in a fixed order and runs a first
 * search. After that, each change of text, start date or end date starts a new background search.
 * That search queries NoteRepository, converts the notes on its own thread, then posts to the
 * handler built with the presenter, where results from any but the latest search are dropped.
 * NotesSearchRecyclerCallback is wired to the shared adapter to handle taps on results.
 */
package com.drarobex.notes.ui.notessearch;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.DatePicker;

import com.veldeto.smartparent.utils.DateUtils;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesSearchByDatePresenterImpl implements NotesSearchByDatePresenter {
    private String channelId;
    private String channelName;
    private String userId;
    private NotesSearchByDateActivityView view;
    private Date startDate;
    private Date endDate;
    private NoteRepository repository;
    private Handler handler;
    private NoteObjectRecycleAdapter adapter;
    // The most recently started search thread; only its results are shown.
    private Thread searchThread;

    public NotesSearchByDatePresenterImpl(NotesSearchByDateActivityView view) {
        this.view = view;
        // The default range is the 30 days ending now: endDate is the current time and startDate
        // is the same moment 30 days earlier.
        endDate = new Date();
        startDate = DateUtils.subtractDays(new Date(), 30);
        // The Handler binds to the looper of the thread that builds the presenter, the activity's
        // thread in onCreate, so posted results run there.
        handler = new Handler();
        // One adapter lives for the presenter's whole life; searches replace its notes rather than
        // creating a new adapter.
        adapter = new NoteObjectRecycleAdapter(new ArrayList<NoteObjectInterface>(), view.getViewContext());
        adapter.setCallback(new NotesSearchRecyclerCallback(view, this));
        repository = new NoteRepository(App.getInstance());
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        // Intent extras are read first, since the search and the result callbacks use channelId.
        // Views are bound before the labels are written, and the list and empty view exist before
        // the first search can post results.
        readIntentExtras();
        setupToolbar();
        setupViews();
        updateDateLabels();
        setupResults();
        setupEmptyView();
        runSearchAsync();
    }

    private void setupEmptyView() {
        view.initEmptyView();
    }

    private void readIntentExtras() {
        channelId = view.getBaseActivity().getIntent().getStringExtra("channel_id");
        channelName = view.getBaseActivity().getIntent().getStringExtra("channel_name");
        userId = view.getBaseActivity().getIntent().getStringExtra("user_id");
    }

    private void updateDateLabels() {
        // The pattern puts the full weekday name on one line and the abbreviated month, two-digit
        // day and four-digit year on the next.
        view.setStartDateText(DateUtils.format(startDate, "EEEE\nMMM dd, yyyy"));
        view.setEndDateText(DateUtils.format(endDate, "EEEE\nMMM dd, yyyy"));
    }

    private void setupToolbar() {
        view.initToolbar();
    }

    private void setupViews() {
        view.initViews();
    }

    private void setupResults() {
        view.initResultsList();
        view.showResults(adapter);
    }

    @Override
    public void pickStartDate() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // i, i1 and i2 are the year, zero-based month and day from DatePickerDialog,
                // passed to DateUtils.toDate as they are.
                setStartDate(DateUtils.toDate(i, i1, i2));
            }
        };

        view.showDatePicker(listener, startDate);
    }

    /**
     * Replaces the start date, refreshes both labels and starts a new search with the new range.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        updateDateLabels();
        runSearchAsync();
    }

    @Override
    public void pickEndDate() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                setEndDate(DateUtils.toDate(i, i1, i2));
            }
        };

        view.showDatePicker(listener, endDate);
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        updateDateLabels();
        runSearchAsync();
    }

    @Override
    public void onSearchChanged() {
        runSearchAsync();
    }

    @Override
    public Typeface getHeadingTypeface() {
        return TypefaceUtils.getTypeface(App.getInstance(), 1);
    }

    @Override
    public Typeface getBodyTypeface() {
        return TypefaceUtils.getTypeface(App.getInstance(), 5);
    }

    private void runSearchAsync() {
        // A new thread is started per request and earlier threads are not stopped; the
        // searchThread field marks whose results count.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                searchNotes();
            }
        });
        searchThread = t;
        t.start();
    }

    private void searchNotes() {
        // Query text and dates are read when this thread runs, so a change made before this point
        // is already included in the search.
        List<Note> notes = repository.searchNotes(channelId, view.getSearchText(), startDate, endDate);
        final List<NoteObjectInterface> results = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            results.add(AppNoteUtils.createNoteObject(App.getInstance(), notes.get(i)));
        }

        // Example: typing "a" then "ab" starts two threads. If the "a" thread posts last, its
        // captured thread no longer equals searchThread and its results are discarded.
        final Thread current = Thread.currentThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the handler's thread after the search finishes, against whichever
                // thread runSearchAsync stored last.
                if (current != searchThread) {
                    return;
                }
                showSearchResults(results);
            }
        });
    }

    private void showSearchResults(List<NoteObjectInterface> results) {
        // An empty result hides the list and shows the empty view; the adapter keeps its previous
        // notes in that case.
        if (results.isEmpty()) {
            view.hideList();
            view.showEmptyView();
        } else {
            view.hideEmptyView();
            view.showList();
            // The cast holds because searchNotes builds results as an ArrayList.
            adapter.setNotes((ArrayList<NoteObjectInterface>) results);
        }
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public NoteObjectRecycleAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
