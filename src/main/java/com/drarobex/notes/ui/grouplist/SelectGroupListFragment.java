/*
 * Hosts the selection screen. It builds the list UI and forwards taps on rows, back and done to a
 * presenter. It passes the presenter's results on to the activity when that activity implements
 * SelectGroupListActivityView. The presenter is ContactList when mode is set and
 * SelectGroupListPresenterImpl otherwise, so mode must be assigned before onCreate runs.
 * onCreateView wires the toolbar, the done button and an empty adapter, then calls restoreState
 * with the fragment arguments, which fills the list and title through the SelectGroupListView
 * methods.
 */
package com.drarobex.notes.ui.grouplist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldeto.smartparent.R;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupListFragment extends Fragment implements SelectGroupListView {
    private View rootView;
    private Toolbar toolbar;
    private TextView titleView;
    private RecyclerView recyclerView;
    private SelectGroupListAdapter adapter;
    private SelectGroupListPresenter presenter;

    private Typeface typeface;
    /**
     * Null when the activity does not implement the interface; goBack, finishWithSelection and
     * finishWithoutSelection then do nothing.
     */
    private SelectGroupListActivityView activityView;
    private TextView doneButton;
    /**
     * Set by the creator before the fragment is created. Any non-null value picks the contact
     * presenter and also sets the adapter's mode.
     */
    public String mode = null;


    public static SelectGroupListFragment newInstance() {
        return new SelectGroupListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SelectGroupListActivityView) {
            activityView = (SelectGroupListActivityView) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ContactList(this);
        if (mode != null) {
            presenter = new ContactList(this);
        } else {
            presenter = new SelectGroupListPresenterImpl(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view kept from an earlier call is detached from its old parent, so it can be returned
        // again without already having one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        try {
            rootView = inflater.inflate(R.layout.activity_select_group_list, container, false);
        } catch (InflateException e) {
            // Rethrows only when there is no earlier view to fall back on.
            if (rootView == null) {
                throw e;
            }
            // Keep the previously inflated view.
        }

        typeface = TypefaceUtils.getTypeface(getContext(), 1);
        bindToolbar(rootView);

        doneButton = (TextView) rootView.findViewById(R.id.done);
        doneButton.setTypeface(typeface);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.confirm();
            }
        });


        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));

        // Create an empty adapter we will use to display the loaded data.
        adapter = new SelectGroupListAdapter(getContext(), null);
        if (mode != null) {
            adapter.mode = "allContacts";
        }
        recyclerView.setAdapter(adapter);
        // restoreState is called only after this setup. It calls setTitle, which needs titleView
        // from bindToolbar, and it may call showChannels, which needs this adapter. The callback
        // also has to be in place so taps reach the presenter's selectedIds.
        adapter.setSelectCallback(new SelectGroupListAdapter.SelectCallback() {
            @Override
            public void onSelected(String id) {
                presenter.select(id);
            }

            @Override
            public void onDeselected(String id) {
                presenter.deselect(id);
            }
        });

        // Load the data.
        presenter.restoreState(getArguments());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the presenter stops a pending load and closes its database.
        if (presenter != null) {
            presenter.release();
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    private void bindToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(com.google.android.gms.R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title_textview);
        titleView.setTypeface(typeface);
        final ImageView backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.requestBack();
            }
        });
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null before attach and after detach.
        return getActivity();
    }

    @Override
    public void showChannels(List<Channel> channels) {
        adapter.setChannels(channels);
        // A full refresh, since the whole list is replaced.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void goBack() {
        if (activityView != null) {
            activityView.onBackRequested();
        }
    }

    @Override
    public void finishWithSelection(ArrayList<String> selectedIds, ArrayList<String> selectedNames) {
        if (activityView != null) {
            activityView.onSelectionConfirmed(selectedIds, selectedNames);
        }
    }

    @Override
    public void showToast(CharSequence message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finishWithoutSelection() {
        if (activityView != null) {
            activityView.onFinishRequested();
        }
    }
}
