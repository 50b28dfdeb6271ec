/*
 * Shows a scrollable list of contacts and acts as the view that a presenter drives. onCreate
 * inflates the layout, styles the toolbar, attaches an adapter built with null items, and only
 * then creates the presenter and passes it the launching intent's extras. The presenter later
 * pushes rows in through showContacts, which hands them to the adapter. On destroy the presenter
 * is notified before the adapter is cleared.
 */
package com.drarobex.notes.ui.contactslist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.List;

public class ContactsListActivity extends BaseActivity  implements ContactsListView {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ContactsAdapter adapter;
    private ContactsListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.veldeto.smartparent.R.layout.activity_contacts_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // setupToolbar reads the toolbar field, so it must run after the findViewById above has
        // assigned it.
        setupToolbar();


        recyclerView = (RecyclerView) findViewById(com.veldeto.smartparent.R.id.ContactsList);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        // The adapter is attached before the presenter exists, so if the presenter calls
        // showContacts during initialize, an adapter is already there to take the items.
        adapter = new ContactsAdapter(this, null);
        recyclerView.setAdapter(adapter);

        presenter = new ContactsListPresenterImpl(this);
        // getExtras() returns null when the intent carries no extras, and that null is passed on
        // to initialize as is.
        presenter.initialize(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is notified before the adapter is cleared, while the list it may still
        // reference is intact.
        presenter.onDestroy();
        adapter.clear();
    }

    @Override
    public Context getContext() {
        return this;
    }

     @Override
    public void invalidateHeaders() {
        return;
    }

    @Override
    public void showErrorAndFinish() {
        final Context context = this;
        // The no-argument Handler posts to the looper of the calling thread, so this must be
        // called on a thread that has one. The toast and finish() run one second (1000 ms) later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                finish();
            }
        }, 1000);
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public void showContacts(List<ContactItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void updateRange(int startPosition, int itemCount) {

    }

    @Override
    public void removeRange(int startPosition, int itemCount) {

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void setLoadingState(int state) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home; it behaves like the back key and
        // returns true to mark the event as handled.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        TextView titleTextView = (TextView) toolbar.findViewById(com.veldeto.smartparent.R.id.toolbar_title_textview);
        titleTextView.setTypeface(TypefaceUtils.getTypeface(this, 1));

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The title is blanked so that only the custom title TextView styled above shows text
            // in the bar.
            actionBar.setTitle("");
        }
    }

}
