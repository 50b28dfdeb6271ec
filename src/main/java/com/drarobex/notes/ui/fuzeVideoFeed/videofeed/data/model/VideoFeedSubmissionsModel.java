/*
 * Holds one feed submission as Gson reads it. The sender, the contest and the like and share
 * counts are nested objects, and the rest are plain fields. Only liked and the two counts have
 * setters; every other value is set only by Gson.
 */
package com.drarobex.notes.ui.fuzeVideoFeed.videofeed.data.model;

/**
 * A submission of the Fuze video feed: who sent it (user), to which contest, its media ("image" or an HLS video
 * URL), its description, likes and shares, and whether it won. Read with Gson.
 */
public class VideoFeedSubmissionsModel {
    /**
     * This is null when the JSON has no "user" object, and the same holds for contest and stats. A
     * read such as getStats().getLikeCount() therefore needs that object to be present.
     */
    private User user;
    private Contest contest;
    private Stats stats;
    private String contentType;
    private String contentUrl;
    private String description;
    private boolean winner;
    /**
     * Like winner, this stays false when the JSON leaves it out.
     */
    private boolean liked;

    public User getUser() {
        return user;
    }

    public Contest getContest() {
        return contest;
    }

    public Stats getStats() {
        return stats;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getDescription() {
        return description;
    }

    public boolean isWinner() {
        return winner;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Lets the like state change on the device without reading the submission again.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * The class is static nested, so Gson can create it without an outer instance.
     */
    public static class User {
        private String name;
        private String profileImage;
        private String schoolInfo;

        public String getName() {
            return name;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public String getSchoolInfo() {
            return schoolInfo;
        }
    }

    public static class Contest {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class Stats {
        private int likeCount;
        private int shareCount;

        public int getLikeCount() {
            return likeCount;
        }

        /**
         * The counts are plain ints and stay 0 when the JSON leaves them out.
         */
        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getShareCount() {
            return shareCount;
        }

        public void setShareCount(int shareCount) {
            this.shareCount = shareCount;
        }
    }
}
