// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.Sharer): sign-in and sharing are not available here; the share result type.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) { this.postId = postId; }

        public String getPostId() { return postId; }
    }
}
