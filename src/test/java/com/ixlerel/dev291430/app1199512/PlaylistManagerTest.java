/*
 * Drives the playlist manager service Audioplayer_1613937300_a908cc9760_PlaylistManager directly
 * through onHandleIntent and records the local broadcasts it sends. Each test fills the static
 * arrays that the Manager subclass returns for resource ids 1 to 4, and sets the manager's current
 * playlist. It then runs expand, load and cancel intents against a LocalHttpServer that holds a
 * feed and a station playlist. run turns each recorded broadcast into "ACTION" or "ACTION:STATUS",
 * so expectations read as plain lists in the order sent.
 */
package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Load / expand / save / cancel of a playlist manager, with its local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of the action strings: actions add "action." after it and broadcasts add
     * "broadcast.".
     */
    private static final String P = "com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.";
    /**
     * Prefix of every extra key the manager reads or writes.
     */
    private static final String X = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.";
    /**
     * Static because Robolectric builds the manager instance, not the test. Each test assigns it
     * before the service is created.
     */
    private static String[][] arrays;

    /** The manager with its resource arrays (ids 1 to 4) replaced by the test's. */
    public static class Manager extends Audioplayer_1613937300_a908cc9760_PlaylistManager {
        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    // Resource id n maps to index n - 1, so expandIntent's ids 1 to 4 give files,
                    // titles, descriptions and track types in that order. Any other id throws
                    // ArrayIndexOutOfBoundsException.
                    return arrays[id - 1];
                }
            };
        }
    }

    private LocalHttpServer http;
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // There are two routes. One is a feed with a channel title and two items, the second item
        // having a description and an enclosure without a type. The other is a station playlist
        // with one entry. Any other path, such as /gone.xml, answers 404.
        http = new LocalHttpServer(
                "/feed.xml", "application/rss+xml", "<rss><channel><title>Show</title><item><title>Ep 1</title>"
                        + "<enclosure url=\"http://h/1.mp3\" type=\"audio/mpeg\"/></item><item><title>Ep 2</title>"
                        + "<description>two</description><enclosure url=\"http://h/2.mp3\"/></item></channel></rss>",
                "/radio.pls", "audio/x-scpls", "[playlist]\nFile1=http://h/live\nTitle1=Live\nNumberOfEntries=1\n");
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only these five broadcasts are recorded; anything else the manager sends never reaches
        // received.
        for (String b : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(P + "broadcast." + b);
        }
        // Registered on the application's broadcast manager; received is cleared at the start of
        // each run, so only one intent's broadcasts are ever compared.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        http.stop();
    }

    private List<String> run(Manager manager, Intent intent) {
        received.clear();
        // Called on the test thread, so the whole intent, including its HTTP fetches, finishes
        // before the next line.
        manager.onHandleIntent(intent);
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so received
        // stays empty until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> result = new ArrayList<>();
        for (Intent i : received) {
            String status = i.getStringExtra(X + "STATUS");
            // The extra 10 characters are "broadcast.", so P + "broadcast.PLAYLIST_NOT_LOADED"
            // with STATUS "STALE" becomes "PLAYLIST_NOT_LOADED:STALE".
            result.add(i.getAction().substring(P.length() + 10) + (status != null ? ":" + status : ""));
        }
        return result;
    }

    private static Intent intent(String action, String filename) {
        return new Intent(P + "action." + action).putExtra(X + "FILENAME", filename);
    }

    private static Intent expandIntent() {
        // SAVE_AFTER_EXPANDING makes the expand end with a PLAYLIST_SAVED broadcast for list.json,
        // which the later LOAD reads. The four resource ids index the test's arrays.
        return intent("EXPAND", "list.json").putExtra(X + "SAVE_AFTER_EXPANDING", true)
                .putExtra(X + "FILES_RES_ID", 1).putExtra(X + "TITLES_RES_ID", 2)
                .putExtra(X + "DESCRIPTIONS_RES_ID", 3).putExtra(X + "TRACK_TYPES_RES_ID", 4);
    }

    @Test
    public void expandSaveLoadRoundTripWithStaleAndNotFound() throws Exception {
        // There are three sources: an asset, the feed with two episodes and the station playlist
        // with one entry, so the expanded list holds 1 + 2 + 1 = 4 tracks.
        arrays = new String[][]{{"intro.mp3", http.url("/feed.xml"), http.url("/radio.pls")},
                {"Intro", "Podcast", "Radio"}, {"", "", ""}, {"asset", "podcast", "playlist"}};
        Manager manager = Robolectric.buildService(Manager.class).create().get();
        // The current playlist supplies the owner and the folder; the expanded list keeps that
        // folder, as checked below.
        Audioplayer_1613937300_a908cc9760_PlaylistManager.setCurrentPlaylist(
                new Playlist.PlaylistExpander("owner", "Audioplayer_1613937300_a908cc9760/playlist_2").build());

        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), run(manager, expandIntent()));
        Playlist expanded = Audioplayer_1613937300_a908cc9760_PlaylistManager.getCurrentPlaylist();
        assertEquals(4, expanded.size());
        assertEquals("Audioplayer_1613937300_a908cc9760/playlist_2", expanded.folder);
        assertTrue(expanded.getItem(0).isAsset());
        // Index 2 is the second episode. Its enclosure URL becomes its URI, and its album is the
        // feed's channel title.
        assertEquals("http://h/2.mp3", expanded.getUri(2));
        assertEquals("Ep 2", expanded.getItem(2).title);
        assertEquals("Show", expanded.getItem(2).album);
        assertEquals("Live", expanded.getItem(3).title);
        assertTrue(expanded.getItem(3).type.isLiveStream());

        // With MAX_AGE_MILLISECS 0 the file just saved loads. The result is a new object that
        // matches the expanded one, and AudioService.handedOverPlaylist is set.
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), run(manager, intent("LOAD", "list.json").putExtra(X + "MAX_AGE_MILLISECS", 0L)));
        Playlist loaded = Audioplayer_1613937300_a908cc9760_PlaylistManager.getCurrentPlaylist();
        assertTrue(loaded != expanded && loaded.matches(expanded));
        assertNotNull(AudioService.handedOverPlaylist);

        // Makes the saved file older than the 5 ms allowed next, so the same file now reports
        // STALE.
        Thread.sleep(20);
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:STALE"), run(manager, intent("LOAD", "list.json").putExtra(X + "MAX_AGE_MILLISECS", 5L)));
        // No file of that name exists, and no age limit is given.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:NOT_FOUND"), run(manager, intent("LOAD", "missing.json")));
    }

    @Test
    public void failedFetchAndCancelReportErrors() {
        arrays = new String[][]{{http.url("/gone.xml")}, {"Gone"}, {""}, {"podcast"}};
        Manager manager = Robolectric.buildService(Manager.class).create().get();
        Audioplayer_1613937300_a908cc9760_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander("owner", "f").build());
        // The feed URL answers 404, so expanding ends in one ERROR broadcast and the manager is no
        // longer loading.
        assertEquals(Arrays.asList("ERROR:ERROR_EXPANDING"), run(manager, expandIntent()));
        assertFalse(Audioplayer_1613937300_a908cc9760_PlaylistManager.isLoading(manager));

        // The cancel goes through onStartCommand, the entry point of a started service, with start
        // id 1.
        manager.onStartCommand(new Intent(P + "action.CANCEL"), 0, 1);
        // Only the first broadcast is checked: after the cancel, a load and an expand each report
        // their own cancelled status first.
        assertEquals("ERROR:CANCELLED_LOADING", run(manager, intent("LOAD", "list.json")).get(0));
        assertEquals("ERROR:CANCELLED_EXPANDING", run(manager, expandIntent()).get(0));
    }
}
