// Stand-in for the library ThinDownloadManager (com.thin.downloadmanager.ThinDownloadManager): downloads each added
// request with HttpURLConnection on a pool of threads, writing to the destination file, with the request's retries;
// progress, completion and failure go to the listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES = 1005;
    private static final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        pool = Executors.newFixedThreadPool(threadPoolSize, r -> {
            Thread t = new Thread(r, "ThinDownloadManager");
            t.setDaemon(true);
            return t;
        });
    }

    public int add(final DownloadRequest request) {
        request.downloadId = ids.incrementAndGet();
        pool.execute(() -> download(request));
        return request.downloadId;
    }

    private void download(DownloadRequest r) {
        int timeout = r.retryPolicy.timeoutMs;
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(r.uri.toString()).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                int code = conn.getResponseCode();
                // Any code but 200 fails here, such as 206, which the library accepts as content.
                if (code != HttpURLConnection.HTTP_OK) {
                    fail(r, ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response:" + code + " message:" + conn.getResponseMessage());
                    return;
                }
                long total = conn.getContentLengthLong(), done = 0;
                File file = new File(r.destinationUri.getPath());
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        final long d = done;
                        post(r, () -> r.listener.onProgress(r.downloadId, total, d, total > 0 ? (int) (d * 100 / total) : -1));
                    }
                }
                post(r, () -> r.listener.onDownloadComplete(r.downloadId));
                return;
            } catch (SocketTimeoutException e) {
                if (attempt >= r.retryPolicy.maxRetries) {
                    fail(r, ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES, "Connection time out after maximum retires attempted");
                    return;
                }
                timeout += (int) (timeout * r.retryPolicy.backoffMultiplier);
            } catch (IOException e) {
                fail(r, ERROR_FILE_ERROR, "Error in writing download contents to the destination file: " + e);
                return;
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }

    /** Lets the pool's threads end once the downloads already added are done. */
    public void release() {
        pool.shutdown();
    }

    private void fail(DownloadRequest r, int code, String message) {
        post(r, () -> r.listener.onDownloadFailed(r.downloadId, code, message));
    }

    private void post(DownloadRequest r, Runnable call) {
        if (r.listener != null) main.post(call);
    }
}
