/*
 * Drives one audio-player screen: a track list built from resource arrays or loaded through
 * Audioplayer_1613938028_630f6d32c7_PlaylistManager, play, pause and seek controls, and per-track
 * context actions such as setting a ringtone, sharing, caching and showing track info. Playback
 * runs in AudioService, which the activity binds in onStart and unbinds in onStop. The screen
 * follows the service through LocalBroadcastManager broadcasts and a one-second progress poll. The
 * activity's playlist and the service's playlist are compared with isSameAs, and live state is
 * shown only when they match. Shuffle and repeat modes persist in shared preferences, and pending
 * permission work is carried in pendingRequestCode and pendingTrackIndex across system dialogs.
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

/**
 * Implements the button click listener and the adapter's row-click and row-menu callbacks. Row
 * taps come back through onItemClick, and context menus are built in onCreateTrackMenu.
 */
public class Audioplayer_1613938028_630f6d32c7
extends AndromoActivity
implements View.OnClickListener, PlaylistAdapter.OnTrackMenuListener, PlaylistAdapter.ItemClickListener
{
    private static boolean isFirstRun = true;
    /**
     * Shared by every instance of this screen. isParentReachable asks it whether the parent screen
     * is reachable, passing "material" together with this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Holds the last toolbar color other than -1 passed to onToolbarSwatchReady; it becomes the
     * background of the music controls row.
     */
    private int toolbarColor;
    /**
     * Text last written to the title label by setTrackTitle. It is saved as "StatusText" and
     * restored in onCreate. Several places compare it with R.string.no_track to decide whether the
     * title may be replaced or blanked.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. It is null until the
     * first bind completes, which is why almost every method checks it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True once the cache service connection reports in; onStop unbinds the cache service only
     * when this is set.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background pass that reconciles cache states with files on disk; onStop cancels it and
     * clears the field.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Content for the track-info dialog, filled by showTrackInfo and read by onPrepareDialog. The
     * scroll offset and these strings are saved in onSaveInstanceState, so the dialog comes back
     * with the same text after rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog (id 3) shows. It is saved as
     * "GettingTrackInfo", and a restored value makes onCreate treat track info as requested.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The fetch currently running for the info dialog. Cancelling the progress dialog or
     * destroying the activity cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose metadata fetch failed. isNewHtml compares against it, so a
     * second request for the same stream skips the fetch and shows the dialog without stream
     * stats.
     */
    volatile String lastBad7Html;
    /**
     * Whether the track list must be expanded and loaded through the playlist manager rather than
     * built directly; it is saved across rotation as "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * True on a fresh start that was not flagged fromNotification. The first time both a playlist
     * and the service exist, track 0 plays unless autoPlayTrack names another, and then the flag
     * clears.
     */
    private boolean autoPlayPending;
    /**
     * Set when a non-configuration instance is retained and cleared in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Records that the refresh progress was requested before the refresh menu item existed;
     * onCreateOptionsMenu starts it once refreshItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog (id 2) is showing. onPrepareDialog fills the dialog only when it
     * is set, and both dialog buttons clear it.
     */
    boolean showingTrackInfo;
    /**
     * This screen's list. It may be replaced by the service's own object when both lists are the
     * same, and it is replaced whenever the manager broadcasts a loaded or expanded list.
     */
    private Playlist playlist;
    private CacheConnection cacheConnection;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * App label resource id used for the share fallback text; -1 until onCreate resolves it.
     */
    int labelId = -1;
    /**
     * Request code 1 to 3 (ringtone, notification, alarm) that waits on a storage or
     * write-settings grant, paired with pendingTrackIndex; -1 means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for the main controls; applyTheme overwrites it when a color is supplied or the toolbar
     * theme yields one, and secondaryColor goes the same way.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is true between onServiceConnected and either the disconnect callback or
     * onStop. serviceBinding marks a bind already requested, so onStart does not issue a second
     * one while it is pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Visibility the blink runnable applies on its next tick to the current-time label; it flips
     * each tick.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created while the activity is constructed, so posts from the info-task callbacks run on the
     * main thread where dialogs may be shown.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra, with -1 meaning none.
     * It takes priority over autoPlayPending and is reset after one use.
     */
    private int autoPlayTrack = -1;
    /**
     * Binding to AudioService. Connecting syncs the playlist with the service and performs any
     * deferred autoplay.
     */
    private ServiceConnection serviceConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder carries a reference to the running service, and serviceRef.get() supplies
            // the instance used from here on.
            Audioplayer_1613938028_630f6d32c7.this.audioService = (AudioService)((ServiceBinder)iBinder).serviceRef.get();
            Audioplayer_1613938028_630f6d32c7.this.serviceBound = true;
            // The controls are refreshed first, so the seek bar and title show the service's state
            // before any playlist swap below.
            Audioplayer_1613938028_630f6d32c7.this.refreshPlayerState();
            // A paused session of this screen's list restarts the blinking time label that marks
            // the pause.
            if (Audioplayer_1613938028_630f6d32c7.this.audioService != null && Audioplayer_1613938028_630f6d32c7.this.isCurrentPlaylist() && Audioplayer_1613938028_630f6d32c7.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1613938028_630f6d32c7.this.startBlinking();
            }
            // If the service holds a non-empty list that isSameAs this one, the activity adopts
            // the service's object, so both share one current index and order, and the adapter is
            // pointed at it. A different non-empty list in the service is left alone.
            if (Audioplayer_1613938028_630f6d32c7.this.playlist != null && Audioplayer_1613938028_630f6d32c7.this.audioService != null) {
                Playlist playlist = Audioplayer_1613938028_630f6d32c7.this.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    if (Audioplayer_1613938028_630f6d32c7.this.playlist.isSameAs(playlist)) {
                        Audioplayer_1613938028_630f6d32c7.this.playlist = playlist;
                        Audioplayer_1613938028_630f6d32c7.this.audioService.startPosition = 0;
                        Audioplayer_1613938028_630f6d32c7.this.audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)Audioplayer_1613938028_630f6d32c7.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    // A service with no list, or an empty one, is given this screen's list, with
                    // its start offset and auto-resume cleared.
                    Audioplayer_1613938028_630f6d32c7.this.audioService.setPlaylist(Audioplayer_1613938028_630f6d32c7.this.playlist);
                    Audioplayer_1613938028_630f6d32c7.this.audioService.startPosition = 0;
                    Audioplayer_1613938028_630f6d32c7.this.audioService.setAutoResume(false);
                }
                // Autoplay is deferred until the bind completes. An explicit track from the intent
                // wins, otherwise track 0 plays when autoPlayPending is set. Both flags are
                // cleared, so this happens once per connection.
                if (Audioplayer_1613938028_630f6d32c7.this.autoPlayTrack >= 0) {
                    Audioplayer_1613938028_630f6d32c7.this.playTrack(Audioplayer_1613938028_630f6d32c7.this.autoPlayTrack);
                    Audioplayer_1613938028_630f6d32c7.this.autoPlayTrack = -1;
                    Audioplayer_1613938028_630f6d32c7.this.autoPlayPending = false;
                } else if (Audioplayer_1613938028_630f6d32c7.this.autoPlayPending) {
                    Audioplayer_1613938028_630f6d32c7.this.playTrack(0);
                    Audioplayer_1613938028_630f6d32c7.this.autoPlayPending = false;
                }
            }
            // Shuffle and repeat buttons are redrawn from the saved modes once the service is
            // known.
            Audioplayer_1613938028_630f6d32c7.this.updateIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared here; audioService keeps its last reference until
            // onDestroy.
            Audioplayer_1613938028_630f6d32c7.this.serviceBound = false;
        }
    };
    /**
     * Binding to AudioCacheService, requested on every onStart and unbound in onStop when
     * cacheBound is set.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Audioplayer_1613938028_630f6d32c7.this.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).serviceRef.get();
            Audioplayer_1613938028_630f6d32c7.this.cacheBound = true;
            // Two fixed data-file names are passed to the cache service on connect; the one given
            // to requestLoad is specific to this screen.
            Audioplayer_1613938028_630f6d32c7.this.audioCacheService.setCurrentItem("audio_cache.dat");
            Audioplayer_1613938028_630f6d32c7.this.audioCacheService.requestLoad("Audioplayer_1613938028_630f6d32c7_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audioplayer_1613938028_630f6d32c7.this.cacheBound = false;
            // cacheConnection is dropped with the binding.
            Audioplayer_1613938028_630f6d32c7.this.cacheConnection = null;
        }
    };
    // Toggles the current time label on and off while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable(){

        @Override
        public final void run() {
            if (Audioplayer_1613938028_630f6d32c7.this.currentTimeView != null) {
                // INVISIBLE keeps the layout width, so
                // the row does not shift while blinking.
                int visibility = Audioplayer_1613938028_630f6d32c7.this.titleBlinkVisible ? View.VISIBLE : View.INVISIBLE;
                Audioplayer_1613938028_630f6d32c7.this.currentTimeView.setVisibility(visibility);
                Audioplayer_1613938028_630f6d32c7.this.titleBlinkVisible = !Audioplayer_1613938028_630f6d32c7.this.titleBlinkVisible;
            }
        }
    });
    private Runnable progressRunnable;

    public Audioplayer_1613938028_630f6d32c7() {
        // The runnable is built in the constructor so it can repost itself through the field. Each
        // run copies the service position into the seek bar and time label. It reschedules one
        // second later only while the service is still playing, so polling stops by itself on
        // pause or stop, and also once onStop has cleared seekBar.
        this.progressRunnable = new Runnable(){

            @Override
            public final void run() {
                if (Audioplayer_1613938028_630f6d32c7.this.audioService == null) {
                    return;
                }
                if (Audioplayer_1613938028_630f6d32c7.this.seekBar != null) {
                    int n = Audioplayer_1613938028_630f6d32c7.this.audioService.getCurrentPosition();
                    // -1 from getCurrentPosition means no position is known; in that case the
                    // label shows 0:00.
                    if (n != -1) {
                        Audioplayer_1613938028_630f6d32c7.this.seekBar.setProgress(n);
                        Audioplayer_1613938028_630f6d32c7.this.setCurrentTime(TimeFormatter.format(n));
                    } else {
                        Audioplayer_1613938028_630f6d32c7.this.seekBar.setProgress(n);
                        Audioplayer_1613938028_630f6d32c7.this.setCurrentTime("0:00");
                    }
                    // The next tick is scheduled on the seek bar's own queue, so it runs on the UI
                    // thread.
                    if (Audioplayer_1613938028_630f6d32c7.this.audioService.isPlaying()) {
                        Audioplayer_1613938028_630f6d32c7.this.seekBar.postDelayed(Audioplayer_1613938028_630f6d32c7.this.progressRunnable, 1000L);
                    }
                }
            }
        };
    }

    /**
     * Builds the share text for an item. With a title and any of artist, album or year, the result
     * is the title followed by the present parts in parentheses, e.g. title "Song", artist "Band",
     * no album or year gives "Song (Band)", and title "Song" with only album "LP" gives "Song
     * (LP)". Without a title the URI alone is used, and with neither an empty string. The result
     * is always wrapped in R.string.listening_to.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String string = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                // Remote items get their URI after a space, so the shared text points to the
                // stream; local items use the title text alone.
                string = audioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    string = audioItem.uri;
                }
            }
        }
        // getString formats the built text into the listening_to resource, so even an empty text
        // produces the resource's fixed words.
        return this.getString(R.string.listening_to, string);
    }

    /**
     * requestCode is 1 (ringtone), 2 (notification) or 3 (alarm), and trackIndex is a track index.
     * Both are stored first so the permission callbacks can finish the job later. They are reset
     * to -1 once the request ends in any way.
     */
    private void requestSetSound(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        // Storage access must be asked for first when it is not granted.
        // The rationale dialog is shown only when the platform asks for it.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirm(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // showConfirm passes one
                        // listener for both buttons, so it has to tell them apart here.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Audioplayer_1613938028_630f6d32c7.this.pendingRequestCode = -1;
                                Audioplayer_1613938028_630f6d32c7.this.pendingTrackIndex = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The stored request code doubles as the permission request code,
                                // so onRequestPermissionsResult can map the grant back to the
                                // chosen sound type.
                                ActivityCompat.requestPermissions(Audioplayer_1613938028_630f6d32c7.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1613938028_630f6d32c7.this.pendingRequestCode);
                                return;
                            }
                            default: {
                                Audioplayer_1613938028_630f6d32c7.this.pendingRequestCode = -1;
                                Audioplayer_1613938028_630f6d32c7.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Dismissing the dialog with back or an outside tap also drops the pending
                        // request.
                        Audioplayer_1613938028_630f6d32c7.this.pendingRequestCode = -1;
                        Audioplayer_1613938028_630f6d32c7.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // No rationale is needed, so the permission is asked for directly. The pending fields
            // stay set until onRequestPermissionsResult clears them.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // Storage access is already held, so the work runs now. Request code 3 maps to sound type
        // 4 for the alarm, and any other code does nothing.
        switch (requestCode) {
            case 1: {
                this.setAsSound(trackIndex, 1);
                break;
            }
            case 2: {
                this.setAsSound(trackIndex, 2);
                break;
            }
            case 3: {
                this.setAsSound(trackIndex, 4);
                break;
            }
            default: {
                break;
            }
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Called from the info tasks' callbacks and from the asset-open failure path. It clears the
     * task and pending item at once, then posts the dialog work to the handler. The posted step
     * removes the progress dialog (id 3), fills the info fields and shows the info dialog (id 2).
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable(){

                @Override
                public final void run() {
                    // Removing rather than dismissing dialog 3 discards it, so the next request
                    // builds a fresh progress dialog.
                    Audioplayer_1613938028_630f6d32c7.this.removeDialog(3);
                    // Stream stats are built only for a non-null info object that is not the same
                    // reference as ShoutcastInfo.empty().
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // A non-empty song title goes below the item title after a blank line,
                        // e.g. "Radio" then a blank line then "Current Song".
                        Audioplayer_1613938028_630f6d32c7.this.trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0 ? audioItem.title + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle() : audioItem.title;
                        // NOT_A_STREAM leaves the stats empty, so that section hides. Otherwise
                        // status 0 reads offline and any other value online, followed by one line
                        // each for current and unique listeners, peak listeners, max listeners and
                        // bitrate.
                        Audioplayer_1613938028_630f6d32c7.this.trackInfoShoutcast = shoutcastInfo.status == ShoutcastInfo.NOT_A_STREAM ? "" : Audioplayer_1613938028_630f6d32c7.this.getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + Audioplayer_1613938028_630f6d32c7.this.getString(R.string.metadata_current_listeners, Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners)) + lineSeparator + Audioplayer_1613938028_630f6d32c7.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.peakListeners)) + lineSeparator + Audioplayer_1613938028_630f6d32c7.this.getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.maxListeners)) + lineSeparator + Audioplayer_1613938028_630f6d32c7.this.getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.bitrate));
                    } else {
                        Audioplayer_1613938028_630f6d32c7.this.trackInfoTitle = audioItem.title;
                        Audioplayer_1613938028_630f6d32c7.this.trackInfoShoutcast = "";
                    }
                    // Artist, album and year come from a file's tags; they are empty for a stream
                    // or without info, so their sections stay hidden in dialog 2.
                    Audioplayer_1613938028_630f6d32c7.this.trackInfoArtist = shoutcastInfo != null ? shoutcastInfo.artist : "";
                    Audioplayer_1613938028_630f6d32c7.this.trackInfoAlbum = shoutcastInfo != null ? shoutcastInfo.album : "";
                    Audioplayer_1613938028_630f6d32c7.this.trackInfoYear = shoutcastInfo != null ? shoutcastInfo.year : "";
                    Audioplayer_1613938028_630f6d32c7.this.trackInfoDescription = audioItem.description;
                    // Fresh info always opens at the top; only a restore after rotation carries a
                    // saved offset.
                    Audioplayer_1613938028_630f6d32c7.this.trackInfoScrollY = 0;
                    // showingTrackInfo must be set before showDialog(2), because onPrepareDialog
                    // fills the views only when it is true.
                    Audioplayer_1613938028_630f6d32c7.this.showingTrackInfo = true;
                    Audioplayer_1613938028_630f6d32c7.this.showDialog(2);
                    Audioplayer_1613938028_630f6d32c7.this.isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Tints the shuffle button: the plain shuffle icon in the secondary color for SEQUENTIAL, the
     * primary color for SHUFFLE with the current drawable kept. Any other mode falls back to the
     * plain icon in the secondary color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            int n;
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    n = this.secondaryColor;
                    break;
                }
                case SHUFFLE: {
                    n = this.primaryColor;
                    break;
                }
                default: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            imageButton.setColorFilter(n, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to this screen's list and to the service's list, updates the button, saves
     * the mode under PLAYLIST_MODE and shows the message when one is given. Menu paths pass null,
     * so they change the mode silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        // The service's list may be a separate object from the local one, so it gets the mode as
        // well.
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service list is shuffled only when there is no local list or its order differs
            // from the just-shuffled local one. When both already share an order, as after the
            // activity adopted the service's object, the second shuffle is skipped.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(shuffleMode);
        // commit writes synchronously, so getSavedShuffleMode reads the new value on any later
        // call.
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Sets the repeat icon and tint: OFF gives the repeat icon in the secondary color, ONE_TRACK
     * the repeat-one icon in the primary color, and ALL_TRACKS the repeat icon in the primary
     * color. Any other mode falls back to the repeat icon in the secondary color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int n;
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    n = this.secondaryColor;
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    n = this.primaryColor;
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    n = this.primaryColor;
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            imageView.setColorFilter(n, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Unlike shuffle, repeat goes to the service through setRepeatMode rather than onto the
     * service's playlist object. Then the local playlist, the button, the REPEAT_MODE preference
     * and the optional toast follow.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument, while a
     * cancel reports through the separate listener.
     */
    private void showConfirm(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.allow_access, onClickListener).setNegativeButton(R.string.deny_access, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * The pause button shows only while playing this screen's list, and play shows otherwise.
     */
    private void updateControls(boolean playing) {
        boolean showPause = playing && this.isCurrentPlaylist();
        // Play and pause views are looked up lazily and cached. onStop does not clear these two,
        // so they persist across restarts.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and a file exists at the
     * service's path for it. CacheSyncTask uses it to correct downloaded flags.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null uri that differs from lastBad7Html. onPrepareDialog uses it to skip a
     * metadata fetch for a stream that already failed.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(this.lastBad7Html);
    }

    /**
     * Stores the request as requestSetSound does, then asks before opening the system
     * write-settings screen for this package with request code 50. onActivityResult resumes
     * through requestSetSound if access was granted, which may then ask for storage access too.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        this.showConfirm(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Audioplayer_1613938028_630f6d32c7.this.pendingRequestCode = -1;
                        Audioplayer_1613938028_630f6d32c7.this.pendingTrackIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        // The data URI scopes the settings screen to this package, so the user
                        // sees only this app's switch.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
                        Audioplayer_1613938028_630f6d32c7.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Audioplayer_1613938028_630f6d32c7.this.pendingRequestCode = -1;
                        Audioplayer_1613938028_630f6d32c7.this.pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audioplayer_1613938028_630f6d32c7.this.pendingRequestCode = -1;
                Audioplayer_1613938028_630f6d32c7.this.pendingTrackIndex = -1;
            }
        });
    }

    // Hands the given playlist to the audio service, keeping the service's current track when both lists match
    private void applyPlaylistToService(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service list matches this screen's current list, the index work is
                // skipped. Otherwise a service list that is not isSameAs the new one stops here
                // and the service is left untouched. If they are the same, the service's current
                // item is found in the new list by item and then by URI, e.g. a reloaded list
                // where the playing track moved from index 2 to 4 gets index 4.
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service list's own index is kept only if its item is the one the service
                    // is actually playing.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list inherits the service's playback state whenever the service has a
                // list.
                newPlaylist.playbackState = this.audioService.getState();
            }
            // The service always receives the new list here, with its start offset reset.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * One Toast is reused, so quick messages replace each other instead of queueing; duration 0 is
     * Toast.LENGTH_SHORT.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * -1 means no color was supplied, so a contrast color is derived from the toolbar theme.
     * If that theme attribute is not set, primaryColor keeps its previous value. The secondary
     * color falls back to primary unless the theme gives an accent.
     */
    private void applyTheme(int color) {
        if (color == -1) {
            int style = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (style != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, style));
                this.primaryColor = color;
            }
        } else {
            this.primaryColor = color;
        }
        // The secondary color starts equal to the primary and is replaced by a secondary text
        // color derived from the toolbar theme when that theme exists.
        this.secondaryColor = this.primaryColor;
        int style = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (style != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, style), this.primaryColor);
        }
        // Play, pause, previous, next, title and both time labels take the primary color. Shuffle
        // and repeat take the secondary color, and their indicator methods may later raise them to
        // the primary color.
        ImageView imageView = (ImageView)this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.pause)) != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.primaryColor);
        }
        if ((textView = (TextView)this.findViewById(R.id.time_current)) != null) {
            textView.setTextColor(this.primaryColor);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.prev)) != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.next)) != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.indicator_shuffle)) != null) {
            imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.indicator_repeat)) != null) {
            imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        if ((textView = (TextView)this.findViewById(R.id.time_total)) != null) {
            textView.setTextColor(this.primaryColor);
        }
    }

    /**
     * soundType is 1, 2 or 4. The checks run in order: storage
     * mounted, playlist present, valid index, not a live stream, and a phone radio for ringtones.
     * The actual change is done by SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int soundType) {
        if (Audioplayer_1613938028_630f6d32c7.isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.isValidIndex(trackIndex) ? this.playlist.getItem(trackIndex) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        // Toast duration 1 is Toast.LENGTH_LONG. The readable sound type name goes
                        // into the message.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(soundType)), 1).show();
                        return;
                    }
                    // Sound type 1 is the ringtone, which needs a phone radio; notification and
                    // alarm sounds are still allowed without one.
                    if (!this.hasPhoneService() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        return;
                    }
                    // The item, the playlist's asset folder and the sound type go to
                    // SetRingtoneService. Its success or error comes back as a local broadcast
                    // that SetRingtoneReceiver listens for.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", soundType);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(soundType)), 1).show();
    }

    /**
     * The total-time label is looked up lazily and cached until the activity is gone.
     */
    private void setTotalTime(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Sets the local index, then proceeds only if the adapter has an item at that position and the
     * service exists. The service gets this list and is started with the track index. If the
     * service is not bound yet, a bind is started and the refresh waits for onServiceConnected;
     * otherwise the controls refresh at once.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        // recyclerView is assigned in onCreate before any path can reach this method.
        PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            this.titleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                // serviceBinding stops onStart from binding a second time
                // while this bind is pending.
                this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            // Already bound, so the controls can be synced right away.
            this.refreshPlayerState();
        }
    }

    /**
     * The current-time label is looked up lazily; stopBlinking acts only after this lookup has
     * happened.
     */
    private void setCurrentTime(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Returns the text "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps sound type 1, 2 and 4 to the ringtone, notification and alarm names. Any other value
     * throws, so callers must pass a sound type and never request code 3.
     */
    private String getRingtoneTypeName(int soundType) {
        int resId;
        if (soundType != 4) {
            switch (soundType) {
                case 1: {
                    resId = R.string.ringtone;
                    break;
                }
                case 2: {
                    resId = R.string.notification_sound;
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
                }
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return this.getString(resId);
    }

    /**
     * statusText is updated even when the view is missing, so the text can still be saved and
     * restored.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    /**
     * Asks the playlist manager service to expand the list from the four resource arrays and save
     * it to the JSON file. A playlist carrying the folder, source, current modes and this class
     * name as id is first handed over through the static setLoadedPlaylist. The refresh progress
     * then starts; PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1613938028_630f6d32c7_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.folder = "Audioplayer_1613938028_630f6d32c7/playlist_11";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = this.getShuffleModeOrDefault();
        playlistExpander.repeatMode = this.getRepeatModeOrDefault();
        playlistExpander.id = this.getClass().getName();
        // The hand-over goes through a static slot and not through the intent, so it must happen
        // before startService.
        Audioplayer_1613938028_630f6d32c7_PlaylistManager.setLoadedPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613938028_630f6d32c7_track_files);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613938028_630f6d32c7_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613938028_630f6d32c7_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613938028_630f6d32c7_track_types);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938028_630f6d32c7_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshProgress();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll position. Autoplay runs only when the service is stopped, or paused on a
     * different list, so a session that is playing is not cut off and a paused session of this
     * list is not restarted.
     */
    private void updateList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1613938028_630f6d32c7));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListIndex();
        // Both a playlist and a bound service are needed; otherwise the autoplay flags stay set
        // for onServiceConnected.
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean matches = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !matches) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.autoPlayPending) {
                    return;
                }
                boolean matches = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !matches) {
                    this.playTrack(0);
                }
            }
            // autoPlayPending clears here whether or not playback started.
            this.autoPlayPending = false;
        }
    }

    /**
     * Named preference file holding the shuffle and repeat modes; the list position uses the
     * activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev291430.app1199512.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved mode comes first. getSavedRepeatMode returns null only when there is no
     * preferences object, and a never-saved mode reads as OFF, so the playlist and service
     * fallbacks apply only in the null case.
     */
    private Playlist.RepeatMode getRepeatModeOrDefault() {
        Playlist.RepeatMode repeatMode = this.getSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as the repeat lookup: the saved value, then the playlist, then the service, then
     * SEQUENTIAL, with a never-saved mode reading as SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleModeOrDefault() {
        Playlist.ShuffleMode shuffleMode = this.getSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences sharedPreferences = this.getPrefs();
        // valueOf throws IllegalArgumentException if the stored name matches no RepeatMode
        // constant.
        return sharedPreferences != null ? Playlist.RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences sharedPreferences = this.getPrefs();
        return sharedPreferences != null ? Playlist.ShuffleMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row stored under "listIndex", or row 0 when nothing was saved.
     */
    private void restoreListIndex() {
        SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            int n = sharedPreferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(n);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible, plus the playlist's
     * playback state and current index, in the activity's own preferences. restoreListIndex reads
     * back only listIndex.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int n = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (n == -1) {
                n = 0;
            }
            SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", n);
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
     * Starts the timer whose ticks toggle the current-time label.
     */
    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Main guard for live state: controls, seek and broadcasts reflect the service only when this
     * returns true.
     */
    private boolean isCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Below API 23 changing system settings needs no runtime grant, so it counts as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having phone service. Only a phone type of
     * PHONE_TYPE_NONE counts as none, which hides and refuses the ringtone option.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares with the "mounted" state name, which is Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view. Before the menu exists it only sets
     * startProgressWhenReady, and onCreateOptionsMenu starts it later.
     */
    private void startRefreshProgress() {
        boolean bl;
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            bl = false;
        } else {
            bl = true;
        }
        this.startProgressWhenReady = bl;
    }

    /**
     * Collapses the refresh action view if present and drops any deferred start.
     */
    private void stopRefreshProgress() {
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Re-reads the seek bar and syncs every control from the service. With this screen's list
     * current and prepared, it sets the max to the duration, the position, both time labels and,
     * when the title is missing or still the no-track text, the now-playing title; playback
     * restarts the one-second poll. Otherwise everything resets to 0:00 and no-track, blinking
     * stops and the rows redraw.
     */
    private void refreshPlayerState() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isCurrentPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // A real title already shown is kept, so a metadata title pushed by broadcast
                    // is not overwritten.
                    if (this.titleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int n = this.audioService.getCurrentPosition();
                    String string;
                    if (n != -1) {
                        this.seekBar.setProgress(n);
                        string = TimeFormatter.format(n);
                    } else {
                        this.seekBar.setProgress(0);
                        string = "0:00";
                    }
                    this.setCurrentTime(string);
                    int duration = this.audioService.getDuration();
                    this.setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // The listener is reinstalled on every refresh. Only user drags count, and they
                // seek only while the list is current, but the label follows the drag either way.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int n, boolean bl) {
                        if (bl && Audioplayer_1613938028_630f6d32c7.this.audioService != null) {
                            if (Audioplayer_1613938028_630f6d32c7.this.isCurrentPlaylist()) {
                                Audioplayer_1613938028_630f6d32c7.this.audioService.seekTo(n);
                            }
                            Audioplayer_1613938028_630f6d32c7.this.setCurrentTime(TimeFormatter.format(n));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                this.updateControls(this.audioService.isPlaying());
                return;
            }
            // This screen is not the one playing, so the bar is disabled and every readout shows
            // the idle state.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updateControls(false);
            this.setCurrentTime("0:00");
            this.setTotalTime("0:00");
            this.setTrackTitle(this.getString(R.string.no_track));
            this.stopBlinking();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands the current list to the manager through the static setLoadedPlaylist before starting
     * the SAVE service, which writes it to the JSON file.
     */
    private void saveExpandedPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.action.SAVE", null, this, Audioplayer_1613938028_630f6d32c7_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938028_630f6d32c7_playlist.json");
        Audioplayer_1613938028_630f6d32c7_PlaylistManager.setLoadedPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Redraws both mode buttons from the saved or fallback modes.
     */
    private void updateIndicators() {
        this.updateShuffleIndicator(this.getShuffleModeOrDefault());
        this.updateRepeatIndicator(this.getRepeatModeOrDefault());
    }

    /**
     * Acts only once currentTimeView has been looked up. The label is forced visible (0 is
     * View.VISIBLE), so a blink never leaves it hidden.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(0);
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        Audioplayer_1613938028_630f6d32c7.getEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Group ids encode the action and each item id carries the track position, which
     * onContextItemSelected reads back: 6 is info, 1 to 3 are the sound types and 4 is share. Each
     * entry depends on its enabled flag.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu contextMenu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is withheld on devices reporting no phone radio, matching
            // setAsSound's refusal.
            if (this.ringtoneEnabled && this.hasPhoneService()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Activity title resource, also set as the toolbar title in onCreate.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1613938028_630f6d32c7_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Names of the screens that count as this activity's parents, from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Passes this activity and "material" to the shared checker.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Code 50 is the write-settings screen opened by requestWriteSettings. Its result code is
     * ignored and canWriteSettings is checked again instead. A grant resumes the stored request
     * through requestSetSound; a refusal drops it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.requestSetSound(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestCode = -1;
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
     * Buttons map to service intents. Previous and next drive the service only while it plays this
     * list; otherwise they move the local index and redraw the rows. Shuffle toggles between two
     * modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play hands over the whole list first, then starts at the local current
                    // index, or 0 without a list.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    Audioplayer_1613938028_630f6d32c7.getEventName();
                    this.getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // With another list live, previous and next only move the highlighted track, and
                // nothing plays.
                if (this.isCurrentPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                    return;
                }
                if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            } else if (id == R.id.next) {
                if (this.isCurrentPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                    return;
                }
                if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            } else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
                if (this.getShuffleModeOrDefault() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    return;
                }
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Each tap advances one step and shows a toast naming the new mode.
                switch (this.getRepeatModeOrDefault()) {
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
     * Dispatches by group id, where the item id is the track position. Groups 1 to 4 and 6 come
     * from onCreateTrackMenu; 11 to 19 cover caching, per-row playback, restart and deletion.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // An item id of -1 carries no track position, so the base class handles it.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        // Info stores the item and opens the progress dialog (id 3), whose onPrepareDialog starts
        // the fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem != null) {
                    this.pendingTrackInfoItem = audioItem;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1: {
                if (this.ringtoneEnabled) {
                    // Sound actions need write-settings access first; without it the request goes
                    // through requestWriteSettings and resumes in onActivityResult.
                    if (this.canWriteSettings()) {
                        this.requestSetSound(1, itemId);
                        break;
                    }
                    this.requestWriteSettings(1, itemId);
                }
                break;
            }
            case 2: {
                if (this.notificationEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSetSound(2, itemId);
                        break;
                    }
                    this.requestWriteSettings(2, itemId);
                }
                break;
            }
            case 3: {
                if (this.alarmEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSetSound(3, itemId);
                        break;
                    }
                    this.requestWriteSettings(3, itemId);
                }
                break;
            }
            // Share builds plain text for the row's item and hands it to any app that accepts
            // ACTION_SEND.
            case 4: {
                if (this.shareEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            String text = this.getNowPlayingText(audioItem);
                            String shareText = text.length() == 0 ? this.getString(R.string.listening_to, AppUtils.getAppName(this, this.labelId)) : text;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            // Download then play. A PLAY intent for AudioService carries the track, list id,
            // manager prefix, an optional title and a pending LOAD intent for the playlist JSON.
            // It is wrapped in a PendingIntent and passed to the cache service's download as the
            // autoplay intent. Without a bound cache service the same request goes out as a
            // DOWNLOAD intent.
            case 11: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist playlist = this.playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613938028_630f6d32c7_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1613938028_630f6d32c7_PlaylistManager.createLoadIntent(this, "Audioplayer_1613938028_630f6d32c7_playlist.json");
                        // Each PendingIntent gets a fresh request code from RequestCodes.next,
                        // because PendingIntents with the same code and an equal intent would
                        // otherwise be merged, ignoring their extras.
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingIntent != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadItem(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", pendingIntent);
                                this.startService(downloadIntent);
                            }
                            Audioplayer_1613938028_630f6d32c7.getEventName();
                            this.getActivityTitleForAnalytics();
                            break;
                        }
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                    }
                }
                break;
            }
            // Download without autoplay, through the bound service when present, otherwise by a
            // DOWNLOAD intent with AUTOPLAY false.
            case 12: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (this.audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
                            this.startService(intent);
                            break;
                        }
                        this.audioCacheService.download(audioItem.uri);
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it the tap does nothing.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Both groups simply play the row.
            case 14:
            case 15: {
                this.playTrack(itemId);
                Audioplayer_1613938028_630f6d32c7.getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // Pause and stop apply only while the service plays this list and isCurrentIndex(itemId)
                // holds.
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
            // Restart: if the row is the live track, the service seeks to 0 and its cached
            // progress is zeroed. Otherwise only the cached progress is zeroed, which needs the
            // cache service. Rows redraw only if something changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoResume(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemProgress(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemProgress(this.playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the row's cached copy, through the bound service or else by a DELETE intent.
            case 19: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (this.audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
                            this.startService(intent);
                            break;
                        }
                        this.audioCacheService.deleteItem(audioItem.uri);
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
     * Inflates the controls into their stub, wires the buttons and sets up the list. It then
     * restores dialog and menu state from the bundle, reads autoplay hints from the intent on a
     * fresh start, and either starts a playlist load or builds the list straight from resources.
     * The theme is applied last with -1 until the toolbar swatch supplies a color.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1613938028_630f6d32c7_activity_title);
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id given in its layout. onToolbarSwatchReady
            // relies on this when it finds the controls as R.id.music_controls.
            viewStub.setInflatedId(View.NO_ID);
            // 8 is View.GONE, which hides the stub when nothing was inflated.
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(8);
            }
        }
        // Play and pause may already be cached; the other buttons are looked up only to register
        // this activity as their listener.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton = (ImageButton)this.findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        if ((imageButton = (ImageButton)this.findViewById(R.id.next)) != null) {
            imageButton.setOnClickListener(this);
        }
        if ((imageButton = (ImageButton)this.findViewById(R.id.indicator_shuffle)) != null) {
            imageButton.setOnClickListener(this);
        }
        if ((imageButton = (ImageButton)this.findViewById(R.id.indicator_repeat)) != null) {
            imageButton.setOnClickListener(this);
        }
        // recyclerView must exist in the layout; it is used without a null check here and
        // elsewhere.
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // labelId is -1 until it is resolved here. The share fallback text reads it later.
        if (this.labelId == -1) {
            this.labelId = AppUtils.getAppLabelId(this);
        }
        boolean trackInfoRequested;
        // On restore, the info dialog counts as requested when it was showing or a fetch was in
        // flight.
        if (bundle != null) {
            trackInfoRequested = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoRequested;
            this.lastBad7Html = bundle.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                trackInfoRequested = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoRequested = false;
        }
        Intent intent = this.getIntent();
        boolean fromNotification;
        // Intent extras are read only on a fresh start, so a rotation does not trigger autoplay
        // again.
        if (intent != null && bundle == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Restores and launches flagged fromNotification skip autoplay.
        this.autoPlayPending = bundle == null && !fromNotification;
        // When the manager is not already loading, an expandable list is loaded from the JSON file
        // by the manager, whose PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast arrives later. A
        // fixed list is built here and shown at once.
        if (!Audioplayer_1613938028_630f6d32c7_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613938028_630f6d32c7_track_types, R.array.Audioplayer_1613938028_630f6d32c7_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The load gets a max age of 0 when the track-info dialog was showing or being
                // fetched. Otherwise it gets one day.
                long maxAge = !this.showingTrackInfo && !trackInfoRequested ? AlarmManager.INTERVAL_DAY : 0L;
                Intent loadIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.action.LOAD", null, this, Audioplayer_1613938028_630f6d32c7_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938028_630f6d32c7_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                this.startService(loadIntent);
            } else {
                // A fixed list is built in one step from the four resource arrays under the asset
                // folder and stamped with the saved modes and this class name as id; updateList
                // then shows it and tries autoplay.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.folder = "Audioplayer_1613938028_630f6d32c7/playlist_11";
                playlistExpander = playlistExpander.fromResources(this, R.array.Audioplayer_1613938028_630f6d32c7_track_files, R.array.Audioplayer_1613938028_630f6d32c7_track_titles, R.array.Audioplayer_1613938028_630f6d32c7_track_descriptions, R.array.Audioplayer_1613938028_630f6d32c7_track_types);
                playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistExpander.shuffleMode = this.getShuffleModeOrDefault();
                playlistExpander.repeatMode = this.getRepeatModeOrDefault();
                playlistExpander.id = this.getClass().getName();
                this.playlist = playlistExpander.build();
                this.updateList();
            }
        } else {
            // A load is already running, so on a fresh start the flags are only recomputed, and
            // the refresh progress shows if the manager is expanding.
            if (bundle == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613938028_630f6d32c7_track_types, R.array.Audioplayer_1613938028_630f6d32c7_track_files);
            }
            if (Audioplayer_1613938028_630f6d32c7_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }
        // The volume keys on this screen change media volume.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.findViewById(R.id.contentAdLayout);
        AdManager.load();
        // "window" is the WINDOW_SERVICE name; the rotation is kept in lastRotation.
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 derives the control colors from the toolbar theme until onToolbarSwatchReady passes a
        // real color.
        this.applyTheme(-1);
    }

    /**
     * Dialog 2 shows the collected info; its view is kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState. Dialog 3 is an indeterminate progress dialog whose cancel aborts the
     * running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int n) {
        switch (n) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int n) {
                        // Closing the dialog either way clears the flag, so it is not restored
                        // after rotation.
                        Audioplayer_1613938028_630f6d32c7.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1613938028_630f6d32c7.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling acts only while a task runs; cancel(true) may interrupt its
                        // thread, and the dialog is discarded so a new request starts clean.
                        if (Audioplayer_1613938028_630f6d32c7.this.trackInfoTask != null) {
                            Audioplayer_1613938028_630f6d32c7.this.trackInfoTask.cancel(true);
                            Audioplayer_1613938028_630f6d32c7.this.trackInfoTask = null;
                            Audioplayer_1613938028_630f6d32c7.this.pendingTrackInfoItem = null;
                            Audioplayer_1613938028_630f6d32c7.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(n);
            }
        }
    }

    /**
     * Inflates the list menu. It keeps or drops the share item by shareActionEnabled and the
     * refresh item by needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // When kept, share is forced into the toolbar with its own icon.
        if (this.shareActionEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only for expandable playlists, and a progress display requested
        // earlier starts now.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshProgress();
            }
        } else {
            this.refreshItem = null;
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
     * Cancels any info fetch and drops the service reference, so callbacks that check audioService
     * find it null.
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
     * Shuffle items return false, so the base class still sees them; the other handled items
     * return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean bl;
        switch (menuItem.getItemId()) {
            // This screen answers with a fixed toast that there is no current track.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, 1).show();
                bl = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before the refresh replaces the list, so updateList
                // can restore it.
                this.saveListState();
                this.expandPlaylist();
                Audioplayer_1613938028_630f6d32c7.getEventName();
                this.getActivityTitleForAnalytics();
                bl = true;
                break;
            }
            case R.id.repeat_mode_all: {
                bl = false;
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    bl = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                bl = false;
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    bl = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                bl = false;
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    bl = true;
                }
                break;
            }
            // Share prefers the service's now-playing text when it is prepared, skipping the
            // no-track text and adding the current remote item's URI. Without a prepared service
            // it uses the list's current item.
            case R.id.share: {
                String string = "";
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        string = this.getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (string.length() > 0) {
                            string = string + " ";
                        }
                        string = string + audioItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    string = this.getNowPlayingText(this.playlist.getCurrentItem());
                }
                // An empty result falls back to the listening_to text with the app's name.
                String shareText = string.length() == 0 ? this.getString(R.string.listening_to, AppUtils.getAppName(this, this.labelId)) : string;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                bl = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                bl = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                bl = false;
                break;
            }
            // Stop is sent whenever a service is bound, even if it plays another list.
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                bl = true;
                break;
            }
            default: {
                bl = false;
                break;
            }
        }
        return bl || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saving list state here covers every exit path, including rotation and leaving the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.retainingInstance = false;
    }

    /**
     * Runs each time a dialog is shown, including its re-creation after rotation. For dialog 2 it
     * fills the title, or a no-title text, and shows artist, album, year, stream stats and
     * description only when non-empty, hiding heading, divider and text together otherwise. For
     * dialog 3 it starts the fetch that later fills dialog 2.
     */
    @Override
    protected void onPrepareDialog(int n, Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        if (n == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows the track_has_no_title text.
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }
                View view = this.trackInfoView.findViewById(R.id.artist_heading);
                View view2 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView view3 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (view3 != null) {
                        view3.setText(this.trackInfoArtist);
                        view3.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (view3 != null) {
                        view3.setVisibility(8);
                    }
                }
                view = this.trackInfoView.findViewById(R.id.album_heading);
                view2 = this.trackInfoView.findViewById(R.id.album_line);
                view3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (view3 != null) {
                        view3.setText(this.trackInfoAlbum);
                        view3.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (view3 != null) {
                        view3.setVisibility(8);
                    }
                }
                view = this.trackInfoView.findViewById(R.id.year_heading);
                view2 = this.trackInfoView.findViewById(R.id.year_line);
                view3 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (view3 != null) {
                        view3.setText(this.trackInfoYear);
                        view3.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (view3 != null) {
                        view3.setVisibility(8);
                    }
                }
                view = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                view2 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                view3 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (view3 != null) {
                        view3.setText(this.trackInfoShoutcast);
                        view3.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (view3 != null) {
                        view3.setVisibility(8);
                    }
                }
                view = this.trackInfoView.findViewById(R.id.description_heading);
                view2 = this.trackInfoView.findViewById(R.id.description_line);
                view3 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (view3 != null) {
                        view3.setText(this.trackInfoDescription);
                        view3.setVisibility(0);
                        // The scroll is posted so it runs after the new text is laid out;
                        // trackInfoScrollY brings back the offset saved across rotation.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable(){

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1613938028_630f6d32c7.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (view3 != null) {
                        view3.setVisibility(8);
                    }
                }
            }
        } else if (n == 3) {
            // Three fetch paths: a live stream uses StreamMetadataTask unless its URI failed
            // before, an asset opens its file descriptor under the playlist folder for
            // AssetInfoTask, and anything else uses StreamInfoTask on the URI. Each task reports
            // back through showTrackInfo.
            final AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem != null) {
                // A stream that failed before skips the network and shows the dialog without
                // stats.
                if (audioItem.type.isLiveStream()) {
                    if (this.isNewHtml(audioItem.uri)) {
                        this.pendingTrackInfoItem = audioItem;
                        TrackInfoListener streamCallback = new TrackInfoListener(){

                            @Override
                            public final void onTrackInfo(ShoutcastInfo shoutcastInfo) {
                                Audioplayer_1613938028_630f6d32c7.this.showTrackInfo(audioItem, shoutcastInfo);
                            }

                            @Override
                            public final void onTrackInfoError() {
                                // The failing URI is remembered, so the next request for it skips
                                // the fetch.
                                Audioplayer_1613938028_630f6d32c7.this.lastBad7Html = audioItem.uri;
                                Audioplayer_1613938028_630f6d32c7.this.showTrackInfo(audioItem, ShoutcastInfo.empty());
                            }
                        };
                        StreamMetadataTask shoutcastInfoTask = new StreamMetadataTask(streamCallback);
                        this.trackInfoTask = shoutcastInfoTask;
                        shoutcastInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    this.showTrackInfo(audioItem, ShoutcastInfo.empty());
                    return;
                }
                this.pendingTrackInfoItem = audioItem;
                TrackInfoListener callback = new TrackInfoListener(){

                    @Override
                    public final void onTrackInfo(ShoutcastInfo shoutcastInfo) {
                        Audioplayer_1613938028_630f6d32c7.this.showTrackInfo(audioItem, shoutcastInfo);
                    }

                    @Override
                    public final void onTrackInfoError() {
                        Audioplayer_1613938028_630f6d32c7.this.showTrackInfo(audioItem, ShoutcastInfo.empty());
                    }
                };
                // Asset items are read from the app package through AssetManager.openFd.
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // E.g. folder "Audioplayer_1613938028_630f6d32c7/playlist_11" and uri
                        // "a.mp3" give "Audioplayer_1613938028_630f6d32c7/playlist_11/a.mp3"; an
                        // empty or missing folder leaves the uri as is.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable(){

                                @Override
                                public final void run() {
                                    Audioplayer_1613938028_630f6d32c7.this.showTrackInfo(audioItem, ShoutcastInfo.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                // Non-asset, non-live items are read by URI in the background.
                StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                this.trackInfoTask = streamInfoTask;
                streamInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item the progress dialog is removed, posted so it runs after this
            // prepare call returns.
            if (this.handler != null) {
                this.handler.post(new Runnable(){

                    @Override
                    public final void run() {
                        Audioplayer_1613938028_630f6d32c7.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the current modes each time the menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleModeOrDefault() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem menuItem2 = menu.findItem(R.id.repeat_mode);
        if (menuItem2 != null) {
            SubMenu subMenu = menuItem2.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatModeOrDefault();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int n, String[] arrstring, int[] arrn) {
        // Permission request codes 1–3 map to sound types 1, 2 and 4.
        // The stored request is cleared afterwards whatever the outcome.
        switch (n) {
            case 1: {
                // An empty result array means the request was interrupted, so it is treated as
                // denied.
                if (arrn.length > 0 && arrn[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (arrn.length > 0 && arrn[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (arrn.length > 0 && arrn[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(n, arrstring, arrn);
                break;
            }
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Reloads ads on return only for expandable playlists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.reload();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set when the framework retains state for a configuration change; onPause clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back: track-info state and text, the info dialog's live
     * scroll offset, the refresh menu flags, expandability and the status text.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live view only while the info dialog shows; otherwise
        // no offset is saved and onCreate reads 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService unless bound or binding, binds to AudioCacheService, registers the
     * three local receivers once each, and refreshes the controls. onStop undoes each of these
     * steps.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // The START action with player type 0 binds with auto-create, so the service is created if
        // needed; playback requests go through startService.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // This bind is requested on each start; onStop unbinds it only when cacheBound was set by
        // the connection callback.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is created only when its field is null, and onStop nulls it, so one
        // registration exists per visible period.
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        // Runs before the bind completes, so it may show the idle state until onServiceConnected
        // refreshes again.
        this.refreshPlayerState();
    }

    /**
     * Saves the expanded list unless a save is running, cancels cache sync, unbinds both services,
     * drops the receivers and clears cached views, so the next start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Writing the list on each stop keeps the JSON file current with index and order changes.
        if (this.playlistExpandable && !Audioplayer_1613938028_630f6d32c7_PlaylistManager.isSaving(this)) {
            this.saveExpandedPlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.serviceConnection);
            // Clearing serviceBinding lets the next onStart bind again.
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // With seekBar cleared, progressRunnable stops updating and reposting on its next run.
        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int lightColor) {
        // -1 means no toolbar color was found, and the controls keep their background. lightColor goes to
        // applyTheme, where -1 picks a theme-derived color.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        // lightColor goes to applyTheme even when toolbarColor was -1.
        this.applyTheme(lightColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Supplies audio_main as the layout, which must contain the stub, recycler and control ids
     * looked up in onCreate.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions; onReceive only
     * compares the action.
     */
    public class SetRingtoneReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the manager's results. LOADED and EXPANDED both adopt the static loaded list, stamp
     * it with the saved modes, sync the service and redraw. LOADED also saves the list back and
     * resumes blinking if paused, while EXPANDED stops the refresh progress. NOT_LOADED falls back
     * to expanding from resources, and an ERROR_EXPANDING status stops the progress.
     */
    public class PlaylistManagerReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // updateService is computed before the list is replaced. The service gets the new
                // list only if it is bound and either has no list or holds one isSameAs the old
                // local list.
                boolean updateService = true;
                if (Audioplayer_1613938028_630f6d32c7.this.audioService == null || Audioplayer_1613938028_630f6d32c7.this.audioService.getPlaylist() != null && !Audioplayer_1613938028_630f6d32c7.this.audioService.getPlaylist().isSameAs(Audioplayer_1613938028_630f6d32c7.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1613938028_630f6d32c7.this.getRepeatModeOrDefault();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1613938028_630f6d32c7.this.getShuffleModeOrDefault();
                Playlist loadedPlaylist = Audioplayer_1613938028_630f6d32c7_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1613938028_630f6d32c7.this.playlist = loadedPlaylist;
                    Audioplayer_1613938028_630f6d32c7.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1613938028_630f6d32c7.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1613938028_630f6d32c7.this.applyPlaylistToService(Audioplayer_1613938028_630f6d32c7.this.playlist);
                    Audioplayer_1613938028_630f6d32c7.this.updateList();
                    Audioplayer_1613938028_630f6d32c7.this.updateIndicators();
                    Audioplayer_1613938028_630f6d32c7.this.saveExpandedPlaylist();
                    if (updateService) {
                        Audioplayer_1613938028_630f6d32c7.this.audioService.setPlaylist(Audioplayer_1613938028_630f6d32c7.this.playlist);
                        Audioplayer_1613938028_630f6d32c7.this.audioService.startPosition = 0;
                    }
                    Audioplayer_1613938028_630f6d32c7.this.refreshPlayerState();
                    if (Audioplayer_1613938028_630f6d32c7.this.audioService != null && Audioplayer_1613938028_630f6d32c7.this.isCurrentPlaylist() && Audioplayer_1613938028_630f6d32c7.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1613938028_630f6d32c7.this.startBlinking();
                    }
                }
                return;
            }
            // No saved file could be loaded, so the list is rebuilt from resources through the
            // manager.
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1613938028_630f6d32c7.this.expandPlaylist();
                return;
            }
            // The refresh progress stops even when no expanded list arrived.
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = true;
                if (Audioplayer_1613938028_630f6d32c7.this.audioService == null || Audioplayer_1613938028_630f6d32c7.this.audioService.getPlaylist() != null && !Audioplayer_1613938028_630f6d32c7.this.audioService.getPlaylist().isSameAs(Audioplayer_1613938028_630f6d32c7.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1613938028_630f6d32c7.this.getRepeatModeOrDefault();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1613938028_630f6d32c7.this.getShuffleModeOrDefault();
                Playlist loadedPlaylist = Audioplayer_1613938028_630f6d32c7_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1613938028_630f6d32c7.this.playlist = loadedPlaylist;
                    Audioplayer_1613938028_630f6d32c7.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1613938028_630f6d32c7.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1613938028_630f6d32c7.this.applyPlaylistToService(Audioplayer_1613938028_630f6d32c7.this.playlist);
                    Audioplayer_1613938028_630f6d32c7.this.updateList();
                    Audioplayer_1613938028_630f6d32c7.this.updateIndicators();
                    if (updateService) {
                        Audioplayer_1613938028_630f6d32c7.this.audioService.setPlaylist(Audioplayer_1613938028_630f6d32c7.this.playlist);
                        Audioplayer_1613938028_630f6d32c7.this.audioService.startPosition = 0;
                    }
                }
                Audioplayer_1613938028_630f6d32c7.this.stopRefreshProgress();
                return;
            }
            // SAVED needs no action; only ERROR is examined.
            if (!"com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException if the status name matches no
                    // PlaylistStatus constant.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING: {
                            Audioplayer_1613938028_630f6d32c7.this.stopRefreshProgress();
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

    public class AudioCacheServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors service broadcasts onto the controls, but only while the service plays this screen's
     * list; broadcasts for another list are ignored.
     */
    public class AudioServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The guard runs before the action is checked, so every action type is filtered the
            // same way.
            if (!Audioplayer_1613938028_630f6d32c7.this.isCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                // Preparing resets the position and shows pause; Stopped resets and blanks a real
                // title; Playing does a full refresh, which restarts progress polling; Paused
                // shows play and starts the blink. The rows redraw after any state.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (Audioplayer_1613938028_630f6d32c7.this.audioService != null) {
                            Audioplayer_1613938028_630f6d32c7.this.setTrackTitle(Audioplayer_1613938028_630f6d32c7.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1613938028_630f6d32c7.this.updateControls(true);
                        Audioplayer_1613938028_630f6d32c7.this.stopBlinking();
                        if (Audioplayer_1613938028_630f6d32c7.this.seekBar != null) {
                            Audioplayer_1613938028_630f6d32c7.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1613938028_630f6d32c7.this.setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        if (Audioplayer_1613938028_630f6d32c7.this.seekBar == null) {
                            Audioplayer_1613938028_630f6d32c7.this.seekBar = (SeekBar)Audioplayer_1613938028_630f6d32c7.this.findViewById(R.id.seekbar);
                        }
                        if (Audioplayer_1613938028_630f6d32c7.this.seekBar != null) {
                            Audioplayer_1613938028_630f6d32c7.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1613938028_630f6d32c7.this.setCurrentTime("0:00");
                        Audioplayer_1613938028_630f6d32c7.this.updateControls(false);
                        Audioplayer_1613938028_630f6d32c7.this.stopBlinking();
                        // A stopped player blanks the title unless it already shows the no-track
                        // text.
                        if (Audioplayer_1613938028_630f6d32c7.this.statusText != null && !Audioplayer_1613938028_630f6d32c7.this.statusText.equals(Audioplayer_1613938028_630f6d32c7.this.getString(R.string.no_track))) {
                            Audioplayer_1613938028_630f6d32c7.this.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Audioplayer_1613938028_630f6d32c7.this.refreshPlayerState();
                        Audioplayer_1613938028_630f6d32c7.this.updateControls(true);
                        Audioplayer_1613938028_630f6d32c7.this.stopBlinking();
                        break;
                    }
                    case Paused: {
                        Audioplayer_1613938028_630f6d32c7.this.updateControls(false);
                        Audioplayer_1613938028_630f6d32c7.this.startBlinking();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                RecyclerView.Adapter adapter = Audioplayer_1613938028_630f6d32c7.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Position pushes update the bar and label without waiting for the next poll.
            if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1613938028_630f6d32c7.this.seekBar != null) {
                    int n = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
                    Audioplayer_1613938028_630f6d32c7.this.seekBar.setProgress(n);
                    Audioplayer_1613938028_630f6d32c7.this.setCurrentTime(TimeFormatter.format(n));
                }
                return;
            }
            // An empty or missing text becomes no-track, and a non-empty one is blanked while
            // stopped, matching the Stopped handling.
            if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (Audioplayer_1613938028_630f6d32c7.this.audioService != null && Audioplayer_1613938028_630f6d32c7.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1613938028_630f6d32c7.this.statusText != null && !Audioplayer_1613938028_630f6d32c7.this.statusText.equals(Audioplayer_1613938028_630f6d32c7.this.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = Audioplayer_1613938028_630f6d32c7.this.getString(R.string.no_track);
                }
                Audioplayer_1613938028_630f6d32c7.this.setTrackTitle(text);
                return;
            }
            // TRACK_CHANGED needs no action here; an ERROR message replaces the title.
            if (!"com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1613938028_630f6d32c7.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache states of the playlist items in line with the cached files and the player state
    final class CacheSyncTask
    extends AsyncTask {
        /**
         * Owning activity; every read and update in doInBackground goes through it.
         */
        Audioplayer_1613938028_630f6d32c7 activity;

        /**
         * Walks the playlist in the background until done or cancelled. A downloaded flag without
         * an existing file, or with caching off, is cleared; a DOWNLOADED state sets the flag when
         * the file exists and otherwise resets to NONE. With a service, queued items download when
         * auto-download is on, stale PLAYING or STREAMING marks become STOPPED, and the live item
         * gets PLAYING, STREAMING or PAUSED. Returns whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCachingEnabled();
                boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    boolean isCurrent = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // When another list is live, rows are compared with AudioItem.empty(), so none
                    // counts as current.
                    AudioItem currentItem = isCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameAs(currentItem);
                            if (this.activity.audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // A file that is missing, or caching that is off, both clear
                                    // the downloaded flag.
                                    if (!(cacheEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setItemDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // cacheState was read before the updates above, so an item
                                // reconciled in this pass is still judged by its earlier state.
                                if (queueEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isCurrent || !isCurrentItem)) {
                                    this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The live item's state is always rewritten, whether or not it has a
                            // cache entry.
                            if (isCurrent && isCurrentItem) {
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // A stopped live item keeps its existing state.
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                this.activity.audioCacheService.setItemState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the downloaded flags are reconciled, with the same
                    // file checks as above.
                    int size = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (this.activity.audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (cacheEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setItemDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Back on the UI thread, the rows redraw only when something changed and the task was not
         * cancelled.
         */
        @Override
        protected final void onPostExecute(Object object) {
            Boolean changed = (Boolean)object;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
