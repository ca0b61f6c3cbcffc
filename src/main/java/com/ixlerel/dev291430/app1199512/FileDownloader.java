/*
 * Downloads one URL at a time on the IntentService worker thread and reports each stage as a local
 * broadcast: DOWNLOADING, PROGRESS, ERROR, CANCELLED or DOWNLOADED. onHandleIntent reads the
 * request extras and checks them, calls downloadFile, then picks the final broadcast. Cancel
 * requests arrive through onStartCommand on the main thread and compare against the fromUri and
 * timestamp fields of the request in progress. They stop work only by setting the volatile
 * cancelled flags. Every outgoing broadcast copies the request's extras, so receivers can match it
 * to their request. broadcastManager is set in onCreate and must exist before any broadcast.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileDownloader extends IntentService {

    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download; onStartCommand and onDestroy set its cancelled flag from another
     * thread.
     */
    ProgressReporter progressReporter;

    /**
     * Volatile because the main thread writes these fields and the worker thread reads them.
     */
    private volatile boolean cancelled;
    private volatile String fromUri;
    /**
     * Timestamp of the request in progress, 0 when the request carried none; it lets a cancel tell
     * older requests from newer ones.
     */
    private volatile long timestamp;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file when it was downloaded or already exists and may not be overwritten.
     * Returns null when an argument is null or the download throws IOException. Throws
     * IllegalArgumentException when a directory target gives no file name.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader,
                              Collection<String> unacceptableMimeTypes,
                              boolean overwrite, Intent originalIntent) {
        File target = null, result = null;
        WifiManager.WifiLock wifiLock = null;
        if (fromUri != null && toPath != null) {
            target = new File(toPath);
            if (target.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                target = new File(target, filename);
            }
            /**
             * Avoid overwriting the file if it already exists and the force flag hasn't been set.
             */
            if (overwrite || !target.exists()) {
                // Acquire a wifi lock
                WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
                try {
                    if (wifiLock != null) {
                        // Not reference counted, so the single release in finally frees the lock
                        // however many times it was acquired.
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            // The download goes on without the lock if acquiring it is not
                            // supported.
                            e.printStackTrace();
                        }
                    }
                    Intent intent;
                    String filename = target.getAbsolutePath();

                    intent = new Intent();
                    intent.setAction("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.DOWNLOADING");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (originalIntent != null) {
                        // Original extras go in first so the FROM_URI and TO_PATH put next
                        // override them; TO_PATH holds the resolved file path, not the requested
                        // directory.
                        intent.putExtras(originalIntent.getExtras());
                    }
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", fromUri);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH", filename);
                    broadcastManager.sendBroadcast(intent);

                    // A fresh reporter per download starts with cancelled false and totalBytes 0.
                    progressReporter = new ProgressReporter(fromUri, new Intent(originalIntent));
                    Downloader.download(fromUri, target, acceptHeader, unacceptableMimeTypes, progressReporter);
                    // Set only when download returns normally, so a failed download leaves result
                    // null.
                    result = target;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Result stays null, so onHandleIntent sends no DOWNLOADED broadcast for this
                    // failure.
                    broadcastError(fromUri, e.getMessage(), originalIntent);
                } finally {
                    // Release the wifi lock
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            } else {
                // An existing file with overwrite off counts as success and still leads to a
                // DOWNLOADED broadcast.
                result = target;
            }
        }
        return result;
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent intent;
        intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent intent;
        intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Must run before any broadcast helper, since all of them use broadcastManager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Sets both flags so a running download and the check after it see the cancel.
        cancelled = true;
        if (progressReporter != null) {
            progressReporter.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stored in fields so a later cancel request can compare against the download in progress.
        this.fromUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI");
        this.timestamp = intent.getLongExtra("com.ixlerel.dev291430.app1199512.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev291430.app1199512.extra.UNACCEPTABLE_MIME_TYPES");
        // Without the extra, an existing file is overwritten.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.extra.OVERWRITE", true);
        if (this.fromUri == null || toPath == null) {
            broadcastError(this.fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }
        File file = downloadFile(this.fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // Checked after downloadFile returns: a cancel sends CANCELLED even if the file finished.
        if (cancelled) {
            broadcastCancelled(this.fromUri, intent);
            return;
        }
        // A null file means an error was already broadcast, so nothing more is sent.
        if (file != null) {
            String filename = file.getAbsolutePath();
            Intent bcastIntent = new Intent();
            bcastIntent.setAction("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.DOWNLOADED");
            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                bcastIntent.putExtras(intent.getExtras());
            }
            bcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", this.fromUri);
            bcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH", filename);
            broadcastManager.sendBroadcast(bcastIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the CANCEL action is handled here; every intent still goes on to super at the end.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.ixlerel.dev291430.app1199512.FileDownloader.action.CANCEL")) {
                    String fromUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI");
                    long timestamp = intent.getLongExtra("com.ixlerel.dev291430.app1199512.extra.TIMESTAMP", 0);
                    boolean sameDownload = true;
                    // A cancel stamped 100 while the current request is stamped 200 is for an
                    // older request and is ignored; if either stamp is 0, they count as the same.
                    if ((timestamp != 0 && this.timestamp != 0) && (timestamp < this.timestamp)) {
                        sameDownload = false;
                    }
                    // A cancel with no FROM_URI cancels whatever is running; an empty one never
                    // matches; otherwise the URI must equal the current one.
                    if (fromUri == null || ((fromUri.length() > 0) && fromUri.equals(this.fromUri) && sameDownload)) {
                        cancelled = true;
                        if (progressReporter != null) {
                            progressReporter.cancelled = true;
                        }
                        broadcastCancelled(this.fromUri, intent);
                        stopSelf();
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Passed to Downloader.download; it turns byte counts into PROGRESS broadcasts and carries its
     * own cancel flag.
     */
    final class ProgressReporter implements Downloader.ProgressListener {

        private String fromUri;
        private Intent originalIntent;

        private long totalBytes;
        boolean cancelled;

        ProgressReporter(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final int getBufferSize() {
            // 5% of the total size, but at least 2 MiB
            return Math.max((int)(this.totalBytes * 0.05), 2097152);
        }

        @Override
        public final boolean reportProgress(long progress) {
            // Once cancelled, no more PROGRESS broadcasts are sent.
            if (!cancelled) {
                Intent intent;
                intent = new Intent();
                intent.setAction("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.PROGRESS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) {
                    intent.putExtras(originalIntent.getExtras());
                }
                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PROGRESS_BYTES", progress);
                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(intent);
            }

            // Returns true once a cancel has been set by onStartCommand or onDestroy.
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            // This value feeds both getBufferSize and the TOTAL_BYTES extra of later PROGRESS
            // broadcasts.
            this.totalBytes = totalBytes;
        }

    }

}
