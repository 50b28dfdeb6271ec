/*
 * Drives a contacts screen whose adapter rows live in one flat list of ContactItem entries, where
 * type 2 rows are channel headers and type 1 rows are single contacts. initialize loads the
 * signed-in user named in the Bundle. It then builds rows on an IO thread for each channel that
 * the user or a child reference administers, and hands them to the view on the main thread.
 * toggleHeader expands or collapses headers and loads members lazily, EventBus events insert or
 * remove whole channels, and web-socket change maps add headers, add or drop members, or remove
 * channels in place. Position searches walk the list block by block, so each channel's rows must
 * stay contiguous and ordered by channel name. onStart must run before onDestroy, because only
 * onStart obtains the event bus.
 */
package com.drarobex.notes.ui.contactslist;

import android.os.Bundle;
import android.os.Handler;
import androidx.core.util.Pair;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.notechannel.ContactsChannel;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.WebSocketResponseEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ContactsListPresenterImpl implements ContactsListPresenter {

    /**
     * Set while a header's members are being fetched or spliced in; toggleHeader rejects further
     * toggles until it is cleared, so two expansions cannot splice rows into the list at once.
     */
    public boolean isLoading = false;
    /**
     * The header most recently toggled; its channelName fills the wait message shown while
     * isLoading is true.
     */
    public ContactItem loadingItem = null;
    private final int maxPageSize = 10;
    private final boolean showAll = false;
    /**
     * Orders users by lower-cased "fname lname", the same key findNamePosition and
     * findUserPosition search on, so lists sorted with it can be binary-searched by full name.
     */
    public Comparator<User> userComparator =
            new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return compareByName(o1,o2);
                }

                public int compareByName(User o1, User o2) {
                    // Both name fields must be non-null, since each is lower-cased before
                    // comparing.
                    return (o1.fname.toLowerCase() + " " + o1.lname.toLowerCase()).compareTo(o2.fname.toLowerCase() + " " + o2.lname.toLowerCase());
                }
            };
    /**
     * Ids of the current user plus each non-empty child reference, filled by loadContactsChannels;
     * change handling subtracts them so neither the user nor their children appear as contacts.
     */
    List<String> contactIds;
    private String userId;
    /**
     * Channels with more contacts than this become one collapsible header: 6 contacts give a
     * header, 5 give five flat rows.
     */
    private final int groupThreshold = 5;
    private User currentUser;
    private ContactsListView view;
    private Handler handler;
    private EventBus eventBus;
    /**
     * The flat adapter list shared with the view; an expanded header's children sit directly after
     * it, and every index passed to the view refers to this list.
     */
    private List<ContactItem> items;
    private UserRepository userRepository;
    private ChannelRepository channelRepository;

    public ContactsListPresenterImpl( ContactsListView view) {
        this.view = view;
        handler = new Handler();
    }

    @Override
    public void initialize(Bundle args) {
        // Any missing input, whether no Bundle, an empty user_id or an unknown user, closes the
        // screen through showErrorAndFinish and stops initialization.
        if (args == null) {
            view.showErrorAndFinish();
            return;
        }
        userRepository=new UserRepository(view.getContext());
        channelRepository=new ChannelRepository(view.getContext());
        userId=args.getString("user_id",null);
        if (userId==null || userId.isEmpty()) {
            view.showErrorAndFinish();
            return;
        }
        currentUser = userRepository.getUserById(userId);
        if (currentUser == null) {
            view.showErrorAndFinish();
            return;
        }
        // This is normalised to an empty string because later code reads it directly.
        if(currentUser.child_references==null) currentUser.child_references="";
        // Row building reads the database on an IO thread; the result arrives on the main thread,
        // where it replaces items and is shown in one pass.
        loadContactsChannels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ContactItem>>() {
                    @Override
                    public void call(List<ContactItem> items) {
                        setItems(items);
                    }

                    public void setItems(List<ContactItem> items) {
                        ContactsListPresenterImpl.this.items = items;
                        view.showContacts(ContactsListPresenterImpl.this.items);
                    }
        });
    }

    @Override
    public void onDestroy() {
        // The repositories are null when initialize returned on a missing Bundle, hence the
        // checks; eventBus is assigned only in onStart, so this relies on onStart having run.
        if(userRepository!=null)
            userRepository.clearDatabase();
        if(channelRepository!=null)
            channelRepository.closeDatabase();
        eventBus.unregister(this);
        UoloLogger.info("ContactsListPresenter", "Unregister eventbus");
    }

    @Override
    public void onStart() {
        // The bus is fetched lazily and registration is guarded, so repeated onStart calls keep a
        // single registration for this presenter.
        if (eventBus == null)
            eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public void showMessage(final String message) {
        // Posting through runOnUiThread lets callers on worker or event threads show a snackbar;
        // any failure, such as a missing host activity, is logged and reported rather than thrown.
        try {
            view.getHostActivity().runOnUiThread(new Runnable() { //For calling method in main
                public void run() { //interface thread from other thread.
                    new SnackBar.Builder(view.getHostActivity())
                            .withMessage(message)
                            .withStyle(SnackBar.Style.INFO)
                            .show();
                }
            });
        } catch (Exception e) {
            UoloLogger.error("ContactsListPresenter", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    /**
     * Collapsing happens only when childCount is zero or less. Expanding either fetches members by
     * memberIds when the cached children do not match count, or reinserts the cached children
     * directly.
     */
    @Override
    public void toggleHeader(final int position, final int childCount) {
        UoloLogger.info("ContactsListPresenter", "Invalidate Header");

        // A toggle during a pending load is refused with a message naming the channel that is
        // still loading.
        if (isLoading) {
            showMessage("Please wait while "+loadingItem.channelName+" is loading...");
            return;
        }
        if (position >= items.size() || position < 0) {
            UoloLogger.error("ContactsListPresenter", "invalid position: " + position);
            return;
        }
        final ContactItem header = items.get(position);
        // loading marks the header busy only when it is about to expand; setLoadingState asks the
        // view to redraw that row.
        if (!header.expanded) {
            header.loading = true;
        } else {
            header.loading = false;
        }
        view.setLoadingState(position);
        this.loadingItem=header;
        // Only headers change the list; for a contact row the call ends after redrawing it.
        if (header.type == 2) {
            if (header.expanded) {
                if (childCount <= 0) {
                    // Every contact row with this channel id is dropped from items, then the view
                    // removes header.count rows after the header; a header at 3 with count 7
                    // removes rows 4 to 10.
                    removeContactItem(header.channelId, position);
                    view.removeRange(position + 1, header.count);
                    header.expanded = false;
                    view.setLoadingState(position);
                    isLoading = false;
                }
            } else {
                isLoading = true;
                // Headers from loadContactsChannels carry only memberIds and no children, so count
                // differs and members are fetched; headers from loadChannelContacts already hold
                // count children and skip the query.
                if (header.count != header.children.size()) { //If the size previously set is not changed.
                    header.children.clear();
                    loadUsers(header.memberIds)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<User>>() {
                                public void call(List<User> users) {
                                    addUserItems(users);
                                }

                                public void addUserItems(List<User> users) {
                                    // Each fetched user becomes a contact row carrying the
                                    // header's channel id, name and count.
                                    for (User user : users) {
                                        header.children.add(new ContactItem(user, header.channelId, header.channelName, header.count, 1));
                                    }
                                    // When the header is the last row, appending is the same as
                                    // inserting right after it.
                                    if (position < items.size() - 1) {
                                        items.addAll(position + 1, header.children);
                                    } else {
                                        items.addAll(header.children);
                                    }

                                    // observeOn already puts this on the main thread, so
                                    // runOnUiThread runs the block at once; isLoading is cleared
                                    // only after the view has been given the new range.
                                    view.getHostActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            header.expanded = true;
                                            header.loading = false;
                                            view.updateRange(position + 1, header.children.size());
                                            view.setLoadingState(position);
                                            isLoading = false;
                                        }
                                    });
                                }
                            });
                } else {
                    // Cached children are reused without a query, and the header is marked
                    // expanded synchronously.
                    if (position < items.size() - 1) {
                        items.addAll(position + 1, header.children);
                    } else {
                        items.addAll(header.children);
                    }
                    header.expanded = true;
                    header.loading = false;
                    view.updateRange(position + 1, header.children.size());
                    view.setLoadingState(position);
                    isLoading = false;
                }
            }
        }
    }

    /**
     * Packs the selection into a Bundle for view.restoreState: the first id goes under channel_id,
     * and all ids joined by single spaces go under usersList, so [a, b] gives "a b". An empty
     * selection makes get(0) throw, and the method returns without restoring.
     */
    @Override
    public void updateUsers(List<String> selectedUsers, String channelId) {
        if (items == null || selectedUsers == null) return;
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < selectedUsers.size(); i++) {
            builder.append(selectedUsers.get(i) + " ");
        }
        final Bundle args = new Bundle();
        args.putString("user_id",userId);
        try {
            args.putString("channel_id", selectedUsers.get(0));
        } catch (Exception ex) {
            return;
        }
        args.putString("usersList",new String(builder).trim());
        args.putString("allContacts",channelId);
        view.restoreState(args);
    }

    /**
     * Emits the users for ids once, sorted by full name with userComparator, from a repository
     * opened on the application context instead of the presenter's own.
     */
    private Observable<List<User>> loadUsers(final List<String> ids) {
        return Observable.create(new Observable.OnSubscribe<List<User>>() {
            @Override
            public void call(final Subscriber<? super List<User>> subscriber) { //Gets called when subscribed
                UserRepository userRepository = new UserRepository(App.getAppContext());
                List<User> items = userRepository.getUsersByIds(ids);
                Collections.sort(items, userComparator);
                subscriber.onNext(items);
            }
        });
    }

    /**
     * Builds the rows for a single channel when one is inserted by event. It emits an empty list
     * when the id is empty, the channel is unknown, or neither the current user nor any child
     * reference is among its admins.
     */
    private Observable<List<ContactItem>> loadChannelContacts(final String channelId) {
        return Observable.create(new Observable.OnSubscribe<List<ContactItem>>() {
            @Override
            public void call(final Subscriber<? super List<ContactItem>> subscriber) {
                List<ContactItem> items = new ArrayList<ContactItem>();
                if (channelId == null || channelId.isEmpty()) {
                    subscriber.onNext(items);
                    return;
                }
                Channel channel = channelRepository.getChannelById(channelId);
                if (channel == null) {
                    subscriber.onNext(items);
                    return;
                }
                boolean isAdmin = false;
                    if (channel.admins.contains(currentUser.id)) {
                        isAdmin = true;
                    }
                if (!isAdmin &&
                        currentUser.child_references != null && !currentUser.child_references.isEmpty())
                    for (final String childId : TextUtils.split(currentUser.child_references,",")) {
                        if (channel.admins.contains(childId)) isAdmin = true;
                    }
                if (!isAdmin) {
                    subscriber.onNext(items);
                    return;
                }
                // Subscribers are deduplicated through a set and exclude the current user and
                // every child reference, so count covers only other contacts.
                String[] subscribers = TextUtils.split(channel.subscribers,",");
                Set<String> contacts = new HashSet<String>();
                for (final String contactId : subscribers) {
                    if (contactId == null || contactId.isEmpty()) continue;
                    if (contactId.equals(currentUser.id)) continue;
                    if (NoteUtils.getListOfIds(currentUser.child_references).contains(contactId)) continue;
                    contacts.add(contactId);
                }
                List<User> users = userRepository.getUsersByIds(new ArrayList<String>(contacts));
                if (users != null) {
                    List<ContactItem> groupItems = new ArrayList<>();
                    int count = users.size();
                    // This sort uses first name only, not the full-name order of userComparator.
                    Collections.sort(users, new Comparator<User>() {
                        @Override
                        public int compare(User o1, User o2) {
                            return compareByFirstName(o1, o2);
                        }

                        public int compareByFirstName(User o1, User o2) {
                            return o1.fname.toLowerCase().compareTo(o2.fname.toLowerCase());
                        }
                    });
                    // A large channel here gets its children built up front, so count equals
                    // children.size() and toggleHeader reuses them without a query.
                    if (count > groupThreshold) {
                        ContactItem groupHeaderItem = new ContactItem(null, channel.id, channel.name, count, 2);
                        groupItems.add(groupHeaderItem);
                        for (User user : users) {
                            groupHeaderItem.memberIds.add(user.id);
                            groupHeaderItem.children.add(
                                    new ContactItem(user, channel.id, channel.name, count, 1));
                        }
                    } else {
                        for (User user : users) {
                            groupItems.add(new ContactItem(user, channel.id, channel.name, count, 1));
                        }
                    }
                    items.addAll(groupItems);
                }
                subscriber.onNext(items);
            }
        });
    }

    /**
     * Builds the initial rows, with channels ordered by lower-cased name. A channel with more than
     * groupThreshold contacts becomes one collapsed header holding only memberIds, and a smaller
     * one becomes a row per contact. It also rebuilds contactIds, which the change handling
     * depends on.
     */
    private Observable<List<ContactItem>> loadContactsChannels() {
        return Observable.create(new Observable.OnSubscribe<List<ContactItem>>() {
            @Override
            public void call(final Subscriber<? super List<ContactItem>> subscriber) {
                List<ContactItem> items = new ArrayList<>();
                contactIds = new ArrayList<>();
                contactIds.add(currentUser.id);
                if (currentUser.child_references != null && !currentUser.child_references.isEmpty()) {
                    String[] children =
                            TextUtils.split(currentUser.child_references,",");
                    if (children != null) {
                        for (final String child_id : children) {
                            if (!child_id.isEmpty())
                                contactIds.add(child_id);
                        }
                    }
                }
                // Channels are those administered by any id in contactIds; a null result yields an
                // empty list.
                List<ContactsChannel> channels = channelRepository.getContactsFromAdminChannels(contactIds);
                if (channels == null) {
                    subscriber.onNext(items);
                    return;
                }
                Iterator<ContactsChannel> iterator = channels.iterator();
                Collections.sort(channels, new Comparator<ContactsChannel>() {
                    @Override
                    public int compare(ContactsChannel o1, ContactsChannel o2) {
                        return compareByChannelName(o1, o2);
                    }

                    public int compareByChannelName(ContactsChannel o1, ContactsChannel o2) {
                        return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
                    }
                });
                for (ContactsChannel contactsChannel : channels) {
                    // Channel subscribers minus every child reference and the current user; 8
                    // subscribers including the user and one child leave 6, which makes a header.
                    Set<String> contacts = NoteUtils.getListOfIds(contactsChannel.subscribers);
                    contacts.removeAll(NoteUtils.getListOfIds(currentUser.child_references));
                    contacts.remove(currentUser.id);
                    int count = contacts.size();
                    if (count > groupThreshold) {
                        ContactItem groupItem =
                                new ContactItem(null, contactsChannel.id, contactsChannel.name, count, 2);
                        groupItem.memberIds.addAll(contacts);
                        items.add(groupItem);
                    } else {
                        List<User> users = userRepository.getUsersByIds(new ArrayList<String>(contacts));
                        if (users != null) {
                            List<ContactItem> groupItems = new ArrayList<>();
                            // count is reset to the number of users actually found, so each flat
                            // row's count matches its block's length, which removeItem and
                            // removeUsersFromGroup rely on when walking the block.
                            count = users.size();
                            Collections.sort(users, new Comparator<User>() {
                                @Override
                                public int compare(User o1, User o2) {
                                    return compareByFirstName(o1, o2);
                                }

                                public int compareByFirstName(User o1, User o2) {
                                    return o1.fname.toLowerCase().compareTo(o2.fname.toLowerCase());
                                }
                            });
                            for (User user : users) {
                                groupItems.add(new ContactItem(user,
                                        contactsChannel.id, contactsChannel.name, count, 1));
                            }
                            items.addAll(groupItems);
                        }
                    }
                }
                subscriber.onNext(items);
            }
        });
    }

    /**
     * Drops every contact row anywhere in items whose channel id equals groupId; header rows stay,
     * and position is not consulted.
     */
    private void removeContactItem(String groupId, int position) {
        if (groupId == null || groupId.isEmpty()) return;
        Iterator<ContactItem> it = items.iterator();
        while (it.hasNext()) {
            ContactItem contactItem = it.next();
            if (contactItem.channelId.equals(groupId)) {
                if (contactItem.type == 1)
                    it.remove();
            }
        }
    }

    /**
     * Removes the header and every row of the channel, then redraws the whole list.
     */
    private void removeChannel(String channelId) {
        if (channelId == null || channelId.isEmpty()) return;
        Iterator<ContactItem> it = items.iterator();
        while (it.hasNext()) {
            ContactItem contactItem = it.next();
            if (contactItem.channelId.equals(channelId)) {
                it.remove();
            }
        }
        view.showContacts(items);
    }

    /**
     * Loads the channel's rows off the main thread and splices them into items by channel name
     * once they arrive.
     */
    private void insertChannel(String channelId) {
        if (channelId == null || channelId.isEmpty()) return;
        loadChannelContacts(channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ContactItem>>() {
                    // The parameter shadows the field; insertItems takes it as channelItems, and
                    // there items means the presenter's list.
                    @Override
                    public void call(List<ContactItem> items) {
                        insertItems(items);
                    }

                    // Channel blocks are walked by stepping from each block's first row past its
                    // visible rows, and the new rows go before the first block whose name sorts at
                    // or after the new channel's name, case-insensitively. If no block qualifies
                    // they are appended. For example, a flat block of 3 rows at index 0 moves the
                    // next check to index 3.
                    public void insertItems(List<ContactItem> channelItems) {
                        if (channelItems == null || channelItems.isEmpty()) {
                            return;
                        }
                        if (!items.isEmpty()) {
                            // Only the first new row's channel name is compared, since all rows
                            // from loadChannelContacts share one channel.
                            ContactItem itemToInsert = channelItems.get(0);
                            for (int i = 0; ; ) {
                                if (items.get(i).channelName.toLowerCase().compareTo(itemToInsert.channelName.toLowerCase()) >= 0) {
                                    items.addAll(i, channelItems);
                                    break;
                                }
                                i = nextItemIndex(i);
                                if (i >= items.size()) {
                                    items.addAll(channelItems);
                                    break;
                                }
                            }
                            view.showContacts(items);
                        } else {
                            items.addAll(channelItems);
                            view.showContacts(items);
                        }
                    }
                });
    }

    /**
     * Called by EventBus on the main thread: type 1 removes a channel's rows, type 2 loads and
     * inserts them, and other types are ignored.
     */
    public void onEventMainThread(ContactsEvent ce) {
        switch (ce.getType()) {
            case 1:
                removeChannel(ce.getChannelId());
                break;
            case 2:
                insertChannel(ce.getChannelId());
                break;
            default:
                break;
        }
    }

    /**
     * Called by EventBus on the posting thread, so applyChanges may change items off the main
     * thread; view calls on this path go through runOnUiThread wrappers. The snackbar appears only
     * when at least one change was applied.
     */
    public void onEvent(WebSocketResponseEvent event) {
        if(event.getResults()==null || event.getResults().size()<=0) return;
        HashMap<String, Pair<Set<String>, Integer>> results = event.getResults();
        if(applyChanges(results))
            showMessage("Contacts got updated");
    }

    /**
     * Inserts a collapsed header at adapterPosition whose members are the channel's subscribers
     * not in contactIds. It returns false and inserts nothing when none remain, as for a channel
     * whose only subscribers are the user and a child.
     */
    private boolean addChannelHeader(Channel channelInfo, int adapterPosition) {
        Set<String> contacts = NoteUtils.getListOfIds(channelInfo.subscribers);
        contacts.removeAll(contactIds);
        if (contacts.size() == 0) return false;
        ContactItem groupHeader =
                new ContactItem(null, channelInfo.channel_id,
                        channelInfo.name, contacts.size(), 2);
        groupHeader.memberIds.addAll(contacts);
        groupHeader.expanded = false;
        items.add(adapterPosition, groupHeader);
        notifyInserted(adapterPosition, 1);
        return true;
    }

    /**
     * For an expanded header or a flat block, count rows after the header, or from position for a
     * flat row, are removed one index at a time, then the header itself. An expanded header at 4
     * with count 7 clears rows 4 to 11 and reports (4, 8); a flat block of 3 at 2 reports (2, 3).
     */
    private boolean removeItem(ContactItem requestor, int position) {
        boolean group = requestor.type == 2;
        if (requestor.expanded || !group) {
            for (int i = 0; i < requestor.count; i++) {
                items.remove(position + (group ? 1 : 0));
            }
        }
        if(group)
            items.remove(position);
        notifyRemoved(position, (group ? 1 : 0) + (requestor.expanded || !group ? requestor.count : 0));
        return true;
    }

    /**
     * Linear scan over every row, children included, for the first whose channel name sorts after
     * channelName ignoring case; equal names land after existing rows, and no match gives the end.
     */
    private int findInsertPosition(String channelName) {
        int i;
        for (i = 0; i < items.size(); i++) {
            ContactItem item = items.get(i);
            if (item.channelName.compareToIgnoreCase(channelName) > 0) {
                return i;
            }
        }
        return items.size();
    }

    /**
     * Adds users to the channel whose header is at position, and removes every contactIds entry
     * from ids in place. If the repository returns fewer users than ids, nothing changes and false
     * is returned, which leaves the change in the map.
     */
    private boolean addUsersToGroup(List<String> ids, final ContactItem contactItem, final int position) {
        List<User> users;
        ids.removeAll(contactIds);
        users = userRepository.getUsersByIds(ids);
        if (ids.size() != users.size()) {
            UoloLogger.info("ContactsListPresenter", "Users are missing");
            return false;
        }
        // Users are sorted by full name so each search can start just after the previous
        // insertion: insertIndex carries over as the next lower bound.
        Collections.sort(users, userComparator);
        int insertIndex = -1;
        for (User user : users) {
            if (!items.get(position).memberIds.contains(user.id)) {
                items.get(position).memberIds.add(user.id);
                ContactItem item;
                // Only a channel header whose children are loaded gets the new contact inserted
                if ((contactItem.type != 2 || contactItem.expanded || contactItem.children.size() != 0)
                        && (contactItem.children != null && contactItem.type == 2)) {
                    item =
                            new ContactItem(user, contactItem.channelId, contactItem.channelName, contactItem.count, 1);
                    // With children [ann x, dan x], bob x searched from (0, 1) gives 1; eve x then
                    // searches from (2, 2) and gives 3, appending.
                    insertIndex = findNamePosition(contactItem.children, user.fname.toLowerCase() + " " + user.lname.toLowerCase(), insertIndex + 1, contactItem.children.size() - 1);
                    items.get(position).children.add(insertIndex, item);
                    // When expanded, the row also enters items at the same offset after the
                    // header, and adjustCounts raises count on each child row from position+1 to
                    // the block's end.
                    if (items.get(position).expanded) {
                        items.add(position + insertIndex + 1, item);
                        notifyInserted(position + insertIndex + 1, 1);
                        adjustCounts(position + 1, position + contactItem.children.size(), +1);
                    }
                }
                // For a collapsed header without loaded children this makes count differ from
                // children.size(), so the next expand fetches members including the new one.
                items.get(position).count++;
            }
        }
        // One redraw of the header after all users are processed.
        notifyChanged(position);

        return true;
    }

    /**
     * Removes users from the channel at position, which is either a header or the first row of a
     * flat block. Each user is found by binary search on full name, within children for a header
     * or across items from position to position+count-1 for a flat block. The user is then removed
     * from children and, when visible, from items.
     */
    private boolean removeUsersFromGroup(List<String> ids, ContactItem contactItem, int position) {
        List<User> users = userRepository.getUsersByIds(ids);
        int groupHeader = contactItem.type == 2 ? 1 : 0;
        Collections.sort(users, userComparator);
        Iterator<User> it = users.iterator();
        String name;
        while (it.hasNext()) {
            // Re-read every pass, because removing the first row of a flat block moves the block's
            // next row into position.
            contactItem = items.get(position);
            User user = it.next();
            // A user who is not a member of a header is skipped.
            if (contactItem.type == 2
                    && !contactItem.memberIds.contains(user.id)) {
            } else {
                contactItem.memberIds.remove(user.id);
                if (groupHeader == 0 || contactItem.expanded || contactItem.children.size() > 0) {
                    name = user.fname + " " + user.lname;
                    // For a header lastIndex is the last child index; for a flat block it is the
                    // block length minus one, added to position to give an absolute range.
                    int lastIndex = contactItem.type == 2 ? contactItem.children.size() - 1 : contactItem.count - 1;
                    int found = findUserPosition(contactItem.children, user.id, name, groupHeader == 1 ? 0 : position,
                            groupHeader == 1 ? lastIndex : position + lastIndex, groupHeader);
                    if (found != -1) {
                        // Counts drop on rows position through position+lastIndex+groupHeader
                        // before the row is deleted.
                        adjustCounts(position, position + lastIndex + groupHeader, -1);
                        if (groupHeader == 1)
                            contactItem.children.remove(found);
                        if (contactItem.expanded || groupHeader == 0) {
                            // A header's child sits at position+found+1 in items; a flat search
                            // already returned an absolute index.
                            int deletePos = groupHeader != 0 ? position + found + groupHeader : found;
                            items.remove(deletePos);
                            notifyRemoved(deletePos, 1);
                        } else {
                            UoloLogger.info("ContactsListPresenter", "Contact Removal failed " + contactItem.expanded + (groupHeader == 0));
                        }
                    } else {
                        UoloLogger.info("ContactsListPresenter", "findPosition returned -1 for" + name + " " + contactItem.channelName);
                    }
                } else {
                    // A collapsed header without loaded children only loses the member id and one
                    // from count, and the header row is then refreshed.
                    contactItem.memberIds.remove(user.id);
                    contactItem.count--;
                    notifyInserted(position, 1);
                }
            }
        }
        // If the last row read has no contacts left, the row at position is dropped, as when a
        // header's last member leaves.
        if (contactItem.count == 0) {
            items.remove(position);
            notifyRemoved(position, 1);
        }
        return true;
    }

    /**
     * Inclusive on both ends: (4, 6, -1) lowers count on rows 4, 5 and 6 and asks the view to
     * redraw each.
     */
    private void adjustCounts(int start, int end, int adjust) {
        for (int i = start; i <= end; i++) {
            items.get(i).count += adjust;
            notifyChanged(i);
        }
    }

    /**
     * Posts the removal to the main thread; failures such as a missing host activity are only
     * logged.
     */
    private void notifyRemoved(final int start, final int count) {
        try {
            view.getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    view.removeRange(start, count);
                }
            });
        } catch (Exception ex) {
            UoloLogger.error("ContactsListPresenter", "Remove Error" + ex.toString());
        }
    }

    /**
     * Deletes handled channel ids from the map in place, so the caller's map keeps only the
     * entries that were not applied.
     */
    private void removeFromMap(Set<String> ids, HashMap<String, Pair<Set<String>, Integer>> map) {
        for (String id : ids) {
            map.remove(id);
        }
    }

    /**
     * Each key is a channel id mapped to a set of user ids and a code. Code 1 adds a header for a
     * new channel; for an existing block, 3 adds users, 4 removes users and 2 removes the block. A
     * key matches a block whose id equals it, or equals it with its trailing "r" dropped. Returns
     * true when any change touched the list.
     */
    private boolean applyChanges(HashMap<String, Pair<Set<String>, Integer>> changes) {
        Iterator<String> it = changes.keySet().iterator();
        Set<String> removeIds = new TreeSet<String>();
        String channelId;
        boolean result = false;
        while (it.hasNext()) {
            channelId = it.next();
            Pair<Set<String>, Integer> pair = changes.get(channelId);
            if (pair.second == 1) {
                Channel channelInfo = channelRepository.getChannelById(channelId);
                // A known, undeleted channel gets a header in name order, and an unknown or
                // deleted one is only marked handled; when addChannelHeader finds no contacts, the
                // key stays in the map.
                if (channelInfo != null && !channelInfo.isgroupdelted && !channelInfo.systemIsDeleted) {
                    int insertPosition = findInsertPosition(channelInfo.name);
                    if (addChannelHeader(channelInfo, insertPosition)) {
                        removeIds.add(channelId);
                        result = true;
                    }
                } else {
                    //Don't add head and delete from delta
                    removeIds.add(channelId);
                }
            } else {
                // findChannelPosition returns at least items.size() when no block matches, leaving
                // itemToRemove null.
                int position = findChannelPosition(0, channelId);
                ContactItem itemToRemove = null;
                if (position < items.size()) {
                    itemToRemove = items.get(position);
                }
                if (itemToRemove != null && (channelId.compareTo(itemToRemove.channelId) == 0 || channelId.compareTo(itemToRemove.channelId + "r") == 0)) {
                    if (pair.second == 3) {
                        ContactItem channelheader;
                        // A flat block is first turned into an expanded header over its rows, so
                        // users can be inserted into children by name.
                        if (itemToRemove.type != 2) {
                            channelheader = createGroupHeader(position, itemToRemove);
                        } else {
                            channelheader = itemToRemove;
                        }
                        List<String> ids = new ArrayList<String>();
                        ids.addAll(pair.first);
                        UoloLogger.info("ContactsListPresenter", "" + ids.size());
                        if (addUsersToGroup(ids,
                                channelheader,
                                position)) {
                            removeIds.add(channelId);
                            result = true;
                        }
                    } else if (pair.second == 4) {
                        List<String> removedUserIds = new ArrayList<String>();
                        removedUserIds.addAll(pair.first);
                        if (removeUsersFromGroup(removedUserIds, itemToRemove, position)) {
                            removeIds.add(channelId);
                            refresh();
                            result = true;
                        }
                    } else if (pair.second == 2) {
                        removeItem(itemToRemove, position);
                        removeIds.add(channelId);
                        result = true;
                    }
                } else {//Channel is not in the list, so add its header from the stored channel
                    // Reached for any code other than 1 whose channel has no block; a stored,
                    // undeleted channel gets a collapsed header, and the key is marked handled
                    // either way.
                    Channel channel = channelRepository.getChannelById(channelId);
                    if(channel==null||channel.isgroupdelted||channel.systemIsDeleted){
                        removeIds.add(channelId);
                    }else{
                        int insertPosition = findInsertPosition(channel.name);
                        addChannelHeader(channel, insertPosition);
                        removeIds.add(channelId);
                        result = true;
                    }
                }
            }
        }
        // Handled keys leave the map before the view's headers are redrawn.
        removeFromMap(removeIds, changes);
        refresh();
        return result;
    }

    /**
     * Gathers the contiguous rows from position that share requestor's channel id into a new
     * header's children, count and memberIds, then inserts the header in front of them. Three flat
     * rows at 5 to 7 give a header at 5 with count 3 and the rows at 6 to 8.
     */
    private ContactItem createGroupHeader(final int position, ContactItem requestor) {
        ContactItem header = new ContactItem(null, requestor.channelId, requestor.channelName, 0, 2);
        header.expanded = true; //Added true since header will be added as if already expanded
        ContactItem itemToRemove;
        for (int i = position; i < items.size(); i++) {
            itemToRemove = items.get(i);
            if (itemToRemove.channelId.compareTo(requestor.channelId) == 0) {
                header.count++;
                header.children.add(itemToRemove);
                header.memberIds.add(itemToRemove.user.id);
            } else {
                break;
            }
        }
        items.add(position, header);
        try {
            view.getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    view.updateRange(position, 1);
                }
            });
        } catch (Exception ex) {
            UoloLogger.error("ContactsListPresenter", ex.toString());
        }
        return header;
    }

    /**
     * notifyInserted asks the view on the main thread to update range rows from position;
     * notifyChanged below refreshes the single row at position the same way.
     */
    public void notifyInserted(final int position, final int range) {
        try {
            view.getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    view.updateRange(position, range);
                }
            });
        } catch (Exception exc) {
            UoloLogger.error("Error ", exc.toString());
        }
    }

    public void notifyChanged(final int position) {
        try {
            view.getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    view.setLoadingState(position);
                }
            });
        } catch (Exception exc) {
            UoloLogger.error("Error ", exc.toString());
        }
    }

    public void refresh() {
        view.invalidateHeaders();
    }

    /**
     * Binary search in min..max for the index at which the lower-cased "fname lname" toBeFind
     * keeps list in name order. When min passes the last index the result is max+1, so an empty
     * list searched with (0, -1) gives 0. Equal names at the midpoint move the search right.
     */
    public int findNamePosition(List<ContactItem> list, String toBeFind, int min, int max) {
        UoloLogger.info("ContactsListPresenter", toBeFind + " " + min + "-" + max);
        if (min >= max) {
            if (min < list.size()) {
                String name = list.get(min).user.fname + " " + list.get(min).user.lname;
                if (name.compareToIgnoreCase(toBeFind) < 0) {
                    return min + 1;
                }
                return min;
            } else {
                return max + 1;
            }

        } else {
            int position = (max + min) / 2;
            String name = list.get(position).user.fname.toLowerCase() + " " + list.get(position).user.lname.toLowerCase();
            if (name.compareToIgnoreCase(toBeFind) > 0) {
                return findNamePosition(list, toBeFind, min, position);
            } else {
                return findNamePosition(list, toBeFind, position + 1, max);
            }
        }
    }

    /**
     * Binary search by full name that returns the index whose user id equals toBeFine, or -1. With
     * grpflag 1 it indexes list; otherwise it reads the presenter's items, so start and end are
     * absolute positions. It depends on the range being sorted by full name and gives -1 once it
     * narrows to one row with another id.
     */
    public int findUserPosition(List<ContactItem> list, String toBeFine, String name, int start, int end, int grpflag) {
        if(start>end) return  -1;
        int mid = (start + end) / 2;
        User user = grpflag == 1 ? list.get(mid).user : items.get(mid).user;
        String midName = (user.fname + " " + user.lname).toLowerCase();
        String userid = user.id;
        if(userid.compareTo(toBeFine)==0){
            return mid;
        }
        if (start == end && userid.compareTo(toBeFine) != 0||start<0) {
            return -1;
        } else { //start <end
            if (midName.compareToIgnoreCase(name) > 0) {
                return findUserPosition(list, toBeFine, name, start, mid, grpflag);
            }
            return findUserPosition(list, toBeFine, name, mid + 1, end, grpflag);

        }
    }

    /**
     * Checks only the first row of each block, stepping with nextItemIndex. It returns the first
     * block whose channel id equals toBeFine or equals it with "r" appended, or an index of at
     * least items.size() when none does.
     */
    public int findChannelPosition(int start, String toBeFine) {
        if (start < items.size()) {
            ContactItem item = items.get(start);
                if (item.channelId.compareTo(toBeFine) == 0 || (item.channelId + "r").compareTo(toBeFine) == 0)
                    return start;
            }
        else return start;
        return findChannelPosition(nextItemIndex(start), toBeFine);
        }


    /**
     * Gives the next block's first index, past a header and its children if expanded, or past a
     * run of same-channel rows for a contact row; an index at or past the end comes back
     * unchanged.
     */
    public int nextItemIndex(int start) {
        if (start < items.size()) {
            if (items.get(start).type == 2) {
                start = nextPositionAfterHeader(start);
            } else {
                start = endOfChannelRun(start);
            }
        }
        return start;
    }

    /**
     * An expanded header at 2 with 6 children gives 9, a collapsed one gives 3; this requires that
     * exactly children.size() rows follow an expanded header.
     */
    public int nextPositionAfterHeader(int start) {
        ContactItem item = items.get(start);
        if (item.expanded) return start + 1 + item.children.size();
        else return start + 1;
    }

    /**
     * Advances while rows share the first row's channel id and returns the first index of another
     * channel or items.size(). Channel ids [a, a, b] from 0 give 2, and an in-range start always
     * moves at least one row.
     */
    public int endOfChannelRun(int start) {
        String channel = null;
        while (start < items.size()) {
            String nchannel = items.get(start).channelId;
            if (channel == null || channel.compareTo(nchannel) == 0) {
                channel = nchannel;
                start++;
                continue;
            }
            break;
        }
        return start;
    }
}
