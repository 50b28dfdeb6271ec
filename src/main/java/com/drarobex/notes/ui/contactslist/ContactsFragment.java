/*
 * Shows contacts in a RecyclerView with sticky headers, backed by ContactsStickyAdapter and driven
 * by ContactsListPresenterImpl, which is created in onCreateView with the fragment's arguments.
 * The presenter pushes full lists through showContacts and row changes through updateRange,
 * removeRange and setLoadingState. A header tap, from either the touch listener or the adapter
 * callback, calls toggleHeader with the header's position and the channel count. showContacts
 * collects a space-separated string of user ids, which a tap on headerView sends to updateUsers
 * together with the adapter's selected ids.
 */
package com.drarobex.notes.ui.contactslist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.List;

public class ContactsFragment extends Fragment implements ContactsListView{

    private ContactsStickyAdapter adapter;
    private RecyclerView contactsList;
    private TextView emptyView;
    private ContactsListPresenter presenter;
    private ContactsListActivityView activityView;
    public FloatingActionButton addButton;
    View rootView;
    TextView headerView;
    Activity activity;
    StickyRecyclerHeadersDecoration headerDecoration;
    /**
     * Grows by appending " id" for each new user; for example "" becomes " 12", then " 12 7".
     * Nothing in this class clears it.
     */
    String contactIds="";

    public static ContactsFragment newInstance()
    {
        return new ContactsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activityView stays null unless the host implements ContactsListActivityView, and then
        // restoreState does nothing.
        this.activity=activity;
        if(activity instanceof ContactsListActivityView)
            activityView=(ContactsListActivityView)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view kept from an earlier call is removed from its old parent before a new one is
        // inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        } catch (InflateException e) {

        }

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        headerView = (TextView) rootView.findViewById(R.id.headerView);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.addContactFab);
        // INVISIBLE hides the button but keeps its space in the layout.
        addButton.setVisibility(View.INVISIBLE);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the number of tokens from the split. The leading space yields an empty
                // first token, so " 12 7" counts as 3.
                UoloLogger.info("ppp", contactIds.split(" ").length + " ");
                presenter.updateUsers(adapter.getSelectedIds(), contactIds);
            }
        });
        contactsList= (RecyclerView) rootView.findViewById(R.id.contacts_list);
        contactsList.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        // Built with no contacts; the list arrives later through showContacts.
        adapter=new ContactsStickyAdapter(getContext(),null,headerView,getActivity());
        contactsList.setAdapter(adapter);
        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        contactsList.addItemDecoration(headerDecoration);
        // Every adapter data change repeats the header decoration call that invalidateHeaders makes.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                UoloLogger.info(ContactsFragment.class.getSimpleName(), "RecyclerView.AdapterDataObserver onChanged");
                headerDecoration.invalidateHeaders();
            }
        });

        // The touch listener needs the same decoration to find which sticky header was tapped.
        StickyRecyclerHeadersTouchListener touchListener =
                new StickyRecyclerHeadersTouchListener(contactsList, headerDecoration);
        touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header,int position, long headerId) {
                UoloLogger.info(ContactsFragment.class.getSimpleName(),"header click: " + position);
                // channelName from the item at the header's position is the key into
                // channelCounts; a missing key gives a count of 0.
                String contactId=adapter.getContacts().get(position).channelName;
                int count = adapter.channelCounts.containsKey(contactId) ? adapter.channelCounts.get(contactId) : 0;
                presenter.toggleHeader(position,count);

            }
        });
        contactsList.addOnItemTouchListener(touchListener);

        emptyView = (TextView) rootView.findViewById(R.id.contacts_empty_view);
        emptyView.setTypeface(TypefaceUtils.getTypeface(getContext(), 5));
        emptyView.setText("Loading Your Contacts");
        contactsList.setVisibility(View.GONE);

        // The presenter exists only once onCreateView has run, which is why onStart and onDestroy
        // check it for null.
        presenter=new ContactsListPresenterImpl(this);
        presenter.initialize(getArguments());

        adapter.setClickCallback(new ContactsStickyAdapter.ClickCallback() {
            @Override
            public void onContactClicked(int position) {
            }

            // Same lookup as the touch listener, so taps on bound header rows and on sticky
            // headers act alike.
            @Override
            public void onHeaderClicked(int position) {
                String contactId=adapter.getContacts().get(position).channelName;

                int count = 0;
                if (adapter.channelCounts.containsKey(contactId))
                {
                    count = adapter.channelCounts.get(contactId);
                }

                presenter.toggleHeader(position, count);

            }

            // Each time the adapter binds a header, the decoration's cached headers are
            // invalidated so they are drawn again.
            @Override
            public void onBoundHeader()
            {
                invalidateHeaders();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        UoloLogger.info("contact ", "onStart");
        super.onStart();
       if(presenter!=null) {
           presenter.onStart();
        }
        // Any selection is cleared each time the fragment becomes visible.
        adapter.clearSelection();
    }

    @Override
    public void onStop() {
        UoloLogger.info("contact ", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is stopped first, and then the adapter is refreshed.
        if(presenter!=null)
            presenter.onDestroy();
        if(adapter != null)
            adapter.refresh();
    }

    @Override
    public void restoreState(Bundle state)
    {
        if(activityView!=null)
        {
            UoloLogger.info("openContactListChat ", "Reached Here ");
            // The saved state is passed to the host activity, which opens the group channel.
            activityView.openGroupChannel(state);
        }
    }

    @Override
    public void showErrorAndFinish() {

    }

    @Override
    public void showContacts(List<ContactItem> items)
    {
        // A non-empty list shows the RecyclerView; a null or empty list shows the no_contacts
        // text.
        if(items!=null&&items.size()>0)
        {
            contactsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.no_contacts);
            contactsList.setVisibility(View.GONE);
        }
        // Collect the ids of all listed users, space separated
        if(items!=null)
        {
            for(ContactItem contactItem:items)
            {
                // Users nested in channels are added before the item's own user.
                if(contactItem.channels != null) {
                    for (ContactItem channelItem : contactItem.channels) {
                        // Padding both sides of the search avoids partial matches. For example,
                        // with contactIds " 12", id 1 searches " 1 " in " 12 ", finds nothing, and
                        // is appended.
                        if(channelItem.user != null && (contactIds + " ").indexOf(" " + channelItem.user.id + " ") < 0){
                            contactIds = contactIds + " " + channelItem.user.id;
                        }
                    }
                }
                if(contactItem.user != null && (contactIds + " ").indexOf(" " + contactItem.user.id + " ") < 0){
                    contactIds = contactIds + " " + contactItem.user.id;
                }
            }
        }

        adapter.setContacts(items);
        // A full data change also fires the observer registered above, which invalidates the
        // sticky headers.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateRange(int start,int count)
    {
        // RecyclerView needs the adapter's list to already contain the inserted items when this is
        // called.
        adapter.notifyItemRangeInserted(start,count);
    }

    @Override
    public void removeRange(int start,int count)
    {
        // The items must already be gone from the adapter's list when this is called.
        adapter.notifyItemRangeRemoved(start,count);
    }

    @Override
    public void invalidateHeaders() {
        UoloLogger.info(ContactsFragment.class.getSimpleName(), "invalidateHeader");
        headerDecoration.invalidateHeaders();

    }

    @Override
    public void setLoadingState(int pos)
    {
        // Rebinds the single row at pos so its loading state is redrawn.
        adapter.notifyItemChanged(pos);
    }

    @Override
    public Activity getHostActivity() {
        return activity;
    }

    @Override
    public Context getContext()
    {
        // Returns the host activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
