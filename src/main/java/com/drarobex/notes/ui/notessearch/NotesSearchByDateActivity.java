/*
 * Activity for searching notes by text within a date range, acting as the passive view for
 * NotesSearchByDatePresenterImpl. onCreate sets the layout and creates the presenter before
 * calling initialize, because the presenter calls back into initToolbar, initViews,
 * initResultsList and initEmptyView, and those read typefaces from the presenter. User input flows
 * the other way: text changes and taps on the two date buttons call the presenter. The presenter
 * then drives showDatePicker, the date labels and the list or empty view. The presenter's adapter
 * is released in onDestroy.
 */
package com.drarobex.notes.ui.notessearch;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.DateUtils;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;
import com.drarobex.notes.utils.SpaceItemDecoration;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.Date;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class NotesSearchByDateActivity extends BaseActivity implements NotesSearchByDateActivityView {
    private NotesSearchByDatePresenter presenter;
    private Toolbar toolbar;
    private TextView titleView;
    private EditText searchInput;
    private LinearLayout startDateLayout;
    private TextView startDateLabel;
    private TextView startDateText;
    private LinearLayout endDateLayout;
    private TextView endDateLabel;
    private TextView endDateText;
    private RecyclerView resultsList;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_date);
        // The presenter must exist before initialize runs, since the init callbacks it triggers
        // read presenter typefaces through this field.
        presenter = new NotesSearchByDatePresenterImpl(this);
        presenter.initialize(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The results adapter registers with the event bus for the presenter's whole life.
        presenter.getAdapter().release();
        super.onDestroy();
    }

    @Override
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setTypeface(presenter.getHeadingTypeface());
        setSupportActionBar(toolbar);
        // Read after setSupportActionBar, so the action bar wraps the toolbar found above and the
        // up arrow appears on it.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void initViews() {
        searchInput = (EditText) findViewById(R.id.search_txt);
        searchInput.setTypeface(presenter.getBodyTypeface());
        // Every keystroke, deletion or paste fires onTextChanged, and each call starts a fresh
        // background search in the presenter; only the latest search's results reach the list.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                presenter.onSearchChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        startDateLayout = (LinearLayout) findViewById(R.id.start_date_btn);
        startDateLabel = (TextView) findViewById(R.id.start_date_label);
        startDateText = (TextView) findViewById(R.id.start_date_txt);
        endDateLayout = (LinearLayout) findViewById(R.id.end_date_btn);
        endDateLabel = (TextView) findViewById(R.id.end_date_label);
        endDateText = (TextView) findViewById(R.id.end_date_txt);

        startDateText.setTypeface(presenter.getBodyTypeface());
        endDateText.setTypeface(presenter.getBodyTypeface());

        startDateLabel.setTypeface(presenter.getHeadingTypeface());
        endDateLabel.setTypeface(presenter.getHeadingTypeface());

        // Both date buttons hand off to the presenter, which replies through showDatePicker with
        // its own listener and the current start or end date.
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.pickStartDate();
            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.pickEndDate();
            }
        });
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void showDatePicker(DatePickerDialog.OnDateSetListener listener, Date result) {
        // The picker opens on the given date; DatePickerDialog takes a zero-based month, so one is
        // subtracted from the value DateUtils.getMonth returns.
        DatePickerDialog dialog = new DatePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                listener,
                DateUtils.getYear(result),
                DateUtils.getMonth(result) - 1,
                DateUtils.getDayOfMonth(result));
        dialog.show();
    }

    @Override
    public void setStartDateText(String text) {
        startDateText.setText(text);
    }

    @Override
    public void setEndDateText(String text) {
        endDateText.setText(text);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The superclass result is returned, but finish is called whatever it is, so the up arrow
        // closes this screen.
        boolean val = super.onSupportNavigateUp();
        finish();
        return val;
    }

    @Override
    public void initResultsList() {
        resultsList = (RecyclerView) findViewById(R.id.results_rl);
        RecyclerView.LayoutManager mLayoutManager = new CustomLinearLayoutManager(this);
        resultsList.setLayoutManager(mLayoutManager);
        UoloLogger.info("NotesSearchByDateActivity", "layout manager added");
        // The list starts hidden; showResults treats this GONE state as meaning the list has not
        // yet been configured.
        resultsList.setVisibility(View.GONE);
    }

    @Override
    public void showResults(NoteObjectRecycleAdapter adapter) {
        // Decoration and animator are set up only while the list is GONE, which is the case on the
        // first call after initResultsList; a call made while the list is visible only swaps the
        // adapter, so it does not receive a second spacing decoration.
        if (resultsList.getVisibility() == View.GONE) {
            resultsList.setVisibility(View.VISIBLE);
            int spacing = getResources().getDimensionPixelSize(R.dimen.separator_height);
            resultsList.addItemDecoration(new SpaceItemDecoration(spacing));
            UoloLogger.info("NotesSearchByDateActivity", "itemdecoration added");

            resultsList.setItemAnimator(new FadeInDownAnimator());
            // Add, change, move and remove animations each last 700 ms.
            resultsList.getItemAnimator().setAddDuration(700L);
            resultsList.getItemAnimator().setChangeDuration(700L);
            resultsList.getItemAnimator().setMoveDuration(700L);
            resultsList.getItemAnimator().setRemoveDuration(700L);

            // to disable animation on update
            adapter.setAnimatorListener(new NoteObjectRecycleAdapter.ItemAnimatorDisableListener() {
                @Override
                public void onAnimatorToggled(boolean enabled) {
                    // Change animations are turned off only when the current animator is a
                    // SimpleItemAnimator; for any other animator the callback does nothing.
                    RecyclerView.ItemAnimator anim = resultsList.getItemAnimator();
                    if (anim instanceof SimpleItemAnimator) {
                        ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
                    }
                }
            });
        }

        resultsList.setAdapter(adapter);
    }

    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void showDialog(MaterialDialog dialog) {
        // An exception thrown while showing the dialog is logged locally and reported to
        // Crashlytics as a new exception built from NoteUtils' description; it is not rethrown to
        // the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logException("NotesSearchByDateActivity", "exception in dialog box", e);
            Crashlytics.logException(
                    new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, "Exception in dialog box").toString()));
        }
    }

    @Override
    public void showListMessage(String txt) {

    }

    @Override
    public void initEmptyView() {
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    @Override
    public void showEmptyView() {
        // The heading typeface is applied each time the empty view is shown, not once in
        // initEmptyView.
        emptyView.setTypeface(presenter.getHeadingTypeface());
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        resultsList.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideList() {
        resultsList.setVisibility(View.GONE);
    }

    @Override
    public String getSearchText() {
        // Returns the current query as a plain string; the presenter reads it at the start of
        // every search.
        return searchInput.getText().toString();
    }
}
