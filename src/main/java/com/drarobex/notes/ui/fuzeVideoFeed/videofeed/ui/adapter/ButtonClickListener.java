package com.drarobex.notes.ui.fuzeVideoFeed.videofeed.ui.adapter;

import com.drarobex.notes.ui.fuzeVideoFeed.videofeed.data.model.VideoFeedSubmissionsModel;

/**
 * What the Fuze video feed's host does when an item has finished playing or one of its buttons is tapped.
 */
public interface ButtonClickListener {
    void onItemCompleted(int position);

    void onBackClicked(VideoFeedSubmissionsModel submission);

    void onLikeClicked(VideoFeedSubmissionsModel submission);

    void onShareClicked(VideoFeedSubmissionsModel submission);

    void onContextInfoClicked(VideoFeedSubmissionsModel submission);
}
