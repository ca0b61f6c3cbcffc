/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls, a
 * seek bar, time labels and a title line, and drives playback by sending intents to a bound
 * AudioService. onStart binds the playback and cache services and registers local broadcast
 * receivers, and onStop saves, unbinds and unregisters them. The playlist is either built directly
 * from resource arrays or, when it is expandable, loaded and expanded by a PlaylistManager service
 * whose broadcasts are merged into the service's playlist. Shuffle and repeat modes are stored in
 * shared preferences and copied into both the activity's and the service's playlists. A long press
 * on a track opens a context menu for track info dialogs, ringtone, notification and alarm sounds
 * (after permission checks), sharing, and cache downloads.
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
import android.media.RingtoneManager;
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

public class Audioplayer_1613938252_509064c8ac extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.OnTrackMenuListener {
    private static boolean firstLaunch = true;
    /**
     * Static, so every instance shares one checker; isParentReachable asks it, with the "material"
     * key, whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Background color of the controls bar, taken from the dark toolbar swatch in
     * onToolbarSwatchReady.
     */
    private int controlsColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * "StatusText", and comparisons against the no_track string decide whether a new title may
     * replace it.
     */
    private String statusText;
    /**
     * Set in onServiceConnected and dropped in onDestroy. While it is null, play, pause, stop and
     * seek do nothing, and most UI updates fall back to the not-playing state.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True between the cache service connecting and onStop unbinding it, so onStop unbinds only a
     * live connection.
     */
    private boolean cacheBound;
    /**
     * Null until the cache service connects. Menu actions that need it fall back to sending
     * intents to AudioCacheService, and isCachedOnDisk answers false while it is null.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background cache reconciliation; onStop cancels and clears it so it cannot touch the list
     * after the screen stops.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is saved in onSaveInstanceState, set back with a
     * posted scroll in onPrepareDialog, and reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;
    /**
     * The text fields below are the sections of the track info dialog; onPrepareDialog hides any
     * section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. Non-null means a fetch is running: it is saved as
     * "GettingTrackInfo" so a recreated activity treats the fetch as still active, and it is
     * cleared when the result arrives or the progress dialog is cancelled.
     */
    AudioItem trackInfoAudioItem;
    /**
     * Running info fetch; cancelled with interruption when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose metadata came back null. When the same stream is asked
     * again, the fetch is skipped and empty info is shown. Being volatile, a write on one thread
     * is seen on others.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need the PlaylistManager to expand them. It chooses
     * loading over direct building in onCreate, saving in onStop, and the ad reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set on a fresh launch that did not come from a notification. The first time both the
     * playlist and the service are available, track 0 starts, and the flag is then cleared so it
     * fires once.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * A refresh spinner was asked for before the options menu existed; onCreateOptionsMenu starts
     * it once the refresh item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh menu item is kept; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog (id 2) is meant to be on screen. It decides whether
     * onPrepareDialog fills the dialog and whether the scroll offset is saved.
     */
    boolean showingTrackInfo;
    /**
     * Playlist shown in the list. It may be the same object the service plays, which
     * onServiceConnected and mergePlaylist arrange, so index changes made here can affect
     * playback.
     */
    private Playlist playlist;
    private CacheConnection cacheConnection;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    /**
     * Play and pause buttons are looked up lazily and cached, because the controls come from an
     * inflated stub.
     */
    private ImageButton pauseButton;
    /**
     * -1 means no label id resolved yet; onCreate fills it in.
     */
    int labelId = -1;
    /**
     * Context-menu group (1 ringtone, 2 notification, 3 alarm) awaiting a permission; -1 means
     * nothing is pending. The value is also used as the permission request code, which
     * onRequestPermissionsResult maps back.
     */
    private int pendingType = -1;
    /**
     * Track position that goes with pendingType; -1 means none. It is read after the permission
     * result arrives.
     */
    private int pendingTrack = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Reused toast instance, created on first use by showToast.
     */
    private Toast toast = null;
    /**
     * Placeholder tint until applyColors replaces it with a theme or swatch color.
     */
    private int accentColor = -536870913;
    /**
     * Tint for shuffle and repeat indicators when their mode is off; applyColors sets it.
     */
    private int inactiveColor = -536870913;
    /**
     * True between onServiceConnected and unbinding or disconnection; it guards unbindService in
     * onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as a bind is issued, so onStart and playTrack do not bind twice before the
     * connection arrives; onStop clears it with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * These four flags gate the matching context-menu entries and their handling in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is kept as an always-visible action or
     * removed.
     */
    private boolean showShareItem = true;
    /**
     * Visibility the next blink tick applies to the current-time label; it flips on each tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the thread that constructs the activity, so posted runnables change dialogs on
     * that thread even when a fetch callback arrives elsewhere.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display at creation; -1 until onCreate reads it.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start;
     * -1 means none. It is consumed once by onServiceConnected or refreshList and takes precedence
     * over autoPlayPending.
     */
    private int autoPlayTrack = -1;
    /**
     * Receives the playback service and reconciles it with this screen's playlist, then runs any
     * pending autoplay.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is expected to be a ServiceBinder whose serviceRef holds the
            // AudioService; the cast fails for any other binder type.
            Audioplayer_1613938252_509064c8ac.this.audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            Audioplayer_1613938252_509064c8ac.this.serviceBound = true;
            Audioplayer_1613938252_509064c8ac.this.updateSeekBar();
            // Resumes the blinking time label when the service is paused on this same playlist, so
            // paused state survives a rebind.
            if (Audioplayer_1613938252_509064c8ac.this.audioService != null && Audioplayer_1613938252_509064c8ac.this.isPlayingCurrentPlaylist() && Audioplayer_1613938252_509064c8ac.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1613938252_509064c8ac.this.startBlinking();
            }
            if (Audioplayer_1613938252_509064c8ac.this.playlist != null && Audioplayer_1613938252_509064c8ac.this.audioService != null) {
                Playlist playlist = Audioplayer_1613938252_509064c8ac.this.audioService.getPlaylist();
                // The service already has a non-empty list. If it is the same list as ours, the
                // service's instance is adopted so both share one object and its current index and
                // state. A different non-empty list is left alone, so playback of another list is
                // not replaced.
                if (playlist != null && playlist.size() != 0) {
                    if (Audioplayer_1613938252_509064c8ac.this.playlist.isSameAs(playlist)) {
                        Audioplayer_1613938252_509064c8ac.this.playlist = playlist;
                        Audioplayer_1613938252_509064c8ac.this.audioService.startPosition = 0;
                        Audioplayer_1613938252_509064c8ac.this.audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1613938252_509064c8ac.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    Audioplayer_1613938252_509064c8ac.this.audioService.setPlaylist(Audioplayer_1613938252_509064c8ac.this.playlist);
                    Audioplayer_1613938252_509064c8ac.this.audioService.startPosition = 0;
                    Audioplayer_1613938252_509064c8ac.this.audioService.setAutoResume(false);
                }
                // An explicit autoplay track wins over the generic pending flag; both are cleared
                // afterwards so refreshList does not start playback again.
                if (Audioplayer_1613938252_509064c8ac.this.autoPlayTrack >= 0) {
                    Audioplayer_1613938252_509064c8ac.this.playTrack(Audioplayer_1613938252_509064c8ac.this.autoPlayTrack);
                    Audioplayer_1613938252_509064c8ac.this.autoPlayTrack = -1;
                    Audioplayer_1613938252_509064c8ac.this.autoPlayPending = false;
                } else if (Audioplayer_1613938252_509064c8ac.this.autoPlayPending) {
                    Audioplayer_1613938252_509064c8ac.this.playTrack(0);
                    Audioplayer_1613938252_509064c8ac.this.autoPlayPending = false;
                }
            }
            // Indicators are repainted here because getShuffleMode and getRepeatMode can fall back
            // to the service once it is known.
            Audioplayer_1613938252_509064c8ac.this.refreshIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; the audioService reference is kept until onDestroy.
            Audioplayer_1613938252_509064c8ac.this.serviceBound = false;
        }
    };
    /**
     * Receives the cache service, records it, and asks it to set its current item and load this
     * screen's cache file.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Audioplayer_1613938252_509064c8ac.this.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            Audioplayer_1613938252_509064c8ac.this.cacheBound = true;
            Audioplayer_1613938252_509064c8ac.this.audioCacheService.setCurrentItem("audio_cache.dat");
            Audioplayer_1613938252_509064c8ac.this.audioCacheService.requestLoad("Audioplayer_1613938252_509064c8ac_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Dropping cacheConnection here means a later connection starts without a stale one.
            Audioplayer_1613938252_509064c8ac.this.cacheBound = false;
            Audioplayer_1613938252_509064c8ac.this.cacheConnection = null;
        }
    };
    /**
     * Toggles the current-time label between visible and invisible. Invisible keeps its
     * space, so the controls do not shift while it blinks.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // The label is looked up lazily and may not exist yet, so a tick before the first
            // lookup does nothing.
            if (Audioplayer_1613938252_509064c8ac.this.currentTimeView != null) {
                Audioplayer_1613938252_509064c8ac.this.currentTimeView.setVisibility(Audioplayer_1613938252_509064c8ac.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
                // The flag is flipped after it is applied, so consecutive ticks alternate:
                // visible, invisible, visible.
                Audioplayer_1613938252_509064c8ac.this.blinkVisible = !Audioplayer_1613938252_509064c8ac.this.blinkVisible;
            }
        }
    });
    /**
     * Polls the service position once a second while playing. It re-posts itself only when
     * isPlaying is true, so the loop ends by itself after pause or stop. A position of -1 shows
     * "0:00".
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1613938252_509064c8ac.this.audioService != null) {
                if (Audioplayer_1613938252_509064c8ac.this.seekBar != null) {
                    int pos = Audioplayer_1613938252_509064c8ac.this.audioService.getCurrentPosition();
                    if (pos != -1) {
                        Audioplayer_1613938252_509064c8ac.this.seekBar.setProgress(pos);
                        Audioplayer_1613938252_509064c8ac.this.setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        Audioplayer_1613938252_509064c8ac.this.seekBar.setProgress(pos);
                        Audioplayer_1613938252_509064c8ac.this.setCurrentTime("0:00");
                    }
                    if (Audioplayer_1613938252_509064c8ac.this.audioService.isPlaying()) {
                        Audioplayer_1613938252_509064c8ac.this.seekBar.postDelayed(Audioplayer_1613938252_509064c8ac.this.progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds share text: the title, then album, artist and year in parentheses, joined by ", " and
     * skipping empty parts, then the uri for remote items. For title "Song", no album, artist
     * "Band" and year "1999", a remote item gives "Song (Band, 1999)", a space and its uri. An
     * item with no title gives only its uri. The result is wrapped in the listening_to format.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.title;
            if (description != null && description.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    description = description + " (";
                    if (hasAlbum) {
                        description = description + album;
                        if (hasArtist) {
                            description = description + ", " + artist;
                        }
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasArtist) {
                        description = description + artist;
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasYear) {
                        description = description + year;
                    }
                    description = description + ")";
                }
                // For remote items the uri is appended after a space, so a shared message carries
                // a playable address.
                if (item.isRemote()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.uri;
                }
            } else {
                description = item.uri;
            }
        }
        // A null item, or a null uri with no title, ends up here and is formatted as an empty
        // description.
        if (description == null) {
            description = "";
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Sets a ringtone, notification or alarm sound for a track, first checking the storage write
     * permission. The request is stored in pendingType and pendingTrack so the permission callback
     * can finish it. When a rationale is needed, a dialog asks first; otherwise the system prompt
     * appears directly, with the type as request code. With the permission already granted, the
     * sound is set at once and the pending request is cleared.
     */
    private void prepareSetSound(int type, int position) {
        this.pendingType = type;
        this.pendingTrack = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Any answer other than
                        // positive, and a cancel, forget the pending request so that a later
                        // permission result does nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1613938252_509064c8ac.this.pendingType = -1;
                                Audioplayer_1613938252_509064c8ac.this.pendingTrack = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the pending type (1 to 3), which
                                // onRequestPermissionsResult maps back to a ringtone type.
                                ActivityCompat.requestPermissions(Audioplayer_1613938252_509064c8ac.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1613938252_509064c8ac.this.pendingType);
                                return;
                            default:
                                Audioplayer_1613938252_509064c8ac.this.pendingType = -1;
                                Audioplayer_1613938252_509064c8ac.this.pendingTrack = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1613938252_509064c8ac.this.pendingType = -1;
                        Audioplayer_1613938252_509064c8ac.this.pendingTrack = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            }
            // The pending request stays set here; onRequestPermissionsResult or the dialog
            // handlers clear it.
            return;
        }
        // Type 1 maps to ringtone, 2 to notification and 3 to alarm. Any other type sets nothing,
        // but the pending request is still cleared.
        switch (type) {
            case 1:
                setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
        }
        this.pendingType = -1;
        this.pendingTrack = -1;
    }

    /**
     * Completes an info fetch: clears the task and item so no fetch counts as running, then on the
     * handler's thread removes the progress dialog (3), fills the fields and shows the info dialog
     * (2) scrolled to the top.
     */
    private void showTrackInfo(AudioItem item, ShoutcastInfo info) {
        this.trackInfoTask = null;
        this.trackInfoAudioItem = null;
        if (this.handler != null) {
            final AudioItem audioItem = item;
            final ShoutcastInfo shoutcastInfo = info;
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1613938252_509064c8ac.this.removeDialog(3);
                    Audioplayer_1613938252_509064c8ac.this.setTrackInfo(audioItem, shoutcastInfo);
                    Audioplayer_1613938252_509064c8ac.this.trackInfoScrollY = 0;
                    Audioplayer_1613938252_509064c8ac.this.showingTrackInfo = true;
                    Audioplayer_1613938252_509064c8ac.this.showDialog(2);
                    Audioplayer_1613938252_509064c8ac.this.differsFromLastHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the info fields from an item and optional stream metadata. Without metadata, only the
     * title and description are set. With metadata, the song title follows the item title after a
     * blank line, for example "Radio", a blank line, then "Tune", and a status block lists online
     * state, listeners and bitrate. Artist, album and year are always cleared here.
     */
    private void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        // The check compares by reference against the instance ShoutcastInfo.empty() returns, and
        // treats it like null.
        if (info == null || info == ShoutcastInfo.empty()) {
            this.trackInfoTitle = item.title;
            this.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            this.trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + newline + newline + info.getSongTitle() : item.title;
            // A non-zero status counts as online; each following line ends with the platform line
            // separator except the bitrate line.
            this.trackInfoShoutcast = info.status != 0 ? getString(R.string.metadata_status_online) + newline : getString(R.string.metadata_status_offline) + newline;
            this.trackInfoShoutcast += getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)}) + newline;
            this.trackInfoShoutcast += getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.peakListeners)}) + newline;
            this.trackInfoShoutcast += getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.maxListeners)}) + newline;
            this.trackInfoShoutcast += getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.bitrate)});
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Repaints the shuffle indicator. SEQUENTIAL resets the icon and uses the inactive tint,
     * SHUFFLE keeps the current icon and uses the accent tint, and any other value gets the reset
     * icon with the inactive tint. The view is looked up on every call, and nothing happens if it
     * is absent.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        int colorFilter = 0;
        ImageButton iv = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorFilter = this.inactiveColor;
                    break;
                case SHUFFLE:
                    colorFilter = this.accentColor;
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    iv.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            iv.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to both playlists, repaints the icon, saves the mode name under
     * "PLAYLIST_MODE", and shows an optional toast. The local list is shuffled first. The
     * service's list is shuffled only when its order differs from ours, so a shared object or an
     * identical order is not shuffled a second time. With no local list, the service's list is
     * shuffled on its own.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getSavedShuffleMode right after sees the new
                // value.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Repaints the repeat indicator. OFF uses the repeat icon with the inactive tint. ONE_TRACK
     * and ALL_TRACKS both use the accent tint and differ only by drawable (repeat-one versus
     * repeat). Unknown values fall back to the inactive repeat icon.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        int colorFilter = 0;
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeatMode) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorFilter = this.inactiveColor;
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorFilter = this.accentColor;
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    colorFilter = this.accentColor;
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            iv.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sends the repeat mode to the service and the local playlist, repaints the icon, and saves
     * the mode name under "REPEAT_MODE". The toast is skipped for null or empty messages, which
     * the options menu passes.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The same listener handles both buttons and tells them apart by the which argument;
     * dismissing with back goes to the cancel listener.
     */
    private void showRationale(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.allow_access, listener).setNegativeButton(R.string.deny_access, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. playing counts only when the
     * service is on this playlist, so playback of another list still shows the play button.
     */
    private void updatePlayPauseButtons(boolean playing) {
        int pauseVisibility = View.GONE;
        boolean isPlaying = playing && isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            ImageButton imageButton = this.pauseButton;
            if (isPlaying) {
                pauseVisibility = View.VISIBLE;
            }
            imageButton.setVisibility(pauseVisibility);
        }
    }

    /**
     * True only when the cache service is connected, the key is non-empty, and the file at the
     * service's path for that key exists.
     */
    private boolean isCachedOnDisk(String key) {
        return this.audioCacheService != null && key != null && key.length() > 0 && new File(this.audioCacheService.getFilePath(key)).exists();
    }

    /**
     * True when the uri is non-null and differs from the last live stream whose metadata fetch
     * failed. For example, after a failed fetch of stream A, asking for A again gives false and B
     * gives true. Null gives false.
     */
    private boolean differsFromLastHtml(String html) {
        if (html == null || html.equals(this.lastBadHtml)) {
            return false;
        }
        return true;
    }

    /**
     * Asks for permission to modify system settings. The positive button opens the system
     * write-settings screen for this package with request code 50, and onActivityResult resumes
     * the pending request if access was granted. Any other answer clears the pending request.
     */
    private void requestWriteSettings(int type, int position) {
        this.pendingType = type;
        this.pendingTrack = position;
        showRationale(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1613938252_509064c8ac.this.pendingType = -1;
                        Audioplayer_1613938252_509064c8ac.this.pendingTrack = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
                        Audioplayer_1613938252_509064c8ac.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1613938252_509064c8ac.this.pendingType = -1;
                        Audioplayer_1613938252_509064c8ac.this.pendingTrack = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audioplayer_1613938252_509064c8ac.this.pendingType = -1;
                Audioplayer_1613938252_509064c8ac.this.pendingTrack = -1;
            }
        });
    }

    /**
     * Aligns a freshly loaded playlist with what the service is playing, then hands it to the
     * service. If the service's list does not match and is not the same list as the new one, it
     * returns without replacing it. Otherwise the current index is carried over: the service's
     * index if it still points at the playing item, else a search of the new list by item and then
     * by uri. For example, the playing track at index 3 of the old list and index 5 of the new one
     * makes index 5 current.
     */
    private void mergePlaylist(Playlist playlistToMerge) {
        if (this.audioService != null && playlistToMerge != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSameAs(playlistToMerge)) {
                        return;
                    }
                    int playlistIndex = servicePlaylist.getCurrentIndex();
                    if (playlistIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(playlistIndex), this.audioService.getCurrentItem())) {
                        AudioItem nowPlayingItem = this.audioService.getCurrentItem();
                        if (nowPlayingItem != null) {
                            playlistIndex = playlistToMerge.indexOf(nowPlayingItem);
                            if (playlistIndex == -1) {
                                playlistIndex = playlistToMerge.indexOfUri(nowPlayingItem.uri);
                            }
                        } else {
                            playlistIndex = -1;
                        }
                    }
                    // Only a valid index is applied, so a track missing from the new list leaves
                    // its current index unchanged.
                    if (playlistToMerge.isValidIndex(playlistIndex)) {
                        playlistToMerge.setCurrentIndex(playlistIndex);
                    }
                }
                // The new list takes the service's playback state so rows can show the playing or
                // paused track.
                playlistToMerge.playbackState = this.audioService.getState();
            }
            // The list is handed over even when the service had no playlist; in that case no index
            // or state was copied.
            this.audioService.setPlaylist(playlistToMerge);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * A single Toast instance is reused, so rapid mode changes replace the message instead of
     * queueing several.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    /**
     * primaryColor -1 derives the accent color from the toolbar theme's text color; any other
     * value is used directly. The inactive color starts equal to the accent color and is replaced
     * only when the toolbar_theme attribute resolves.
     */
    private void applyColors(int primaryColor) {
        if (primaryColor == -1) {
            int resId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                this.accentColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, resId));
            }
        } else {
            this.accentColor = primaryColor;
        }
        // The inactive tint defaults to the accent so both indicators are visible even when
        // toolbar_theme is missing.
        this.inactiveColor = this.accentColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme), this.accentColor);
        }
        // Play, pause, previous, next and both time labels and the title use the accent color.
        // Shuffle and repeat start with the inactive tint, and updateShuffleIcon and
        // updateRepeatIcon switch them to the accent when a mode is on.
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(this.accentColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(this.accentColor);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(this.accentColor);
        }
    }

    /**
     * Asks SetRingtoneService to install a track as the given sound type. The checks run in this
     * order: external storage mounted, playlist present, position valid, item present, not a live
     * stream, and telephony available when the type is ringtone. Each failure shows a long toast
     * instead. For example, a device without a phone radio can still set notification and alarm
     * sounds but gets the Wi-Fi message for a ringtone.
     */
    private void setRingtone(int position, int type) {
        if (isExternalStorageMounted()) {
            Intent intent;
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{typeLabel(type)}), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{typeLabel(type)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The label is looked up on first use and cached; it is reset to null only for titleView and
     * seekBar in onStop.
     */
    private void setTotalTime(String totalTimeText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTimeText);
        }
    }

    /**
     * Plays a track. The playlist's current index is set first so the service receives the list
     * already pointing at it. Playback starts only when the adapter has an item at the position
     * and the service is known. The play intent carries the index as TRACK_INDEX. If the service
     * is not bound, the same intent is used to bind, and onServiceConnected refreshes the UI when
     * the connection arrives.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem selectedItem = null;
        // recyclerView is set in onCreate before any caller can run, so only the adapter may be
        // missing.
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (adapter != null) {
            selectedItem = (AudioItem) adapter.getItem(position);
        }
        if (selectedItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Clearing the cached title view forces the next setTrackTitle to look it up again.
            this.titleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                // bindRequested keeps onStart from issuing a
                // second bind before onServiceConnected arrives.
                bindService(playIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateSeekBar();
        }
    }

    private void setCurrentTime(String currentTimeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * Lower-cases "Audio" and appends "_event", giving "audio_event".
     */
    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its label. Any other type throws IllegalArgumentException, so
     * callers must pass only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String typeLabel(int type) {
        int labelId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(labelId);
    }

    /**
     * The text is stored before the view lookup, so statusText stays current even when the title
     * view is missing.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    /**
     * Asks the PlaylistManager service to rebuild the playlist from the track resource arrays. A
     * descriptor with the asset folder, current modes and this class name as id is registered as
     * the manager's current playlist first. The intent then passes the array resource ids and the
     * JSON file name, and asks for the result to be saved. The outcome comes back as a
     * PLAYLIST_EXPANDED or ERROR broadcast, and the refresh spinner started here runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1613938252_509064c8ac_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audioplayer_1613938252_509064c8ac/playlist_14";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1613938252_509064c8ac_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613938252_509064c8ac_track_files);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613938252_509064c8ac_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613938252_509064c8ac_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613938252_509064c8ac_track_types);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938252_509064c8ac_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Shows the current playlist: it creates the adapter on first call or swaps the playlist in,
     * and restores the saved scroll. It then runs any autoplay. A start happens only when the
     * service is stopped, or paused on a different list, so playback already running or paused on
     * this list is not interrupted. For example, the service paused on this same list makes the
     * autoplay skip, and the flags are still cleared.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1613938252_509064c8ac));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            boolean sameService;
            if (this.autoPlayTrack >= 0) {
                sameService = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameService)) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                // With no autoplay pending, it returns early so the flags stay untouched.
                if (!this.autoPlayPending) {
                    return;
                }
                sameService = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameService)) {
                    playTrack(0);
                }
            }
            // Reached after either autoplay branch, so an explicit track also clears the generic
            // pending flag.
            this.autoPlayPending = false;
        }
    }

    /**
     * Preferences file named for AudioActivity, not for this class; any screen opening the same
     * name shares the saved shuffle and repeat modes.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev291430.app1199512.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved preference comes first. A missing key reads as OFF, so the playlist and service
     * are consulted only when no preferences object comes back. Final default: OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode != null) {
            return mode;
        }
        if (this.playlist != null) {
            return this.playlist.repeatMode;
        }
        if (this.audioService != null) {
            return this.audioService.getRepeatMode();
        }
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default for a missing key.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode != null) {
            return mode;
        }
        if (this.playlist != null) {
            return this.playlist.shuffleMode;
        }
        if (this.audioService != null) {
            return this.audioService.getShuffleMode();
        }
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // RepeatMode constant.
            mode = Playlist.RepeatMode.valueOf(audioPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            // valueOf throws if the stored name no longer matches a ShuffleMode constant.
            mode = Playlist.ShuffleMode.valueOf(audioPrefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * Scrolls to the first row saved by saveListPosition, in this activity's own preferences,
     * defaulting to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible (-1). It also saves
     * the playlist's playback state name and current index. It runs on onPause and before a
     * refresh.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The seek bar is looked up again if onStop dropped it.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True when the service is known and its playlist isSameAs ours. It does not look at playback
     * state, so a stopped service on this list also counts.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before API 23 no special grant is needed, so it answers true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE, as on
     * Wi-Fi-only devices, gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Compares against "mounted", the value of Environment.MEDIA_MOUNTED; read-only and absent
     * storage both give false.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view to show progress. If the menu is not built yet, it
     * remembers the request for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
            return;
        }
        this.startProgressWhenReady = true;
    }

    /**
     * Always clears the deferred request, so a later menu build does not restart a finished
     * spinner.
     */
    private void stopRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Syncs the seek bar, times, title and buttons with the service. When the service is missing
     * or on another list, everything is reset to "no track" and disabled. Otherwise the bar is
     * enabled; if the player is prepared, the max becomes the duration and the position and total
     * time are shown, and polling starts while playing. A duration or position of -1 shows "0:00".
     */
    private void updateSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // Rows are redrawn so no row keeps a stale playing marker.
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.isPrepared()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The title is replaced only when it was never set or still says no_track, so an
                // error or metadata title already shown is kept.
                if (this.titleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int pos = this.audioService.getCurrentPosition();
                String time = "0:00";
                if (pos != -1) {
                    this.seekBar.setProgress(pos);
                    time = TimeFormatter.format(pos);
                } else {
                    this.seekBar.setProgress(0);
                }
                setCurrentTime(time);
                pos = this.audioService.getDuration();
                time = "0:00";
                if (pos != -1) {
                    time = TimeFormatter.format(pos);
                }
                setTotalTime(time);
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // User drags seek the service only while it plays this list; the time label follows
            // the thumb either way. Programmatic setProgress calls arrive with fromUser false and
            // are ignored.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && Audioplayer_1613938252_509064c8ac.this.audioService != null) {
                        if (Audioplayer_1613938252_509064c8ac.this.isPlayingCurrentPlaylist()) {
                            Audioplayer_1613938252_509064c8ac.this.audioService.seekTo(progress);
                        }
                        Audioplayer_1613938252_509064c8ac.this.setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Asks the PlaylistManager to write the current playlist to the JSON file, registering it as
     * the manager's current playlist first. The PLAYLIST_SAVED broadcast that follows leads to no
     * action here.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.action.SAVE", null, this, Audioplayer_1613938252_509064c8ac_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938252_509064c8ac_playlist.json");
        Audioplayer_1613938252_509064c8ac_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Repaints both indicators from the saved or fallback modes.
     */
    private void refreshIndicators() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Stops the blink and forces the label visible, so it is never left hidden mid-blink. Nothing
     * happens if the label was never looked up.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView's -1 for a row no longer bound, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        eventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1613938252_509064c8ac_activity_title);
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
        // Parent activity class names come from the activity_000_classes array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Uses the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the write-settings screen from requestWriteSettings. Its result code is
     * not used; access is checked again, and when granted a stored request continues into
     * prepareSetSound, which may then ask for storage permission. A refusal clears the pending
     * request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentResult) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingType != -1 && this.pendingTrack != -1) {
                    prepareSetSound(this.pendingType, this.pendingTrack);
                }
            } else {
                this.pendingType = -1;
                this.pendingTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intentResult);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches control clicks. Play hands this playlist to the service and plays its current
     * index (0 without a list). Pause and stop send service actions. Previous and next go through
     * the service only when it plays this list; otherwise they move the local index and redraw
     * rows without starting playback. Shuffle toggles, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then OFF again. Play, pause and stop do nothing until the service is known.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    eventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Each click advances one step; the toast names the new mode.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles context actions for the row whose position is the item id; -1 goes to the
     * superclass. Groups 1 to 3 set sounds, asking for write-settings access first when it is
     * missing. Group 4 shares the item description. Group 6 stores the item and shows the progress
     * dialog, whose preparation starts the fetch. Groups 11 to 19 download, play, pause, stop,
     * reset progress or delete cached copies. Recognized groups return true even when a guard
     * skips the work.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent;
        // Unknown groups fall to the default branch and return the superclass result.
        switch (item.getGroupId()) {
            case 1:
                if (this.ringtoneAllowed) {
                    if (canWriteSettings()) {
                        prepareSetSound(1, position);
                        break;
                    }
                    requestWriteSettings(1, position);
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (canWriteSettings()) {
                        prepareSetSound(2, position);
                        break;
                    }
                    requestWriteSettings(2, position);
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (canWriteSettings()) {
                        prepareSetSound(3, position);
                        break;
                    }
                    requestWriteSettings(3, position);
                }
                break;
            case 4:
                if (this.shareAllowed) {
                    intent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            String description = describeItem(audioItem);
                            if (description.length() == 0) {
                                description = getString(R.string.listening_to, new Object[]{AppUtils.getAppName(this, this.labelId)});
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", description);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        this.trackInfoAudioItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Two fresh request codes keep the play and playlist-load PendingIntents
                        // distinct.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = audioItem.title;
                        // The play PendingIntent carries the track index, playlist id, manager
                        // action prefix and optional title. A nested PendingIntent reloads the
                        // saved playlist file, so the service can restore the list before playing.
                        Intent playIntent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613938252_509064c8ac_PlaylistManager.get_ACTION_PREFIX());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1613938252_509064c8ac_PlaylistManager.createLoadIntent(this, "Audioplayer_1613938252_509064c8ac_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // The PendingIntent is given to the cache service, which receives it with
                        // the download request; without a bound service, the same data goes in a
                        // DOWNLOAD intent with AUTOPLAY true.
                        if (autoplayIntent != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadItem(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            eventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // With no bound cache service, a DOWNLOAD intent with AUTOPLAY false
                        // starts the service.
                        if (this.audioCacheService == null) {
                            intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
                            startService(intent);
                            break;
                        }
                        this.audioCacheService.download(audioItem.uri);
                    }
                }
                break;
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(position);
                eventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause only affects the row the service is playing from this list; other rows
                // leave playback alone.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setAutoResume(false);
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setAutoResume(false);
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean deleted = false;
                    // For the playing row, playback seeks to 0 and the cached progress is zeroed;
                    // for other rows, only the cached progress is reset, which needs the cache
                    // service. Rows redraw only when something was reset.
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoResume(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemProgress(this.playlist.getUri(position), 0);
                        }
                        deleted = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemProgress(this.playlist.getUri(position), 0);
                        deleted = true;
                    }
                    if (deleted) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        // Without a bound cache service, a DELETE intent with the uri reaches
                        // AudioCacheService.
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteItem(audioItem.uri);
                            break;
                        }
                        intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
                        startService(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * The controls come from a ViewStub. Passing NO_ID as the inflated id leaves the inflated root's
     * own id in place. If inflation yields nothing, the stub is hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1613938252_509064c8ac_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the list skip relayout when only row contents change.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The app label id is resolved once per instance, since -1 marks it unresolved.
        if (this.labelId == -1) {
            this.labelId = AppUtils.getAppLabelId(this);
        }
        // true while the track info dialog is shown or being loaded
        boolean trackInfoActive;
        // A restored state means a recreation, for example after rotation; trackInfoActive also
        // becomes true when a fetch was in flight, so the load below asks for a fresh file.
        if (savedInstanceState != null) {
            trackInfoActive = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoActive;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoAudioItem != null) {
                trackInfoActive = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown at once so the title line does not flash back to empty
            // before the service connects.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a rotation does not replay the autoplay
        // request.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A launch from a notification does not autoplay, because playback is already running
        // there.
        this.autoPlayPending = savedInstanceState == null && !fromNotification;
        // When the manager is not already loading, an expandable playlist is requested from the
        // saved file. A plain one is built directly from the resource arrays and shown.
        if (!Audioplayer_1613938252_509064c8ac_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613938252_509064c8ac_track_types, R.array.Audioplayer_1613938252_509064c8ac_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // One day is the accepted age of the saved playlist file. While
                // track info is shown or loading, a max age of 0 is sent instead.
                long maxAgeInMilliseconds = !this.showingTrackInfo && !trackInfoActive ? AlarmManager.INTERVAL_DAY : 0L;
                Intent loadIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.action.LOAD", null, this, Audioplayer_1613938252_509064c8ac_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938252_509064c8ac_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
                startService(loadIntent);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Audioplayer_1613938252_509064c8ac/playlist_14";
                // Builds the list from the file, title, description and type arrays under the
                // asset folder, with the saved modes and this class name as id.
                Playlist.PlaylistExpander loaded = expander.fromResources(this, R.array.Audioplayer_1613938252_509064c8ac_track_files, R.array.Audioplayer_1613938252_509064c8ac_track_titles, R.array.Audioplayer_1613938252_509064c8ac_track_descriptions, R.array.Audioplayer_1613938252_509064c8ac_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.id = getClass().getName();
                this.playlist = loaded.build();
                refreshList();
            }
        } else {
            // While the manager is busy, the expandable flag is recomputed only on a fresh start,
            // since a restored state already holds it.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613938252_509064c8ac_track_types, R.array.Audioplayer_1613938252_509064c8ac_track_files);
            }
            if (Audioplayer_1613938252_509064c8ac_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // The volume keys change playback volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.load();
        // The window manager is fetched by its service name, "window"; its default display gives
        // the rotation.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        // -1 asks applyColors to derive the accent from the toolbar theme; onToolbarSwatchReady
        // may apply a swatch later.
        applyColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        Audioplayer_1613938252_509064c8ac.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1613938252_509064c8ac.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Audioplayer_1613938252_509064c8ac.this.trackInfoTask != null) {
                            Audioplayer_1613938252_509064c8ac.this.trackInfoTask.cancel(true);
                            Audioplayer_1613938252_509064c8ac.this.trackInfoTask = null;
                            Audioplayer_1613938252_509064c8ac.this.trackInfoAudioItem = null;
                            Audioplayer_1613938252_509064c8ac.this.removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareItem) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.load();
    }

    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoAudioItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                handled = true;
                // This item only ever shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                handled = true;
                saveListPosition();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.share:
                handled = true;
                String text = "";
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String title = this.audioService.getNowPlayingText();
                    // Text equal to no_track is not shared, so the message never says "listening
                    // to" a placeholder.
                    if (!(title == null || title.length() <= 0 || title.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, new Object[]{title});
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (!(this.playlist == null || this.playlist.getCurrentIndex() == -1)) {
                    text = describeItem(this.playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, new Object[]{AppUtils.getAppName(this, this.labelId)});
                }
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                startActivity(intent);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                handled = true;
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause, so returning restores the same rows.
        saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Each section of dialog 2 is shown only when its text is non-empty and hidden otherwise.
     * The scroll offset is restored in a posted runnable so it applies after layout.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fills the info view only while showingTrackInfo is set. Each section has a heading,
            // a divider and a text view, and all three are shown or hidden together.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1613938252_509064c8ac.this.trackInfoScrollY);
                                }
                            });
                        }
                        // The scroll offset is restored only on this path, where the description
                        // is present; the posted runnable runs after the dialog's layout.
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            final AudioItem audioItem = this.trackInfoAudioItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (differsFromLastHtml(audioItem.uri)) {
                        this.trackInfoAudioItem = audioItem;
                        StreamMetadataTask shoutcastTask = new StreamMetadataTask(new TrackInfoListener() {
                            @Override
                            public void onTrackInfoError() {
                                onTrackInfo(null);
                            }

                            @Override
                            public void onTrackInfo(ShoutcastInfo info) {
                                if (info == null) {
                                    Audioplayer_1613938252_509064c8ac.this.lastBadHtml = audioItem.uri;
                                }
                                Audioplayer_1613938252_509064c8ac.this.showTrackInfo(audioItem, info);
                            }
                        });
                        this.trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastInfo.empty());
                    return;
                }
                this.trackInfoAudioItem = audioItem;
                TrackInfoListener metadataListener = new TrackInfoListener() {
                    @Override
                    public void onTrackInfoError() {
                        // Errors are turned into empty info, so the listener below always receives
                        // a non-null value.
                        onTrackInfo(ShoutcastInfo.empty());
                    }

                    @Override
                    public void onTrackInfo(ShoutcastInfo info) {
                        String title = info.getSongTitle(), album = info.album, artist = info.artist, year = info.year;
                        Audioplayer_1613938252_509064c8ac.this.trackInfoTask = null;
                        Audioplayer_1613938252_509064c8ac.this.trackInfoAudioItem = null;
                        Audioplayer_1613938252_509064c8ac.this.removeDialog(3);
                        // The fetched song title wins; an empty or missing one falls back to the
                        // item's title.
                        Audioplayer_1613938252_509064c8ac.this.trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
                        Audioplayer_1613938252_509064c8ac.this.trackInfoAlbum = album;
                        Audioplayer_1613938252_509064c8ac.this.trackInfoArtist = artist;
                        Audioplayer_1613938252_509064c8ac.this.trackInfoYear = year;
                        Audioplayer_1613938252_509064c8ac.this.trackInfoShoutcast = "";
                        Audioplayer_1613938252_509064c8ac.this.trackInfoDescription = audioItem.description;
                        Audioplayer_1613938252_509064c8ac.this.trackInfoScrollY = 0;
                        Audioplayer_1613938252_509064c8ac.this.showingTrackInfo = true;
                        Audioplayer_1613938252_509064c8ac.this.showDialog(2);
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
                    this.trackInfoTask = assetTask;
                    try {
                        String fileName = audioItem.uri;
                        // Asset paths are folder plus "/" plus file name; with no playlist, the
                        // built-in folder is used, and an empty folder leaves the bare file name.
                        String folder = this.playlist != null ? this.playlist.folder : "Audioplayer_1613938252_509064c8ac/playlist_14";
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoAudioItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1613938252_509064c8ac.this.removeDialog(3);
                                    Audioplayer_1613938252_509064c8ac.this.setTrackInfo(audioItem, null);
                                    Audioplayer_1613938252_509064c8ac.this.trackInfoScrollY = 0;
                                    Audioplayer_1613938252_509064c8ac.this.showingTrackInfo = true;
                                    Audioplayer_1613938252_509064c8ac.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                StreamInfoTask urlTask = new StreamInfoTask(metadataListener);
                this.trackInfoTask = urlTask;
                urlTask.execute(new String[]{audioItem.uri});
                return;
            }
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1613938252_509064c8ac.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Marks the radio items matching the current shuffle and repeat modes before the menu is
     * shown; unknown repeat values check the off item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;
        SubMenu shuffleMenu;
        MenuItem shuffleItem;
        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            shuffleMenu = menuItem.getSubMenu();
            if (shuffleMenu != null) {
                shuffleItem = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            shuffleMenu = menuItem.getSubMenu();
            if (shuffleMenu != null) {
                int findItemId;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        findItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        findItemId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        findItemId = R.id.repeat_mode_off;
                        break;
                }
                shuffleItem = shuffleMenu.findItem(findItemId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingType = -1;
        this.pendingTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload ads when the screen comes back.
        if (this.playlistExpandable) {
            AdManager.reload();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is handing over a retained instance; onPause resets the flag.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoAudioItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!(this.serviceBound || this.bindRequested)) {
            this.bindRequested = true;
            // The START action with player type 0 creates the service if needed through
            // BIND_AUTO_CREATE.
            Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        if (this.audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
            audioServiceFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, audioServiceFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1613938252_509064c8ac_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheServiceConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int darkSwatch, int lightSwatch) {
        if (darkSwatch != -1) {
            this.controlsColor = darkSwatch;
            LinearLayout controlsContainer = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsContainer != null) {
                controlsContainer.setBackgroundColor(this.controlsColor);
            }
        }
        applyColors(lightSwatch);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions; it compares the
     * action against both without changing the UI.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies PlaylistManager results. LOADED and EXPANDED adopt the manager's playlist with the
     * remembered modes, merge it into the service, and refresh the list and indicators. LOADED
     * also saves the file and updates the seek bar, while EXPANDED stops the spinner. NOT_LOADED
     * starts an expansion, and an ERROR with ERROR_EXPANDING stops the spinner. SAVED leads to no
     * action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean reassignService = true;
            boolean isPlayingCurrentPlaylist;
            Playlist playlist;
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: true when the service exists and has no
                // list or the same list as ours. A missing service gives false, so the
                // reassignment below never dereferences null.
                if (Audioplayer_1613938252_509064c8ac.this.audioService == null || !(Audioplayer_1613938252_509064c8ac.this.audioService.getPlaylist() == null || Audioplayer_1613938252_509064c8ac.this.audioService.getPlaylist().isSameAs(Audioplayer_1613938252_509064c8ac.this.playlist))) {
                    isPlayingCurrentPlaylist = false;
                } else {
                    isPlayingCurrentPlaylist = true;
                }
                // Modes are read before replacement, so saved preferences win over the modes
                // stored in the loaded file.
                Playlist.RepeatMode repeatMode = Audioplayer_1613938252_509064c8ac.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1613938252_509064c8ac.this.getShuffleMode();
                playlist = Audioplayer_1613938252_509064c8ac_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Audioplayer_1613938252_509064c8ac.this.playlist = playlist;
                    Audioplayer_1613938252_509064c8ac.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1613938252_509064c8ac.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1613938252_509064c8ac.this.mergePlaylist(Audioplayer_1613938252_509064c8ac.this.playlist);
                    Audioplayer_1613938252_509064c8ac.this.refreshList();
                    Audioplayer_1613938252_509064c8ac.this.refreshIndicators();
                    Audioplayer_1613938252_509064c8ac.this.savePlaylist();
                    if (isPlayingCurrentPlaylist) {
                        Audioplayer_1613938252_509064c8ac.this.audioService.setPlaylist(Audioplayer_1613938252_509064c8ac.this.playlist);
                        Audioplayer_1613938252_509064c8ac.this.audioService.startPosition = 0;
                    }
                    Audioplayer_1613938252_509064c8ac.this.updateSeekBar();
                    if (Audioplayer_1613938252_509064c8ac.this.audioService != null && Audioplayer_1613938252_509064c8ac.this.isPlayingCurrentPlaylist() && Audioplayer_1613938252_509064c8ac.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1613938252_509064c8ac.this.startBlinking();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1613938252_509064c8ac.this.expandPlaylist();
            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same test as for LOADED; reassignService stays true only with a known service
                // that has no list or ours.
                if (Audioplayer_1613938252_509064c8ac.this.audioService == null || !(Audioplayer_1613938252_509064c8ac.this.audioService.getPlaylist() == null || Audioplayer_1613938252_509064c8ac.this.audioService.getPlaylist().isSameAs(Audioplayer_1613938252_509064c8ac.this.playlist))) {
                    reassignService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1613938252_509064c8ac.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1613938252_509064c8ac.this.getShuffleMode();
                playlist = Audioplayer_1613938252_509064c8ac_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Audioplayer_1613938252_509064c8ac.this.playlist = playlist;
                    Audioplayer_1613938252_509064c8ac.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1613938252_509064c8ac.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1613938252_509064c8ac.this.mergePlaylist(Audioplayer_1613938252_509064c8ac.this.playlist);
                    Audioplayer_1613938252_509064c8ac.this.refreshList();
                    Audioplayer_1613938252_509064c8ac.this.refreshIndicators();
                    if (reassignService) {
                        Audioplayer_1613938252_509064c8ac.this.audioService.setPlaylist(Audioplayer_1613938252_509064c8ac.this.playlist);
                        Audioplayer_1613938252_509064c8ac.this.audioService.startPosition = 0;
                    }
                }
                Audioplayer_1613938252_509064c8ac.this.stopRefreshProgress();
            } else if (!"com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatus = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
                if (playlistStatus != null) {
                    // valueOf throws if the status extra does not name a PlaylistStatus constant.
                    switch (PlaylistStatus.valueOf(playlistStatus)) {
                        case ERROR_EXPANDING:
                            Audioplayer_1613938252_509064c8ac.this.stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Mirrors service broadcasts into the UI, ignoring all of them unless the service plays
         * this playlist. Preparing shows the pause button at zero, Stopped resets progress and
         * blanks the title unless it is no_track, Playing does a full seek bar sync, and Paused
         * shows play and blinks the time. Position, now-playing text and error broadcasts update
         * the bar or title, and TRACK_CHANGED leads to no action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1613938252_509064c8ac.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to be present and a valid constant name; otherwise
                // it throws.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (Audioplayer_1613938252_509064c8ac.this.audioService != null) {
                            Audioplayer_1613938252_509064c8ac.this.setTrackTitle(Audioplayer_1613938252_509064c8ac.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1613938252_509064c8ac.this.updatePlayPauseButtons(true);
                        Audioplayer_1613938252_509064c8ac.this.stopBlinking();
                        if (Audioplayer_1613938252_509064c8ac.this.seekBar != null) {
                            Audioplayer_1613938252_509064c8ac.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1613938252_509064c8ac.this.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        Audioplayer_1613938252_509064c8ac.this.resetProgress();
                        Audioplayer_1613938252_509064c8ac.this.updatePlayPauseButtons(false);
                        Audioplayer_1613938252_509064c8ac.this.stopBlinking();
                        if (Audioplayer_1613938252_509064c8ac.this.statusText != null && !Audioplayer_1613938252_509064c8ac.this.statusText.equals(Audioplayer_1613938252_509064c8ac.this.getString(R.string.no_track))) {
                            Audioplayer_1613938252_509064c8ac.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audioplayer_1613938252_509064c8ac.this.updateSeekBar();
                        Audioplayer_1613938252_509064c8ac.this.updatePlayPauseButtons(true);
                        Audioplayer_1613938252_509064c8ac.this.stopBlinking();
                        break;
                    case Paused:
                        Audioplayer_1613938252_509064c8ac.this.updatePlayPauseButtons(false);
                        Audioplayer_1613938252_509064c8ac.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so the playing marker follows the service.
                RecyclerView.Adapter adapter = Audioplayer_1613938252_509064c8ac.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1613938252_509064c8ac.this.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
                    Audioplayer_1613938252_509064c8ac.this.seekBar.setProgress(seekPosition);
                    Audioplayer_1613938252_509064c8ac.this.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String extraText = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. Non-empty text while stopped blanks the title
                // unless it already reads no_track, so a stale track name is not left on screen.
                if (extraText == null || extraText.length() == 0) {
                    extraText = Audioplayer_1613938252_509064c8ac.this.getString(R.string.no_track);
                } else if (Audioplayer_1613938252_509064c8ac.this.audioService != null && Audioplayer_1613938252_509064c8ac.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1613938252_509064c8ac.this.statusText != null && !Audioplayer_1613938252_509064c8ac.this.statusText.equals(Audioplayer_1613938252_509064c8ac.this.getString(R.string.no_track))) {
                    extraText = "";
                }
                Audioplayer_1613938252_509064c8ac.this.setTrackTitle(extraText);
            } else if (!"com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1613938252_509064c8ac.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles cache entries with files on disk and with playback, off the main thread. The
     * activity field must be set before execute. For each cached row, a downloaded flag with a
     * missing file, or with caching disabled, is cleared, and a DOWNLOADED state gets its flag set
     * or falls back to NONE. With the service known, queued items may auto-download, stale PLAYING
     * or STREAMING marks become STOPPED, and the current row gets STREAMING, PLAYING or PAUSED.
     * The result says whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        Audioplayer_1613938252_509064c8ac activity;

        @Override
        protected final Boolean doInBackground(Object... params) {
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean readyCache = CacheSettings.isCachingEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    AudioItem currentAudio;
                    boolean isPlayingCurrentPlaylist;
                    if (activity.playlist.isSameAs(activity.audioService.getPlaylist())) {
                        currentAudio = activity.audioService.getCurrentItem();
                        isPlayingCurrentPlaylist = true;
                    } else {
                        currentAudio = AudioItem.empty();
                        isPlayingCurrentPlaylist = false;
                    }
                    int count = activity.playlist.size();
                    // Cancellation is checked before each row, so onStop's cancel ends the loop
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            boolean isCurrentItem;
                            String fromUri = audioItem.uri;
                            // isCurrentItem is true when this
                            // row is the track the service has loaded.
                            isCurrentItem = audioItem.isSameAs(currentAudio);
                            if (activity.audioCacheService.containsItem(fromUri)) {
                                CacheItem item = activity.audioCacheService.getItem(fromUri);
                                boolean wasReady;
                                // Example: a row marked downloaded whose file was deleted fails
                                // isCachedOnDisk, so its flag is cleared and changed becomes true.
                                if (item.downloaded) {
                                    if (!readyCache || !activity.isCachedOnDisk(item.fileName)) {
                                        wasReady = false;
                                    } else {
                                        wasReady = true;
                                    }
                                    if (!wasReady) {
                                        activity.audioCacheService.setItemDownloaded(fromUri, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (!readyCache || !activity.isCachedOnDisk(item.fileName)) {
                                        wasReady = false;
                                    } else {
                                        wasReady = true;
                                    }
                                    if (wasReady) {
                                        activity.audioCacheService.setItemDownloaded(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = item.state;
                                // Auto-download applies only to QUEUED entries that are
                                // downloadable and not live streams.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isPlayingCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setItemState(fromUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (isPlayingCurrentPlaylist && isCurrentItem) {
                                boolean streaming;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        streaming = true;
                                    } else {
                                        streaming = false;
                                    }
                                    if (streaming) {
                                        activity.audioCacheService.setItemState(fromUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemState(fromUri, CacheItem.CacheState.PLAYING);
                                    }
                                } else if (!activity.audioService.isPaused()) {
                                    // The current row neither playing nor paused gets no state
                                    // write and leaves changed as it was.
                                    continue;
                                } else {
                                    activity.audioCacheService.setItemState(fromUri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the service only the download flags are reconciled; playback states
                    // are left unchanged.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String songUri = item.uri;
                            if (activity.audioCacheService.containsItem(songUri)) {
                                boolean isReady;
                                CacheItem cacheItem = activity.audioCacheService.getItem(songUri);
                                if (cacheItem.downloaded) {
                                    if (readyCache && activity.isCachedOnDisk(cacheItem.fileName)) {
                                        isReady = true;
                                    } else {
                                        isReady = false;
                                    }
                                    if (!isReady) {
                                        activity.audioCacheService.setItemDownloaded(songUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (readyCache && activity.isCachedOnDisk(cacheItem.fileName)) {
                                        isReady = true;
                                    } else {
                                        isReady = false;
                                    }
                                    if (isReady) {
                                        activity.audioCacheService.setItemDownloaded(songUri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(songUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null && activity.audioCacheService == null) {
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Rows redraw on the main thread only when the task finished uncancelled and reported
            // a change.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
