// Stand-in for the library ThinDownloadManager (com.thin.downloadmanager.DefaultRetryPolicy): 5 s timeout, 1 retry,
// the timeout doubling on each retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    final int timeoutMs = 5000;
    final int maxRetries = 1;
    final float backoffMultiplier = 1f;
}
