/*
 * Exercises AudioService with Robolectric's shadow media player, where each track source is
 * registered with a 10000 ms duration and time moves only when the main looper is idled. setUp
 * puts a downloaded copy of the second track into a bound AudioCacheService, builds a two-track
 * playlist A and B, and records every AudioService broadcast as an action suffix with its value.
 * The tests drive the service through onStartCommand intents and direct calls, then check its
 * state, its position and the exact order of broadcasts.
 */
package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * STREAM has no cached copy and so plays as a stream; CACHED gets a local copy in setUp, which
     * the service plays instead.
     */
    static final String STREAM = "http://127.0.0.1/a.mp3";
    static final String CACHED = "http://127.0.0.1/b.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<String>();
    private AudioService service;
    private Playlist playlist;

    /** Binds AudioCacheService holding a downloaded copy of uri with the given bytes; returns the copy. */
    static File cacheCopy(String uri, byte[] bytes) throws IOException {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        AudioCacheMap map = new AudioCacheMap();
        // The copy is always named b.mp3 in the map's directory, so a later call overwrites the
        // earlier file.
        File file = new File(map.getDirectory(), "b.mp3");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        // The map points uri at the file and marks it downloaded; putCache files the map under
        // test_cache.dat, the name that setCurrentItem then selects.
        map.setFilePath(uri, file.getPath());
        map.setDownloaded(uri, true);
        AudioCacheService.putCache("test_cache.dat", map);
        cache.setCurrentItem("test_cache.dat");
        Application app = RuntimeEnvironment.getApplication();
        // Any bindService to AudioCacheService now receives this instance through the binder, so
        // the AudioService under test works against the cache built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                new ServiceBinder<AudioCacheService>(cache));
        return file;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs whatever falls due, such as a
        // track's completion; 0 runs only the tasks already pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void setUp() throws IOException {
        File copy = cacheCopy(CACHED, new byte[]{1});
        // MediaInfo(10000, 0) is a 10000 ms track prepared with no delay. The copy is registered
        // by its absolute path, the source the service opens for the cached track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        playlist = new Playlist.PlaylistExpander("screen", "").expand(new String[]{STREAM, CACHED},
                new String[]{"A", "B"}, new String[]{"", ""}, new String[]{"file", "file"}).build();
        service = Robolectric.buildService(AudioService.class).create().get();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{AudioService.BROADCAST_STATE_CHANGED, AudioService.BROADCAST_TRACK_CHANGED,
                AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, AudioService.BROADCAST_POSITION_CHANGED, AudioService.BROADCAST_ERROR}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Stored as suffix:value, taking the first extra present in the order state, track
                // index, seek position, text, error message; for example STATE_CHANGED carrying
                // state Playing becomes STATE_CHANGED:Playing.
                broadcasts.add(action.substring(action.lastIndexOf('.') + 1) + ":"
                        + (intent.hasExtra(AudioService.EXTRA_STATE) ? intent.getStringExtra(AudioService.EXTRA_STATE)
                        : intent.hasExtra(AudioService.EXTRA_TRACK_INDEX) ? intent.getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1)
                        : intent.hasExtra(AudioService.EXTRA_SEEK_POSITION) ? intent.getIntExtra(AudioService.EXTRA_SEEK_POSITION, -1)
                        : intent.hasExtra(AudioService.EXTRA_NOW_PLAYING_TEXT) ? intent.getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT)
                        : intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE)));
            }
        }, filter);
        idle(0); // the cache service connects
    }

    private void send(String action) {
        // Explicit-component intent with startId 1; idle(0) afterwards runs the work and the
        // broadcasts that the command posted.
        service.onStartCommand(new Intent(action, null, app, AudioService.class), 0, 1);
        idle(0);
    }

    private void play(int index) {
        Intent intent = new Intent(service.getPlayAction(), null, app, AudioService.class);
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        service.onStartCommand(intent, 0, 1);
        idle(0);
    }

    @Test
    public void playsThroughThePlaylistWithNextPreviousAndRepeat() {
        service.setPlaylist(playlist);
        play(0);
        assertTrue(service.isPlaying());
        assertTrue(service.isStreaming());
        assertEquals("A", service.getNowPlayingText());
        assertEquals(10000, service.getDuration());

        send(service.getNextAction()); // the cached copy plays, not the stream
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
        assertEquals(CACHED, service.getCurrentItem().uri);
        send(service.getPreviousAction());
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());

        idle(10000); // A ends: on to B
        assertEquals(1, playlist.getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        idle(10000); // B again
        // Still index 1: with ONE_TRACK set while B plays, B's end replays B instead of advancing.
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        idle(10000); // wraps around to A
        assertEquals(0, playlist.getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        idle(20000); // A, B, then the end
        assertTrue(service.isStopped());
        assertEquals(Playlist.RepeatMode.OFF, playlist.repeatMode);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pausesResumesSeeksAndBroadcasts() {
        service.setPlaylist(playlist);
        service.seekTo(3000); // before preparing: kept as the start position
        play(0);
        assertEquals(3000, service.getCurrentPosition());
        service.seekTo(4000);
        idle(0);
        Notification playing = shadowOf(service).getLastForegroundNotification();
        // The playing notification carries four actions, with the second labelled Pause.
        assertEquals(4, playing.actions.length);
        assertEquals("Pause", playing.actions[1].title.toString());

        send(service.getPauseAction());
        assertTrue(service.isPaused());
        // Pausing also leaves the foreground, and a minute of idling does not move the position.
        assertTrue(shadowOf(service).isForegroundStopped());
        idle(60000);
        assertEquals(4000, service.getCurrentPosition());
        play(0); // the paused track resumes where it was
        assertTrue(service.isPlaying());
        assertEquals(4000, service.getCurrentPosition());
        send(service.getStopAction());
        assertTrue(service.isStopped());
        // Stopping resets the duration to 0.
        assertEquals(0, service.getDuration());

        // Resuming and stopping add only state changes, with no second TRACK_CHANGED or text.
        // Seeks appear as POSITION_CHANGED with their target: 3000, kept from before preparing,
        // then 4000.
        assertEquals("[TRACK_CHANGED:0, NOW_PLAYING_TEXT_CHANGED:A, STATE_CHANGED:Preparing, STATE_CHANGED:Playing, "
                + "POSITION_CHANGED:3000, POSITION_CHANGED:4000, STATE_CHANGED:Paused, STATE_CHANGED:Playing, "
                + "STATE_CHANGED:Stopped]", broadcasts.toString());
    }

    @Test
    public void playWaitsForTheReloadedPlaylistUnlessCancelled() {
        // Runs the same flow twice on one service; each pass ends by clearing the playlist and
        // stopping, so the second pass starts from a stopped service with no playlist.
        for (boolean cancel : new boolean[]{false, true}) {
            Intent intent = new Intent(service.getPlayAction(), null, app, AudioService.class);
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, 1);
            intent.putExtra(AudioService.EXTRA_PLAYLIST_ID, "screen");
            intent.putExtra(AudioService.EXTRA_PLAYLIST_MANAGER_PREFIX, "manager.");
            intent.putExtra(AudioService.EXTRA_TITLE, "Loading B");
            // The play intent names a playlist that is not loaded yet: the service fires this
            // PendingIntent, whose service start is the last one recorded, and shows EXTRA_TITLE
            // as the now-playing text meanwhile.
            intent.putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT,
                    PendingIntent.getService(app, 0, new Intent("manager.action.LOAD", null, app, AudioCacheLoader.class), 0));
            service.onStartCommand(intent, 0, 1);
            List<Intent> started = shadowOf(app).getAllStartedServices();
            assertEquals("manager.action.LOAD", started.get(started.size() - 1).getAction());
            assertEquals("Loading B", service.getNowPlayingText());
            if (cancel) {
                // Turns off the resume while the load is outstanding; the loaded playlist is then
                // neither adopted nor played.
                service.setAutoResume(false);
            }
            AudioService.onPlaylistLoaded(playlist);
            // The loaded signal is the manager prefix plus broadcast.PLAYLIST_LOADED, sent with
            // the default category after the playlist has been handed over through
            // onPlaylistLoaded.
            LocalBroadcastManager.getInstance(app).sendBroadcast(
                    new Intent("manager.broadcast.PLAYLIST_LOADED").addCategory(Intent.CATEGORY_DEFAULT));
            idle(0);
            assertEquals(cancel ? null : playlist, service.getPlaylist());
            assertEquals(!cancel, service.isPlaying());
            service.setPlaylist(null);
            send(service.getStopAction());
        }
    }

    @Test
    public void errorsStopPlaybackAndAreBroadcast() {
        service.setPlaylist(playlist);
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // An error with what 1 and extra 0 is scheduled 500 ms into playback. This MediaInfo
        // replaces the one STREAM got in setUp, and idling 1000 ms passes that point.
        failing.scheduleErrorAtOffset(500, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), failing);
        play(0);
        idle(1000); // the player reports an error while playing
        assertTrue(service.isStopped());

        // From here on, opening STREAM throws IOException; clearing the list first leaves only
        // this attempt's broadcasts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException());
        broadcasts.clear();
        play(0); // the track can't be opened
        assertTrue(service.isStopped());
        // A failed open gives no Preparing state and no now-playing text, only the track change,
        // Stopped, and an error naming the track's title.
        assertEquals("[TRACK_CHANGED:0, STATE_CHANGED:Stopped, ERROR:Unable to play A]", broadcasts.toString());

        service.setPlaylist(null); // nothing to play
        // With no playlist, a play command leaves the service stopped and the playlist null.
        play(0);
        assertNull(service.getPlaylist());
        assertTrue(service.isStopped());
    }
}
