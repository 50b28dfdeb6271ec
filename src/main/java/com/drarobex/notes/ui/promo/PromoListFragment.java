/*
 * Lists promo notes in a RecyclerView. onCreateView inflates the list, sets up a PromosAdapter and
 * starts a PromoListPresenterImpl with the fragment arguments. The presenter loads the notes in
 * the background and returns them through showPromos. A tap on an item's action text goes through
 * the adapter callback to the presenter, and then to the host activity through
 * PromoListActivityView.
 */
package com.drarobex.notes.ui.promo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.List;

public class PromoListFragment extends Fragment implements PromoListView {
    private RecyclerView recyclerView;
    private PromosAdapter adapter;
    private PromoListPresenter presenter;
    private PromoListActivityView activityView;

    public static PromoListFragment newInstance() {
        return new PromoListFragment();
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null before the fragment is attached.
        return PromoListFragment.this.getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set only when the host implements PromoListActivityView; otherwise showPromo does
        // nothing.
        if (activity instanceof PromoListActivityView) {
            activityView = (PromoListActivityView) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView is removed from its old parent before a new one
        // is inflated.
        if (this.recyclerView != null) {
            ViewGroup parent = (ViewGroup) this.recyclerView.getParent();
            if (parent != null) {
                parent.removeView(this.recyclerView);
            }
        }
        try {
            this.recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list_promo, container, false);
        } catch (InflateException e) {
            UoloLogger.logException("PromoListFragment", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils
                    .logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));

        // Set up the adapter
        adapter = new PromosAdapter(getContext(), null);
        adapter.setItemCallback(new PromosAdapter.ItemCallback() {
            @Override
            public void onItemClick(int position) {
                // getNote returns null for an out-of-range position, and the presenter ignores
                // null.
                presenter.onPromoSelected(adapter.getNote(position));
            }
        });
        recyclerView.setAdapter(adapter);
        // Any earlier presenter is destroyed first, so its subscription and database do not
        // outlive it.
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = new PromoListPresenterImpl(this);
        // The arguments need a "user_id" string, or the presenter calls close instead of loading.
        presenter.loadPromos(getArguments());
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (adapter != null) {
            adapter.release();
        }

    }

    // View methods

    @Override
    public void showPromos(List<NoteObjectInterface> notes) {
        // setNotes does not notify the RecyclerView itself, so the refresh must follow it here.
        adapter.setNotes(notes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void close() {
    }

    @Override
    public void showPromo(Bundle bundle) {
        if (activityView != null) {
            activityView.openPromo(bundle);
        }
    }
}
