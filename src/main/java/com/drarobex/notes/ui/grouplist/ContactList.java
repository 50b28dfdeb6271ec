/*
 * Lets the user pick contacts from a list of ids passed in the screen's arguments, acting as the
 * presenter for a SelectGroupListView. restoreState reads those ids and any preselected ids. It
 * then builds a Channel for each id that matches a stored user on an I/O thread and hands the
 * sorted list to the view on the main thread. select and deselect keep selectedIds and the toolbar
 * title in step with taps, and confirm maps the selected ids back to names from the loaded list.
 * restoreState has to run before select, deselect or confirm, since it creates selectedIds;
 * release stops the pending load and closes the channel database.
 */
package com.drarobex.notes.ui.grouplist;

import android.content.Context;
import android.os.Bundle;

import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ContactList implements SelectGroupListPresenter {

    private SelectGroupListView view;
    private ChannelRepository repository;
    /**
     * Ids to show, read from the "channelIds" argument; restoreState ends the screen without a
     * selection when it is missing or empty.
     */
    private ArrayList<String> channelIds;
    private ArrayList<String> selectedIdsCopy;
    /**
     * Ids the user has picked, seeded from "selected_channel_ids". It is non-null once
     * restoreState gets past its argument checks, and select keeps it free of duplicates.
     */
    private ArrayList<String> selectedIds;
    /**
     * Null until the load delivers, so confirm does nothing before then, and also after a failed
     * load.
     */
    private List<Channel> channels;

    private Subscription subscription;

    public ContactList(SelectGroupListView view) {
        this.view = view;
    }

    @Override
    public void restoreState(Bundle savedInstanseState) {

        // Without arguments there is nothing to select from.
        if (savedInstanseState == null) {
            view.finishWithoutSelection();
            return;
        }

        channelIds = savedInstanseState.getStringArrayList("channelIds");
        if (channelIds == null || channelIds.isEmpty()) {
            view.finishWithoutSelection();
            return;
        }

        selectedIds = savedInstanseState.getStringArrayList("selected_channel_ids");
        selectedIdsCopy = new ArrayList<>();
        if (selectedIds != null) {
            selectedIdsCopy.addAll(selectedIds);
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        final Context context = view.getContext();
        repository = new ChannelRepository(context);

        ArrayList<Channel> copyChannels = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        if (channels == null) {
            channels = new ArrayList<>();
        }

        // Build a channel entry for every id that belongs to a known user.
        Iterator<String> clIterator = channelIds.iterator();
        UserRepository userRepository = new UserRepository(view.getContext());
        while (clIterator.hasNext()) {
            String channelId = clIterator.next();
            User user1 = userRepository.getUserById(channelId);
            if (user1 != null) {
                Channel userEntity = new Channel();
                userEntity.id = channelId;
                userEntity.name = user1.fname + " " + user1.lname;
                channels.add(userEntity);
            }
        }

        copyChannels.addAll(channels);

        // Load the channels asynchronously, then show them.
        subscription = loadChannelsAsync(repository, channelIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channels) {
                        onChannelsLoaded(channels);
                    }

                    public void onChannelsLoaded(List<Channel> channels) {
                        // Stored so confirm can map selected ids to names. The view gets the same
                        // list instance, so selected flags the adapter flips on tap are seen here
                        // too.
                        ContactList.this.channels = channels;
                        view.showChannels(channels);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load shows an empty screen.
                        view.showChannels(new ArrayList<Channel>());
                    }
                });

        // Runs before the load finishes, so the title reflects the preselected ids at once: with
        // two preselected ids it reads "2 Contacts selected".
        updateTitle();
    }

    @Override
    public void release() {
        if (subscription != null) {
            // Unsubscribing drops a load result that has not been delivered yet, so it never
            // reaches the view.
            subscription.unsubscribe();
        }
        if (repository != null) {
            repository.closeDatabase();
        }
    }

    @Override
    public void select(String id) {
        // The contains check keeps duplicates out, so a second select of the same id neither adds
        // it nor changes the title.
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
            updateTitle();
        }
    }

    @Override
    public void deselect(String id) {
        // Removes one occurrence and does nothing for an unknown id; the title is refreshed either
        // way.
        selectedIds.remove(id);
        updateTitle();
    }

    @Override
    public void requestBack() {
        view.goBack();
    }

    @Override
    public void confirm() {
        if (channels == null) {
            // Nothing to confirm. Bail.
            return;
        }
        if (selectedIds.isEmpty()) {
            view.showToast("Please select at least 1 contact");
        } else {
            final ArrayList<String> selectedNames = new ArrayList<>();
            // Names come only from the loaded list, so a preselected id with no matching user
            // still goes out in selectedIds but adds no name. Names follow the sorted list order,
            // not the order of selection.
            for (Channel channel : channels) {
                if (selectedIds.contains(channel.id)) {
                    selectedNames.add(channel.name);
                }
            }
            view.finishWithSelection(selectedIds, selectedNames);
        }
    }

    private void updateTitle() {
        final String title;
        if (selectedIds.isEmpty()) {
            title = "Select Contacts";
        } else if (selectedIds.size() == 1) {
            title = "1 Contact selected";
        } else {
            // For three ids this yields "3 Contacts selected".
            title = String.valueOf(selectedIds.size()) + " Contacts selected";
        }
        view.setTitle(title);
    }

    private Observable<List<Channel>> loadChannelsAsync(final ChannelRepository repository, final ArrayList<String> channelIds) {
        return Observable.create(new Observable.OnSubscribe<List<Channel>>() {
            @Override
            public void call(Subscriber<? super List<Channel>> sub) {
                // Emits a single list and no completion; an exception thrown by queryChannels goes
                // to the error action in restoreState.
                sub.onNext(queryChannels(repository, channelIds));
            }
        });
    }

    private List<Channel> queryChannels(ChannelRepository repository, ArrayList<String> channelIds) {
        List<Channel> channels = new ArrayList<>();

        if (channels == null) {
            channels = new ArrayList<>();
        }

        Iterator<String> clIterator = channelIds.iterator();
        UserRepository userRepository = new UserRepository(view.getContext());
        while (clIterator.hasNext()) {
            String channelId = clIterator.next();
            // Ids with no stored user are skipped, so the result can be shorter than channelIds.
            // The name is the first and last name joined by one space.
            User user1 = userRepository.getUserById(channelId);
            if (user1 != null) {
                Channel userEntity = new Channel();
                userEntity.id = channelId;
                userEntity.name = user1.fname + " " + user1.lname;
                channels.add(userEntity);
            }
        }

        // Select the channels that are currently selected and sort them.

        final Iterator<Channel> iterator = channels.iterator();
        while (iterator.hasNext()) {
            final Channel channel = iterator.next();
            // Reads selectedIds as they stand when the query runs, so preselected rows open
            // checked.
            if (selectedIds.contains(channel.id)) {
                channel.selected = true;
            }
        }

        Collections.sort(channels, new Comparator<Channel>() {
            @Override
            public int compare(Channel c1, Channel c2) {
                return compareByName(c1, c2);
            }

            public int compareByName(Channel c1, Channel c2) {
                // String.compareTo is case-sensitive and orders by character code, so "Zoe A"
                // sorts before "adam B".
                return c1.name.compareTo(c2.name);
            }
        });
        return channels;
    }

}
