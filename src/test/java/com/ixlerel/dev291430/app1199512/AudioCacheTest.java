/*
 * Drives the audio cache end to end against a local HTTP server. A DOWNLOAD command makes
 * AudioCacheService start FileDownloader, whose worker is run by hand; the finished download
 * starts AudioCacheSaver, also run by hand, and the saved map is then reloaded from its file.
 * Every broadcast is kept as a bare action suffix, so each step is checked both by what was
 * announced and by files on disk.
 */
package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Download a track into the cache, record it in the saved cache map, delete it again. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Every action and extra name here is built as A plus a suffix, so they match the service's
     * names only while this prefix equals the package as written.
     */
    private static final String A = "com.ixlerel.dev291430.app1199512.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();
    /**
     * Last PROGRESS_BYTES value seen; a broadcast without that extra leaves it unchanged, because
     * the current value is passed as the default.
     */
    private long progressBytes;

    /**
     * Takes started-service intents off the shadow's queue, dropping any aimed at other classes,
     * until one for service turns up. Dropped intents are gone for later calls, and an empty queue
     * yields null, which throws here.
     */
    private Intent next(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    /**
     * Runs one download synchronously: the command queues a FileDownloader start, its
     * onHandleIntent runs on the test thread, and idling the main looper then delivers the
     * broadcasts it posted.
     */
    private void download(AudioCacheService cache, String uri) {
        cache.onStartCommand(new Intent(A + "AudioCache.action.DOWNLOAD").putExtra(A + "extra.FROM_URI", uri), 0, 1);
        Intent request = next(FileDownloader.class);
        Robolectric.buildService(FileDownloader.class, request).create().get().onHandleIntent(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadRecordDeleteRoundTrip() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StringBuilder body = new StringBuilder();
        // Ten characters per append, stopping at 100000, gives exactly 10000 appends, so the body
        // is 100000 single-byte characters: the size checked after the download.
        while (body.length() < 100000) {
            body.append("0123456789");
        }
        // Two routes given as path, content type and body; the second path also ends in .mp3, so
        // only its text/html type and body set it apart.
        LocalHttpServer http = new LocalHttpServer("/t.mp3", "audio/mpeg", body.toString(), "/page.mp3", "text/html", "<html/>");
        IntentFilter filter = new IntentFilter(A + "FileDownloader.broadcast.PROGRESS");
        // An intent's categories must all appear in the filter, so this lets broadcasts that carry
        // the default category match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String b : new String[]{"DOWNLOADING", "DOWNLOADED", "SAVED", "DELETED", "ERROR"}) {
            filter.addAction(A + "AudioCache.broadcast." + b);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The greedy pattern strips everything up to the last dot, so A +
                // "AudioCache.broadcast.SAVED" is stored as SAVED.
                received.add(intent.getAction().replaceAll(".*\\.", ""));
                progressBytes = intent.getLongExtra(A + "extra.PROGRESS_BYTES", progressBytes);
            }
        }, filter);
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.setCurrentItem("audio_cache.dat");
        String uri = http.url("/t.mp3");

        download(cache, uri);
        assertEquals(100000, progressBytes);
        assertTrue(received.containsAll(java.util.Arrays.asList("DOWNLOADING", "PROGRESS", "DOWNLOADED")));
        File file = new File(cache.getFilePath(uri));
        assertEquals(100000, file.length());
        assertTrue(cache.isFileCached(uri));

        // The finished download saves the changed cache map under its file name.
        Intent save = next(AudioCacheSaver.class);
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.contains("SAVED"));
        AudioCacheMap saved = new AudioCacheMap();
        saved.load(app, "audio_cache.dat", null);
        assertTrue(saved.isCached(uri));
        assertEquals(file.getAbsolutePath(), saved.getFilePath(uri));

        // Asked for again, the cached track is answered from the cache and leaves no download notification.
        cache.onStartCommand(new Intent(A + "AudioCache.action.DOWNLOAD").putExtra(A + "extra.FROM_URI", uri), 0, 3);
        assertTrue(shadowOf(cache).isForegroundStopped());

        // An HTML page is refused: an error, and the item is not cached.
        String page = http.url("/page.mp3");
        download(cache, page);
        assertEquals(CacheItem.CacheState.ERROR, cache.getItem(page).state);
        assertFalse(cache.isFileCached(page));

        cache.onStartCommand(new Intent(A + "AudioCache.action.DELETE").putExtra(A + "extra.FROM_URI", uri), 0, 2);
        // The delete is not run on the test thread here, so this polls: up to 500 rounds of 10 ms,
        // about 5 seconds, idling the main looper each round so that a posted DELETED broadcast is
        // delivered.
        for (int i = 0; i < 500 && !received.contains("DELETED"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(received.contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(cache.isFileCached(uri));
        http.stop();
    }

    @Test
    public void cancellingEveryDownloadNeedsNoExtras() {
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        IntentFilter filter = new IntentFilter(A + "FileDownloader.broadcast.CANCELLED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        Intent cancelAll = new Intent(A + "FileDownloader.action.CANCEL");
        // Both entry points get the same intent with no extras, and the assertion below expects
        // exactly one CANCELLED broadcast between them.
        downloader.onStartCommand(cancelAll, 0, 1);
        downloader.onHandleIntent(cancelAll); // the worker gets it too, and reports the missing source
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(A + "FileDownloader.broadcast.CANCELLED"), received);
    }
}
