// Stand-in for the library ThinDownloadManager (com.thin.downloadmanager.DownloadRequest): what to fetch, where to write
// it (a file uri), the retry policy and the listener.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority { LOW, NORMAL, HIGH }

    final Uri uri;
    Uri destinationUri;
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    Priority priority = Priority.NORMAL;
    DownloadStatusListener listener;
    int downloadId;

    public DownloadRequest(Uri uri) { this.uri = uri; }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) { this.retryPolicy = retryPolicy; return this; }
    public DownloadRequest setDestinationURI(Uri destinationUri) { this.destinationUri = destinationUri; return this; }
    public DownloadRequest setPriority(Priority priority) { this.priority = priority; return this; }
    public DownloadRequest setDownloadListener(DownloadStatusListener listener) { this.listener = listener; return this; }
}
