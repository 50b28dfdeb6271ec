// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model.ShareLinkContent): a link to share with its title, description and image.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds only URL, title, description and image; the SDK's builder can also set people, place and
 * ref, which this stub lacks.
 */
public final class ShareLinkContent extends ShareContent {
    private final String contentTitle;
    private final String contentDescription;
    private final Uri imageUrl;

    private ShareLinkContent(Builder b) {
        super(b.contentUrl);
        contentTitle = b.contentTitle;
        contentDescription = b.contentDescription;
        imageUrl = b.imageUrl;
    }

    public String getContentTitle() { return contentTitle; }

    public String getContentDescription() { return contentDescription; }

    public Uri getImageUrl() { return imageUrl; }

    public static final class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;
        private Uri imageUrl;

        public Builder setContentTitle(String title) { contentTitle = title; return this; }

        public Builder setContentDescription(String description) { contentDescription = description; return this; }

        public Builder setContentUrl(Uri url) { contentUrl = url; return this; }

        public Builder setImageUrl(Uri url) { imageUrl = url; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
