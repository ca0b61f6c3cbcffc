/*
 * Shows a playlist of audio tracks in a RecyclerView and drives playback through a bound
 * AudioService, with a second binding to AudioCacheService for downloaded copies. The playlist is
 * built straight from resource arrays or, when it is expandable, loaded and expanded by the
 * playlist manager service, which reports back through local broadcasts that
 * PlaylistManagerReceiver turns into a new playlist. onStart binds both services and registers
 * three receivers, and onStop saves the playlist, unbinds and unregisters them, so service
 * callbacks and broadcasts reach the activity only between those two calls. The control bar sends
 * play, pause, next and similar intents to the service with startService, while
 * AudioServiceReceiver pushes state, position and title changes back into the bar. Long-pressing a
 * track offers setting it as ringtone, notification or alarm through a chain of permission steps,
 * sharing it, cache actions, or a track info dialog filled by background tasks.
 */
package com.ixlerel.dev291430.app1199512;

import android.Manifest;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * The activity is its own click listener for the control bar, its adapter's row-click listener and
 * its track context-menu builder. onCreate builds the views and the playlist, onStart binds the
 * services and registers receivers, and onStop undoes both. Most methods are null-tolerant towards
 * audioService because the binding arrives asynchronously after onStart.
 */
public class Audioplayer_1613937501_1b1fc84dc6 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.OnTrackMenuListener {
    /**
     * Background colour taken from onToolbarSwatchReady when it reports one other than -1, and
     * painted onto the music control bar.
     */
    private               int                    toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * "StatusText", and updatePlaybackUi and the receiver compare it with the no_track string to
     * decide whether the title should be replaced.
     */
    private               String                 statusText;
    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on these two
     * values, so each must stay distinct from the other.
     */
    private static final int      DIALOG_TRACK_INFO          = 2;
    private static final int      DIALOG_TRACK_INFO_PROGRESS = 3;
    private static       boolean startupFlag                 = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the parent
     * screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Set in onServiceConnected and cleared only in onDestroy, so it can still point at the
     * service after onServiceDisconnected; a null value turns every playback command into a no-op.
     */
    private AudioService       audioService;
    private AudioServiceReceiver    audioServiceReceiver;
    private boolean              cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver     setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background cache reconciliation task; onStop cancels it and drops the reference so its
     * result is not applied after the activity stops.
     */
    private CacheSyncTask cacheSyncTask;
    private View             trackInfoView;
    /**
     * The track info fields are filled by showTrackInfo, read by onPrepareDialog to fill the
     * dialog, and saved and restored across recreation under matching bundle keys.
     */
    int        trackInfoScrollY;
    String     trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null from the context menu choice until showTrackInfo
     * or a cancel clears it. It is parcelled in onSaveInstanceState so onCreate can tell that a
     * fetch was under way.
     */
    AudioItem      pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose metadata fetch failed. isNewHtml compares against it so a
     * repeated request for that stream shows empty info at once instead of fetching again. It is
     * written from a task callback, hence volatile.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist the manager service must load or expand;
     * it decides between the manager path and the direct resource build in onCreate.
     */
    private boolean    playlistExpandable;
    /**
     * True only on a fresh launch that did not come from the notification. Whichever of
     * onServiceConnected or refreshPlaylistView first starts playback clears it so playback starts
     * at most once.
     */
    private boolean    autoPlayOnStart;
    /**
     * Set in onRetainCustomNonConfigurationInstance during a configuration change and cleared
     * again in onPause.
     */
    private boolean    configChanging;
    protected RecyclerView                    recyclerView;
    protected LinearLayoutManager             layoutManager;
    private   MenuItem                        refreshMenuItem;
    /**
     * Records that the refresh animation was asked for before the refresh menu item existed;
     * onCreateOptionsMenu starts the animation once the item is found.
     */
    private   boolean                         startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; true only for expandable playlists.
     */
    private   boolean                         needRefreshAction;
    /**
     * -1 means the label id has not been looked up yet; onCreate fetches it once and sharing uses
     * it for the fallback text.
     */
    int        labelId            = -1;
    /**
     * These three values serve both as the permission request codes and as the kind of sound to
     * set; onRequestPermissionsResult and setAsSoundWithPermission map each one to a
     * RingtoneManager type.
     */
    private static final int    PERMISSION_SET_RINGTONE    = 1;
    private static final int    PERMISSION_SET_NOTIFICATION = 2;
    private static final int    PERMISSION_SET_ALARM       = 3;
    /**
     * Pending sound kind and track index survive the asynchronous permission and settings screens;
     * -1 in either means nothing is pending.
     */
    private int                 pendingPermissionType      = -1;
    private int                 pendingTrackIndex          = -1;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult.
     */
    private static final int    REQUEST_WRITE_SETTINGS     = 50;
    boolean                     showingTrackInfo;
    /**
     * The activity's playlist. When the service already holds an equal playlist,
     * onServiceConnected replaces this with the service's own instance so index changes made by
     * the service show in the list.
     */
    private Playlist            playlist;
    private CacheConnection     cacheSession;
    /**
     * Read from podcast preferences on each onStart.
     */
    private PlayerType          streamMode = PlayerType.STREAM;
    /**
     * Single reusable toast so quick repeated taps replace the text rather than queue several
     * toasts.
     */
    private Toast               toast = null;
    private SeekBar             seekBar;
    private TextView            currentTimeView;
    private TextView            totalTimeView;
    private TextView            trackTitleView;
    private ImageButton         playButton;
    private ImageButton         pauseButton;
    /**
     * Fallback colours used when no toolbar theme attribute is found; applyThemeColors replaces
     * them otherwise.
     */
    private int                 primaryColor = 0xDFFFFFFF;
    private int                 secondaryColor = 0xDFFFFFFF;
    /**
     * serviceBound turns true only when the connection arrives, while bindRequested turns true as
     * soon as bindService is called, which stops onStart from binding a second time while the
     * first bind is pending; onStop resets both after unbinding.
     */
    private boolean             serviceBound = false;
    private boolean             bindRequested = false;
    /**
     * Flags that gate which context-menu and options-menu entries are offered; all start enabled
     * and nothing in this class turns them off.
     */
    private boolean             ringtoneMenuEnabled = true;
    private boolean             notificationMenuEnabled = true;
    private boolean             alarmMenuEnabled = true;
    private boolean             shareMenuEnabled = true;
    private boolean             themeMenuEnabled = true;
    /**
     * Visibility the blinker applies on its next tick; flipped after each tick.
     */
    private boolean             titleBlinkVisible = false;
    /**
     * Created while the activity is constructed, so posted runnables run on the main thread; task
     * callbacks use it to touch dialogs.
     */
    private final Handler       uiHandler = new Handler();
    private int                 lastRotation = -1;
    /**
     * Track to start from the "AutoPlayTrack" launch extra; -1 means none. It is consumed, reset
     * to -1, the first time playback is attempted.
     */
    private int                 autoPlayTrackIndex = -1;
    /**
     * Connection to the playback service; its callbacks run after bindService succeeds and again
     * on later binds.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceRef; the result is checked for null
            // further down before use.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Refreshes the control bar first; isPlayingCurrentPlaylist at this point still
            // compares the activity's own playlist with the service's.
            updatePlaybackUi();
            // If the service is paused on this playlist, the elapsed-time label resumes blinking
            // as it did before the activity was stopped.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null) {
                        titleBlinker.start();
                    }
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one takes this activity's playlist,
                // starting from position 0 with auto-resume off.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                else {
                    // share the service's instance of the same playlist
                    if (playlist.isSameAs(servicePlaylist)) {
                        // Both sides now share one Playlist object, and the adapter is pointed at
                        // it so its rows follow the service's index.
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // Auto-play runs only here when the service connects after the playlist exists. An
                // explicit track index wins over the fresh-start default of track 0, and both
                // flags are cleared so a later rebind does not start playback again. For example,
                // launching with AutoPlayTrack 4 plays track 4 and leaves autoPlayOnStart false.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayOnStart = false;
                }
                else if (autoPlayOnStart) {
                    playTrackAt(0);
                    autoPlayOnStart = false;
                }
            }
            // Icons are redrawn from getShuffleMode and getRepeatMode, which read saved
            // preferences first and the playlist or service only as fallbacks.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service; it reports into cacheServiceBound so onStop unbinds only
     * after a connection arrived.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // On connect the cache service is told its current item name and asked to load this
            // activity's cache file.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentItem("audio_cache.dat");
            audioCacheService.requestLoad("Audioplayer_1613937501_1b1fc84dc6_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            // Dropping the session on disconnect keeps any later use from working with a
            // disconnected service's session.
            cacheSession = null;
        }
    };
    /**
     * Each tick flips the elapsed-time label between visible and invisible. It is started when
     * playback pauses, and stopTitleBlink stops it and leaves the label visible.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    /**
     * Mirrors the service position into the seek bar and elapsed label, then posts itself again
     * 1000 ms later while the service is playing. It stops rescheduling when playback stops, or
     * when onStop has cleared seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                // A position of -1 means the service has none; the label then shows 0:00 and the
                // seek bar, which clamps its progress to its range, sits at the start.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Lower-cases a fixed word and appends the "_event" suffix; the name does not depend on the
     * track.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds the share text for one item: the title, then the non-empty album, artist and year in
     * brackets, then the URI for remote items; with no title only the URI is used. The result is
     * wrapped in the listening_to string, so an empty description still gives non-empty text.
     */
    private String describeItem(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Parts are joined with ", " in album, artist, year order and only non-empty ones
                // appear. Example: title "Song", empty album, artist "Band", year "1999" gives
                // "Song (Band, 1999)"; with none of the three the brackets are left out.
                if (haveAlbum || haveArtist || haveYear) {
                    title += " (";
                    if (haveAlbum) {
                        title += album;
                        if (haveArtist) {
                            title += ", " + artist;
                        }
                        if (haveYear) {
                            title += ", " + year;
                        }
                    }
                    else {
                        if (haveArtist) {
                            title += artist;
                            if (haveYear) {
                                title += ", " + year;
                            }
                        }
                        else if (haveYear) {
                            title += year;
                        }
                    }
                    title += ")";
                }
                // Remote items get their URI appended after a space so the shared text points at
                // the stream or file.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                result = title;
            }
            else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    result = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Builds the control bar and the list, restores dialog and menu state after recreation, then
     * either asks the manager service to load an expandable playlist or builds a fixed one from
     * resources. Playback and service binding wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1613937501_1b1fc84dc6_activity_title);
        // The stub is swapped for the music_controls layout. With its inflated id set to NO_ID,
        // the inflated root keeps its own id from the layout, which onToolbarSwatchReady later
        // looks up.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Button fields are looked up lazily here and in updatePlayPauseButtons; a layout without
        // one of them leaves it null and every use checks for that.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        // All six control buttons route to onClick, which tells them apart by view id.
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        // The layout set by setContentView must contain the recycler, since it is used without a
        // null check here and in many later methods.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (labelId == -1) {
            labelId = AppUtils.getAppLabelId(this);
        }
        // true while track info is being shown or fetched
        boolean trackInfoPending = false;
        // Restoring uses the same keys onSaveInstanceState writes; a key renamed on one side only
        // loses that value silently.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A dialog that was showing, or a fetch that was still pending, both count as pending
            // track info, which changes the playlist age limit below.
            trackInfoPending = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Refresh menu and animation state is restored so onCreateOptionsMenu rebuilds the
            // same menu after rotation.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean launchedByNotif = false;
        if (intent != null) {
            // The extra is honoured only on a fresh launch; after recreation the intent is the
            // same but the track must not start again.
            autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            launchedByNotif = intent.getBooleanExtra("fromNotification", false);
        }
        // Coming from the playback notification means something is already playing, so no
        // automatic start is done.
        autoPlayOnStart = savedInstanceState == null && !launchedByNotif;
        // If the manager is already loading this playlist, which happens when the activity is
        // recreated mid-load, no second request is sent and the result will arrive by broadcast.
        if (!Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937501_1b1fc84dc6_track_types, R.array.Audioplayer_1613937501_1b1fc84dc6_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 0;
                // The age limit sent to the manager is one day normally.
                // It is 0 while track info is shown or still being fetched.
                if (!showingTrackInfo && !trackInfoPending) {
                    maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                }
                // The manager answers this LOAD request with a PLAYLIST_LOADED or
                // PLAYLIST_NOT_LOADED broadcast; the latter makes PlaylistManagerReceiver start an
                // expansion.
                Intent svcIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.action.LOAD", null, this, Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.class);
                svcIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937501_1b1fc84dc6_playlist.json");
                svcIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(svcIntent);
            }
            else {
                // A fixed playlist is built synchronously from the four resource arrays under the
                // asset folder, with the saved modes and the activity class name as its id, the
                // same id openPlaylistManager uses.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Audioplayer_1613937501_1b1fc84dc6/playlist_7";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Audioplayer_1613937501_1b1fc84dc6_track_files, R.array.Audioplayer_1613937501_1b1fc84dc6_track_titles, R.array.Audioplayer_1613937501_1b1fc84dc6_track_descriptions, R.array.Audioplayer_1613937501_1b1fc84dc6_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.id = getClass().getName();
                this.playlist = resourceExpander.build();
                // The adapter is created now; auto-play inside refreshPlaylistView needs
                // audioService, which is normally still null in onCreate, so first playback
                // usually happens in onServiceConnected.
                refreshPlaylistView();
            }
        }
        else {
            // On a fresh start during a running load the flags are computed again; after
            // recreation they came from the bundle instead.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937501_1b1fc84dc6_track_types, R.array.Audioplayer_1613937501_1b1fc84dc6_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If an expansion is running, the refresh spinner is restarted so it keeps showing
            // until the expanded broadcast arrives.
            if (Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.load();
        // The display rotation at creation is recorded in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 asks applyThemeColors to take its colours from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Picks a primary colour, either the passed value or, for -1, the text colour of the toolbar
     * theme, derives a secondary colour from it, and tints the controls. Play, pause, prev, next
     * and the time and title texts use primary; the shuffle and repeat indicators use secondary
     * until an active mode recolours them.
     */
    private void applyThemeColors(int vibrantPrimary) {
        if (vibrantPrimary == -1) {
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                primaryColor = vibrantPrimary = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeId));
            }
        }
        else {
            primaryColor = vibrantPrimary;
        }
        // Without a toolbar theme attribute the secondary colour stays equal to the primary one.
        secondaryColor = primaryColor;
        int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, themeId), primaryColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * First step of setting a sound: records the kind and track, then checks the storage
     * permission. If it is granted the sound is set at once; otherwise the system request carries
     * the kind as its request code and onRequestPermissionsResult finishes the job with the stored
     * track index.
     */
    private void setAsSoundWithPermission(int ringtoneType, int trackIndex) {
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = trackIndex;
        int perm = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            // When the system advises a rationale, a confirmation dialog is shown first and the
            // real request is made only on the positive button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener handles both buttons; any answer other than the
                        // positive button drops the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1613937501_1b1fc84dc6.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;
                            }
                            default: {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }

                },
                new DialogInterface.OnCancelListener() {
                    // Dismissing with back or a tap outside also drops the pending request, so a
                    // later grant does not act on a stale track.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }

                });
            }
            // No explanation needed, we can request the permission.
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        }
        else {
            // permission already granted
            switch (ringtoneType) {
                case PERMISSION_SET_RINGTONE: {
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case PERMISSION_SET_NOTIFICATION: {
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case PERMISSION_SET_ALARM: {
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Sound files are written to external storage, so setting a sound needs the storage mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns true when no TelephonyManager is available and false only when the device reports no
     * phone radio; the ringtone menu entry and ringtone setting both depend on it.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks, in order, that storage is mounted, a playlist exists, the index is valid, the item
     * is not a live stream, and for ringtones that the device has telephony. Only then does it
     * hand the item, its asset folder and the type to SetRingtoneService. Each failed check shows
     * its own toast.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // Live streams have no finite file to copy, so they cannot become a sound.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The service does the file work off this screen; its outcome comes
                            // back as a local broadcast to SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. The alarm default is overwritten on every
     * path, and any other type throws IllegalArgumentException, so callers must pass one of the
     * three types.
     */
    private String getSoundTypeName(int type) {
        int resId = R.string.alarm_sound;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * The label view is looked up once and cached; onStop does not clear this cache, so it
     * persists for the activity's life.
     */
    private void setCurrentTime(String elapsed) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(elapsed);
        }
    }

    /**
     * Same lazy lookup for the total-time label; a layout without it makes this a no-op.
     */
    private void setTotalTime(String total) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(total);
        }
    }

    /**
     * Selects the track in the playlist, then, if both the adapter row and the service exist,
     * gives the service this playlist and sends its play action with the track index. With no
     * service nothing plays, though the index has already moved.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);

        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            // The item is read through the adapter rather than the playlist, so a position the
            // adapter cannot supply stops playback here.
            item = (AudioItem) adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            // The play command goes through startService so the service keeps running after this
            // activity unbinds.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi treat the title as not yet
            // shown and refresh it from the service's now-playing text.
            trackTitleView = null;
            // If the service is not bound yet, binding with the same intent makes
            // onServiceConnected refresh the UI; otherwise the refresh happens now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * One private preferences file holds the saved PLAYLIST_MODE and REPEAT_MODE for this player.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev291430.app1199512.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved preference wins. Because getSavedRepeatMode falls back to OFF when nothing is
     * stored, the playlist and service fallbacks here are reached only if no preferences object is
     * returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same precedence as getRepeatMode: saved preference, then playlist, then service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode
     * constant name, so setShuffleMode must keep storing name().
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * Same rule for REPEAT_MODE: only names written by setRepeatMode parse.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * statusText is updated before the view lookup, so the text is remembered and saved even when
     * the title view is missing.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stopping also forces the label visible, so a blink cannot leave the elapsed time hidden;
     * with no cached label the blinker is left running.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the manager service to expand the playlist from the resource arrays and save it
     * afterwards, then starts the refresh spinner. The result comes back as PLAYLIST_EXPANDED, or
     * as ERROR with ERROR_EXPANDING, and both stop the spinner.
     */
    private void openPlaylistManager() {
        // start the expand Intent
        Intent mgrIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.class);
        // make playlist
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audioplayer_1613937501_1b1fc84dc6/playlist_7";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // The base playlist, with folder, modes and id, travels through a static setter rather
        // than in the intent, and is set before the service is started.
        Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.setCurrentPlaylist(expander.build());
        mgrIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613937501_1b1fc84dc6_track_files);
        mgrIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613937501_1b1fc84dc6_track_titles);
        mgrIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613937501_1b1fc84dc6_track_descriptions);
        mgrIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613937501_1b1fc84dc6_track_types);
        mgrIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937501_1b1fc84dc6_playlist.json");
        // The expanded playlist is written to the JSON file afterwards, so the next LOAD can find
        // it.
        mgrIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(mgrIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use or points the existing one at the current playlist,
     * restores the saved scroll position, then tries auto-play. Playback starts only when the
     * service is stopped, or paused on a different playlist; a service paused on this same
     * playlist is left for the user to resume.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1613937501_1b1fc84dc6));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            // The explicit index is consumed whether or not it played. Example: service paused on
            // another playlist with autoPlayTrackIndex 2 plays track 2; the same service paused on
            // this playlist plays nothing, and the index still becomes -1.
            if (autoPlayTrackIndex >= 0) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            }
            else {
                // Without a pending fresh-start play nothing more is done; the flag is already
                // false in that case.
                if (!autoPlayOnStart) {
                    return;
                }
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
            }
            // Reached only when a service exists, so auto-play is abandoned once a service has
            // been consulted.
            autoPlayOnStart = false;
        }
    }

    /**
     * Negative positions, such as a row with no adapter position, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position >= 0) {
            playTrackAt(position);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Menu group ids encode the action and item ids carry the track position;
     * onContextItemSelected decodes both. The ringtone entry appears only on devices with
     * telephony, and the info entry only when the item exists.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                // When the row has no item, a generic header is used and no info entry is offered,
                // but the sound and share entries still appear.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony()) {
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
    }

    /**
     * True only when the service is known and holds a playlist isSameAs this one; receivers and
     * controls use it to ignore playback belonging to another playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 there is no separate write-settings grant, so the check passes.
     */
    private boolean canWriteSettings() {
        boolean isPermissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isPermissionGranted = Settings.System.canWrite(this);
        }
        return isPermissionGranted;
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; dismissing
     * without a button goes to cancelListener instead.
     */
    private void showConfirmDialog(String message,
                                   final DialogInterface.OnClickListener yesListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.allow_access, yesListener);
        builder.setNegativeButton(R.string.deny_access, yesListener);
        builder.setOnCancelListener(cancelListener);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows exactly one of play or pause. Pause appears only when the service is playing and on
     * this playlist; a service playing another playlist leaves play visible here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static setter and sends SAVE with the
     * playlist file name; the PLAYLIST_SAVED reply needs no handling.
     */
    private void savePlaylist() {
        Intent mgrIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.action.SAVE", null, this, Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.class);
        mgrIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937501_1b1fc84dc6_playlist.json");
        Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.setCurrentPlaylist(playlist);
        startService(mgrIntent);
    }

    /**
     * False when the cache service is not bound or the name is empty; otherwise the cache service
     * turns the name into a full path, which is checked on disk.
     */
    private boolean fileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Gives the service the new playlist. If the service currently plays a list that differs from
     * the old local one, the hand-over happens only when that list isSameAs the new one. The
     * service's current track is then carried over by index or, if the index no longer points at
     * the playing item, by lookup.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's list matches the old local playlist, the index carry-over is
                // skipped and only the playback state is copied.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // keep the track the service is on selected in the new playlist
                    int audioTrackIndex = servicePlaylist.getCurrentIndex();
                    // The service index is kept when it still points at the item being played.
                    // Otherwise the item is searched in the new playlist by identity and then by
                    // URI; if both searches fail the index stays -1 and the new playlist's
                    // selection is not touched.
                    if (audioTrackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(audioTrackIndex), audioService.getCurrentItem())) {
                        // lookup AudioItem by item or uri
                        AudioItem liveItem = audioService.getCurrentItem();
                        if (liveItem != null) {
                            audioTrackIndex = newPlaylist.indexOf(liveItem);
                            if (audioTrackIndex == -1) {
                                audioTrackIndex = newPlaylist.indexOfUri(liveItem.uri);
                            }
                        }
                        else {
                            audioTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(audioTrackIndex)) {
                        newPlaylist.setCurrentIndex(audioTrackIndex);
                    }
                }
                // Copying the state lets the new playlist's rows show the service's playback
                // state.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Applies the repeat mode to the service, the local playlist and the icon, then commits it to
     * preferences so getRepeatMode returns it from now on; the toast is skipped for null or empty
     * text.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * OFF and unknown modes use the plain repeat icon in the secondary colour; ONE_TRACK uses the
     * repeat-one icon and ALL_TRACKS the plain one, both in the primary colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
        if (image != null) {
            switch (mode) {
                case OFF: {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    image.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the shuffle mode on the local playlist and the service's playlist and shuffles each
     * when turning shuffle on. Turning it off only sets the mode here; no reordering is done. The
     * mode is then stored and shown.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastString) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // This local variable shadows the field; this.playlist below is the activity's list.
        Playlist playlist = null;
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service list is shuffled only when its order differs from the local one.
                // When both are the same shared instance, which onServiceConnected can arrange, it
                // was already shuffled above and is not shuffled twice.
                boolean shuffled = true;
                if (this.playlist != null) {
                    shuffled = !playlist.hasSameOrder(this.playlist);
                }
                if (shuffled) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Empty or null messages are ignored; otherwise the single cached toast is retexted and shown
     * again.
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

    /**
     * SHUFFLE keeps the current drawable and only switches to the primary colour; the other cases
     * reset the drawable and use the secondary colour.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Play hands the local playlist to the service and starts at its current index; pause and stop
     * only send actions. Prev and next go to the service when it plays this playlist, and
     * otherwise just move the local selection and redraw the list without playing. The indicators
     * toggle shuffle and cycle repeat.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist the play command starts at index 0.
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When the service is not on this playlist, the local index moves and the adapter
                // redraws so the highlighted row follows; nothing plays.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Shuffle is a two-state toggle based on the saved mode; the toast states the new
                // mode.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                switch (getRepeatMode()) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the track position set by onCreateTrackMenu, and the group id picks the
     * action. An id of -1, or an unknown group, falls through to the superclass. Every handled
     * group returns true even when its guard did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            switch (item.getGroupId()) {
                // Sound groups first need write-settings access; if it is missing, the settings
                // screen is opened and onActivityResult continues to the storage permission step
                // when access was granted.
                case 1: {
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            setAsSoundWithPermission(PERMISSION_SET_RINGTONE, menuItemIndex);
                        }
                        else {
                            requestWriteSettingsThenSetAs(PERMISSION_SET_RINGTONE, menuItemIndex);
                        }
                    }
                    break;
                }
                case 2: {
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            setAsSoundWithPermission(PERMISSION_SET_NOTIFICATION, menuItemIndex);
                        }
                        else {
                            requestWriteSettingsThenSetAs(PERMISSION_SET_NOTIFICATION, menuItemIndex);
                        }
                    }
                    break;
                }
                case 3: {
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            setAsSoundWithPermission(PERMISSION_SET_ALARM, menuItemIndex);
                        }
                        else {
                            requestWriteSettingsThenSetAs(PERMISSION_SET_ALARM, menuItemIndex);
                        }
                    }
                    break;
                }
                // The chosen item is stored before showing the progress dialog because
                // onPrepareDialog reads it to start the fetch.
                case 6: {
                    if (playlist != null) {
                        AudioItem remoteItem = playlist.getItem(menuItemIndex);
                        if (remoteItem != null) {
                            pendingTrackInfoItem = remoteItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                }
                // Shares a plain-text description through the system chooser; without an item or
                // playlist a toast appears instead and nothing is shared.
                case 4: {
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        String extraText = "";
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(menuItemIndex);
                            if (selectedItem != null) {
                                extraText = describeItem(selectedItem);
                                if (extraText.length() == 0) {
                                    extraText = getString(R.string.listening_to, AppUtils.getAppName(this, labelId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Downloads the item and then plays it, using a PendingIntent that the cache
                // service fires when the download finishes; live streams and items that are not
                // downloadable are skipped.
                case 11: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(menuItemIndex);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh request code. With flags 0 and a
                            // reused code, an equal intent would return the earlier PendingIntent
                            // with its old extras, such as the previous track index.
                            int pendingId = RequestCodes.next();
                            Playlist playlist = this.playlist;
                            String title = selectedItem.title;
                            Intent playerIntent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null, this, AudioService.class);
                            playerIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", menuItemIndex);
                            playerIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                playerIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", playlist.id);
                            }
                            playerIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playerIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", title);
                            }
                            // A second PendingIntent carries a playlist LOAD request, so whoever
                            // fires the play intent can also reload this playlist from its file.
                            Intent playlistLoadIntent = Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.createLoadIntent(this, "Audioplayer_1613937501_1b1fc84dc6_playlist.json");
                            playerIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, pendingId, playerIntent, 0);
                            if (pendingIntent != null) {
                                // A bound cache service is called directly; otherwise the cache
                                // service is started with a DOWNLOAD intent carrying the same URI
                                // and autoplay intent.
                                if (audioCacheService != null) {
                                    audioCacheService.downloadItem(selectedItem.uri, false, true, pendingIntent);
                                }
                                else {
                                    // download audio item
                                    Intent downloadIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", selectedItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            }
                            else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Plain download with no autoplay, by direct call or by starting the cache
                // service, under the same downloadable and not-live rules.
                case 12: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(menuItemIndex);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service; when it is unbound the choice does
                // nothing.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(menuItemIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;
                }
                case 14:
                case 15: {
                    playTrackAt(menuItemIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                }
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing; auto-resume is turned off first.
                case 16: {
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(menuItemIndex)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(menuItemIndex)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // Resets the saved progress of the track to 0 in the cache. If it is the current
                // track it also seeks playback to 0. The list redraws only when something changed;
                // with no cache service a non-current track is left alone.
                case 18: {
                    boolean shouldNotify = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getUri(menuItemIndex), 0);
                            }
                            shouldNotify = true;
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getUri(menuItemIndex), 0);
                                shouldNotify = true;
                            }
                        }
                        if (shouldNotify) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy, by direct call when bound or by starting the cache
                // service with a DELETE intent.
                case 19: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(menuItemIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem.uri);
                            }
                            else {
                                Intent intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", selectedItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Background -1 means no swatch colour, so the bar keeps its colour; the primary value is
     * passed on, and -1 there makes applyThemeColors fall back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int background, int primary) {
        if (background != -1) {
            toolbarColor = background;
            LinearLayout control = (LinearLayout) findViewById(R.id.music_controls);
            if (control != null) {
                control.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(primary);
    }

    /**
     * Class names read from a resource array are returned as the parent activities for navigation.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reachability is answered by the shared static checker with the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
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
     * The audio_main layout must provide the recycler, the seek bar, the music_controls stub and
     * the control ids looked up throughout this class.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Asks the user for write-settings access before setting a sound; the pending kind and track
     * are stored so onActivityResult can continue once the system settings screen returns.
     */
    private void requestWriteSettingsThenSetAs(int ringtoneType, int trackIndex) {
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The data URI names this app's package so the settings screen opens on
                        // its own entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    }
                    default: {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }

        },
        new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }

        });
    }

    /**
     * The result code of the settings screen is not used; access is queried again, and if granted
     * the stored request moves on to the storage permission step, otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    setAsSoundWithPermission(pendingPermissionType, pendingTrackIndex);
                }
            }
            else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code is the sound kind chosen earlier; on a grant the stored track index is
     * used. A denial or an empty result array sets nothing, and the pending values are cleared in
     * every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_SET_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case PERMISSION_SET_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case PERMISSION_SET_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Scrolls to the first fully visible row saved by saveScrollPosition in the activity's own
     * preferences; default 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int scrollPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPosition);
            }

        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's playback state and current index, and commits synchronously.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollPosition == RecyclerView.NO_POSITION) {
                scrollPosition = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollPosition);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1613937501_1b1fc84dc6_activity_title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only an expandable playlist reloads the ad on return to this screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reload();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.load();
    }

    /**
     * Cancelling the info task keeps its callback from posting dialogs into a destroyed activity;
     * the service reference is dropped here, not in onServiceDisconnected.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Inflates the options menu. Share is shown as an action icon when themeMenuEnabled is set,
     * and removed otherwise. The refresh item is kept only for expandable playlists, and a refresh
     * animation requested earlier starts now that its item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (themeMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Before each showing, the shuffle and repeat radio items are checked to match the saved
     * modes, so choices made through the indicator buttons appear here too.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // shuffle radio buttons
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem subMenuItem;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    subMenuItem = subMenu.findItem(R.id.shuffle_mode_off);
                }
                else {
                    subMenuItem = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        // repeat radio buttons
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem subMenuItem = null;
                switch (getRepeatMode()) {
                    case ONE_TRACK: {
                        subMenuItem = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    }
                    case ALL_TRACKS: {
                        subMenuItem = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    }
                    default:
                        subMenuItem = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Callback target of the info tasks. It clears the task state at once, then on the main thread
     * removes the progress dialog, composes the texts and shows the info dialog. Example: item
     * title "Radio" with song title "Tune" gives "Radio", a blank line, then "Tune".
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                    String title;
                    String shoutcast;
                    // Metadata is compared by reference with ShoutcastInfo.empty(); that object,
                    // like null, means no metadata and leaves only the item title.
                    if (metadata != null && metadata != ShoutcastInfo.empty()) {
                        String lineSep = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            title = item.title + lineSep + lineSep + metadata.getSongTitle();
                        }
                        else {
                            title = item.title;
                        }
                        // A non-zero status is shown as online, and zero as offline.
                        String status = metadata.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
                        // For NOT_A_STREAM the listener and bitrate block is empty, which hides
                        // its section in onPrepareDialog.
                        shoutcast = metadata.status == ShoutcastInfo.NOT_A_STREAM ? "" : status + lineSep +
                                    getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSep +
                                    getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSep +
                                    getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSep +
                                    getString(R.string.metadata_bitrate, metadata.bitrate);
                    }
                    else {
                        title = item.title;
                        shoutcast = "";
                    }
                    trackInfoTitle = title;
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year come from a file's tags; they are empty for a stream or
                    // without info, so onPrepareDialog hides their sections.
                    trackInfoArtist = metadata != null ? metadata.artist : "";
                    trackInfoAlbum = metadata != null ? metadata.album : "";
                    trackInfoYear = metadata != null ? metadata.year : "";
                    trackInfoDescription = item.description;
                    // New info always opens scrolled to the top; only a restore after recreation
                    // brings back a saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }


    /**
     * True for any non-null URI other than the stream that last failed, so a null URI never starts
     * a fetch.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Builds the two dialogs once per creation. The info view is kept in a field so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset. OK or cancel
     * on the info dialog clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            }
            case DIALOG_TRACK_INFO_PROGRESS: {
                ProgressDialog progressDlg = new ProgressDialog(this);
                dialog = progressDlg;
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                // Cancelling the progress dialog stops the running fetch and removes the dialog,
                // so the next request creates it fresh and prepares a new fetch.
                progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For the info dialog, each section (artist, album, year, stream stats, description) shows its
     * heading and divider only when its text is non-empty. For the progress dialog, preparing it
     * starts the matching fetch: stream metadata for live streams, file tags for assets, and
     * stream info for other items.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    view.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog lays out; scrolling
                            // before layout has no height to scroll within.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A live stream that failed last time gets empty info at once; otherwise a
                    // metadata task runs, and on error its URI is remembered in lastBadHtml.
                    if (isNewHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        TrackInfoListener callback = new TrackInfoListener() {
                            @Override
                            public final void onTrackInfo(ShoutcastInfo metadata) {
                                showTrackInfo(item, metadata);
                            }

                            @Override
                            public final void onTrackInfoError() {
                                lastBadHtml = item.uri;
                                showTrackInfo(item, ShoutcastInfo.empty());
                            }
                        };
                        StreamMetadataTask task = new StreamMetadataTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { item.uri });
                    }
                    else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                }
                else {
                    pendingTrackInfoItem = item;
                    TrackInfoListener callback = new TrackInfoListener() {
                        @Override
                        public final void onTrackInfo(ShoutcastInfo metadata) {
                            showTrackInfo(item, metadata);
                        }

                        @Override
                        public final void onTrackInfoError() {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    };
                    // Assets are opened through the asset manager so the task receives a file
                    // descriptor rather than a URI.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String relPath = item.uri;
                            // The asset path is the playlist folder plus the item's relative URI.
                            // Example: folder "a/b" and URI "x.mp3" give "a/b/x.mp3"; an empty
                            // folder uses the URI as it stands.
                            String assetRoot = playlist != null ? playlist.folder : "Audioplayer_1613937501_1b1fc84dc6/playlist_7";
                            String assetPath = relPath;
                            if (assetRoot != null) {
                                if (!"".equals(assetRoot)) {
                                    assetPath = assetRoot + "/" + relPath;
                                }
                            }
                            task.execute(new AssetFileDescriptor[]{ getAssets().openFd(assetPath) });
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { item.uri });
                    }
                }
            }
            else {
                // No pending item, as after a recreation where the fetch had finished, so the
                // progress dialog is removed; posting delays this until the dialog has finished
                // preparing.
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the player type, binds the playback service unless it is bound or a bind is pending,
     * binds the cache service, and registers the three local receivers once each. updatePlaybackUi
     * then shows the no-track state if the service has not connected yet.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START action with player type 0 is the intent used for this bind;
            // BIND_AUTO_CREATE creates the service if it is not running.
            Intent serviceIntent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        // Receivers are registered only when their field is null, and onStop nulls them after
        // unregistering, so each start registers exactly one of each.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels cache syncing,
     * unbinds what is bound, and unregisters every receiver. Clearing seekBar also stops
     * progressUpdater from rescheduling itself.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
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
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Saves the list scroll position on every pause and clears the configuration-change flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        configChanging = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Expands the refresh item's action view when the item exists; otherwise it sets
     * startProgressWhenReady so onCreateOptionsMenu can start it later.
     */
    private void startRefreshAnimation() {
        boolean startDeferred = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startDeferred = false;
        }
        startProgressWhenReady = startDeferred;
    }

    /**
     * Collapses the action view if present and cancels any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Syncs the seek bar, labels, title and buttons with the service. When the service plays this
     * playlist and is prepared, the seek bar range becomes the duration, the position and times
     * are shown, and the progress updater is scheduled while playing. Otherwise the bar is
     * disabled and everything resets to the no-track state.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced by the now-playing text only when it was never shown,
                    // is unset, or still reads no_track, so a message set by an error broadcast is
                    // kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // A duration of -1 means unknown and is shown as 0:00.
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the old one on every call; it seeks only for user drags
                // while the service is on this playlist, but always moves the label to the dragged
                // position.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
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
     * Writes the keys onCreate reads. The dialog's scroll offset is captured only while the info
     * dialog is showing; otherwise the last stored offset is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Marks the configuration change before delegating; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Repeat items need a playlist and report handled. Shuffle items leave result false, so the
     * superclass also sees them. Refresh saves scroll and starts an expansion. Share prefers the
     * service's now-playing text plus a remote URI, then the current item's description, then the
     * app name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.refresh: {
                saveScrollPosition();
                openPlaylistManager();
                getEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            }
            case R.id.share: {
                String extraText = "";
                // While the service has a prepared track, its now-playing text is shared unless it
                // is empty or reads no_track, and a remote item's URI is appended.
                if (audioService != null && audioService.isPrepared()) {
                    String status = audioService.getNowPlayingText();
                    if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track))) {
                        extraText = getString(R.string.listening_to, status);
                    }
                    AudioItem liveItem = audioService.getCurrentItem();
                    if (liveItem != null && liveItem.isRemote()) {
                        if (extraText.length() > 0) {
                            extraText += " ";
                        }
                        extraText += liveItem.uri;
                    }
                }
                else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        extraText = describeItem(playlist.getCurrentItem());
                    }
                }
                // An empty description falls back to "listening to" plus the app name, so the
                // shared text is never empty.
                if (extraText.length() == 0) {
                    extraText = getString(R.string.listening_to, AppUtils.getAppName(this, labelId));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
                startActivity(intent);
                result = true;
                break;
            }
            default:
                break;
        }
        if (result) {
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /*
     * Receiver for AudioService broadcasts
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only process intent when the service plays the current playlist
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                // Enum.valueOf requires the broadcast to carry a valid state name; a missing or
                // unknown name throws.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // During preparation the pause button is already shown and the position
                        // resets to 0:00.
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        // On stop the title is blanked, but a no_track title is left as it is.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    }
                    // The blinker runs only while paused. Every other state calls stopTitleBlink,
                    // which stops it.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn after every state change so row playing marks follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only after updatePlaybackUi has found the seek bar.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text arriving while the service is stopped
                // is blanked unless the title currently reads no_track.
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
                // A broadcast error with a message replaces the title; a null message leaves the
                // title unchanged.
                String message = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reacts to the manager service: a loaded or expanded playlist replaces the local one and is
     * synced to the service; a failed load starts an expansion; an expansion error stops the
     * spinner. Saved broadcasts need no action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playlistChanged = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // This is decided before the local playlist is replaced, so it compares the
                    // service's list with the old local one; a service with no list also counts as
                    // changed.
                    if (servicePlaylist == null || servicePlaylist.isSameAs(playlist)) {
                        playlistChanged = true;
                    }
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist savedPlaylist = Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    // The loaded playlist takes the current saved modes, since the file's modes
                    // may be older than the user's last choice.
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded list is saved straight away through the manager.
                    savePlaylist();
                    if (playlistChanged) {
                        // Safe to dereference: playlistChanged can be true only when audioService
                        // was non-null above.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (titleBlinker != null) {
                                    titleBlinker.start();
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so one is built by expansion; its result
                // comes back as PLAYLIST_EXPANDED.
                openPlaylistManager();
            }
            else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistChanged = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.isSameAs(playlist)) {
                        playlistChanged = true;
                    }
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist savedPlaylist = Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playlistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when the manager returned no playlist.
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // do nothing
            }
            else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Enum.valueOf throws for a status name that is not a PlaylistStatus constant;
                    // only ERROR_EXPANDING changes the UI.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Off the main thread, reconciles the cache service's records for each playlist item with the
     * files on disk and with the service's playback state, and returns whether anything changed.
     * onPostExecute redraws the list when it did. The activity field must be set before execute,
     * since every step reads through it.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1613937501_1b1fc84dc6 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCachingEnabled();
                boolean autoCache = CacheSettings.isAutoDownloadEnabled();
                // With a service present, each item also has its cache state aligned with
                // playback: queued items may be auto-downloaded, stale PLAYING or STREAMING marks
                // become STOPPED, and the current item takes the service's state.
                if (activity.audioService != null) {
                    // player is active
                    boolean isPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int position = 0; position < count && !isCancelled(); position++) {
                        AudioItem item = activity.playlist.getItem(position);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked downloaded whose file is missing, or any when
                                // caching is disabled, is marked not downloaded.
                                if (cacheItem.downloaded) {
                                    boolean exists = cachingEnabled && activity.fileExists(cacheItem.fileName);
                                    if (!exists) {
                                        activity.audioCacheService.setItemDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else {
                                    // a downloaded item whose file is gone is reset
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean exists = cachingEnabled && activity.fileExists(cacheItem.fileName);
                                        if (exists) {
                                            activity.audioCacheService.setItemDownloaded(uri, true);
                                        } else {
                                            activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoCache && state == CacheItem.CacheState.QUEUED) {
                                    // cache next item
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                }
                                else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // Only the item the service is actually playing from this
                                    // playlist may keep a PLAYING or STREAMING mark.
                                    if (!isPlaying || !isCurrentItem) {
                                        // stop any running items
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current item's state follows the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused; in any other service state the
                            // loop moves on without setting changed.
                            if (isPlaying && isCurrentItem) {
                                // update playing song
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
                                }
                                else {
                                    continue;
                                }
                                changed = true;
                            }
                        }
                     }
                } else {
                    int count = activity.playlist.size();
                    for (int position = 0; position < count && !isCancelled(); position++) {
                        AudioItem item = activity.playlist.getItem(position);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean exists = cachingEnabled && activity.fileExists(cacheItem.fileName);
                                    if (!exists) {
                                        activity.audioCacheService.setItemDownloaded(uri, false);
                                    }
                                    else if (exists) {
                                        continue;
                                    }
                                } else {
                                    // a downloaded item whose file is gone is reset
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean exists = cachingEnabled && activity.fileExists(cacheItem.fileName);
                                        if (exists) {
                                            activity.audioCacheService.setItemDownloaded(uri, true);
                                        } else {
                                            activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                        }
                                    }
                                    else {
                                        continue;
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * The list is redrawn only if the task was not cancelled, something changed, and the
         * recycler still exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
