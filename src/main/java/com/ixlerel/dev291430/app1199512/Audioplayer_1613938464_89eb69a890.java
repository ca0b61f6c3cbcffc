/*
 * Shows a playlist of audio tracks and keeps the transport controls, seek bar, title and shuffle
 * and repeat indicators in step with a bound player service, mostly through local broadcasts. The
 * playlist is built here from resource arrays, or loaded, expanded and saved by a playlist manager
 * service that reports back by broadcast. onStart binds the player and cache services and
 * registers the receivers, and onStop undoes each of these, so every UI path allows for a null
 * service. A per-track context menu fetches track info in background tasks shown through managed
 * dialogs, sets a track as a ringtone, notification or alarm sound after permission checks, shares
 * a description, and drives cache downloads. Shuffle and repeat modes are saved in shared
 * preferences and applied to both the shown list and the player's list.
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

public class Audioplayer_1613938464_89eb69a890 extends AndromoActivity implements View.OnClickListener,
    PlaylistAdapter.ItemClickListener, PlaylistAdapter.OnTrackMenuListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; the track-info keys
     * are package-visible while the progress and status keys are private.
     */
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String KEY_LAST_BAD_7_HTML = "LastBad7Html";
    static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * Preference file that holds only the shuffle and repeat modes, read through getPrefs. The
     * list scroll position uses the activity's own getPreferences file instead.
     */
    private static final String PREFS_FILE_NAME = "com.ixlerel.dev291430.app1199512.AudioActivity";
    private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Launch-intent extras, read in onCreate only on a fresh start with no saved state: a track
     * index to start playing, and a flag that turns off auto play when the activity is opened from
     * the notification.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK_INDEX = "AutoPlayTrack";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    private static final String EVENT_KEY = "_event";
    private static final String SOURCE_NAME = "Audio";

    private static final String DATA_KEY_PREFIX = "Audioplayer_1613938464_89eb69a890/";

    /**
     * Folder key given to the playlist expander in both onCreate and expandPlaylist, so both build
     * paths describe the same list.
     */
    private static final String PLAYLIST_KEY = DATA_KEY_PREFIX + "playlist" + "_18";
    /**
     * File the playlist manager loads from, saves to and builds its load intent for; the same name
     * is passed in every manager request.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1613938464_89eb69a890_playlist.json";

    /**
     * Managed dialog ids for showDialog: the info dialog shows fetched details, and the progress
     * dialog is shown first and starts the fetch in onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult to resume a
     * pending sound request.
     */
    private static final int REQUEST_CAN_WRITE_SETTINGS = 50;

    private static boolean sFirstRun = true;
    /**
     * Shared across instances; isParentReachable asks it whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker sParentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 means not looked up yet; onCreate fills it from AppUtils, and sharing uses it to name the
     * app when there is no track text.
     */
    int labelId = -1;

    /**
     * Set up once in onCreate with a linear layout manager; refreshList, the receivers and the
     * click handlers all redraw through its adapter.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Set in onServiceConnected and left null until then, and cleared in onDestroy; every use
     * checks for null.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;

    /**
     * The list this activity shows. When the player already holds the same list,
     * onServiceConnected replaces this with the player's instance, so both then work on one
     * object.
     */
    private Playlist playlist;
    private CacheConnection pendingLoader;

    /**
     * Pending sound request for the permission flows: the menu type 1 to 3 and the track index. -1
     * in either means nothing is pending; each finished, denied or cancelled attempt resets both.
     */
    private int permissionRequestCode = -1;
    private int pendingItemIndex = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainedInstance;
    private MenuItem refreshMenuItem;

    /**
     * Each receiver is non-null only while registered; onStart creates and registers one only when
     * the field is null, and onStop unregisters it and clears the field.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private Toast toast = null;

    /**
     * Pending auto play, consumed once by whichever of onServiceConnected or refreshList first
     * sees both a playlist and a service. autoPlayTrack of -1 means no specific index, and then
     * autoPlayOnStart starts track 0.
     */
    private boolean autoPlayOnStart;
    private int autoPlayTrack = -1;

    /**
     * startProgressWhenReady records a refresh-progress request made before the options menu
     * existed; needRefreshAction keeps the refresh menu item; playlistExpandable selects the
     * manager-based load. All three survive recreation through the saved state.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * Tints for the active controls and indicators (primary) and the inactive indicators
     * (secondary); applyThemeColors replaces both in onCreate and again when the toolbar colours
     * are ready.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int toolbarColor;

    /**
     * serviceBound turns true in onServiceConnected. bindPending stops onStart and playTrackAt
     * from binding again while a bind is under way; onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean cacheBound;
    private boolean bindPending = false;

    /**
     * Switches for the context-menu and share entries; all start enabled and are checked both when
     * building the menu and when handling a choice.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Blink phase: the next tick shows the time when true and hides it when false.
     */
    private boolean titleBlinkOn = false;

    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Last text passed to setTrackTitle, kept even without a view and saved across recreation.
     * Several paths compare it with the no_track string to decide whether a new title may replace
     * it.
     */
    private String statusText;

    /**
     * Display rotation taken in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Track-info state: the dialog's inflated view, whether the info dialog counts as open, the
     * texts filled by fillTrackInfo and the scroll offset. trackInfoItem is non-null while a fetch
     * is pending and is saved so that a recreated activity can resume it; trackInfoTask is the
     * running fetch, cancelled from the progress dialog and in onDestroy.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;

    // A stream URL whose metadata lookup failed is not tried again.
    volatile String lastBadHtml;

    /**
     * Created with the activity on its main thread; task callbacks post dialog work through it so
     * removeDialog and showDialog run on that thread.
     */
    private final Handler handler = new Handler();

    // Blinks the elapsed time while playback is paused.
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips visibility and then the phase, so the elapsed time appears on one
            // tick and disappears on the next; stopTitleBlink makes it visible again.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    /**
     * Polls the player once a second. It reschedules itself only while isPlaying is true, so a
     * pause or stop ends the loop by itself; a position of -1 is passed to the bar as is and shown
     * as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the service through serviceRef; the null checks below and in
            // updateSeekBar cover the case where get() yields null.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateSeekBar();

            // A paused player on this list resumes the blinking time when the activity reattaches,
            // since no state broadcast arrives for a pause that already happened.
            if (audioService != null && isPlayingThisPlaylist()
                && audioService.getState() == AudioService.PlaybackState.Paused) {
                blinkCurrentTime();
            }

            if (playlist != null && audioService != null) {

                // Three cases: the player has no list and takes this one; the player holds the
                // same list, so this activity adopts the player's instance with its current index
                // and state and points the adapter at it; or the player is on another list, which
                // is left untouched.
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSameAs(serviceList)) {
                    playlist = serviceList;
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }

                // Auto play runs only once both a playlist and a service exist. An explicit index
                // wins over starting at track 0, and both flags are cleared so refreshList does
                // not start playback a second time.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    playTrackAt(0);
                    autoPlayOnStart = false;
                }
            }

            // Runs even without a playlist, so the indicators show the saved modes as soon as the
            // service is known.
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once bound, the cache service is told its current item and asked to load this
            // activity's cache data file.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentItem("audio_cache.dat");
            cacheService.requestLoad("Audioplayer_1613938464_89eb69a890_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // pendingLoader is dropped together with the binding.
            pendingLoader = null;
        }
    };

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing telephony service counts as having a phone; only a device reporting
     * PHONE_TYPE_NONE counts as without one. That case hides the ringtone entry in the track menu
     * and blocks setting a ringtone.
     */
    private boolean hasPhoneService() {
        TelephonyManager service = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return service == null || service.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks that the app may change system settings; always true before Marshmallow.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || Settings.System.canWrite(this);
    }

    /**
     * Handles the playlist manager's broadcasts: a loaded or expanded list replaces the shown one,
     * a failed load starts an expansion, and an expansion error stops the refresh progress.
     * PLAYLIST_SAVED is registered but changes nothing here.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            boolean pushToPlayer;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            Playlist newPlaylist;

            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // These are computed before playlist is replaced, because afterwards matches()
                // would compare against the new list. pushToPlayer is true when the player has no
                // list or is on this activity's list; only then is the new list pushed to it.
                pushToPlayer = audioService != null
                    && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // The saved modes are read before the swap and copied onto the new list, so a list
                // read from the file does not override the user's shuffle and repeat choice.
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                newPlaylist = Audioplayer_1613938464_89eb69a890_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist may already hand the new list to the player, carrying
                    // over its current track; the pushToPlayer step repeats the hand-over only
                    // when the earlier check held.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    // Only the loaded path saves here; the expanded path relies on the
                    // SAVE_AFTER_EXPANDING extra sent by expandPlaylist.
                    savePlaylist();

                    if (pushToPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateSeekBar();
                    // The controls are rebuilt for the new list, and a player paused on it resumes
                    // the blinking time.
                    if (audioService != null && isPlayingThisPlaylist()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                        blinkCurrentTime();
                    }
                }

            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No stored list could be loaded, so the manager is asked to build one from the
                // resource arrays; its outcome comes back as a later broadcast.
                expandPlaylist();

            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same replacement as the loaded case but without saving, because the expand
                // request already asked the manager to save the result.
                pushToPlayer = audioService != null
                    && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                newPlaylist = Audioplayer_1613938464_89eb69a890_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();

                    if (pushToPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // The refresh progress is hidden whether or not a list arrived.
                hideRefreshProgress();

            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.broadcast.ERROR".equals(action)) {

                String statusStr = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws on a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING changes the UI.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Relays player broadcasts into the controls. Every broadcast is dropped unless the player is
     * on this activity's list, so playback of another list never drives these views.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or names no constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    // A track being prepared shows its title, the pause button, a visible time and
                    // a zeroed bar before any position arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        // On stop the title is blanked unless it already shows the no-track text,
                        // so that placeholder stays and any other text is cleared to an empty
                        // string.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    // Pause swaps to the play button and starts the blinking elapsed time; Playing
                    // and Preparing stop it again.
                    case Paused:
                        updatePlayPauseButtons(false);
                        blinkCurrentTime();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the adapter can show the new state
                // for each track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string. A real text is blanked while
                // the player is stopped and the title shows something other than that placeholder,
                // matching the Stopped case above.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                    && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
                // Error messages from the player replace the title; a missing message leaves it
                // unchanged.
                String message = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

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
     * Rebuilds the control panel from the player. The seek bar is looked up again on each call
     * because onStop clears the field; then the bar either mirrors the player's duration,
     * position, title and play state when the player is on this list, or is disabled with
     * placeholder times and the no-track title.
     */
    private void updateSeekBar() {

        this.seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (this.seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The bar's range is the track duration, so progress values are positions in
                    // the player's own time unit, the same values TimeFormatter formats.
                    this.seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when there is no view yet, no stored text, or the
                    // no-track placeholder, so an error or a blank set by a broadcast is kept.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    String timeText;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        timeText = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setCurrentTime(timeText);
                    // The position variable is reused for the duration; a duration of -1 shows as
                    // 0:00.
                    position = audioService.getDuration();
                    setTotalTime(position != -1 ? TimeFormatter.format(position) : "0:00");
                    // Starts the once-a-second poll, which keeps itself going only while the
                    // player plays.
                    if (audioService.isPlaying()) {
                        this.seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // Only changes made by the user seek; setProgress calls from the poll and
                // broadcasts arrive with fromUser false and are ignored, so they never feed back
                // into the player.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            // The time label follows the drag even when the player is on another
                            // list, though no seek is sent then.
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Reached when there is no service or the player is on another list; the controls
                // show an idle state and the rows are redrawn without a current track.
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Zeroes the bar and the time label, finding the bar first if onStop cleared it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True only when a service and a playlist exist and Playlist.isSameAs finds the player's list
     * equal to the shown one; every control that acts on this list checks it first.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Play and pause swap places: pause shows only when isPlaying is true and the player is on
     * this list, play shows in every other case. Both views are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {

        boolean forThisPlaylist = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (forThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (forThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The text is stored in statusText even when no view exists yet, so it is saved with the
     * instance state and compared by later updates.
     */
    private void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(trackTitle);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTime);
        }
    }

    /**
     * Stops the blink and makes the time visible again. blinkCurrentTime starts it.
     */
    private void stopTitleBlink() {
        // Does nothing until currentTimeView has been found, since it needs that view to make the
        // time visible.
        if (this.titleBlinker != null && this.currentTimeView != null) {
            this.titleBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void blinkCurrentTime() {
        // The blink timer drives the titleBlinker runnable above until stopTitleBlink.
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    private void updateModeIndicators() {
        // Both indicators are drawn from getShuffleMode and getRepeatMode, so the saved preference
        // decides what they show.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Hands the new playlist to the player, carrying over the current track when
     * the player's list matches the new one.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new list; a player with no list simply receives
        // the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.ensureInitialized();
                // When the player's list no longer matches the shown list it is replaced only if
                // isSameAs finds it equal to the new list; otherwise the player keeps its own list
                // and the method returns early.
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The old index is trusted only if it points at the item the player is on;
                    // otherwise that item is searched in the new list, first as an item and then
                    // by URI. Example: the player is on URI u at old index 3 and the new list has
                    // u at index 5, so index 5 becomes current.
                    int currentIndex = oldPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem playerItem = audioService.getCurrentItem();
                        if (playerItem != null) {
                            currentIndex = newPlaylist.indexOf(playerItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(playerItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // A not-found index of -1 or one outside the new list leaves the new list's
                    // own current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player's state is copied onto the new list, presumably for the adapter to
                // draw; it is set whenever the player had a list.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * False without a cache service or with a null or empty name; otherwise the file is checked on
     * disk at the path the cache service gives.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
            && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * The manager reads the list through its static current playlist, so setCurrentPlaylist must
     * run before the save request is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.action.SAVE",
            null, this, Audioplayer_1613938464_89eb69a890_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1613938464_89eb69a890_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only hands it the current list; then
     * the saved scroll is restored and any pending auto play is run.
     */
    private void refreshList() {

        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                this, this, playlist, R.layout.audio_list_row_audioplayer_1613938464_89eb69a890));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Auto play here starts a track only if the player is stopped, or paused on another list.
        // Example: the player is paused on this same list, so nothing plays, but the pending flags
        // are still cleared.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSameList) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (!autoPlayOnStart) {
                return;
            } else {
                boolean isSameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSameList) {
                    playTrackAt(0);
                }
            }
            autoPlayOnStart = false;
        }
    }

    private void restoreListPosition() {

        // Scrolls to the row saved by saveListPosition, or to row 0 when nothing was saved.
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        int index = prefs.getInt("listIndex", 0);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Stores the first fully visible row, with -1 for none becoming 0, plus the playlist's
     * playback state and current index, in the activity's private preferences. commit writes
     * synchronously before returning.
     */
    private void saveListPosition() {

        if (layoutManager == null) {
            return;
        }

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == -1) {
            index = 0;
        }

        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        if (edit == null) {
            return;
        }

        edit.putInt("listIndex", index);

        if (playlist != null) {
            edit.putString("playerState", playlist.playbackState.name());
            edit.putInt("currentTrack", playlist.getCurrentIndex());
        }

        edit.commit();
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
    }

    /**
     * SEQUENTIAL and any other unlisted mode reset the icon and use the inactive colour; SHUFFLE
     * only retints and keeps whatever icon is set.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                default:
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the shown list and to the player's list, then updates the indicator,
     * persists the mode and shows the optional message. Shuffling reorders a list; switching back
     * to sequential only changes its mode field here.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {

        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist list = audioService != null ? audioService.getPlaylist() : null;
        if (list != null) {
            list.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // the player's list is shuffled separately unless it is the activity's list
                if (playlist == null || !list.hasSameOrder(playlist)) {
                    list.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // The stored name is what getShuffleMode returns later, taking priority over the mode held
        // in either list.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference wins; the list, the player and finally SEQUENTIAL are consulted only
     * when getPrefs returns null. With nothing saved, the preference default SEQUENTIAL is
     * returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * OFF shows the plain repeat icon in the inactive colour, ONE_TRACK the repeat-one icon in the
     * active colour, and ALL_TRACKS the plain icon in the active colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {

        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (mode) {
                default:
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The mode goes to the player and the shown list, then to the indicator and the preference
     * file, so getRepeatMode returns it from then on.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same order as getShuffleMode: saved preference first, with OFF as the stored default, then
     * the list, the player and OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Stored values are constant names written by setShuffleMode; valueOf throws on any other
     * string.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString(PREFS_PLAYLIST_MODE,
            Playlist.ShuffleMode.SEQUENTIAL.name()))
            : null;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString(PREFS_REPEAT_MODE,
            Playlist.RepeatMode.OFF.name()))
            : null;
    }

    /**
     * Negative row indices are ignored; any other tap starts that track.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrackAt(index);
        getEventKey();
        getActivityTitleForAnalytics();
    }

    /**
     * Sets the list's index, hands the list to the player and sends a play intent carrying the
     * index. The item is looked up through the adapter, so nothing is sent without an adapter, an
     * item at that index and a service.
     */
    private void playTrackAt(int index) {

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            // The play request goes through startService, so the player runs as a started service
            // apart from this activity's binding.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next setTrackTitle look it up again.
            titleView = null;
            // Without a binding yet, binding with the same intent leads to onServiceConnected,
            // which refreshes the controls; when already bound they are refreshed now.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private static String getEventKey() {
        // Yields "audio_event" from the lower-cased source name and the event suffix.
        return SOURCE_NAME.toLowerCase() + EVENT_KEY;
    }

    /**
     * Builds the share text: the title, then whichever of artist, album and year are set, comma
     * separated in parentheses, then the URI for remote items. Example: title Song, artist A,
     * album B, local file gives "Song (A, B)". With no title only the URI is used. The result is
     * always wrapped by the listening_to format.
     */
    private String describeTrack(AudioItem item) {

        String trackInfo = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {

                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {

                    String titleBuilder = title + " (";
                    if (hasArtist) {
                        titleBuilder += artist;
                        if (hasAlbum) {
                            titleBuilder += ", " + album;
                        }
                        if (hasYear) {
                            titleBuilder += ", " + year;
                        }
                    } else if (hasAlbum) {
                        titleBuilder += album;
                        if (hasYear) {
                            titleBuilder += ", " + year;
                        }
                    } else if (hasYear) {
                        titleBuilder += year;
                    }
                    title = titleBuilder + ")";
                }

                if (item.isRemote()) {
                    trackInfo = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    trackInfo = title;
                }
            } else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackInfo = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackInfo);
    }

    private boolean isNewHtml(String html) {
        // True for a non-null URL other than the last one whose lookup failed; while lastBadHtml
        // is null every non-null URL counts as new.
        return html != null && !html.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The view is kept so onPrepareDialog can fill its fields and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Closing by OK or cancel clears the flag, so onPrepareDialog and the
                            // saved state no longer treat the dialog as open.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Cancelling the progress dialog stops the running fetch, forgets the pending item
                // and removes the dialog so the next showDialog builds a new one.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the info dialog the stored texts are copied into the view; for the progress dialog
        // the fetch for trackInfoItem starts here, so showing that dialog is what triggers
        // loading.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Skipped unless the info should be visible and the view exists.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }
            TextView tv;

            tv = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (tv != null) {
                // An empty or missing title shows the no-title text instead.
                tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            }

            // Each optional section has a heading, a separator line and a text; all three are
            // shown together when the value is non-empty and hidden together otherwise.
            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) { heading.setVisibility(View.VISIBLE); }
                if (line != null) { line.setVisibility(View.VISIBLE); }
                if (tv != null) {
                    tv.setText(trackInfoArtist);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) { heading.setVisibility(View.GONE); }
                if (line != null) { line.setVisibility(View.GONE); }
                if (tv != null) { tv.setVisibility(View.GONE); }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            tv = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) { heading.setVisibility(View.VISIBLE); }
                if (line != null) { line.setVisibility(View.VISIBLE); }
                if (tv != null) {
                    tv.setText(trackInfoAlbum);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) { heading.setVisibility(View.GONE); }
                if (line != null) { line.setVisibility(View.GONE); }
                if (tv != null) { tv.setVisibility(View.GONE); }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            tv = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) { heading.setVisibility(View.VISIBLE); }
                if (line != null) { line.setVisibility(View.VISIBLE); }
                if (tv != null) {
                    tv.setText(trackInfoYear);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) { heading.setVisibility(View.GONE); }
                if (line != null) { line.setVisibility(View.GONE); }
                if (tv != null) { tv.setVisibility(View.GONE); }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) { heading.setVisibility(View.VISIBLE); }
                if (line != null) { line.setVisibility(View.VISIBLE); }
                if (tv != null) {
                    tv.setText(trackInfoShoutcast);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) { heading.setVisibility(View.GONE); }
                if (line != null) { line.setVisibility(View.GONE); }
                if (tv != null) { tv.setVisibility(View.GONE); }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            tv = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (heading != null) { heading.setVisibility(View.VISIBLE); }
                if (line != null) { line.setVisibility(View.VISIBLE); }
                if (tv != null) {
                    tv.setText(trackInfoDescription);
                    tv.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the text has been laid out, restoring
                    // the offset saved with the instance state; showTrackInfo sets it to 0 for a
                    // fresh dialog.
                    final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scroll != null) {
                        scroll.post(new Runnable() {
                            @Override
                            public void run() {
                                scroll.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (heading != null) { heading.setVisibility(View.GONE); }
                if (line != null) { line.setVisibility(View.GONE); }
                if (tv != null) { tv.setVisibility(View.GONE); }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Copied to a final local so the callbacks below report on the item this fetch started
            // for.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams query the stream server unless this URL failed last time; a known
                // bad URL shows empty info at once without any request.
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        trackInfoItem = item;
                        TrackInfoListener streamMetadataCallback = new TrackInfoListener() {
                            @Override
                            public void onTrackInfoError() {
                                onTrackInfo(null);
                            }

                            @Override
                            public void onTrackInfo(ShoutcastInfo info) {
                                // A null or empty result records the URL as bad, so the next
                                // request for it skips the query.
                                if (info == null || info == ShoutcastInfo.empty()) {
                                    lastBadHtml = item.uri;
                                    info = ShoutcastInfo.empty();
                                }
                                showTrackInfo(item, info);
                            }
                        };
                        StreamMetadataTask metadataTask = new StreamMetadataTask(streamMetadataCallback);
                        trackInfoTask = metadataTask;
                        // The task runs the lookup in the background and reports through the
                        // callback, which passes the result to showTrackInfo.
                        metadataTask.execute(item.uri);
                        return;
                    }
                    showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                // File items are read by AssetInfoTask when they are assets and by StreamInfoTask
                // from the URI otherwise; a null result becomes empty info.
                trackInfoItem = item;
                TrackInfoListener streamInfoReceiver = new TrackInfoListener() {
                    @Override
                    public void onTrackInfoError() {
                        onTrackInfo(null);
                    }

                    @Override
                    public void onTrackInfo(ShoutcastInfo info) {
                        if (info == null) {
                            info = ShoutcastInfo.empty();
                        }
                        showTrackInfo(item, info);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(streamInfoReceiver);
                    trackInfoTask = assetTask;
                    try {
                        String uri = item.uri;
                        // The asset path is the folder, a slash and the URI, or the bare URI when
                        // the folder is empty. Example: folder f and URI a.mp3 give f/a.mp3.
                        // Without a playlist the fixed folder name is used.
                        String folder = playlist != null ? playlist.folder : "Audioplayer_1613938464_89eb69a890/playlist_18";
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            });
                        }
                    }
                    return;
                }
                StreamInfoTask infoTask = new StreamInfoTask(streamInfoReceiver);
                trackInfoTask = infoTask;
                infoTask.execute(item.uri);
                return;
            }
            // With no pending item, as when the fetch already finished before the dialog was shown
            // again, the progress dialog is just removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * Called from task callbacks. It clears the pending fetch at once, then on the handler's
     * thread removes the progress dialog, fills the fields, resets the scroll and shows the info
     * dialog.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {

        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcast;
        // Without server info only the item title is shown, and the server section stays empty and
        // hidden. Artist, album and year come from a file's tags; for a stream they are empty and hidden.
        if (info != null && info != ShoutcastInfo.empty()) {
            // A song title from the server is placed under the item title after two line
            // separators; without one only the item title is used.
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
            // The server section is empty for NOT_A_STREAM. Otherwise it lists online for a
            // non-zero status or offline for zero, then current and unique listeners, peak
            // listeners, maximum listeners and bitrate, one per line.
            shoutcast = info.status == ShoutcastInfo.NOT_A_STREAM ? "" : getString(info.status != 0 ? R.string.metadata_status_online
                : R.string.metadata_status_offline)
                + lineSeparator + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                + lineSeparator + getString(R.string.metadata_peak_listeners, info.peakListeners)
                + lineSeparator + getString(R.string.metadata_max_listeners, info.maxListeners)
                + lineSeparator + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year come only from the info; without it they become empty strings and
        // their sections are hidden.
        trackInfoArtist = info != null ? info.artist : "";
        trackInfoAlbum = info != null ? info.album : "";
        trackInfoYear = info != null ? info.year : "";
        trackInfoDescription = item.description;
    }

    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        // Group ids encode the action and item ids the track position, which onContextItemSelected
        // decodes: 6 info, 1 ringtone, 2 notification, 3 alarm and 4 share. A null list or invalid
        // position adds nothing.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry needs both its switch and a phone, as decided by hasPhoneService.
        if (ringtoneMenuEnabled && hasPhoneService()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Records the request, then either asks for storage permission and returns, leaving the
     * pending values for onRequestPermissionsResult, or, with permission already held, starts
     * setting the sound and clears them.
     */
    private void setAsSoundWithPermission(int type, int index) {

        permissionRequestCode = type;
        pendingItemIndex = index;

        // Any result other than PERMISSION_GRANTED means storage write access is still
        // missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            // When Android says a rationale is due, an explanation dialog comes first; Allow
            // requests the permission with the pending type as code, while Deny or cancel clears
            // the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audioplayer_1613938464_89eb69a890.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                                    break;
                                default:
                                    permissionRequestCode = -1;
                                    pendingItemIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            permissionRequestCode = -1;
                            pendingItemIndex = -1;
                        }
                    }
                );
                return;
            }
            // The menu type doubles as the permission request code, which
            // onRequestPermissionsResult switches on.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }

        // Menu types 1, 2 and 3 map to the RingtoneManager types.
        switch (type) {
            case 1:
                startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                startSetRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        permissionRequestCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 are the menu types; a grant sets the matching sound for the remembered
        // index, and a denial or an empty result does nothing. The pending request is cleared
        // afterwards for every code.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        pendingItemIndex = -1;
    }

    /**
     * Takes the RingtoneManager types, not the menu types 1 to 3. Any other value throws.
     */
    private String getSetToneLabel(int type) {

        // The resource id is picked from the type and read back as the label used in the failure
        // toasts.
        final int resId;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    /**
     * Checks run in order, each failure showing a toast and stopping: external storage mounted,
     * playlist present, valid index, not a live stream, and a phone when setting a ringtone.
     * SetRingtoneService then does the work with the item, its folder and the RingtoneManager
     * type.
     */
    private void startSetRingtone(int index, int type) {

        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSetToneLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSetToneLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {

        new AlertDialog.Builder(this)
            .setMessage(message).setPositiveButton(R.string.allow_access, clickListener)
            .setNegativeButton(R.string.deny_access, clickListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * Records the request, then on Allow opens the system screen for this package's write-settings
     * grant; onActivityResult resumes through REQUEST_CAN_WRITE_SETTINGS. Deny or cancel clears
     * the request.
     */
    private void showWriteSettingsDialog(final int type, final int pendingItemIndex) {

        permissionRequestCode = type;
        this.pendingItemIndex = pendingItemIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
                            startActivityForResult(intent, REQUEST_CAN_WRITE_SETTINGS);
                            break;
                        default:
                            permissionRequestCode = -1;
                            Audioplayer_1613938464_89eb69a890.this.pendingItemIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    permissionRequestCode = -1;
                    Audioplayer_1613938464_89eb69a890.this.pendingItemIndex = -1;
                }
            }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grant is checked again with canWriteSettings rather than from resultCode; when it
        // holds and a request is pending, the flow continues to the storage-permission step,
        // otherwise the request is dropped.
        if (requestCode == REQUEST_CAN_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingItemIndex != -1) {
                    setAsSoundWithPermission(permissionRequestCode, pendingItemIndex);
                }
            } else {
                permissionRequestCode = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the player unless already bound or binding, binds the cache service, registers the
     * three local receivers where not already held, and syncs the controls. Each step is undone in
     * onStop.
     */
    @Override
    public void onStart() {

        super.onStart();

        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;

            Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null,
                this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // This bind has no guard; onStop unbinds only when cacheBound shows the connection was
        // made.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            // TRACK_CHANGED is part of the filter but has no branch in AudioServiceReceiver, so it
            // changes nothing there.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Called before the bind completes, so the controls first show the idle state until
        // onServiceConnected runs it again.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is saved on stop unless the manager is already saving it.
        if (playlistExpandable && !Audioplayer_1613938464_89eb69a890_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both flags are reset together so the next onStart binds the player again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping the cached views makes the next updates look them up again after restart.
        this.titleView = null;
        this.seekBar = null;
        hideRefreshProgress();
    }

    // Brings the cache states of the playlist's tracks in line with the player and the cache settings.
    final class CacheSyncTask extends AsyncTask {

        /**
         * The activity whose playlist and services the background pass reads and updates.
         */
        Audioplayer_1613938464_89eb69a890 activity;

        @Override
        protected final Object doInBackground(Object... args) {

            Playlist list = activity.playlist;
            boolean changed = false;

            if (list != null && activity.cacheService != null) {
                // keepPlayed: a downloaded entry is kept only while caching is enabled and its
                // file exists. cacheQueued: queued entries are downloaded when auto download is
                // on.
                boolean keepPlayed = CacheSettings.isCachingEnabled();
                boolean cacheQueued = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {

                    boolean isServicePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the player is on another list, the comparison uses AudioItem.empty()
                    // instead of the player's item.
                    AudioItem playerItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    changed = false;

                    for (int i = 0; i < count && !isCancelled(); i++) {

                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {

                            final String uri = item.uri;
                            boolean isCurrent = item.isSameAs(playerItem);

                            if (activity.cacheService.containsItem(uri)) {

                                CacheItem cacheItem = activity.cacheService.getItem(uri);

                                // A set downloaded flag is cleared when caching is off or the file
                                // is missing. An entry in DOWNLOADED state without the flag either
                                // gains the flag, when the file exists and caching is on, or goes
                                // back to NONE.
                                if (cacheItem.downloaded) {
                                    if (!(keepPlayed && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.cacheService.setItemDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepPlayed && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setItemDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;

                                // A queued entry is downloaded only for a downloadable, non-live
                                // item. A PLAYING or STREAMING entry that is not the player's
                                // current item on this list is set to STOPPED.
                                if (cacheQueued && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!isServicePlaylist || !isCurrent)) {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The player's current item takes STREAMING, PLAYING or PAUSED from
                            // the player; in any other player state the loop continues without
                            // marking a change.
                            if (isServicePlaylist && isCurrent) {

                                final CacheItem.CacheState newState;

                                if (activity.audioService.isPlaying()) {
                                    newState = activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING
                                        : CacheItem.CacheState.PLAYING;
                                } else if (activity.audioService.isPaused()) {
                                    newState = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;
                                }

                                activity.cacheService.setItemState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the downloaded-flag reconciliation runs; entries that
                    // need no change continue without setting the changed flag.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (activity.cacheService.containsItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (keepPlayed && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setItemDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepPlayed && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setItemDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cache = activity.cacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object updateResult) {
            // Redraws only when the pass changed something and was not cancelled.
            Boolean result = (Boolean) updateResult;
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one being shown.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the track position; -1 marks an item from another menu, which goes to the
        // superclass.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // The info entry stores the item and shows the progress dialog, whose prepare step starts
        // the fetch.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem selected = playlist.getItem(index);
                if (selected != null) {
                    trackInfoItem = selected;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }

        switch (groupId) {

            // The sound entries first need the system write-settings grant and then storage
            // permission; without the grant, the settings dialog remembers the request.
            case 1:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(1, index);
                    } else {
                        showWriteSettingsDialog(1, index);
                    }
                }
                break;

            case 2:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(2, index);
                    } else {
                        showWriteSettingsDialog(2, index);
                    }
                }
                break;

            case 3:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(3, index);
                    } else {
                        showWriteSettingsDialog(3, index);
                    }
                }
                break;

            // Shares the track description as plain text, with a toast when the list or the item
            // is missing.
            case 4:
                if (shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(index);
                        if (shareItem != null) {

                            String description = describeTrack(shareItem);

                            if (description.length() == 0) {
                                description = getString(R.string.listening_to,
                                    AppUtils.getAppName(this, this.labelId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            // Downloads a downloadable, non-live track and attaches a PendingIntent that plays it
            // afterwards through AudioService. That play intent carries the list id, the manager
            // prefix, the title and a nested PendingIntent that reloads the saved playlist.
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {

                        // Each PendingIntent gets its own request code from RequestCodes.next().
                        // PendingIntents that differ only in extras would otherwise be merged into
                        // one.
                        int pendingId = RequestCodes.next();
                        Playlist playlistObj = playlist;
                        String trackTitle = track.title;

                        Intent playOnDownloadIntent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null,
                            this, AudioService.class);
                        playOnDownloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", index);
                        playOnDownloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                        if (playlistObj != null) {
                            playOnDownloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", playlistObj.id);
                        }
                        playOnDownloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1613938464_89eb69a890_PlaylistManager.getPrefix());

                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            playOnDownloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", trackTitle);
                        }

                        Intent loadListIntent = Audioplayer_1613938464_89eb69a890_PlaylistManager.buildLoadIntent(this, PLAYLIST_FILENAME);
                        playOnDownloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadListIntent, 0));
                        PendingIntent playOnDownloadOperation = PendingIntent.getService(this, pendingId, playOnDownloadIntent, 0);

                        if (playOnDownloadOperation != null) {
                            // With a bound cache service the request is a direct call; otherwise
                            // the same download with auto play goes to AudioCacheService as a
                            // DOWNLOAD intent.
                            if (cacheService != null) {
                                cacheService.downloadItem(track.uri, false, true, playOnDownloadOperation);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", playOnDownloadOperation);
                                startService(downloadIntent);
                            }
                            getEventKey();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Plain download with no auto play, sent directly or by intent as above.
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(track.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", track.uri);
                            downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            // Cancelling a download needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        cacheService.cancelDownload(track.uri);
                    }
                }
                break;

            case 14:
            case 15:
                playTrackAt(index);
                getEventKey();
                getActivityTitleForAnalytics();
                break;

            // Pause and stop apply only when the player is on this list and the chosen row is its
            // current track.
            case 16:
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Restart sets the stored progress to 0; for the current track on this list it also
            // seeks the player to 0. Rows are redrawn when anything changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setItemProgress(playlist.getUri(index), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the track's cached file directly or through a DELETE intent to
            // AudioCacheService.
            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(track.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", track.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1613938464_89eb69a890_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Delegates to the shared checker with the theme key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return sParentChecker.isReachable(this, "material");
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int titleColor) {

        // -1 is treated as no background colour; only another value recolours the control bar.
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout horizontalControls = (LinearLayout) findViewById(R.id.music_controls);
            if (horizontalControls != null) {
                horizontalControls.setBackgroundColor(this.toolbarColor);
            }
        }

        applyThemeColors(titleColor);
    }

    /**
     * With -1 the primary colour comes from the toolbar theme's text colour when that theme
     * attribute is set, and otherwise stays as before. The secondary colour starts equal to
     * primary and is derived from the toolbar theme when available; then each control is tinted.
     */
    private void applyThemeColors(int colorPrimary) {

        if (colorPrimary == -1) {
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                colorPrimary = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                primaryColor = colorPrimary;
            }
        } else {
            primaryColor = colorPrimary;
        }

        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme), primaryColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackLength = (TextView) findViewById(R.id.time_total);
        if (trackLength != null) {
            trackLength.setTextColor(primaryColor);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Order matters: the broadcast manager must exist before onStart registers receivers, and the
     * controls must be inflated before their listeners, colours and title are set. Saved state is
     * restored before the launch extras and the playlist source are chosen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1613938464_89eb69a890_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id rather than replacing it with one from the
            // stub.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        if (labelId == -1) {
            labelId = AppUtils.getAppLabelId(this);
        }

        boolean gettingTrackInfo = false;
        // A saved trackInfoItem means a fetch was pending; gettingTrackInfo then sets the load age
        // to 0 below.
        if (savedInstanceState != null) {
            showingTrackInfo     = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml          = savedInstanceState.getString(KEY_LAST_BAD_7_HTML);
            trackInfoItem        = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle       = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum       = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist      = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear        = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast   = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY     = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            // The saved title is shown at once so the panel does not flash the placeholder before
            // the service connects.
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start; auto play at start applies only then, and
        // not when opened from the notification.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK_INDEX, -1);
            fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }
        autoPlayOnStart = savedInstanceState == null && !fromNotification;

        // When the manager is not expanding: an expandable list is loaded through the manager with
        // the result arriving by broadcast, while any other list is built here from the resource
        // arrays and shown at once.
        if (!Audioplayer_1613938464_89eb69a890_PlaylistManager.isExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613938464_89eb69a890_track_types,
                R.array.Audioplayer_1613938464_89eb69a890_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // The limit is 0 while the track info dialog was showing or loading.
                long maxAgeMillis = !showingTrackInfo && !gettingTrackInfo ? AlarmManager.INTERVAL_DAY : 0L;

                Intent loadIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.action.LOAD",
                    null, this, Audioplayer_1613938464_89eb69a890_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadIntent);
            } else {
                // The built list gets the saved modes and the class name as its id.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = PLAYLIST_KEY;
                Playlist.PlaylistExpander filled = expander.fromResources(this,
                    R.array.Audioplayer_1613938464_89eb69a890_track_files,
                    R.array.Audioplayer_1613938464_89eb69a890_track_titles,
                    R.array.Audioplayer_1613938464_89eb69a890_track_descriptions,
                    R.array.Audioplayer_1613938464_89eb69a890_track_types);
                filled.source = Playlist.PlaylistSource.AUTOMATIC;
                filled.shuffleMode = getShuffleMode();
                filled.repeatMode = getRepeatMode();
                filled.id = getClass().getName();
                playlist = filled.build();
                refreshList();
            }
        } else {
            // While an expansion is still running, only a fresh start recomputes the flags; the
            // progress shows and the list arrives by broadcast.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1613938464_89eb69a890_track_types,
                    R.array.Audioplayer_1613938464_89eb69a890_track_files);
            }
            if (Audioplayer_1613938464_89eb69a890_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.load();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Theme defaults are applied now; onToolbarSwatchReady may replace them later.
        applyThemeColors(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // The share action is pinned to the toolbar with its icon, or removed when sharing is off.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item stays only when the list can be refreshed; a progress request made
        // before the menu existed is replayed here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current shuffle and repeat modes, so the menu
        // reflects changes made through the indicator buttons.
        MenuItem subMenuItem;
        MenuItem modeMenuItem;
        SubMenu shuffleMenu;
        SubMenu repeatMenu;
        subMenuItem = menu.findItem(R.id.shuffle_mode);
        if (subMenuItem != null) {
            shuffleMenu = subMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                modeMenuItem = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        subMenuItem = menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null) {
            repeatMenu = subMenuItem.getSubMenu();
            if (repeatMenu != null) {

                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatModeId;

                switch (repeatMode) {
                    default:
                    case OFF:           repeatModeId = R.id.repeat_mode_off;        break;
                    case ONE_TRACK:     repeatModeId = R.id.repeat_mode_single;     break;
                    case ALL_TRACKS:    repeatModeId = R.id.repeat_mode_all;        break;
                }

                modeMenuItem = repeatMenu.findItem(repeatModeId);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            // This entry only shows a toast saying there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first, so refreshList restores it when the new list
                // arrives.
                saveListPosition();
                expandPlaylist();
                getEventKey();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.share: {
                // Prefers the player's now-playing text followed by the URI of a remote item, then
                // the list's current track, and finally the app name.
                String description = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        description = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem playerItem = audioService.getCurrentItem();
                    if (playerItem != null && playerItem.isRemote()) {
                        if (description.length() > 0) {
                            description += " ";
                        }
                        description += playerItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    description = describeTrack(playlist.getCurrentItem());
                }

                if (description.length() == 0) {
                    description = getString(R.string.listening_to, AppUtils.getAppName(this, labelId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                startActivity(shareIntent);
                handled = true;
                break;
            }

            // These entries return false after changing the mode, so the superclass also receives
            // them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Publishes a playlist built with the current modes and id but without fromResources as the
     * manager's current list, then asks the manager to fill it from the resource arrays and save
     * it. The refresh progress shows until an expanded or error broadcast hides it.
     */
    private void expandPlaylist() {

        Intent expandIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audioplayer_1613938464_89eb69a890_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = PLAYLIST_KEY;
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1613938464_89eb69a890_PlaylistManager.setCurrentPlaylist(expander.build());

        expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audioplayer_1613938464_89eb69a890_track_files);
        expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audioplayer_1613938464_89eb69a890_track_titles);
        expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1613938464_89eb69a890_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audioplayer_1613938464_89eb69a890_track_types);
        expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);
        showRefreshProgress();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads are reloaded on restart only for expandable lists.
        if (playlistExpandable) {
            AdManager.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause, so a later refreshList restores it.
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // trackInfoItem is saved only while a fetch is pending, so onCreate can resume it; the
        // scroll offset is read from the live dialog view when it is showing.
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putString(KEY_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }
        int id = v.getId();
        // Play hands this list to the player and plays its current index, or 0 without a list.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventKey();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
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
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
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

    /**
     * Without a refresh item yet, the request is kept in startProgressWhenReady for
     * onCreateOptionsMenu; with one, its action view is expanded as the progress display.
     */
    private void showRefreshProgress() {

        startProgressWhenReady = false;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            startProgressWhenReady = true;
        }
    }

    private void hideRefreshProgress() {

        // Collapses the action view and clears any deferred request.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public void onDestroy() {

        // The fetch is cancelled and the references are dropped before the activity goes away.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }
}
