/*
 * Runs every job of an AndromoActivity player screen end to end under Robolectric: opening from
 * the launcher, playback controls, modes, track info, system sounds, sharing, caching and refresh.
 * Subclasses name the screen class and its manager hooks; the playlist file, asset folder and
 * title resource are derived from the class's simple name. Before each test, AppHost runs the
 * app's services and a local HttpServer serves a status page and an ogg file. Tests open the
 * screen through LauncherTest.tap, act through clicks, menu items and long-tap menus, and pump
 * after each step so that services and screen catch up.
 */
package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every job of a player screen, run with the app's real services; remote tracks come from a server
 * on 127.0.0.1. Each screen's test is a subclass that names the screen and its few own names. Every
 * screen's playlist holds the assets "Low tone" (1.5 s) and "High tone".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest<T extends AndromoActivity> {

    /**
     * The screen under test; id() and every derived name come from its simple name.
     */
    abstract Class<T> screenClass();

    /** Its playlist manager's load intent for a saved playlist file. */
    abstract Intent loadIntent(String filename);

    /** Its playlist manager's current playlist. */
    abstract Playlist managerPlaylist();

    /** True while the screen fetches track info (its task or the pending item is set). */
    abstract boolean fetchingTrackInfo(T screen);

    /**
     * True while the track info dialog is shown; it is checked after the dialog's positive button
     * is clicked.
     */
    abstract boolean showingTrackInfo(T screen);

    /** The managed dialog id of the track info. */
    int trackInfoDialog() {
        // A subclass whose screen uses another managed dialog id overrides this, since
        // closeTrackInfo removes that id.
        return 2;
    }

    String id() {
        return screenClass().getSimpleName();
    }

    String playlistFile() {
        // For a class named X, the file is "X_playlist.json". The playlist is saved under this
        // name and the manager's load intent reads it.
        return id() + "_playlist.json";
    }

    /** The asset folder of the playlist's tracks. */
    String assetFolder() {
        // loadRemotePlaylist gives this folder to the expander, which holds the low_tone.ogg asset
        // there.
        return id() + "/playlist_2";
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private HttpServer server;
    private String base;
    /**
     * Counts status page requests; the track info test compares it before and after to prove one
     * fetch and no second.
     */
    private volatile int statusPageHits;
    /**
     * Switches the status page to a body without the comma fields, so the screen finds no station
     * data.
     */
    private volatile boolean offTheAir;
    private volatile CountDownLatch songHeld; // while set, the server holds the song back until it counts down
    private ActivityController<T> controller;
    T screen;

    @Before
    public void startServicesAndServer() throws Exception {
        // Tests that cache or write files run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the services, and the device: every asset reads as "asset", 1.5 s of audio (AppHost)
        host = new AppHost();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" takes every path. Only the two paths below answer; the rest get 404
        // with no body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.equals("/7.html")) {
                statusPageHits++;
                // The numbers and song title here are what the track info test expects the dialog
                // to show.
                body = (offTheAir ? "<html><body>Off the air</body></html>"
                        : "<html><body>12,1,30,100,9,128,Artist - Song</body></html>").getBytes("UTF-8");
            } else if (path.equals("/song.ogg")) {
                try {
                    if (songHeld != null) {
                        // await returns after at most 5 seconds even if the latch never counts
                        // down, so a held request cannot block the server for good.
                        songHeld.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new java.io.IOException(e);
                }
                // Serves the High tone asset's bytes, so the remote song is real ogg audio.
                InputStream in = app.getAssets().open("Audioplayer_1613937300_a908cc9760/playlist_2/high_tone.ogg");
                body = new byte[in.available()];
                in.read(body);
                in.close();
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Only .ogg paths get audio/ogg; the status page is sent as HTML.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".ogg") ? "audio/ogg" : "text/html");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        // The port is read after binding port 0, so URLs built from base reach this server.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServicesAndServer() {
        if (controller != null) {
            controller.pause().stop().destroy(); // its receivers leave the app-wide broadcast manager
        }
        host.stop();
        server.stop(0);
    }

    private void pump() {
        // Every step that can start a service or post work is followed by this, so results are
        // read only after AppHost has caught up.
        host.pump();
    }

    /** Pumps until the condition holds (background tasks and the local server answer meanwhile). */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep plus a pump, so a condition gets about five
        // seconds plus pumping time before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            pump();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void open(Intent intent) {
        // setup() takes the screen through create, start, resume and visible before pump lets the
        // services react to it.
        controller = Robolectric.buildActivity(screenClass(), intent).setup();
        screen = controller.get();
        pump();
    }

    private RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private String rowTitle(int position) {
        // Gives the view only for a row the RecyclerView has laid out; a position that has not
        // been laid out gives a NullPointerException.
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.row_title)).getText().toString();
    }

    private AudioService audio() {
        return (AudioService) host.services.get(AudioService.class);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        pump();
    }

    /** Long-tap menu of a row, as the row builds it; returns the entry with the given title. */
    private MenuItem contextEntry(int position, int titleRes) {
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        // ContextMenuBuilder is the framework's context menu. createContextMenu fills it through
        // the row's own listener, so entries the row leaves out are absent here.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the title as a CharSequence, which may be a styled string
            // rather than a String.
            if (screen.getString(titleRes).contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        // Null means the row offers no such entry; tests use this to check that assets and live
        // streams lack a download entry.
        return null;
    }

    private void select(int position, int titleRes) {
        MenuItem entry = contextEntry(position, titleRes);
        assertNotNull(screen.getString(titleRes) + " at " + position, entry);
        // Goes to the screen's onContextItemSelected, the same path a real long-tap selection
        // takes.
        screen.onContextItemSelected(entry);
        pump();
    }

    /** Hands the screen a saved playlist with an asset, a remote file and a live stream, through its manager. */
    private void loadRemotePlaylist() throws Exception {
        // The id and folder are set to the screen class name and its asset folder, matching the
        // screen's own playlists.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(screen);
        expander.id = screenClass().getName();
        expander.folder = assetFolder();
        // The order fixes the positions tests use: 0 is the asset, 1 the remote file on this
        // server, 2 a station, and 3 a second station that is asked about after the status page
        // goes off the air.
        Playlist saved = expander.expand(
                new String[]{"low_tone.ogg", base + "/song.ogg", base + "/;stream.mp3", base + "/silent/;stream.mp3"},
                new String[]{"Low tone", "Song", "Radio", "Silent radio"}, new String[]{"", "A remote song.", "A station.", ""},
                new String[]{"asset", "file", "stream", "stream"}).build();
        // Saved under the screen's playlist file name, then loaded back through the screen's
        // manager.
        new Playlist.PlaylistLoader(saved).save(app, playlistFile());
        screen.startService(loadIntent(playlistFile()));
        pump();
        // Four rows prove the manager's result reached the screen and replaced its two-track list.
        assertEquals(4, list().getAdapter().getItemCount());
    }

    private String title() {
        // getIdentifier returns 0 for a missing "<id>_activity_title" string, and getString(0)
        // then throws Resources.NotFoundException.
        return app.getString(app.getResources().getIdentifier(id() + "_activity_title", "string", app.getPackageName()));
    }

    /** The launcher's intent for this screen: a tap on its entry. */
    private Intent fromLauncher() {
        // Each call opens a fresh launcher, so the intent carries exactly the extras the launcher
        // entry puts on it.
        return LauncherTest.tap(title());
    }

    @Test
    public void opensFromTheLauncherWithItsPlaylist() {
        open(fromLauncher());
        String title = title();

        assertEquals(title, screen.getSupportActionBar().getTitle());
        // Tests only the home-as-up bit, since the action bar may show other options as well.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The launcher opens the screen's built-in playlist of two assets.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Low tone", rowTitle(0));
        assertEquals("High tone", rowTitle(1));

        // android.R.id.home is the id the toolbar's Up arrow delivers to onOptionsItemSelected.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // Up: back to the launcher
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void playPauseNextAndSeekThroughTheService() {
        open(fromLauncher()); // a fresh launch plays the first track
        assertTrue(audio().isPlaying());
        assertEquals("Low tone", text(R.id.track_title));
        // The 1.5 s track shows as "0:01", so the total is whole seconds, not rounded up.
        assertEquals("0:01", text(R.id.time_total));
        assertEquals(View.GONE, shown(R.id.play));
        assertEquals(View.VISIBLE, shown(R.id.pause));

        click(R.id.pause);
        assertTrue(audio().isPaused());
        assertEquals(View.VISIBLE, shown(R.id.play));
        // the current time blinks while paused
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        // idleFor advances the main looper's clock by exactly one interval. Each interval toggles
        // the current time's visibility, hidden first and then shown again.
        assertEquals(View.INVISIBLE, shown(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.VISIBLE, shown(R.id.time_current));

        click(R.id.play);
        assertTrue(audio().isPlaying());
        click(R.id.next);
        // Next moves the service's playlist, and the screen's title follows it.
        assertEquals(1, audio().getPlaylist().getCurrentIndex());
        assertEquals("High tone", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Low tone", text(R.id.track_title));

        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // fromUser true makes this a seek like a drag; 1200 ms reads as 0:01 on screen.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1200, true);
        pump();
        assertTrue(Math.abs(audio().getCurrentPosition() - 1200) < 100); // the player's clock runs on
        assertEquals("0:01", text(R.id.time_current));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        pump();
        assertTrue(audio().isStopped());
        // After stop, the current time reads 0:00.
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void recreatingAScreenOpenedOnATrackDoesNotStartItAgain() {
        // AutoPlayTrack 1 starts the second track rather than the first.
        open(fromLauncher().putExtra("AutoPlayTrack", 1));
        assertEquals("High tone", audio().getCurrentItem().title);
        click(R.id.pause);
        controller.recreate(); // a rotation
        screen = controller.get();
        pump();
        // The recreated screen gets the same intent, extra included, yet the service stays paused.
        assertTrue(audio().isPaused());
    }

    @Test
    public void shuffleAndRepeatModesAreKept() {
        open(fromLauncher());
        click(R.id.indicator_shuffle);
        // Shuffle turns on at the first click and says so in a toast.
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio().getShuffleMode());
        // Starting from OFF, each repeat click steps through ONE_TRACK, ALL_TRACKS, OFF and back
        // to ONE_TRACK, so the last toast is the one-track message.
        for (String expected : new String[]{"ONE_TRACK", "ALL_TRACKS", "OFF", "ONE_TRACK"}) {
            click(R.id.indicator_repeat);
            assertEquals(expected, audio().getRepeatMode().name());
        }
        assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());

        // Menu items set the modes directly instead of stepping through the cycle.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_off));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio().getShuffleMode());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio().getRepeatMode());

        // a screen opened later shows the saved modes in its menu
        controller.pause().stop().destroy();
        // The notification extra opens the screen without the launcher's intent, so the modes can
        // only come from what the service kept.
        open(new Intent(app, screenClass()).putExtra("fromNotification", true));
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // Called by hand so the check marks are set before they are read.
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
    }

    /** The shown track info dialog's text for a view, or null when that row is hidden. */
    private String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(id);
        // A hidden row reads as null, so assertNull checks that the row is hidden; a missing view
        // would throw instead.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /** True once the fetch is over and the track info dialog shows its result. */
    private boolean trackInfoShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // All three must hold: the screen is no longer fetching, a dialog is showing, and it has
        // the track info layout, since another dialog could be the latest one.
        return !fetchingTrackInfo(screen)
                && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null;
    }

    private void closeTrackInfo() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertFalse(showingTrackInfo(screen));
        // Robolectric prepares a managed dialog only when it creates it (Android: on every show)
        screen.removeDialog(trackInfoDialog());
    }

    @Test
    public void trackInfoShowsStreamStatusFileTagsAndDescription() throws Exception {
        open(fromLauncher());
        loadRemotePlaylist();

        select(2, R.string.audio_context_menu_track_info); // the station: its server's status page
        await(this::trackInfoShown);
        // The station's title and the song from its status page, joined by two line separators.
        assertEquals("Radio" + System.lineSeparator() + System.lineSeparator() + "Artist - Song", dialogText(R.id.title_text));
        String status = dialogText(R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Status: online") && status.contains("Listeners: 12 (9 unique)")
                && status.contains("Peak listeners: 30") && status.contains("Max listeners: 100") && status.contains("128 kbit/s"));
        assertEquals("A station.", dialogText(R.id.description_text));
        // A station shows no artist row.
        assertNull(dialogText(R.id.artist_text));
        closeTrackInfo();

        // files: their tags, read from the app's assets or from the server
        DataSource song = DataSource.toDataSource(base + "/song.ogg", new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_TITLE, "High tone");
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Tones");
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_YEAR, "2021");
        // "asset" is the data source every asset reads as under AppHost, so this artist applies to
        // any asset track.
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asset Maker");
        select(0, R.string.audio_context_menu_track_info);
        await(this::trackInfoShown);
        assertEquals("Asset Maker", dialogText(R.id.artist_text));
        closeTrackInfo();
        select(1, R.string.audio_context_menu_track_info);
        await(this::trackInfoShown);
        assertEquals("Tone Maker", dialogText(R.id.artist_text));
        assertEquals("Test Tones", dialogText(R.id.album_text));
        assertEquals("2021", dialogText(R.id.year_text));
        // A file has no station status row.
        assertNull(dialogText(R.id.shoutcast_text));
        closeTrackInfo();

        // a station without a status page shows what the playlist knows, and is not asked again
        offTheAir = true;
        // The count is taken before the select, so exactly one request is expected for the silent
        // station.
        int hits = statusPageHits;
        select(3, R.string.audio_context_menu_track_info);
        await(this::trackInfoShown);
        assertEquals("Silent radio", dialogText(R.id.title_text));
        assertNull(dialogText(R.id.shoutcast_text));
        closeTrackInfo();
        // One fetch happened, even though its result had no station data.
        assertEquals(hits + 1, statusPageHits);
        select(3, R.string.audio_context_menu_track_info);
        // There is no await or pump here: the earlier result is reused, and the counter proves
        // that no request was sent.
        assertTrue(trackInfoShown()); // at once, without a fetch
        assertEquals(hits + 1, statusPageHits);
    }

    @Test
    public void setsATrackAsSystemSoundWithAndWithoutPermission() {
        open(fromLauncher());
        // without the storage permission: it is asked for, then the sound is set
        select(0, R.string.audio_context_menu_notification_sound);
        // Kept to compare identity later, since a new request would replace the last requested
        // permission.
        Object asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // While the permission is pending, no service has been started for the sound.
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request code is passed back as it would be after a grant.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        pump();
        // A notification sound URI now exists.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

        // with it: set at once
        select(1, R.string.audio_context_menu_alarm_sound);
        // With the permission held, the alarm sound is set at once, without a permission result
        // callback.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertTrue(asked == shadowOf(screen).getLastRequestedPermission()); // not asked again
    }

    @Test
    public void deniedPermissionOrLiveStreamSetsNothing() throws Exception {
        open(fromLauncher());
        select(0, R.string.audio_context_menu_ringtone);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        pump();
        // After a denial, no ringtone is set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loadRemotePlaylist();
        select(2, R.string.audio_context_menu_ringtone);
        // A live stream is refused with a toast naming the sound type, and still no ringtone is
        // set.
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    private String sharedText() {
        // Consumes the next started activity, so each call reads a new share.
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharesTheCurrentOrAChosenTrack() throws Exception {
        open(fromLauncher()); // playing the first track
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // The asset's share text has the title only; a remote track's text adds its URL.
        assertEquals("Listening to Low tone", sharedText());

        loadRemotePlaylist();
        select(1, R.string.audio_context_menu_share);
        assertEquals("Listening to Song " + base + "/song.ogg", sharedText());
    }

    private int stateIcon(int position) {
        ImageView icon = (ImageView) list().findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.row_cache_state);
        // Identifies the icon by the drawable resource it was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cachesATrackAndDeletesItAgain() throws Exception {
        open(fromLauncher());
        loadRemotePlaylist();
        String song = base + "/song.ogg";
        assertNull(contextEntry(0, R.string.audio_context_menu_download)); // assets are not cached
        assertNull(contextEntry(2, R.string.audio_context_menu_download)); // nor live streams

        // The download request goes to the cache service that AppHost runs.
        select(1, R.string.audio_context_menu_download);
        AudioCacheService cache = (AudioCacheService) host.services.get(AudioCacheService.class);
        // The download finishes in the background; await pumps until the song is cached.
        await(() -> cache.isFileCached(song));
        java.io.File copy = new java.io.File(cache.getFilePath(song));
        // The cached copy must have the same byte length as the file the server sent.
        assertEquals(3406, copy.length());
        assertEquals(R.drawable.ic_cache_downloaded, stateIcon(1));

        select(1, R.string.audio_context_menu_delete_from_cache);
        // Deleting also completes in the background, so the test waits the same way.
        await(() -> !cache.isFileCached(song));
        assertFalse(copy.exists());
        assertEquals(R.drawable.ic_cache_none, stateIcon(1));
    }

    /**
     * Hands the started intents to the cache service and the downloader. The downloader gets them through
     * onStartCommand, so it downloads on its own thread as on Android (AppHost would run it on this one, where
     * a held download can't be cancelled), and is ended once it stops itself.
     */
    private void deliver(FileDownloader downloader) {
        // Drains every service intent the app started since the last call, in start order.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            (FileDownloader.class.getName().equals(next.getComponent().getClassName()) ? downloader
                    : host.services.get(AudioCacheService.class)).onStartCommand(next, 0, 0);
        }
        // isStoppedBySelf is true once the downloader has called stopSelf; onDestroy then ends its
        // worker thread.
        if (shadowOf(downloader).isStoppedBySelf()) {
            downloader.onDestroy();
        }
    }

    @Test
    public void cancelsADownloadWhileTheServerHoldsItBack() throws Exception {
        open(fromLauncher());
        loadRemotePlaylist();
        String song = base + "/song.ogg";
        AudioCacheService cache = (AudioCacheService) host.services.get(AudioCacheService.class);
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        // Set before the download, so the server holds the song until countDown and the download
        // stays running long enough to cancel.
        songHeld = new CountDownLatch(1);
        screen.onContextItemSelected(contextEntry(1, R.string.audio_context_menu_download));
        deliver(downloader);
        await(() -> cache.getItem(song).state == CacheItem.CacheState.DOWNLOADING); // a cancel names the running download

        // The cancel entry exists only while the row's download is running.
        MenuItem cancel = contextEntry(1, R.string.audio_context_menu_cancel_download);
        assertNotNull(cancel);
        screen.onContextItemSelected(cancel);
        deliver(downloader);
        // Releases the held response, so the download thread can finish after the cancel.
        songHeld.countDown();
        // Waits until the cache no longer counts the song as pending.
        await(() -> !cache.isPending(song));
        downloader.onDestroy(); // its thread ends: no broadcast comes after the test
        // Waits up to 5 s for the downloader's worker thread, found by its name, so it sends
        // nothing after the server stops.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (worker.getName().equals("IntentService[FileDownloader]")) {
                worker.join(5000);
            }
        }
        pump();
        // The cancelled download left no cached file, and the row's icon is back to none.
        assertFalse(cache.isFileCached(song));
        assertEquals(R.drawable.ic_cache_none, stateIcon(1));
    }

    @Test
    public void refreshRebuildsThePlaylistAndSavesIt() throws Exception {
        open(fromLauncher());
        loadRemotePlaylist(); // the loaded list is saved back as JSON
        // The screen saved the loaded list to its playlist file, which then names the remote song.
        assertTrue(new String(java.nio.file.Files.readAllBytes(app.getFileStreamPath(playlistFile()).toPath()), "UTF-8")
                .contains("song.ogg"));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)); // rebuilt from the resource arrays
        pump();
        // There are two rows again, because the resource arrays hold only the two assets.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("High tone", rowTitle(1));
        assertFalse(new String(java.nio.file.Files.readAllBytes(app.getFileStreamPath(playlistFile()).toPath()), "UTF-8")
                .contains("song.ogg"));
        // The audio service plays the same list that the manager now holds.
        assertTrue(audio().getPlaylist().matches(managerPlaylist()));
    }
}
