/*
 * Loads the channels whose ids it holds from the local store, attaches each channel's latest note
 * and unread count, and shows them in a RecyclerView built in code under a centered empty-state
 * label. The id list comes first from the fragment arguments and is later replaced by
 * GroupListEvents of the subclass's type. Type 4 events reload the list and type 6 events only
 * recount unread notes. EventBus registration spans onCreate to onDestroy, so events can arrive
 * before the view exists or while detached; both refresh methods return early then.
 */
package com.drarobex.notes.ui.notelist.grouplist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.notechannel.NoteChannelRecyclerAdapter;
import com.drarobex.notes.ui.contactslist.ContactsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The Inbox tab: the user's groups (argument "channelIds"), newest note first. A tap opens the
 * group (GroupListEvent 1, handled by the home presenter). A group the user left (ContactsEvent 1)
 * is removed and handed to the DeleteGroup listener for clean-up.
 */
public class GroupListFragment extends Fragment implements GroupListView {

    public interface DeleteGroup {
        void deleteGroup(String channelId);
    }

    /**
     * This starts as an empty list, so a fragment without arguments shows the empty label until an
     * event supplies ids.
     */
    protected ArrayList<String> channelIds = new ArrayList<String>();
    private DeleteGroup deleteGroupListener;
    private NoteChannelRecyclerAdapter adapter;
    private TextView noGroupsText;
    /**
     * Set only by refreshUnreadCount; it stays 0 until the first count succeeds, which needs an
     * attached activity.
     */
    private long unreadCount;

    public static GroupListFragment newInstance() {
        return new GroupListFragment();
    }

    public void setDeleteGroupListener(DeleteGroup deleteGroupListener) {
        this.deleteGroupListener = deleteGroupListener;
    }

    /**
     * The GroupListEvent type that carries this tab's channel ids.
     */
    protected int getListEventType() {
        // Subclasses override this to listen for another list event; ChatListFragment returns 5.
        return 3;
    }

    protected String getEmptyText() {
        return "You have not joined any group yet.";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both the bundle and its list must be present; otherwise the empty default is kept rather
        // than replaced by null, which refreshChannels would pass on.
        if (args != null && args.getStringArrayList("channelIds") != null) {
            channelIds = args.getStringArrayList("channelIds");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        root.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        noGroupsText = new TextView(getActivity());
        noGroupsText.setText(getEmptyText());
        noGroupsText.setGravity(Gravity.CENTER);
        root.addView(noGroupsText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adapter = new NoteChannelRecyclerAdapter(getActivity(), R.layout.channel_item, new ArrayList<Channel>(), null);
        adapter.setItemCallback(new NoteChannelRecyclerAdapter.ItemCallback() {
            @Override
            public void onItemClick(View v, int position) {
                // The event's Channel constructor also copies the channel's id, so handlers can
                // read either the id or the whole channel.
                EventBus.getDefault().post(new GroupListEvent(1, adapter.getChannel(position)));
            }
        });
        recyclerView.setAdapter(adapter);
        // This must follow the adapter's creation, since refreshChannels returns at once while the
        // adapter is null.
        refreshChannels();
        return root;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads the channels of channelIds with their latest notes and unread counts.
     */
    public void refreshChannels() {
        // The adapter is null until onCreateView runs, so events arriving before the view exists
        // do nothing here.
        if (adapter == null || getActivity() == null) {
            return;
        }
        ChannelRepository channelRepository = new ChannelRepository(getActivity());
        List<Channel> channels = channelRepository.getChannelsWithIds(channelIds);
        if (channels == null) {
            channels = new ArrayList<Channel>();
        }
        NoteRepository noteRepository = new NoteRepository(getActivity());
        List<Note> notes = noteRepository.getChannelGroupedNotes();
        // Maps each channel id to a note. When several notes share a channel, a later one in the
        // returned list overwrites an earlier one, so the last note per channel is kept.
        Map<String, Note> latest = new HashMap<String, Note>();
        if (notes != null) {
            for (Note note : notes) {
                latest.put(note.channel_id, note);
            }
        }
        for (Channel channel : channels) {
            // A channel with no note in the map gets null as its latest note.
            channel.setLatestNote(latest.get(channel.id));
            // The repository's count is clamped at 0 and then cast to int; for example, -1 shows
            // as 0.
            channel.setUnreadNotesCount((int) Math.max(0, noteRepository.countUnreadInChannel(channel.id)));
        }
        adapter.setChannels(channels);
        // The list is set, then sorted, then redrawn, in that order.
        adapter.sortChannels();
        adapter.refreshChannels();
        // The empty label shows whenever no channel was found, including when none of the ids
        // exist in the store.
        noGroupsText.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        refreshUnreadCount();
    }

    public void refreshUnreadCount() {
        if (getActivity() == null) {
            return;
        }
        // Counts all of this tab's ids in one call, separately from the per-row counts set in
        // refreshChannels.
        unreadCount = new NoteRepository(getActivity()).countUnreadInChannels(channelIds);
    }

    public void hideNoGroupsText() {
        if (noGroupsText != null) {
            noGroupsText.setVisibility(View.GONE);
        }
    }

    @Override
    public long getUnreadCount() {
        return unreadCount;
    }

    public void removeChannel(String channelId) {
        // ArrayList.remove drops only the first occurrence of the id. The listener is called
        // before the reload, and skipped when none was set.
        channelIds.remove(channelId);
        if (deleteGroupListener != null) {
            deleteGroupListener.deleteGroup(channelId);
        }
        refreshChannels();
    }

    public void onEventMainThread(GroupListEvent event) {
        // An event of this tab's type that carries no ids falls through to the checks below and,
        // being neither 4 nor 6, is ignored.
        if (event.getType() == getListEventType() && event.getChannelIds() != null) {
            channelIds = event.getChannelIds();
            refreshChannels();
        } else if (event.getType() == 4) {
            refreshChannels();
        } else if (event.getType() == 6) {
            // Type 6 only recounts the tab total; the rows keep their counts until the next
            // reload.
            refreshUnreadCount();
        }
    }

    public void onEventMainThread(ContactsEvent event) {
        // Only a channel that this tab lists is removed, so the listener is never called for
        // groups held by another tab.
        if (event.getType() == 1 && channelIds.contains(event.getChannelId())) {
            removeChannel(event.getChannelId());
        }
    }
}
