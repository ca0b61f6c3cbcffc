/*
 * Runs one audio playlist screen: it shows a playlist in a RecyclerView, drives playback through a
 * bound AudioService, and keeps per-track download state in line with a bound AudioCacheService.
 * onStart binds both services and registers local broadcast receivers, and onStop saves the
 * playlist, unbinds and unregisters, so service references can be null outside that window and
 * most calls check for it first. The playlist is either built at once from resource arrays in
 * onCreate or arrives later from the playlist manager service, whose broadcasts replace it and
 * hand it to the audio service. Shuffle and repeat modes persist in shared preferences, and
 * setting a track as a ringtone, notification or alarm sound passes through write-settings and
 * storage permission steps before a service is started. Track details are fetched by a background
 * task behind a progress dialog and then shown in an info dialog that survives recreation through
 * the saved-state bundle.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1613937325_cf523747e3 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.OnTrackMenuListener {
    /**
     * A fixed file name shared by every instance, so a mode chosen on one visit to this screen is
     * read back on the next.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev291430.app1199512.AudioActivity";
    private static boolean firstLaunch = true;
    /**
     * One checker shared by all instances, consulted by isParentReachable with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentLookup = new AndromoActivity.ParentChecker();

    /**
     * Set from onToolbarSwatchReady and used as the background of the music controls bar.
     */
    private int toolbarColor;

    /**
     * Last text passed to setTrackTitle, stored even when the title view is missing. Several
     * callers compare it with the no_track string to decide whether to overwrite the title, and it
     * is saved in the bundle and restored in onCreate.
     */
    private String statusText;

    /**
     * Taken from the binder in onServiceConnected and set back to null in onDestroy; nearly every
     * use checks it for null first because the bind may not have completed yet.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True between the cache connection's connect callback and onStop, which only unbinds when
     * this is set.
     */
    private boolean cacheServiceBound;
    /**
     * May be null; cache actions then fall back to starting AudioCacheService with an intent
     * instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and dropped in onStop, so a sync never outlives the visible screen.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Inflated when the info dialog is created; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position from it.
     */
    private View trackInfoView;

    /**
     * Vertical scroll of the info dialog's text. onSaveInstanceState captures it from the live
     * view and onPrepareDialog reapplies it, while new info resets it to 0 so the text opens at
     * the top.
     */
    int trackInfoScrollY;
    /**
     * Text of the info dialog's sections. onPrepareDialog hides a section whose text is null or
     * empty, and all six are saved in the bundle so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The track whose info is being fetched. Non-null means a fetch is in flight; it is saved as a
     * parcelable so onCreate can treat the fetch as pending after recreation.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * The running fetch, cancelled from the progress dialog's cancel listener and from onDestroy.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Uri compared by isNewHtml: a live stream whose uri equals it skips the metadata fetch and
     * shows empty stream info. Marked volatile so a value written on one thread is visible to
     * reads on another.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays report an expandable playlist. The playlist then comes from
     * the playlist manager, is saved again in onStop, and ads reload in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * True for a fresh launch that did not come from a notification. It is consumed once both the
     * playlist and the service exist, by whichever of setupPlaylistView and onServiceConnected
     * gets there first.
     */
    private boolean autoPlayOnStart;

    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action; null before the menu is created or when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh animation requested before the menu existed, so onCreateOptionsMenu can
     * start it once the item is available.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item is kept or removed.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is meant to be visible; the dialog's OK button and cancel both
     * clear it.
     */
    boolean showingTrackInfo;

    /**
     * This screen's playlist. It may be a different object from the service's playlist, so
     * isSameAs comparisons decide whether the service is playing this list at all.
     */
    private Playlist playlist;
    private CacheConnection cacheHolder;

    /**
     * Views cached after their first findViewById. onStop and playTrack null some of them so they
     * are looked up again later.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * -1 until onCreate resolves it through AppUtils.getAppLabelId.
     */
    int labelId = -1;

    /**
     * Which sound type a pending set-as request is for: 1 ringtone, 2 notification, 3 alarm, -1
     * none. It is also used as the storage permission request code, so onRequestPermissionsResult
     * can map the answer back.
     */
    private int pendingPermissionType = -1;

    /**
     * Playlist index of the track waiting for permission; -1 when nothing is pending.
     */
    private int pendingTrackIndex = -1;

    /**
     * Refreshed in onStart from the player type stored in PodcastPreferences.
     */
    private PlayerType streamType = PlayerType.STREAM;
    private Toast toast = null;

    /**
     * Tints play, pause, prev and next, and colors the title and both time texts.
     */
    private int accentColor = -536870913;

    /**
     * The shuffle and repeat indicators show this color when their mode is off and accentColor
     * when it is on, so the two states differ only by these two colors.
     */
    private int iconColor = -536870913;

    /**
     * True while the audio service connection is live; onStop only unbinds when it is set.
     */
    private boolean serviceBound = false;

    /**
     * Set when a bind is started, so onStart does not bind a second time while one is pending;
     * onStop clears it together with serviceBound.
     */
    private boolean serviceBindRequested = false;

    /**
     * Each context-menu switch is checked once when the menu is built and again when the item is
     * chosen; shareOptionEnabled governs the toolbar share action instead.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;
    /**
     * The blink's next visibility; each blink tick applies it and then flips it.
     */
    private boolean titleBlinkVisible = false;

    /**
     * Created with the activity, so posts from background callbacks run on the main thread, where
     * dialogs may be shown and removed.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, -1 when absent. It takes
     * priority over autoPlayOnStart and is reset to -1 once used.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * On connect, takes the service from the binder, refreshes the controls and then reconciles
     * playlists. If the service holds a non-empty playlist equivalent to ours, this screen adopts
     * the service's object; if it holds none or an empty one, it gets ours; a non-empty different
     * playlist is left playing untouched. Pending auto-play then runs.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            // The binder carries the service through serviceRef; a null result leaves audioService
            // null, and the later steps that check it are skipped.
            Audioplayer_1613937325_cf523747e3.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1613937325_cf523747e3.this.serviceBound = true;
            Audioplayer_1613937325_cf523747e3.this.updatePlaybackUi();
            // A paused track of this playlist starts the blink at once, so a screen opened over
            // paused playback shows that state.
            if (Audioplayer_1613937325_cf523747e3.this.audioService != null && Audioplayer_1613937325_cf523747e3.this.isPlaylistPlaying()
                    && Audioplayer_1613937325_cf523747e3.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1613937325_cf523747e3.this.startTitleBlink();
            }
            // Playlist reconciliation needs both sides; with no playlist yet,
            // PlaylistManagerReceiver or setupPlaylistView does this work later.
            if (Audioplayer_1613937325_cf523747e3.this.playlist != null && Audioplayer_1613937325_cf523747e3.this.audioService != null) {
                final Playlist servicePlaylist = Audioplayer_1613937325_cf523747e3.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Swapping in the service's instance means both sides read the same current
                    // index and playback state, and the adapter is pointed at that same object.
                    if (Audioplayer_1613937325_cf523747e3.this.playlist.isSameAs(servicePlaylist)) {
                        Audioplayer_1613937325_cf523747e3.this.playlist = servicePlaylist;
                        // Start position and auto-resume are reset here just as playTrack does
                        // when it hands over a playlist.
                        Audioplayer_1613937325_cf523747e3.this.audioService.startPosition = 0;
                        Audioplayer_1613937325_cf523747e3.this.audioService.setAutoResume(false);
                        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) Audioplayer_1613937325_cf523747e3.this.recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    // The service had no playlist or an empty one, so it takes this screen's
                    // playlist.
                    Audioplayer_1613937325_cf523747e3.this.audioService.setPlaylist(Audioplayer_1613937325_cf523747e3.this.playlist);
                    Audioplayer_1613937325_cf523747e3.this.audioService.startPosition = 0;
                    Audioplayer_1613937325_cf523747e3.this.audioService.setAutoResume(false);
                }
                // For example, a launch with AutoPlayTrack 3 plays track 3 and clears both flags,
                // so a later reconnect does not start playback again.
                if (Audioplayer_1613937325_cf523747e3.this.autoPlayTrackIndex >= 0) {
                    Audioplayer_1613937325_cf523747e3.this.playTrack(Audioplayer_1613937325_cf523747e3.this.autoPlayTrackIndex);
                    Audioplayer_1613937325_cf523747e3.this.autoPlayTrackIndex = -1;
                    Audioplayer_1613937325_cf523747e3.this.autoPlayOnStart = false;
                }
                else if (Audioplayer_1613937325_cf523747e3.this.autoPlayOnStart) {
                    Audioplayer_1613937325_cf523747e3.this.playTrack(0);
                    Audioplayer_1613937325_cf523747e3.this.autoPlayOnStart = false;
                }
            }
            // Indicators are refreshed last, after the playlist may have been swapped for the
            // service's instance.
            Audioplayer_1613937325_cf523747e3.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            Audioplayer_1613937325_cf523747e3.this.serviceBound = false;
        }
    };
    /**
     * On connect, keeps the cache service and hands it the two data file names this screen uses,
     * one as the current item and one to load.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            Audioplayer_1613937325_cf523747e3.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1613937325_cf523747e3.this.cacheServiceBound = true;
            Audioplayer_1613937325_cf523747e3.this.audioCacheService.setCurrentItem("audio_cache.dat");
            Audioplayer_1613937325_cf523747e3.this.audioCacheService.requestLoad("Audioplayer_1613937325_cf523747e3_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(final ComponentName componentName) {
            // Clears the bound flag so onStop does not try to unbind a connection that is already
            // gone.
            Audioplayer_1613937325_cf523747e3.this.cacheServiceBound = false;
            Audioplayer_1613937325_cf523747e3.this.cacheHolder = null;
        }
    };
    /**
     * Each tick toggles the current-time view, not the title, between visible and invisible;
     * stopTitleBlink restores it to visible.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1613937325_cf523747e3.this.currentTimeView != null) {
                Audioplayer_1613937325_cf523747e3.this.currentTimeView.setVisibility(Audioplayer_1613937325_cf523747e3.this.titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                Audioplayer_1613937325_cf523747e3.this.titleBlinkVisible = !Audioplayer_1613937325_cf523747e3.this.titleBlinkVisible;
            }
        }
    });
    /**
     * Updates the seek bar and current time once a second, and reschedules itself only while the
     * service reports playing, so the ticks stop by themselves on pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1613937325_cf523747e3.this.audioService != null && Audioplayer_1613937325_cf523747e3.this.seekBar != null) {
                final int position = Audioplayer_1613937325_cf523747e3.this.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    Audioplayer_1613937325_cf523747e3.this.seekBar.setProgress(position);
                    Audioplayer_1613937325_cf523747e3.this.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    Audioplayer_1613937325_cf523747e3.this.seekBar.setProgress(position);
                    Audioplayer_1613937325_cf523747e3.this.setCurrentTimeText("0:00");
                }
                // postDelayed on the seek bar ties the next tick to the view's message queue.
                if (Audioplayer_1613937325_cf523747e3.this.audioService.isPlaying()) {
                    Audioplayer_1613937325_cf523747e3.this.seekBar.postDelayed(Audioplayer_1613937325_cf523747e3.this.progressRunnable, 1000L);
                }
            }
        }
    };

    /**
     * Builds the "listening to" text for one track. With a title, present details follow in
     * brackets: title "Song", artist "Ann", album "B" and year "Y" give "Song (Ann, B, Y)"; album
     * and year only give "Song (B, Y)"; year only gives "Song (Y)". Without a title the uri is
     * used, and with neither the text inside the template is empty.
     */
    private String describeTrack(final AudioItem audioItem) {
        String trackText = "";
        if (audioItem != null && audioItem.title != null && audioItem.title.length() > 0) {
            String text = audioItem.title;
            final String artist = audioItem.artist;
            final String album = audioItem.album;
            final String year = audioItem.year;
            final boolean hasArtist = artist != null && artist.length() > 0;
            final boolean hasAlbum = album != null && album.length() > 0;
            final boolean hasYear = year != null && year.length() > 0;
            // Brackets are added only when at least one of artist, album or year is non-empty, so
            // a bare title stays "Song".
            if (hasArtist || hasAlbum || hasYear) {
                text = text + " (";
                if (hasArtist) {
                    String withDetails;
                    text += artist;
                    if (hasAlbum) {
                        withDetails = text + ", " + album;
                    }
                    else {
                        withDetails = text;
                    }
                    if (hasYear) {
                        withDetails = new StringBuilder().append(withDetails).append(", ").append(year).toString();
                    }
                    text = withDetails;
                }
                else {
                    // No artist: the album, if any, follows the opening bracket directly with no
                    // comma before it.
                    String withDetails = text;
                    if (hasAlbum) {
                        final String withAlbum = text + album;
                        withDetails = withAlbum;
                        if (hasYear) {
                            withDetails = new StringBuilder().append(withAlbum).append(", ").append(year).toString();
                        }
                    }
                    else {
                        // Reaching this branch means neither artist nor album, so the enclosing
                        // test guarantees a year.
                        withDetails = text + year;
                    }
                    text = withDetails;
                }
                text += ")";
            }
            trackText = text;
            // Remote tracks get their uri appended after a space, as in "Song (Ann) " followed by
            // the uri.
            if (audioItem.isRemote()) {
                if (text.length() > 0) {
                    text += " ";
                }
                trackText = text + audioItem.uri;
            }
        }
        else if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
            // Untitled items fall back to their uri alone, without the remote suffix logic.
            trackText = audioItem.uri;
        }
        // The text is always wrapped in the listening_to string, even when trackText is empty.
        return this.getString(R.string.listening_to, new Object[]{trackText});
    }

    /**
     * Stores the type and index, then checks the storage permission. Without it, either a
     * rationale dialog or a direct request follows, with the type as request code so
     * onRequestPermissionsResult finishes the job. With it, the type maps to setTrackAs: 1 to 1, 2
     * to 2 and 3 to 4. The pending fields stay set on the request paths and are cleared only after
     * a direct call.
     */
    private void requestSetAs(final int pendingPermissionType, final int pendingTrackIndex) {
        this.pendingPermissionType = pendingPermissionType;
        this.pendingTrackIndex = pendingTrackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the platform reports it should; otherwise the
            // permission is requested straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            // The negative button, any other answer or a cancel drops the pending
                            // request.
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Audioplayer_1613937325_cf523747e3.this.pendingPermissionType = -1;
                                Audioplayer_1613937325_cf523747e3.this.pendingTrackIndex = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The request code is the stored type, matched by cases 1 to 3 in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Audioplayer_1613937325_cf523747e3.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audioplayer_1613937325_cf523747e3.this.pendingPermissionType);
                                break;
                            }
                            default: {
                                Audioplayer_1613937325_cf523747e3.this.pendingPermissionType = -1;
                                Audioplayer_1613937325_cf523747e3.this.pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1613937325_cf523747e3.this.pendingPermissionType = -1;
                        Audioplayer_1613937325_cf523747e3.this.pendingTrackIndex = -1;
                    }
                });
                // Returning here keeps the pending fields for the dialog's answer or for the
                // permission result.
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionType);
            return;
        }
        // Any type other than 1, 2 or 3 falls through without action, and the pending fields are
        // still cleared.
        switch (pendingPermissionType) {
            case 1: {
                this.setTrackAs(pendingTrackIndex, 1);
                break;
            }
            case 2: {
                this.setTrackAs(pendingTrackIndex, 2);
                break;
            }
            case 3: {
                // Type 3 becomes 4, the alarm value that getSetAsLabel and SetRingtoneService
                // receive.
                this.setTrackAs(pendingTrackIndex, 4);
                break;
            }
            default: {
                break;
            }
        }
        // Cleared only after a direct call, because the request paths return earlier and keep them
        // for the callback.
        this.pendingPermissionType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Shows fetched info: clears the in-flight markers at once, then posts the dialog switch to
     * mainHandler so it runs on the main thread whichever thread calls this. The posted work
     * removes the progress dialog (id 3), fills the fields, resets the scroll, marks the info as
     * showing and shows the info dialog (id 2).
     */
    void prepareTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        // Cleared before the post, so a cancel of the progress dialog in the meantime finds no
        // task, and a save of state does not ask for the fetch to be restarted.
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog discards the progress dialog, so the next showDialog(3) runs
                    // onCreateDialog afresh.
                    Audioplayer_1613937325_cf523747e3.this.removeDialog(3);
                    Audioplayer_1613937325_cf523747e3.this.fillTrackInfo(item, shoutcastInfo);
                    Audioplayer_1613937325_cf523747e3.this.trackInfoScrollY = 0;
                    Audioplayer_1613937325_cf523747e3.this.showingTrackInfo = true;
                    Audioplayer_1613937325_cf523747e3.this.showDialog(2);
                    Audioplayer_1613937325_cf523747e3.this.isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * The three steps of prepareTrackInfo that AudioPlayerInfoCallback and AudioPlayerRefreshTask
     * take one by one around filling the fields: the progress dialog's fetch task is dropped, so
     * cancelling that dialog no longer cancels anything ...
     */
    void clearTrackInfoTask() {
        this.trackInfoTask = null;
    }

    /**
     * ... the info dialog opens at the top of its text ...
     */
    void resetTrackInfoScroll() {
        this.trackInfoScrollY = 0;
    }

    /**
     * ... and no fetch counts as in flight, so onSaveInstanceState saves none to restart.
     */
    void clearPendingTrackInfoItem() {
        this.pendingTrackInfoItem = null;
    }

    /**
     * Copies an item and optional stream info into the dialog fields. Artist, album and year are
     * set to empty, so those sections are hidden and only title, stream info and description can
     * show.
     */
    private void fillTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        String trackInfoShoutcast;
        // The comparison with ShoutcastInfo.empty() is by reference.
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            // With a stream song title, it goes two line breaks below the item title: title
            // "Radio" and song "Tune" give "Radio", a blank line, then "Tune".
            this.trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle() : item.title;
            // Five lines: online or offline status, current and unique listeners, peak listeners,
            // maximum listeners and bitrate, joined with the platform line separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(this.getString(shoutcastInfo.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(shoutcastInfo.peakListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(shoutcastInfo.maxListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                            Integer.valueOf(shoutcastInfo.bitrate))).toString();
        }
        else {
            // Without stream info the stream section text is empty, so onPrepareDialog hides it.
            this.trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        this.trackInfoShoutcast = trackInfoShoutcast;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * SEQUENTIAL and any other mode set the shuffle drawable in the icon color.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton imageButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                // SHUFFLE only recolors to the accent and keeps the drawable already set.
                case SHUFFLE: {
                    imageButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies a shuffle mode to this screen's playlist and to the service's playlist, redraws the
     * indicator, stores the mode name in preferences and toasts the message when it is non-empty.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {
        Playlist servicePlaylist = null;
        // Shuffling happens only when switching to SHUFFLE; returning to SEQUENTIAL changes only
        // the mode field here.
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service list is reshuffled only when hasSameOrder says it does not already match
            // ours, so the two lists keep one order when they agree.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(mode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is on disk before the toast appears.
                edit.commit();
            }
        }
        // Menu callers pass null to change the mode without a toast.
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * OFF and unknown modes show the repeat icon in the icon color; ONE_TRACK shows the repeat-one
     * icon and ALL_TRACKS the repeat icon, both in the accent color.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
        final ImageView imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies a repeat mode to the service and to this screen's playlist, redraws the indicator,
     * stores the mode name in preferences and toasts the message when it is non-empty.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        // The indicator is redrawn even with no playlist or service, so the control matches the
        // stored mode.
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument;
     * dismissal by back or outside tap goes to the cancel listener.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.allow_access, onClickListener).setNegativeButton(R.string.deny_access, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Shows exactly one of play and pause. Pause is shown only when the flag is true and the
     * service holds our playlist.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False without a bound cache service or with a null or empty name; otherwise it asks the
     * service for the file's path and checks that it exists on disk.
     */
    private boolean cachedFileExists(final String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * A null uri counts as not new; any other uri is new unless it equals lastBadHtml.
     */
    private boolean isNewHtml(final String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * Stores the pending request and asks, through a dialog, for permission to change system
     * settings. Allowing opens the system screen for this package with request code 50, and
     * onActivityResult then resumes through requestSetAs.
     */
    private void requestWriteSettingsPermission(final int pendingPermissionType, final int pendingTrackIndex) {
        this.pendingPermissionType = pendingPermissionType;
        this.pendingTrackIndex = pendingTrackIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Audioplayer_1613937325_cf523747e3.this.pendingPermissionType = -1;
                        Audioplayer_1613937325_cf523747e3.this.pendingTrackIndex = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        // This is the action string behind Settings.ACTION_MANAGE_WRITE_SETTINGS.
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
                        // Request code 50 is the value onActivityResult checks for.
                        Audioplayer_1613937325_cf523747e3.this.startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        Audioplayer_1613937325_cf523747e3.this.pendingPermissionType = -1;
                        Audioplayer_1613937325_cf523747e3.this.pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Audioplayer_1613937325_cf523747e3.this.pendingPermissionType = -1;
                Audioplayer_1613937325_cf523747e3.this.pendingTrackIndex = -1;
            }
        });
    }

    // Makes the service use the given playlist, keeping the service's current track selected in it.
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // With no service or no new playlist nothing changes; with a service holding no playlist,
        // the new one is handed over directly.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.ensureInitialized();
                // When the service already holds a playlist matching ours, the index alignment
                // below is skipped.
                if (!current.matches(this.playlist)) {
                    // A service playing some unrelated playlist keeps it: the method returns
                    // without handing over the new one.
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item; otherwise the item is searched in the new list, first as an item and
                    // then by uri. For example, a current item at index 4 that sits at index 2 in
                    // the new list makes 2 the new current index.
                    int index = current.getCurrentIndex();
                    // An index of -1 means the service has no current track in its list.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // A result of -1 or out of range leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied into the new list so its adapter shows
                // the track as playing or paused.
                newPlaylist.playbackState = this.audioService.getState();
            }
            // The start position is reset each time a playlist is handed over here.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queuing after
     * it.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            // Created once with empty text; later calls only change the text and show it again.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * color is an accent color, or -1 to take it from the toolbar theme's text color. When the theme
     * gives no resource, the accent keeps its previous value, starting from the field default.
     * Icon color is the theme's secondary text color with the accent as fallback, and only the
     * shuffle and repeat indicators use it.
     */
    private void applyThemeColors(final int color) {
        if (color == -1) {
            final int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                this.accentColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        }
        else {
            this.accentColor = color;
        }
        // The icon color starts from the accent and is then replaced by the theme's secondary text
        // color when a toolbar theme exists.
        this.iconColor = this.accentColor;
        final int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.iconColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme), this.accentColor);
        }
        // Only views present in the layout are tinted; missing ids are skipped.
        final ImageView imageView = (ImageView) this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView2 = (ImageView) this.findViewById(R.id.pause);
        if (imageView2 != null) {
            imageView2.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView textView = (TextView) this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        final TextView textView2 = (TextView) this.findViewById(R.id.time_current);
        if (textView2 != null) {
            textView2.setTextColor(this.accentColor);
        }
        final ImageView imageView3 = (ImageView) this.findViewById(R.id.prev);
        if (imageView3 != null) {
            imageView3.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView4 = (ImageView) this.findViewById(R.id.next);
        if (imageView4 != null) {
            imageView4.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView5 = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (imageView5 != null) {
            imageView5.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView6 = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView6 != null) {
            imageView6.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView textView3 = (TextView) this.findViewById(R.id.time_total);
        if (textView3 != null) {
            textView3.setTextColor(this.accentColor);
        }
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid index, not a live stream, and
     * telephony for ringtones; each failure shows a long toast. When all pass, SetRingtoneService
     * is started with the item, the playlist folder and the type. getSetAsLabel throws for types
     * other than 1, 2 and 4, and it runs on the no-storage and live-stream paths.
     */
    private void setTrackAs(final int trackIndex, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }
                if (item != null) {
                    // Live streams cannot be saved as sound files, so they are refused whatever
                    // the type.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getSetAsLabel(ringtoneType) }), 1).show();
                    }
                    else if (!hasTelephony() && ringtoneType == 1) {
                        // Type 1 is refused on devices whose phone type is none; notification and
                        // alarm sounds are still allowed there.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        // A duration argument of 1 to Toast.makeText elsewhere in this method is
                        // Toast.LENGTH_LONG.
                        intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getSetAsLabel(ringtoneType) }), 1).show();
        }
    }

    private void setTotalTimeText(final String text) {
        // The view is cached on first use; a missing view leaves the text unset without error.
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Makes the given index current, reads the item through the adapter, hands the playlist to the
     * service and starts it with the play action and index. Without a service or item nothing is
     * sent, although the playlist's current index has already moved.
     */
    private void playTrack(final int curPlaylistIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(curPlaylistIndex);
        }
        // The adapter, not the playlist, supplies the item, so an index the adapter cannot resolve
        // stops the request.
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = null;
        if (playlistAdapter != null) {
            item = (AudioItem) playlistAdapter.getItem(curPlaylistIndex);
        }
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            // The intent targets the service's own class with the service's play action, and the
            // track index rides along as an extra.
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", curPlaylistIndex);
            this.startService(intent);
            // Nulling the cached title view makes updatePlaybackUi treat the title as stale and
            // write the service's now-playing text.
            this.titleView = null;
            if (!this.serviceBound) {
                // Marked so that onStart does not start a second bind while this one is pending.
                this.serviceBindRequested = true;
                // updatePlaybackUi then runs from onServiceConnected.
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updatePlaybackUi();
            }
        }
    }

    private void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventPrefix() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the set-as types 1, 2 and 4 to the ringtone, notification sound and alarm sound labels;
     * any other value throws IllegalArgumentException.
     */
    private String getSetAsLabel(final int ringtoneType) {
        int labelResId = 0;
        switch (ringtoneType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
            case 1: {
                labelResId = R.string.ringtone;
                break;
            }
            case 2: {
                labelResId = R.string.notification_sound;
                break;
            }
            case 4: {
                labelResId = R.string.alarm_sound;
                break;
            }
        }
        return this.getString(labelResId);
    }

    private void setTrackTitle(final String statusText) {
        // Stored before the view check, so saved state and later comparisons see the text even
        // when no view exists.
        this.statusText = statusText;
        if (this.titleView == null) {
            this.titleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(statusText);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays and save it to
     * the JSON file. The playlist is handed over through the static setCurrentPlaylist before the
     * service starts. The answer is a PLAYLIST_EXPANDED or ERROR broadcast, and both stop the
     * refresh animation started here.
     */
    private void startPlaylistExpand() {
        final Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1613937325_cf523747e3_PlaylistManager.class);
        final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.folder = "Audioplayer_1613937325_cf523747e3/playlist_3";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = this.getShuffleMode();
        playlistExpander.repeatMode = this.getRepeatMode();
        // The id is the class name, the same id onCreate gives the playlist built from resources.
        playlistExpander.id = this.getClass().getName();
        Audioplayer_1613937325_cf523747e3_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613937325_cf523747e3_track_files);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613937325_cf523747e3_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613937325_cf523747e3_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613937325_cf523747e3_track_types);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937325_cf523747e3_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    /**
     * Attaches the playlist to the list: it creates the adapter the first time, with this activity
     * as context, click listener and menu listener, and otherwise only swaps the playlist in. It
     * restores the saved scroll position and then runs pending auto-play if the service is
     * available.
     */
    private void setupPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        // A null adapter means first use; later calls reuse the adapter so the list keeps its
        // state.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1613937325_cf523747e3));
        }
        else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListPosition();
        // Without both a playlist and a service, the auto-play flags stay set for
        // onServiceConnected.
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrackIndex >= 0) {
                final boolean sameAsService = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Auto-play starts only when the service is stopped, or paused on a different
                // playlist, so playback of this same list that is already underway is not
                // restarted.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !sameAsService) {
                    this.playTrack(this.autoPlayTrackIndex);
                }
                // The index is cleared even when playback was not started, so it is tried only
                // once.
                this.autoPlayTrackIndex = -1;
            }
            else {
                // Returning here is safe because autoPlayOnStart is already false.
                if (!this.autoPlayOnStart) {
                    return;
                }
                final boolean sameAsService = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !sameAsService) {
                    this.playTrack(0);
                }
            }
            // Cleared after either branch so neither form of auto-play repeats.
            this.autoPlayOnStart = false;
        }
    }

    /**
     * Shuffle and repeat modes live here, apart from the per-activity
     * preferences that hold the list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saved mode first, then the playlist's mode, then the service's, then OFF. Because
     * loadSavedRepeatMode supplies OFF when nothing is stored, the other sources are consulted
     * only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.loadSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            }
            else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * The stored text must be a RepeatMode constant name, which setRepeatMode keeps true by
     * writing name().
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        final SharedPreferences prefs = this.getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        final SharedPreferences prefs = this.getPrefs();
        // Same rule as the repeat mode: the stored text is written by setShuffleMode with name(),
        // and SEQUENTIAL is used when nothing is stored.
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Reads the per-activity preferences, separate from the shared mode file, and scrolls to the
     * saved first visible row, 0 when none is stored.
     */
    private void restoreListPosition() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first completely visible row, plus the playlist's playback state and current index
     * when a playlist exists. Nothing is saved before the layout manager exists.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int findFirstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, for example an empty list, and it is stored as 0.
            if (findFirstCompletelyVisibleItemPosition == -1) {
                findFirstCompletelyVisibleItemPosition = 0;
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", findFirstCompletelyVisibleItemPosition);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * The seek bar is looked up here if onStop cleared it, then both seek bar and current time are
     * set to zero.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTimeText("0:00");
    }

    /**
     * True whenever the service holds a playlist equivalent to ours, whether it is playing, paused
     * or stopped.
     */
    private boolean isPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 there is no runtime check for writing system settings, so the answer is
     * true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing manager counts as having telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startTitleBlink() {
        if (this.titleBlinker != null) {
            this.titleBlinker.start();
        }
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item available the refresh action view expands now; otherwise the flag asks
     * onCreateOptionsMenu to start it once the item exists.
     */
    private void startRefreshAnimation() {
        boolean startProgressWhenReady = true;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            startProgressWhenReady = false;
        }
        this.startProgressWhenReady = startProgressWhenReady;
    }

    /**
     * Collapses the action view and also clears a pending start, so a menu built later does not
     * begin animating.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Redraws the controls from the service. When the service holds our playlist it enables
     * seeking and, if prepared, sets duration, position, times and maybe the title, starts the
     * once-a-second updates while playing and sets play or pause. Otherwise it disables and zeroes
     * the seek bar, shows no_track, stops the blink and redraws the list.
     */
    private void updatePlaybackUi() {
        // Looked up every time because onStop clears the cached seek bar.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                // Before the service is prepared no duration is known, so only the progress is
                // zeroed.
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when the cached title view is missing, nothing is
                    // stored, or it still shows no_track; for example, after playTrack clears
                    // titleView the new track's text is written.
                    if (this.titleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    String durationText;
                    // A duration of -1 shows "0:00".
                    if (duration != -1) {
                        durationText = TimeFormatter.format(duration);
                    }
                    else {
                        durationText = "0:00";
                    }
                    this.setTotalTimeText(durationText);
                    // Ticks start only while playing; a paused track shows a fixed position.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                }
                else {
                    // Not yet prepared: progress is zeroed but the seek bar stays enabled.
                    this.seekBar.setProgress(0);
                }
                // The listener is replaced on each call, so only one is attached.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        // fromUser excludes the progress set by code, so the ticks and broadcasts
                        // do not seek the player.
                        if (fromUser && Audioplayer_1613937325_cf523747e3.this.audioService != null) {
                            if (Audioplayer_1613937325_cf523747e3.this.isPlaylistPlaying()) {
                                Audioplayer_1613937325_cf523747e3.this.audioService.seekTo(progress);
                            }
                            // The time text follows the drag even when the service plays another
                            // playlist and no seek is sent.
                            Audioplayer_1613937325_cf523747e3.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                // The service is missing or plays another list, so this screen shows an idle
                // player.
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.stopTitleBlink();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the playlist manager to write the current playlist to the JSON file; the playlist goes
     * through the static setCurrentPlaylist before the service is started.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.action.SAVE", null, this, Audioplayer_1613937325_cf523747e3_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937325_cf523747e3_playlist.json");
        Audioplayer_1613937325_cf523747e3_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Both indicators reflect getShuffleMode and getRepeatMode, so the stored preferences win over
     * the playlist's own fields.
     */
    private void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    /**
     * Only acts once the time view has been looked up, and leaves it visible so a stopped blink
     * never hides the time.
     */
    private void stopTitleBlink() {
        if (this.titleBlinker != null && this.currentTimeView != null) {
            this.titleBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions, such as -1, are ignored; any other tap plays that row.
     */
    @Override
    public final void onItemClick(final int position) {
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        getEventPrefix();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for one track. The group id names the action and the item id
     * carries the track index, which onContextItemSelected reads back. Group 6 is track info and
     * needs an item, 1 is ringtone and also needs telephony, 2 is notification sound, 3 is alarm
     * sound and 4 is share, each behind its switch.
     */
    @Override
    public final void onCreateTrackMenu(final ContextMenu contextMenu, final int index) {
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            final AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                // Track info is offered only when the playlist returned an item at that index.
                contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && this.hasTelephony()) {
                contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1613937325_cf523747e3_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentLookup.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes from the write-settings screen opened by
     * requestWriteSettingsPermission. If the permission is now held and a request is pending,
     * requestSetAs continues with the storage check; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                // Both pending values must be set, since a request may have been cleared in
                // between.
                if (this.pendingPermissionType != -1 && this.pendingTrackIndex != -1) {
                    this.requestSetAs(this.pendingPermissionType, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingPermissionType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play hands the playlist to the service and plays from its current
     * index; pause and stop send actions; prev and next go through the service when it holds our
     * list and otherwise just move our index; shuffle toggles and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist the play request asks for index 0.
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getEventPrefix();
                    this.getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // isPlaylistPlaying already checked that audioService is not null, so the service
                // action is safe to build here.
                if (this.isPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    // Without playback of this list only the local current index moves, and the
                    // list is redrawn to show it.
                    this.playlist.previous();
                    final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as on, so the tap switches back to
                // SEQUENTIAL.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Each tap moves one step through the cycle and toasts the new mode; an unknown
                // mode does nothing.
                final Playlist.RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs the chosen long-press action for the track whose index is the item id. Groups 1 to 4
     * and 6 come from onCreateTrackMenu; groups 11 to 19 download, play, pause, stop, reset
     * progress or delete cached copies. Unknown groups, or an item id of -1, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int groupId = menuItem.getGroupId();
        // Track info sets the pending item and shows the progress dialog; onPrepareDialog for id 3
        // then starts the fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                final AudioItem item = this.playlist.getItem(itemId);
                if (item != null) {
                    // The dialog reads this field, so it must be set before showDialog.
                    this.pendingTrackInfoItem = item;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1: {
                // Without permission to write system settings, the settings screen is asked for
                // first and its result resumes through onActivityResult.
                if (this.ringtoneMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSetAs(1, itemId);
                    }
                    else {
                        this.requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            }
            case 2: {
                if (this.notificationMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSetAs(2, itemId);
                    }
                    else {
                        this.requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            }
            case 3: {
                if (this.alarmMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSetAs(3, itemId);
                    }
                    else {
                        this.requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            }
            // Shares the describeTrack text as plain text through ACTION_SEND, or toasts when
            // there is no playlist or item.
            case 4: {
                if (this.shareMenuEnabled) {
                    Intent intent4 = null;
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            String shareText = this.describeTrack(item);
                            if (shareText.length() == 0) {
                                shareText = this.getString(R.string.listening_to, AppUtils.getAppName(this, this.labelId));
                            }
                            final Intent intent3 = new Intent("android.intent.action.SEND");
                            intent3.setType("text/plain");
                            intent3.putExtra("android.intent.extra.TEXT", shareText);
                            intent4 = intent3;
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (intent4 != null) {
                        this.startActivity(intent4);
                    }
                }
                break;
            }
            // Download then play: only remote, non-live tracks. A play PendingIntent for the
            // service and a second PendingIntent that reloads the saved playlist are handed to the
            // cache service, directly if bound or otherwise through a download intent with
            // autoplay set.
            case 11: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next().
                        final int requestCode = RequestCodes.next();
                        final Playlist currentPlaylist = this.playlist;
                        final String title = item.title;
                        final Intent intent5 = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null, this, AudioService.class);
                        intent5.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", itemId);
                        intent5.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            intent5.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        intent5.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613937325_cf523747e3_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent5.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", title);
                        }
                        // The load intent points at the same JSON file this screen saves, so the
                        // service can reload the playlist before playing.
                        final Intent loadIntent = Audioplayer_1613937325_cf523747e3_PlaylistManager.createLoadIntent(this, "Audioplayer_1613937325_cf523747e3_playlist.json");
                        intent5.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        final PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, intent5, 0);
                        if (playPendingIntent != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // travels as extras in a DOWNLOAD intent.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadItem(item.uri, false, true, playPendingIntent);
                            }
                            else {
                                final Intent intent6 = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent6.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", item.uri);
                                intent6.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
                                intent6.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", playPendingIntent);
                                this.startService(intent6);
                            }
                            getEventPrefix();
                            this.getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                        }
                    }
                }
                break;
            }
            // Plain download without autoplay, for remote non-live tracks only.
            case 12: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        if (this.audioCacheService == null) {
                            final Intent intent7 = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent7.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", item.uri);
                            intent7.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
                            this.startService(intent7);
                        }
                        else {
                            this.audioCacheService.download(item.uri);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            }
            // Both groups play the chosen track.
            case 14:
            case 15: {
                this.playTrack(itemId);
                getEventPrefix();
                this.getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop act only when the chosen track is the current one of the list the
            // service is playing.
            case 16: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setAutoResume(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setAutoResume(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Resets saved progress to 0. The current track of the playing list is also sought to
            // 0; any other track only has its cache progress reset, which needs the cache service.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean progressReset = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoResume(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemProgress(this.playlist.getUri(itemId), 0);
                        }
                        progressReset = true;
                    }
                    else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemProgress(this.playlist.getUri(itemId), 0);
                        progressReset = true;
                    }
                    // The list is redrawn only when something was reset.
                    if (progressReset) {
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the cached copy, directly through a bound cache service or by starting it
            // with a DELETE intent.
            case 19: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        if (this.audioCacheService == null) {
                            final Intent intent8 = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent8.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", item.uri);
                            this.startService(intent8);
                        }
                        else {
                            this.audioCacheService.deleteItem(item.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    /**
     * Sets up the screen in order: inflates the control bar stub, hooks the buttons, prepares the
     * list, restores saved state, reads the launch intent, then obtains the playlist. If the
     * playlist manager is not busy, an expandable playlist is requested from it and any other
     * playlist is built from resources at once; if it is busy, only the flags and the refresh
     * animation are set. Volume stream, ads, rotation and colors come last.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1613937325_cf523747e3_activity_title);
        // The music controls come from a stub; if inflation gives no view the stub is hidden.
        final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // The inflated layout keeps its own id.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton imageButton = (ImageButton) this.findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        final ImageButton imageButton2 = (ImageButton) this.findViewById(R.id.next);
        if (imageButton2 != null) {
            imageButton2.setOnClickListener(this);
        }
        final ImageButton imageButton3 = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (imageButton3 != null) {
            imageButton3.setOnClickListener(this);
        }
        final ImageButton imageButton4 = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (imageButton4 != null) {
            imageButton4.setOnClickListener(this);
        }
        // The layout must contain R.id.recycler; the calls below do not check for null.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The label id is looked up only once per instance.
        if (this.labelId == -1) {
            this.labelId = AppUtils.getAppLabelId(this);
        }
        boolean trackInfoPending;
        // Restores the saved info dialog, title text and refresh flags; a fresh launch has no
        // bundle and starts from the field defaults.
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            // The key matches the one written in onSaveInstanceState.
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A fetch that was in flight at save time counts as pending track info.
            if (this.pendingTrackInfoItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            // A saved title is shown at once, before the service reconnects.
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }
        final Intent intent = this.getIntent();
        boolean fromNotification = false;
        // Launch extras are read only on a fresh start, so recreation, for example after rotation,
        // does not repeat auto-play.
        if (intent != null && bundle == null) {
            this.autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Opening from a notification never auto-plays; a fresh ordinary launch does.
        this.autoPlayOnStart = bundle == null && !fromNotification;
        // When the playlist manager is not already loading, this screen decides where the playlist
        // comes from.
        if (!Audioplayer_1613937325_cf523747e3_PlaylistManager.isLoading(this)) {
            // Expandable playlists are loaded from the saved JSON file by the playlist manager;
            // PLAYLIST_NOT_LOADED then triggers an expand.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937325_cf523747e3_track_types, R.array.Audioplayer_1613937325_cf523747e3_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge;
                // Maximum age for the saved playlist file: one day, or 0 when track info is being
                // shown or fetched.
                if (!this.showingTrackInfo && !trackInfoPending) {
                    maxAge = AlarmManager.INTERVAL_DAY;
                }
                else {
                    maxAge = 0L;
                }
                // The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
                // PlaylistManagerReceiver.
                final Intent intent2 = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.action.LOAD", null, this, Audioplayer_1613937325_cf523747e3_PlaylistManager.class);
                intent2.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937325_cf523747e3_playlist.json");
                intent2.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                this.startService(intent2);
            }
            else {
                // A playlist that cannot be expanded is built synchronously from the four resource
                // arrays with the saved modes.
                final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.folder = "Audioplayer_1613937325_cf523747e3/playlist_3";
                final Playlist.PlaylistExpander playlistExpander2 = playlistExpander.fromResources(this, R.array.Audioplayer_1613937325_cf523747e3_track_files, R.array.Audioplayer_1613937325_cf523747e3_track_titles, R.array.Audioplayer_1613937325_cf523747e3_track_descriptions, R.array.Audioplayer_1613937325_cf523747e3_track_types);
                playlistExpander2.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistExpander2.shuffleMode = this.getShuffleMode();
                playlistExpander2.repeatMode = this.getRepeatMode();
                playlistExpander2.id = this.getClass().getName();
                this.playlist = playlistExpander2.build();
                // If the service is not bound yet, setupPlaylistView leaves the auto-play flags
                // for onServiceConnected.
                this.setupPlaylistView();
            }
        }
        else {
            // While the manager is loading, a fresh start recomputes the flags and a recreation
            // keeps the bundle values.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937325_cf523747e3_track_types, R.array.Audioplayer_1613937325_cf523747e3_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // A running expand keeps the refresh animation going across recreation.
            if (Audioplayer_1613937325_cf523747e3_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The volume keys change media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.findViewById(R.id.contentAdLayout);
        AdManager.load();
        // The display rotation is recorded only when the window manager gives a default display.
        final Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 takes the accent from the toolbar theme until onToolbarSwatchReady supplies a color.
        this.applyThemeColors(-1);
    }

    /**
     * Id 2 is the info dialog, whose inflated view is kept for onPrepareDialog; OK or cancel
     * clears showingTrackInfo. Id 3 is an indeterminate progress dialog for the fetch. Other ids
     * go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                // Inflated with no parent because the dialog becomes its parent.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        Audioplayer_1613937325_cf523747e3.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1613937325_cf523747e3.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch and removes the dialog so the next showDialog(3)
                // builds a fresh one. With no task running, for example after prepareTrackInfo
                // cleared it, cancel does nothing here.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        if (Audioplayer_1613937325_cf523747e3.this.trackInfoTask != null) {
                            Audioplayer_1613937325_cf523747e3.this.trackInfoTask.cancel(true);
                            Audioplayer_1613937325_cf523747e3.this.trackInfoTask = null;
                            Audioplayer_1613937325_cf523747e3.this.pendingTrackInfoItem = null;
                            Audioplayer_1613937325_cf523747e3.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Shows share as a permanent action with its icon, or removes it. The refresh item is kept
     * only when needRefreshAction is set, and an animation requested earlier is started now that
     * the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareOptionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // Keeping a reference lets startRefreshAnimation and stopRefreshAnimation act on the item
        // later.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshAnimation();
            }
        }
        else {
            // Nulled so the animation methods do not act on an item that is no longer in the menu.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        AdManager.load();
    }

    /**
     * Cancels a running fetch and drops the service reference; unbinding already happened in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the toolbar menu. Refresh saves the list position and expands the playlist; repeat
     * items need a playlist; share builds a text and sends it; stop asks the service to stop.
     * Shuffle items return false, so the call also reaches super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            // This item only shows a toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            }
            // Saving the position first lets the list return to the same row once the expanded
            // playlist arrives.
            case R.id.refresh: {
                this.saveListPosition();
                this.startPlaylistExpand();
                getEventPrefix();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            // Repeat items return false without a playlist, so the superclass gets the event.
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            // The share text comes from the service when it is prepared, else from describeTrack
            // on our current track, else from the app name.
            case R.id.share: {
                String shareText = "";
                // The service's now-playing text is used unless it is empty or equals no_track.
                if (this.audioService != null && this.audioService.isPrepared()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, new Object[] { nowPlaying });
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    // Remote tracks add their uri after a space, as describeTrack does.
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Only when the playlist has a current index; -1 skips to the app name
                    // fallback.
                    shareText = this.describeTrack(this.playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = this.getString(R.string.listening_to, new Object[] { AppUtils.getAppName(this, this.labelId) });
                }
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The list position is saved on every pause, so a later visit or a refresh reopens at the same
     * row.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainedInstance = false;
    }

    /**
     * Id 2 fills the info dialog from the fields: each of the five sections shows its heading,
     * line and text only when its text is non-empty, and the title falls back to
     * track_has_no_title. Id 3 starts the fetch chosen by item type, or posts an error task when
     * there is no item.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or null title shows the track_has_no_title string.
                    textView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : this.getString(R.string.track_has_no_title));
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, stream and description sections each follow this same
                // rule of showing or hiding all three views together.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view so the scroll is applied after the
                            // dialog's layout, when its content height is known.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1613937325_cf523747e3.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
                return;
            }
        }
        else if (id == 3) {
            // The item was set by onContextItemSelected or restored from the bundle.
            final AudioItem pendingTrackInfoItem = this.pendingTrackInfoItem;
            if (pendingTrackInfoItem != null) {
                // Live streams use the metadata task, unless the uri equals lastBadHtml, in which
                // case empty stream info is shown immediately.
                if (pendingTrackInfoItem.type.isLiveStream()) {
                    if (this.isNewHtml(pendingTrackInfoItem.uri)) {
                        this.pendingTrackInfoItem = pendingTrackInfoItem;
                        // The task result goes to AudioPlayerTrackCallback, and the task is kept
                        // so the progress dialog's cancel can stop it.
                        final StreamMetadataTask streamMetadataTask = new StreamMetadataTask(new AudioPlayerTrackCallback(this, pendingTrackInfoItem));
                        this.trackInfoTask = streamMetadataTask;
                        streamMetadataTask.execute(new String[] { pendingTrackInfoItem.uri });
                        return;
                    }
                    this.prepareTrackInfo(pendingTrackInfoItem, ShoutcastInfo.empty());
                    return;
                }
                this.pendingTrackInfoItem = pendingTrackInfoItem;
                final AudioPlayerInfoCallback audioPlayerInfoCallback = new AudioPlayerInfoCallback(this, pendingTrackInfoItem);
                // Assets are read from a file descriptor in the app's assets; any other item is
                // fetched by uri with StreamInfoTask.
                if (pendingTrackInfoItem.isAsset()) {
                    final AssetInfoTask assetInfoTask = new AssetInfoTask(audioPlayerInfoCallback);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        final String uri = pendingTrackInfoItem.uri;
                        // Without a playlist, the default folder of this screen's playlist is
                        // used.
                        final String folder = this.playlist != null ? this.playlist.folder : "Audioplayer_1613937325_cf523747e3/playlist_3";
                        // A folder "F" and uri "a.mp3" give "F/a.mp3"; a null or empty folder uses
                        // the uri alone.
                        final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // A missing asset clears the fetch markers and posts
                        // AudioPlayerRefreshTask with the item instead of starting a task.
                        this.trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.mainHandler != null) {
                            this.mainHandler.post(new AudioPlayerRefreshTask(this, pendingTrackInfoItem));
                        }
                        return;
                    }
                }
                // The same info callback serves both the asset and the stream tasks.
                final StreamInfoTask streamInfoTask = new StreamInfoTask(audioPlayerInfoCallback);
                this.trackInfoTask = streamInfoTask;
                streamInfoTask.execute(new String[] { pendingTrackInfoItem.uri });
                return;
            }
            // With no item to fetch, an error task is posted.
            if (this.mainHandler != null) {
                this.mainHandler.post(new AudioPlayerErrorTask(this));
            }
        }
    }

    /**
     * Checks the submenu items matching the current modes every time the menu is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem menuItem;
                // Any mode other than SEQUENTIAL checks the "on" item.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    menuItem = subMenu.findItem(R.id.shuffle_mode_off);
                }
                else {
                    menuItem = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        final MenuItem item2 = menu.findItem(R.id.repeat_mode);
        if (item2 != null) {
            final SubMenu subMenu2 = item2.getSubMenu();
            if (subMenu2 != null) {
                // OFF is the default, so an unknown repeat mode also checks the off item.
                int repeatItemId = R.id.repeat_mode_off;
                switch (this.getRepeatMode()) {
                    case ONE_TRACK: {
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final MenuItem item3 = subMenu2.findItem(repeatItemId);
                if (item3 != null) {
                    item3.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the pending type from requestSetAs: 1, 2 and 3 map to setTrackAs types
     * 1, 2 and 4 when the first permission was granted. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, as happens when the request is interrupted, counts as not
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAs(this.pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAs(this.pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAs(this.pendingTrackIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pending request is cleared whatever the outcome, so a denied permission is not
        // retried.
        this.pendingPermissionType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads are reloaded on restart only for expandable playlists.
        if (this.playlistExpandable) {
            AdManager.reload();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks this instance as retained across a configuration change; onPause clears the mark
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back, under the same names.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only an in-flight fetch is saved, and its presence alone tells onCreate that track info
        // is pending.
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll is read from the live view only while the info dialog is showing; otherwise
        // the field's last value is not written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        // Saved so a refresh requested before the menu existed still starts after recreation.
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Refreshes the player type, binds the audio service unless bound or pending, binds the cache
     * service, registers the three local receivers that are not registered yet, and draws the
     * controls. The service is usually not connected yet at that point, so the idle state shows
     * until onServiceConnected redraws.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.streamType = PodcastPreferences.getPlayerType(this);
        // Both flags are checked so that a bind started by playTrack is not repeated.
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            // The START action and player type 0 go with the bind intent.
            final Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is created and registered only when null; onStop unregisters it and sets
        // it back to null.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
            intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        // Draws with whatever service reference exists now; onServiceConnected redraws once
        // binding completes.
        this.updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache sync,
     * unbinds connected services, unregisters receivers, drops cached views and stops the refresh
     * animation.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipping the save while the manager is saving avoids starting a second write of the same
        // file.
        if (this.playlistExpandable && !Audioplayer_1613937325_cf523747e3_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Clearing serviceBindRequested lets the next onStart bind again.
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Nulled so the next lookups find the views afresh.
        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(final int titleColor, final int bodyColor) {
        // -1 means no toolbar color. bodyColor goes to applyThemeColors, where -1 means take it
        // from the theme.
        if (titleColor != -1) {
            this.toolbarColor = titleColor;
            final LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColors(bodyColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receives the playlist manager's answers. A loaded or expanded playlist replaces this
     * screen's playlist with the saved modes applied and is handed to the service when
     * appropriate; "not loaded" starts an expand; an expand error stops the refresh animation; a
     * saved notice is ignored.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // PLAYLIST_LOADED comes after the LOAD request made in onCreate.
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: the service follows the new list only
                // if it had none or was playing our old one.
                final boolean updateService = Audioplayer_1613937325_cf523747e3.this.audioService != null && (Audioplayer_1613937325_cf523747e3.this.audioService.getPlaylist() == null || Audioplayer_1613937325_cf523747e3.this.audioService.getPlaylist().isSameAs(Audioplayer_1613937325_cf523747e3.this.playlist));
                final Playlist.RepeatMode repeatMode = Audioplayer_1613937325_cf523747e3.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audioplayer_1613937325_cf523747e3.this.getShuffleMode();
                // The playlist arrives through the static hand-off slot, not in the intent.
                final Playlist loadedPlaylist = Audioplayer_1613937325_cf523747e3_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1613937325_cf523747e3.this.playlist = loadedPlaylist;
                    // The stored modes override whatever the file held.
                    Audioplayer_1613937325_cf523747e3.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1613937325_cf523747e3.this.playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist may already hand the list over; updateService also
                    // covers a service whose list was our old one.
                    Audioplayer_1613937325_cf523747e3.this.syncServicePlaylist(Audioplayer_1613937325_cf523747e3.this.playlist);
                    Audioplayer_1613937325_cf523747e3.this.setupPlaylistView();
                    Audioplayer_1613937325_cf523747e3.this.updateModeIndicators();
                    // The loaded list is saved back at once, with the modes just applied.
                    Audioplayer_1613937325_cf523747e3.this.savePlaylist();
                    if (updateService) {
                        Audioplayer_1613937325_cf523747e3.this.audioService.setPlaylist(Audioplayer_1613937325_cf523747e3.this.playlist);
                        Audioplayer_1613937325_cf523747e3.this.audioService.startPosition = 0;
                    }
                    // Redrawn after the swap, and a paused track of this list starts the blink.
                    Audioplayer_1613937325_cf523747e3.this.updatePlaybackUi();
                    if (Audioplayer_1613937325_cf523747e3.this.audioService != null && Audioplayer_1613937325_cf523747e3.this.isPlaylistPlaying()
                            && Audioplayer_1613937325_cf523747e3.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1613937325_cf523747e3.this.startTitleBlink();
                    }
                }
                return;
            }
            // No usable saved playlist, so it is rebuilt from the resource arrays.
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1613937325_cf523747e3.this.startPlaylistExpand();
                return;
            }
            // Same steps as a load, except the list is not saved here, because the expand request
            // already asked the manager to save.
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean updateService = Audioplayer_1613937325_cf523747e3.this.audioService != null && (Audioplayer_1613937325_cf523747e3.this.audioService.getPlaylist() == null || Audioplayer_1613937325_cf523747e3.this.audioService.getPlaylist().isSameAs(Audioplayer_1613937325_cf523747e3.this.playlist));
                final Playlist.RepeatMode repeatMode2 = Audioplayer_1613937325_cf523747e3.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode2 = Audioplayer_1613937325_cf523747e3.this.getShuffleMode();
                final Playlist expandedPlaylist = Audioplayer_1613937325_cf523747e3_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Audioplayer_1613937325_cf523747e3.this.playlist = expandedPlaylist;
                    Audioplayer_1613937325_cf523747e3.this.playlist.repeatMode = repeatMode2;
                    Audioplayer_1613937325_cf523747e3.this.playlist.shuffleMode = shuffleMode2;
                    Audioplayer_1613937325_cf523747e3.this.syncServicePlaylist(Audioplayer_1613937325_cf523747e3.this.playlist);
                    Audioplayer_1613937325_cf523747e3.this.setupPlaylistView();
                    Audioplayer_1613937325_cf523747e3.this.updateModeIndicators();
                    if (updateService) {
                        Audioplayer_1613937325_cf523747e3.this.audioService.setPlaylist(Audioplayer_1613937325_cf523747e3.this.playlist);
                        Audioplayer_1613937325_cf523747e3.this.audioService.startPosition = 0;
                    }
                }
                // The animation stops even when no playlist came back.
                Audioplayer_1613937325_cf523747e3.this.stopRefreshAnimation();
                return;
            }
            // Only ERROR broadcasts are handled here, and only the ERROR_EXPANDING status acts.
            if (!"com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
                if (status != null) {
                    final PlaylistStatus playlistManagerStatus = PlaylistStatus.valueOf(status);
                    switch (playlistManagerStatus) {
                        case ERROR_EXPANDING: {
                            Audioplayer_1613937325_cf523747e3.this.stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Reacts to the audio service's broadcasts only while the service holds our playlist, so
     * events from playback of another list do not change this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Audioplayer_1613937325_cf523747e3.this.isPlaylistPlaying()) {
                return;
            }
            // State changes redraw the buttons, blink and title; the list is redrawn afterwards
            // for all states.
            if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                // The state extra must be a PlaybackState constant name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (Audioplayer_1613937325_cf523747e3.this.audioService != null) {
                            Audioplayer_1613937325_cf523747e3.this.setTrackTitle(Audioplayer_1613937325_cf523747e3.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1613937325_cf523747e3.this.updatePlayPauseButtons(true);
                        Audioplayer_1613937325_cf523747e3.this.stopTitleBlink();
                        if (Audioplayer_1613937325_cf523747e3.this.seekBar != null) {
                            Audioplayer_1613937325_cf523747e3.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1613937325_cf523747e3.this.setCurrentTimeText("0:00");
                        break;
                    }
                    // Stopped resets the progress and clears the title unless it already shows
                    // no_track.
                    case Stopped: {
                        Audioplayer_1613937325_cf523747e3.this.resetProgress();
                        Audioplayer_1613937325_cf523747e3.this.updatePlayPauseButtons(false);
                        Audioplayer_1613937325_cf523747e3.this.stopTitleBlink();
                        if (Audioplayer_1613937325_cf523747e3.this.statusText != null && !Audioplayer_1613937325_cf523747e3.this.statusText.equals(Audioplayer_1613937325_cf523747e3.this.getString(R.string.no_track))) {
                            Audioplayer_1613937325_cf523747e3.this.setTrackTitle("");
                        }
                        break;
                    }
                    // Playing redraws everything through updatePlaybackUi, which also restarts the
                    // once-a-second ticks.
                    case Playing: {
                        Audioplayer_1613937325_cf523747e3.this.updatePlaybackUi();
                        Audioplayer_1613937325_cf523747e3.this.updatePlayPauseButtons(true);
                        Audioplayer_1613937325_cf523747e3.this.stopTitleBlink();
                        break;
                    }
                    // Paused shows the play button and starts the blink.
                    case Paused: {
                        Audioplayer_1613937325_cf523747e3.this.updatePlayPauseButtons(false);
                        Audioplayer_1613937325_cf523747e3.this.startTitleBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn so each row shows the new state.
                final RecyclerView.Adapter adapter = Audioplayer_1613937325_cf523747e3.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Position broadcasts move the seek bar and time text directly, without asking the
            // service.
            if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1613937325_cf523747e3.this.seekBar != null) {
                    final int position = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
                    Audioplayer_1613937325_cf523747e3.this.seekBar.setProgress(position);
                    Audioplayer_1613937325_cf523747e3.this.setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }
            // An empty text shows no_track; a text sent while the service is stopped is blanked
            // unless the title already shows no_track.
            if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (Audioplayer_1613937325_cf523747e3.this.audioService != null && Audioplayer_1613937325_cf523747e3.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1613937325_cf523747e3.this.statusText != null && !Audioplayer_1613937325_cf523747e3.this.statusText.equals(Audioplayer_1613937325_cf523747e3.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                else {
                    nowPlaying = Audioplayer_1613937325_cf523747e3.this.getString(R.string.no_track);
                }
                Audioplayer_1613937325_cf523747e3.this.setTrackTitle(nowPlaying);
                return;
            }
            // Only ERROR broadcasts with a message change the title; TRACK_CHANGED is not acted
            // on.
            if (!"com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1613937325_cf523747e3.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache service's item states in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * The activity whose playlist and services are read; it must be set before the task is
         * executed.
         */
        Audioplayer_1613937325_cf523747e3 activity;

        /**
         * For each track known to the cache, corrects the downloaded flag against the caching
         * setting and the file on disk. With an audio service it also queues auto-downloads, stops
         * stale playing states and sets the current track's state from the service. Returns
         * whether anything changed; the loops end early when the task is cancelled.
         */
        @Override
        protected final Boolean doInBackground(final Void... array) {
            final Playlist playlist = this.activity.playlist;
            boolean changed = false;
            // Without both a playlist and a bound cache service nothing is checked and false is
            // returned.
            if (playlist != null && this.activity.audioCacheService != null) {
                final boolean storageAvailable = CacheSettings.isCachingEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With an audio service, playback states are reconciled as well as downloads.
                if (this.activity.audioService != null) {
                    final boolean isActivePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // Outside the active playlist the current item is AudioItem.empty(), and the
                    // current-item block below is skipped anyway by isActivePlaylist.
                    final AudioItem currentItem = isActivePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = this.activity.playlist.size();
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem track = this.activity.playlist.getItem(i);
                        if (track != null) {
                            final String uri = track.uri;
                            final boolean isCurrent = track.isSameAs(currentItem);
                            // Tracks the cache service does not know are skipped by the download
                            // checks.
                            if (this.activity.audioCacheService.containsItem(uri)) {
                                final CacheItem item = this.activity.audioCacheService.getItem(uri);
                                // A downloaded flag is cleared when caching is off or the file is
                                // missing.
                                if (item.downloaded) {
                                    if (!(storageAvailable && this.activity.cachedFileExists(item.fileName))) {
                                        this.activity.audioCacheService.setItemDownloaded(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED state without the flag gets the flag when the
                                    // file exists, and otherwise falls back to NONE.
                                    if (storageAvailable && this.activity.cachedFileExists(item.fileName)) {
                                        this.activity.audioCacheService.setItemDownloaded(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state is read from the item fetched before the updates
                                // above.
                                final CacheItem.CacheState state = item.state;
                                // Auto-download only starts queued remote tracks that are not live
                                // streams.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isRemote() && !track.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(track.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isActivePlaylist || !isCurrent)) {
                                    // A track marked playing or streaming that is no longer
                                    // current is set to STOPPED.
                                    this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track of the active playlist takes its state from the
                            // service: streaming, playing or paused.
                            if (isActivePlaylist && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else {
                                    // A current track that is neither playing nor paused, for
                                    // example stopped, keeps its state.
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = this.activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without an audio service only the downloaded flags are corrected.
                    final int count = this.activity.playlist.size();
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem track = this.activity.playlist.getItem(i);
                        if (track != null) {
                            final String uri = track.uri;
                            if (this.activity.audioCacheService.containsItem(uri)) {
                                final CacheItem item = this.activity.audioCacheService.getItem(uri);
                                // A downloaded track whose file still exists is left untouched and
                                // does not count as a change.
                                if (item.downloaded) {
                                    if (storageAvailable && this.activity.cachedFileExists(item.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setItemDownloaded(uri, false);
                                }
                                else {
                                    // Tracks in states other than DOWNLOADED are skipped.
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && this.activity.cachedFileExists(item.fileName)) {
                                        this.activity.audioCacheService.setItemDownloaded(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null) {
                final AudioCacheService service = this.activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list only when the task finished uncancelled and changed something.
         */
        @Override
        protected final void onPostExecute(final Boolean changed) {
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
