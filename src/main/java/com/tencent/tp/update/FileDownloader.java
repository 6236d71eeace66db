/*
 * execute() starts a thread that opens the URL with 10-second timeouts. A non-200 status is routed
 * by answer(), while a 200 body is streamed into the file with one progress post per chunk read.
 * Every listener call goes through post(), which runs it on the main looper and drops it once
 * stop() has set the flag. After the stream ends, the file is copied to the cache name only if it
 * is complete or its length is unknown.
 */
package com.tencent.tp.update;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tencent.tp.update.util.FileVerifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * GETs one file on a worker thread into saveDir/fileName; every answer reaches the listener on the
 * main thread. A whole file is also kept under FileVerifier.cacheName; a download that ends
 * without stop(), whole or not, then reaches onFailure().
 */
public class FileDownloader {
    private static final String TAG = "TP.Download";

    /**
     * Callbacks for each outcome, all delivered on the main thread through post().
     */
    public interface DownloadStateListener {
        void retryWithMirror(int mirrorIndex);

        void onProgress(int bytesRead, int totalBytes);

        void onFailure();

        void downloadPrimary();

        void downloadFallback();
    }

    private final Handler handler;
    private final DownloadStateListener listener;
    private final String url;
    private final File file;
    private final File cacheFile;
    /**
     * Volatile so the worker thread and the main-thread posts see stop() at once.
     */
    private volatile boolean stopped;
    // This downloader's 5xx answers so far.
    private int serverErrors;

    public FileDownloader(Context context, DownloadStateListener listener, String url, String fileName, String saveDir) {
        // A handler on the main looper, so posted callbacks run on the UI thread whatever thread
        // posts them.
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
        this.url = url;
        this.file = new File(saveDir, fileName);
        this.cacheFile = new File(saveDir, FileVerifier.cacheName(fileName));
    }

    public void execute() {
        // Reset so that a downloader stopped earlier can run again.
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, TAG).start();
    }

    // No listener call follows, not even one already posted.
    public void stop() {
        stopped = true;
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                answer(status);
                return;
            }
            // This is -1 when the server sends no length; progress then reports a total of -1, and
            // any finished read counts as whole.
            final int total = connection.getContentLength();
            // Creates saveDir if it is missing. If that fails, opening the file below throws
            // FileNotFoundException, which is caught as an IOException.
            file.getParentFile().mkdirs();
            int read = 0;
            try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    if (stopped) {
                        // Returns without the final onFailure post; the finally block still
                        // disconnects.
                        return;
                    }
                    os.write(buffer, 0, n);
                    read += n;
                    // A final copy of the count for the posted runnable, which runs later on the
                    // main thread.
                    final int done = read;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(done, total);
                        }
                    });
                }
            }
            // The download is complete when read equals total, for example 1,048,576 of 1,048,576,
            // or whenever total is -1. A short read leaves only the partial file, with no cache
            // copy.
            if (!stopped && (total < 0 || read == total)) {
                Files.copy(file.toPath(), cacheFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // Failures are only logged; control still reaches the onFailure post below.
            Log.w(TAG, "download failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Whole, cut short or failed: onFailure() installs a valid cached APK, else offers the fallback.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        });
    }

    // 404 -> the fallback, 5xx -> a mirror, any other status -> the primary.
    private void answer(int status) {
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.downloadFallback();
                }
            });
        } else if (status >= 500 && status < 600) {
            // Counts this downloader's 5xx answers, so the first asks for mirror 1 and the second
            // for mirror 2.
            final int index = ++serverErrors;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.retryWithMirror(index);
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.downloadPrimary();
                }
            });
        }
    }

    private void post(final Runnable call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the call runs rather than when it is posted, so stop() also cancels
                // calls already queued.
                if (!stopped) {
                    call.run();
                }
            }
        });
    }
}
