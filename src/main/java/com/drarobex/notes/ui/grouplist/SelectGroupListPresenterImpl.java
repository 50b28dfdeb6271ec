/*
 * Lets the user pick groups from channel ids passed in the screen's arguments, acting as the
 * presenter for a SelectGroupListView. restoreState reads the ids and any preselected ids. It then
 * loads the matching channels from ChannelRepository on an I/O thread, drops type 3 channels, and
 * marks and sorts the rest. The view gets them on the main thread. select and deselect track taps
 * in selectedIds and refresh the title, and confirm turns the selection into ids plus names for
 * the view. restoreState must run before the other methods, since it creates selectedIds; release
 * ends the load and closes the database.
 */
package com.drarobex.notes.ui.grouplist;

import android.content.Context;
import android.os.Bundle;

import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.model.Channel;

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

/**
 * Default implementation of the presenter.
 */
public class SelectGroupListPresenterImpl implements SelectGroupListPresenter {

    private SelectGroupListView view;

    private ChannelRepository repository;
    private ArrayList<String> channelIds;
    private ArrayList<String> selectedIds;
    /**
     * Null until a load is delivered; confirm returns without effect while it is null, and it
     * stays null after a failed load.
     */
    private List<Channel> channels;

    private Subscription subscription;

    public SelectGroupListPresenterImpl(SelectGroupListView locationPicker) {
        this.view = locationPicker;
    }

    @Override
    public void restoreState(Bundle savedInstanseState) {

        // Without arguments there is nothing to select from.
        if (savedInstanseState == null) {
            view.finishWithoutSelection();
            return;
        }

        channelIds = savedInstanseState.getStringArrayList("channelIds");
        // Missing or empty ids end the screen at once, without a selection.
        if (channelIds == null || channelIds.isEmpty()) {
            view.finishWithoutSelection();
            return;
        }

        // Preselected ids are optional; an absent list becomes empty, so later calls can use it
        // without null checks.
        selectedIds = savedInstanseState.getStringArrayList("selected_channel_ids");
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        final Context context = view.getContext();
        repository = new ChannelRepository(context);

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
                        // Kept for confirm. It is the same list the adapter shows, so the selected
                        // flags flipped by taps are shared.
                        SelectGroupListPresenterImpl.this.channels = channels;
                        view.showChannels(channels);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load shows an empty screen, like a null result.
                        view.showChannels(new ArrayList<Channel>());
                    }
                });

        // Set before the load returns, so the title counts the preselected ids at once.
        updateTitle();
    }

    @Override
    public void release() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (repository != null) {
            repository.closeDatabase();
        }
    }

    @Override
    public void select(String id) {
        // Skips ids already present, so the list holds no duplicates and the title count matches
        // distinct selections.
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
            updateTitle();
        }

    }

    @Override
    public void deselect(String id) {
        // Removes the first match, if any; the title is refreshed even when nothing was removed.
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
            view.showToast("Please select at least 1 group");
        } else {
            final ArrayList<String> selectedNames = new ArrayList<>();
            // Names are taken in sorted list order. A selected id that is not in the loaded list
            // still goes out in selectedIds, without a name.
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
            title = "Select Groups";
        } else if (selectedIds.size() == 1) {
            title = "1 Group selected";
        } else {
            // With four selected this gives "4 Groups selected".
            title = String.valueOf(selectedIds.size()) + " Groups selected";
        }
        view.setTitle(title);
    }

    private Observable<List<Channel>> loadChannelsAsync(final ChannelRepository repository, final ArrayList<String> channelIds) {
        return Observable.create(new Observable.OnSubscribe<List<Channel>>() {
            @Override
            public void call(Subscriber<? super List<Channel>> sub) {
                // Emits one list and no completion; an exception from queryChannels reaches the
                // error action in restoreState.
                sub.onNext(queryChannels(repository, channelIds));
            }
        });
    }

    private List<Channel> queryChannels(ChannelRepository repository, ArrayList<String> channelIds) {
        // A null result is treated as no channels, giving an empty list.
        List<Channel> channels = repository.getChannelsWithIds(channelIds);
        if (channels == null) {
            channels = new ArrayList<>();
        }

        // Select the channels that are currently selected and sort them.

        final Iterator<Channel> iterator = channels.iterator();
        while (iterator.hasNext()) {
            final Channel channel = iterator.next();
            if (channel.type == 3) {
                // Channels of type 3 are not offered here.
                iterator.remove();
                continue;
            }

            // Checked state comes from selectedIds at query time, so preselected rows open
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
                // Case-sensitive order by character code, so "Zeta" sorts before "alpha".
                return c1.name.compareTo(c2.name);
            }
        });
        return channels;
    }
}
