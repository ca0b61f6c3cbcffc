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

/**
 * The activity is its own click listener for the control buttons and its own row-tap and row-menu
 * listener for PlaylistAdapter, so the adapter calls back into onItemClick and onCreateTrackMenu.
 */
public class Audioplayer_1613937300_a908cc9760 extends AndromoActivity implements View.OnClickListener,
                                                                                  PlaylistAdapter.ItemClickListener,
                                                                                  PlaylistAdapter.OnTrackMenuListener {

    private static boolean featureEnabled = true;

    /**
     * Finds if this is a parent activity and the Up button must be shown.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * The three receivers are created and registered in onStart only while null, and unregistered
     * and set back to null in onStop, so a non-null value means the receiver is currently
     * registered.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Obtained in onCreate; all three receivers are registered with it, so they only see
     * broadcasts sent through LocalBroadcastManager inside this process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Used to sync cached items of the playlist.
     */
    private Audioplayer_1613937300_a908cc9760.CacheSyncTask cacheSyncTask;
    private boolean retainedInstance;
    /**
     * True when the playlist can be expanded from the resource arrays; onCreateOptionsMenu keeps
     * the refresh item only when this is set. It survives recreation under the "NeedRefreshAction"
     * key.
     */
    private boolean refreshNeeded;
    /**
     * Non-null only after onCreateOptionsMenu has found the refresh item; until then
     * showRefreshAction cannot expand it and records the request in progressWhenReady instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * True if we should start progress indeterminate when the refresh button is ready.
     */
    private boolean progressWhenReady;
    /**
     * True if the playlist can be expanded.
     */
    private boolean playlistExpandable;
    /**
     * Assigned in onCreate; playTrackAt, syncPlaybackUi, onClick and AudioServiceReceiver call
     * getAdapter on it without a null check, so they depend on onCreate having run first.
     */
    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    /**
     * Vertical scroll offset of the track info dialog's scroll view; onSaveInstanceState reads it
     * from the view, and onPrepareDialog posts a scroll back to it once the dialog is laid out.
     */
    int trackInfoScrollY;

    /**
     * The trackInfo fields hold the text the track info dialog shows; showTrackInfo fills them,
     * onPrepareDialog copies them into the views, and they are saved and restored so a recreated
     * activity can show the same dialog again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched: the info menu action sets it before showing the
     * progress dialog, onPrepareDialog reads it to start the fetch, and it is cleared when the
     * result arrives or the fetch is cancelled. It is saved as a parcelable, and a restored
     * non-null value marks a fetch that was interrupted.
     */
    AudioItem pendingTrackItem;
    /**
     * The fetch that is running; cancelling the progress dialog and onDestroy both cancel it and
     * set this back to null.
     */
    TrackInfoTask metadataTask;

    /**
     * URI of the last live stream whose info fetch failed; isNewHtml compares against it so the
     * same stream is not fetched again. Being volatile, a write made on one thread is seen by a
     * read on another.
     */
    volatile String lastBadHtml;

    /**
     * True from the moment showTrackInfo posts the dialog until the user presses OK or cancels it;
     * onPrepareDialog fills the dialog views only while it is true.
     */
    boolean showingTrackInfo;

    private View trackInfoView;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; several places
     * compare it against the no_track string to decide whether a real title is showing.
     */
    private String statusText;
    /**
     * These views are looked up lazily by the setters below; onStop and playTrackAt set some of
     * them back to null so the next use looks them up again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * -1 means not yet resolved. `onCreate` fills it from the app label.
     */
    int labelId = -1;

    /**
     * pendingGroup is the menu action (1 ringtone, 2 notification, 3 alarm) and pendingTrack the
     * row position waiting on a permission answer; -1 in both means nothing is pending. The group
     * value doubles as the permission request code.
     */
    private int pendingGroup = -1;
    private int pendingTrack = -1;

    private Playlist playlist;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Reused by showToast so a new message replaces the text of the toast already on screen
     * instead of queuing a second toast.
     */
    private Toast toast = null;
    private int toolbarColor;
    /**
     * accentColor tints the play, pause, previous and next icons, the title and both times, and
     * the shuffle and repeat icons when their mode is on; iconTint tints those two icons when
     * their mode is off. applyThemeColors replaces both.
     */
    private int accentColor = 0xDFFFFFFF;
    private int iconTint = 0xDFFFFFFF;

    /**
     * autoPlayOnStart is true only on a fresh launch that did not come from the notification;
     * autoPlayTrack is the launch extra "AutoPlayTrack" with -1 meaning none, and it wins over
     * autoPlayOnStart. Both are used up once, by the service connection or refreshPlaylistView.
     */
    private boolean autoPlayOnStart;
    private int autoPlayTrack = -1;

    /**
     * serviceBound is true from onServiceConnected until onStop or a disconnect; bindRequested
     * stays true while a bind is pending so onStart and playTrackAt do not issue a second
     * bindService.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Dropped on cache service disconnect; audioCacheService and cacheBound are set when the cache
     * service connects.
     */
    private CacheConnection cacheHelper;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * Switches that decide which context menu entries and which share action are offered and acted
     * on.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Phase of the pause blink, flipped on every tick of titleBlinker.
     */
    private boolean titleVisible = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread; the track info callbacks use it to get back onto the UI.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Last known device rotation (0 to 3)
     */
    private int lastRotation = -1;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection playerConnection = new ServiceConnection() {

        // Called when the bind from onStart or playTrackAt completes: stores the service, syncs
        // the UI, then reconciles playlists and consumes any pending autoplay request.
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder iservice) {
            // We've bound to the service, cast the IBinder and get the service instance
            audioService = (AudioService) ((ServiceBinder) iservice).serviceRef.get();
            serviceBound = true;
            // Now that position and duration can be read, the seek bar, times, title and buttons
            // are brought in line with the service.
            syncPlaybackUi();
            // Reconnecting to a service that is paused on this playlist restarts the blinking of
            // the current time, as a Paused broadcast would.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (titleBlinker != null) {
                    titleBlinker.start();
                }
            }
            // When the service already holds a non-empty list that is the same as this one, the
            // activity adopts the service's instance so the current index and playback state come
            // from the service; otherwise the activity hands its own list over.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // startPosition is reset to 0 and auto resume turned off before any play
                        // request from this screen.
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        // Refresh the list adapter
                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                // An explicit track from the launch intent wins over the on-start flag; both are
                // cleared afterwards so autoplay happens once per launch. Example: launched with
                // AutoPlayTrack 3, playTrackAt(3) runs and autoPlayOnStart becomes false.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else {
                    if (autoPlayOnStart) {
                        playTrackAt(0);
                        autoPlayOnStart = false;
                    }
                }
            }
            // Redraws the shuffle and repeat icons from the modes that getShuffleMode and
            // getRepeatMode now report.
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its reference, and the callers that
            // test it for null still see the old value.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder iservice) {
            // We've bound to the service, cast the IBinder and get the service instance
            audioCacheService = (AudioCacheService) ((ServiceBinder) iservice).serviceRef.get();
            cacheBound = true;
            // Prepare the service to work for this activity
            audioCacheService.setCurrentItem("audio_cache.dat");
            audioCacheService.requestLoad("Audioplayer_1613937300_a908cc9760_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The cache service may be gone, so the helper that depends on it is dropped too.
            cacheBound = false;
            cacheHelper = null;
        }
    };

    /** Toggles the visibility of the current time while paused. */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick of titleBlinker shows the current time if titleVisible is set and hides it
            // otherwise, then flips the flag, so the time is visible every other tick; nothing
            // happens before the view has been looked up.
            if (currentTimeView != null) {
                if (titleVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Builds the share text as "title (album, year, artist)", including only the parts that are
     * non-empty. For example, title "Intro" with album "Demo" and artist "Radio" gives "Intro
     * (Demo, Radio)". The link is appended after a space when the item has one. Without a title,
     * the URI alone is used. The result is wrapped in the `listening_to` string.
     */
    private String describeTrack(AudioItem item) {
        // Starts empty; it stays empty for a null item or one with neither title nor URI.
        String trackInfo = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String year = item.year;
                String artist = item.artist;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                trackInfo = title;
                // Parts are joined with ", " only between the parts that are present. Example:
                // year "1999" and artist "Band" with no album give "(1999, Band)"; title "Intro"
                // alone gives just "Intro" with no brackets.
                if (hasAlbum || hasYear || hasArtist) {
                    trackInfo = title + " (";
                    if (hasAlbum) {
                        trackInfo += album;
                        if (hasYear) {
                            trackInfo = trackInfo + ", " + year;
                        }
                        if (hasArtist) {
                            trackInfo = trackInfo + ", " + artist;
                        }
                    } else {
                        if (hasYear) {
                            trackInfo += year;
                            if (hasArtist) {
                                trackInfo = trackInfo + ", " + artist;
                            }
                        } else {
                            if (hasArtist) {
                                trackInfo += artist;
                            }
                        }
                    }
                    trackInfo += ")";
                }
                // Append the link
                if (item.isRemote()) {
                    // The separating space is added only when something precedes the URI; with a
                    // title it always does.
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += item.uri;
                }
            } else {
                // Without a title the bare URI is used, with no brackets and no metadata.
                if (item.uri != null && item.uri.length() > 0) {
                    trackInfo = item.uri;
                }
            }
        }
        // Even an empty trackInfo goes through the listening_to format, so the result is the
        // formatted resource text with an empty argument.
        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Storage permission step before setAsSound: the request is recorded, applied at once when
     * WRITE_EXTERNAL_STORAGE is already granted, and otherwise requested with the group as request
     * code so onRequestPermissionsResult can tell which sound type to set.
     */
    private void requestSetSoundPermission(int group, int track) {
        pendingGroup = group;
        pendingTrack = track;
        int permissionCheck
            = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean permissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; after the user sees it, try again to request the permission.
                showPermissionDialog(getString(R.string.file_save_permission_request),
                                     new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button repeats the request using pendingGroup as request
                        // code; the negative button falls through to default, which clears the
                        // pending request so a later result cannot replay it.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // User pressed "Allow access"
                                ActivityCompat.requestPermissions(Audioplayer_1613937300_a908cc9760.this,
                                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                  pendingGroup);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // User pressed "Deny access"
                            default:
                                pendingGroup = -1;
                                pendingTrack = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the rationale dialog without a button also drops the pending
                        // request.
                        pendingGroup = -1;
                        pendingTrack = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  group);

                // callback method gets the result of the request.
            }
        } else {
            // Granted already: the group maps to a RingtoneManager type. Example: group 2 calls
            // setAsSound(track, TYPE_NOTIFICATION); any other group sets nothing, and the pending
            // values are cleared in every case.
            switch (group) {
                case 1:
                    setAsSound(track, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(track, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingGroup = -1;
            pendingTrack = -1;
        }
    }

    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        // Clearing these first marks the fetch as finished, so cancelling the progress dialog
        // afterwards finds no task to cancel.
        metadataTask = null;
        pendingTrackItem = null;
        // The rest runs through uiHandler because this method is called from the fetch task's
        // listener, and dialogs and resources are touched on the main thread.
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    String line = System.getProperty("line.separator");
                    // No info, or the shared empty() instance that the error paths pass, leaves
                    // only the item title and no station block; the check against empty() compares
                    // references.
                    if (info == null || info == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // A current song title goes after two line separators. Example: item
                        // "Radio One" and song "Track A" give "Radio One", a blank line, then
                        // "Track A".
                        trackInfoTitle = info.getSongTitle().length() > 0
                                ? item.title + line + line + info.getSongTitle() : item.title;
                        // NOT_A_STREAM yields no station block; otherwise the block starts with
                        // online for any non-zero status or offline for 0, followed by listener
                        // counts, peak, maximum and bitrate, one per line.
                        trackInfoShoutcast = info.status == ShoutcastInfo.NOT_A_STREAM ? "" : getString(info.status != 0 ? R.string.metadata_status_online
                                                                        : R.string.metadata_status_offline)
                                             + line + getString(R.string.metadata_current_listeners,
                                                                info.currentListeners, info.uniqueListeners)
                                             + line + getString(R.string.metadata_peak_listeners, info.peakListeners)
                                             + line + getString(R.string.metadata_max_listeners, info.maxListeners)
                                             + line + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    // Artist, album and year come from a file's tags; they are empty for a stream or
                    // without info, so `onPrepareDialog` hides their rows.
                    trackInfoArtist = info != null ? info.artist : "";
                    trackInfoAlbum = info != null ? info.album : "";
                    trackInfoYear = info != null ? info.year : "";
                    trackInfoDescription = item.description;
                    // A newly fetched info dialog starts scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // The fields above are set before showDialog because onPrepareDialog copies
                    // them into the views while the dialog is being shown.
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Rebuilds the playback UI from the service: when the service is playing this playlist and is
     * prepared, it copies duration and position and starts one-second polling; when it plays
     * another list or none, it resets everything to zero and "no track".
     */
    private void syncPlaybackUi() {
        // Sync seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Nothing is updated while the layout has no seek bar.
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                boolean running = audioService.isPrepared();
                if (running) {
                    // Get total duration
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no title view is cached yet, no status text
                    // exists, or the placeholder is showing, so a title that a broadcast has set
                    // is kept. playTrackAt nulls trackTitleView on purpose to force this
                    // replacement.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // Get current position
                    int seekPos = audioService.getCurrentPosition();
                    String currentTime;
                    // The service reports -1 when no position is available; the bar and the time
                    // then show 0 and "0:00".
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        currentTime = TimeFormatter.format(seekPos);
                    } else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTime(currentTime);
                    int duration = audioService.getDuration();
                    String totalTime = duration != -1 ? TimeFormatter.format(duration) : "0:00";
                    setTotalTime(totalTime);
                    // Continue progress updates
                    if (audioService.isPlaying()) {
                        // Polling starts only while playing; progressUpdater keeps posting itself
                        // every 1000 ms from then on.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is installed again on each sync; fromUser filters out the
                // programmatic setProgress calls made by the updater and the receiver, so only
                // drags seek.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekbar, int value, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                // Only seek when the service plays this playlist
                                if (isCurrentPlaylistPlaying()) {
                                    audioService.seekTo(value);
                                }
                                // The time label follows the drag even when the service is playing
                                // another list and no seek happens.
                                setCurrentTime(TimeFormatter.format(value));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar s) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar s) {
                    }
                });
                // Passes the service's real playing flag; updatePlayPauseButtons still shows play
                // unless this playlist is the one playing.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // This branch also covers the case of no bound service at all, as when onStart
                // runs before the connection completes.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    // Rows are redrawn so none keeps a playing mark.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /** Updates the seekbar.  */
    private Runnable progressUpdater = new Runnable() {
        // One polling step: copies the position into the bar and the time, then posts itself again
        // after 1000 ms while the service is still playing, so pausing ends the chain. onDestroy
        // sets audioService to null, which stops it at the next step.
        public void run() {
            // Check that service object hasn't been destroyed already
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int seekPos = audioService.getCurrentPosition();
                if (seekPos != -1) {
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                } else {
                    seekBar.setProgress(seekPos);
                    setCurrentTime("0:00");
                }
                // While playing, continue seekbar updates
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    private boolean isCacheFileAvailable(String path) {
        // True only with a bound cache service, a non-empty file name, and an existing file at the
        // path the service resolves for that name.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    private void updateModeIndicators() {
        // The getters prefer the saved preferences, so the icons reflect the persisted modes.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private void savePlaylist() {
        // Asks the playlist manager to write the playlist to the JSON file; the playlist itself is
        // handed over through the static setter, which runs before startService.
        Intent saveIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.action.SAVE", null,
                                       Audioplayer_1613937300_a908cc9760.this,
                                       Audioplayer_1613937300_a908cc9760_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME",
                                       "Audioplayer_1613937300_a908cc9760_playlist.json");
        Audioplayer_1613937300_a908cc9760_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Stops the blinking and leaves the current time visible. It is called
     * for every state except paused.
     */
    private void stopTitleBlink() {
        // Does nothing until the current-time view has been looked up, since the blink only acts
        // on that view.
        if (titleBlinker != null) {
            if (currentTimeView != null) {
                titleBlinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handler for click events on the list items.
     *
     * @param position The position of the tapped item.
     */
    @Override
    public void onItemClick(int position){
        // Negative positions, such as the -1 a list uses for no position, are ignored.
        if (position < 0) {
            return;
        }
        // A row tap starts that track, binding to the service first if needed.
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Handler for context menu creation events on the list items.
     *
     * @param menu The menu to populate.
     * @param position The position of the long-tapped item.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int position) {
        // Entries encode the action as group id (6 info, 1 ringtone, 2 notification, 3 alarm, 4
        // share) and the row position as item id; onContextItemSelected decodes both. Invalid
        // positions produce an empty menu.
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
        // The ringtone entry needs both the switch and a device with telephony.
        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    private boolean isCurrentPlaylistPlaying() {
        // False when there is no service or no playlist; otherwise whether the service's list is
        // the same as this one, by isSameAs.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1613937300_a908cc9760_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false; // disables custom primary dark (and primary) window color feature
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
    protected boolean isParentReachable() {
        // Delegates to the shared static checker, keyed by "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Broadcast receiver for results from the cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    };

    /**
     * Applies player broadcasts to the controls, and ignores every broadcast unless the service is
     * playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((audioService == null) || !isCurrentPlaylistPlaying()) {
                return;
            }
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
                // The player type extra is read but its value is not used.
                intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE",  0);
                // The STATE extra has to hold the name of a PlaybackState constant; valueOf throws
                // for any other string.
                switch (AudioService.PlaybackState.valueOf(stateStr)) {
                    case Playing:
                        // Playing resyncs everything, which also restarts the one-second polling.
                        syncPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                    break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    // Preparing already shows the pause button and resets the time to 0:00, so the
                    // controls react before playback begins.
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
                        // onStop nulls the cached seek bar, so it is looked up again here.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        // A real title is blanked on stop, while the no-track placeholder is left
                        // as it is.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    break;
                    default:
                        break;
                }
                // Every state change redraws the rows so the playing mark follows the state.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position comes from the broadcast extra, 0 when it is absent, rather
                    // than from a call to the service.
                    int seekPos = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder; when the service is stopped and a real title
                // is showing, blank text is used instead, matching the Stopped case above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null
                                 && audioService.getState() == AudioService.PlaybackState.Stopped
                                 && statusText != null
                                 && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
                // An error message takes the title slot; a missing message leaves the title
                // unchanged.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles playlist manager results: a loaded or expanded list replaces the activity's
     * playlist, keeps the current modes, is merged with the service's playback position, and goes
     * back to the service when the service had no list or the same list.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // needPlay can only become true inside the null check below, so the later audioService
            // calls guarded by it always have a service.
            boolean needPlay = false;
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // Evaluated before the playlist is replaced: true when the service has no list
                    // or holds the list this activity is about to replace.
                    needPlay = servicePlaylist == null || servicePlaylist.isSameAs(playlist);
                }
                // The modes are read before the swap so the user's current choice carries over
                // into the loaded list.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1613937300_a908cc9760_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The merge runs before the view refresh so the rows show the position taken
                    // over from the service.
                    expandInto(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // The merged list is written back through the manager.
                    savePlaylist();
                    if (needPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    syncPlaybackUi();
                    if (audioService != null) {
                        if (isCurrentPlaylistPlaying()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (titleBlinker != null) {
                                    titleBlinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing could be loaded, so the list is expanded from the resource arrays
                // instead; the outcome comes back as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same merge as a load, without the save here, since the expand request asks the
                // manager to save after expanding; the refresh spinner is stopped afterwards
                // whether or not a list arrived.
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    needPlay = servicePlaylist == null || servicePlaylist.isSameAs(playlist);
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1613937300_a908cc9760_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    expandInto(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    if (needPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                hideRefreshAction();
            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING acts, by stopping the spinner; an unknown status name makes
                // valueOf throw.
                String status = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Carries the service's now-playing position into the loaded list, then installs that list
         * in the service; does nothing without a service or a list.
         */
        private void expandInto(Playlist loadedPlaylist) {
            Playlist servicePlaylist;
            if (audioService == null || loadedPlaylist == null) {
                return;
            }
            servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service list does not match the activity's current list, it must at
                // least be the same list as the loaded one, or the service is left alone.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // The service index is trusted only if the item at it is the one the service
                    // is actually playing; otherwise the playing item is searched in the loaded
                    // list, first as an item and then by URI. Example: the service plays URI X at
                    // index 2, and the loaded list has X at index 4, so index 4 becomes current.
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            position = loadedPlaylist.indexOf(playingItem);
                            if (position == -1){
                                // The item was not found, try the link
                                position = loadedPlaylist.indexOfUri(playingItem.uri);
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // A position of -1 (not found) leaves the loaded list's current index as it
                    // was.
                    if (loadedPlaylist.isValidIndex(position)) {
                        loadedPlaylist.setCurrentIndex(position);
                    }
                }
                // The loaded list takes over the service's playback state.
                loadedPlaylist.playbackState = audioService.getState();
            }
            // Reached also when the service had no list at all, in which case the loaded list is
            // installed without a position.
            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }

    };

    /**
     * Synchronises the cache states of the playlist items in the background.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Must be assigned before execute; doInBackground reads the playlist, the services and the
         * cache check through it from the background thread.
         */
        Audioplayer_1613937300_a908cc9760 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            // Becomes true when any cache record changes; onPostExecute redraws the rows only
            // then.
            boolean changed = false;
            Playlist playlist = activity.playlist;
            if (playlist != null && activity.audioCacheService != null) {
                // With caching off, no cached file counts as present, so every record marked
                // downloaded is cleared.
                boolean copyOnSdCard = CacheSettings.isCachingEnabled();
                boolean autoLoad = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // Only the current track could be streaming or playing
                    boolean isCurrentPlaylistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, a placeholder item is used as the
                    // current item to compare rows against.
                    AudioItem currentItem = isCurrentPlaylistPlaying ? activity.audioService.getCurrentItem()
                                                                     : AudioItem.empty();
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; i++) {
                        // Checked before each row, so cancel(true) from onStop stops the loop
                        // between rows.
                        if (this.isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemId = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.containsItem(itemId)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                                // The record says downloaded but the file is gone (or caching is
                                // off), so the flag is cleared.
                                if (cacheItem.downloaded) {
                                    boolean cacheFileExists = copyOnSdCard
                                                                     && activity.isCacheFileAvailable(cacheItem.fileName);
                                    if (!cacheFileExists) {
                                        activity.audioCacheService.setItemDownloaded(itemId, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheFileExists = copyOnSdCard
                                                                     && activity.isCacheFileAvailable(cacheItem.fileName);
                                    if (cacheFileExists) {
                                        // Fix wrong cache status
                                        activity.audioCacheService.setItemDownloaded(itemId, true);
                                    } else {
                                        // No file, no data
                                        activity.audioCacheService.setItemState(itemId,
                                                                  CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued rows start downloading only with auto download on, and
                                // only for downloadable items that are not live streams.
                                if (autoLoad && cacheState == CacheItem.CacheState.QUEUED) {
                                    // Start downloading this item
                                    if (item.isDownloadable()){
                                        if (!item.type.isLiveStream()) {
                                            activity.audioCacheService.download(item.uri);
                                        }
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING
                                                   || cacheState == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark left on any row other than the
                                    // current one of the playing list becomes STOPPED.
                                    if (!isCurrentPlaylistPlaying || !isCurrentItem) {
                                        activity.audioCacheService.setItemState(itemId, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current row mirrors the player: STREAMING or PLAYING while
                            // playing, PAUSED while paused, and no change in other states.
                            if (isCurrentPlaylistPlaying) {
                                if (isCurrentItem) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.audioCacheService
                                                    .setItemState(itemId, CacheItem.CacheState.STREAMING);
                                        } else {
                                            activity.audioCacheService
                                                    .setItemState(itemId, CacheItem.CacheState.PLAYING);
                                        }
                                        changed = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.setItemState(itemId, CacheItem.CacheState.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a player service only the download records are reconciled; continue
                    // skips rows that need no fix so they do not set changed.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (this.isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemId = item.uri;
                            if (activity.audioCacheService.containsItem(itemId)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                                if (cacheItem.downloaded) {
                                    boolean cacheFileExists = copyOnSdCard
                                                                     && activity.isCacheFileAvailable(cacheItem.fileName);
                                    if (cacheFileExists) {
                                        continue;
                                    } else {
                                        // No file, no data
                                        activity.audioCacheService.setItemDownloaded(itemId, false);
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheFileExists = copyOnSdCard
                                                                     && activity.isCacheFileAvailable(cacheItem.fileName);
                                    if (cacheFileExists) {
                                        // Fix wrong cache status
                                        activity.audioCacheService.setItemDownloaded(itemId, true);
                                    } else {
                                        activity.audioCacheService.setItemState(itemId,
                                                                             CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // Returned as a Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object object) {
            Boolean result = (Boolean) object;
            // A cancelled task leaves the list alone.
            if (!this.isCancelled()) {
                if (result) {
                    // Update all the playlist items
                    if (activity.playlistView != null) {
                        RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    private void showRefreshAction() {
        // The refresh item's action view is expanded when the menu exists; otherwise
        // progressWhenReady asks onCreateOptionsMenu to do it later.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Clears the deferred request too, so a menu built later does not start the spinner.
        progressWhenReady = false;
    }

    /**
     * Asks the playlist manager to expand the automatic playlist from the resource arrays.
     */
    void expandPlaylist() {
        // Publishes an empty placeholder list with this screen's folder, modes and id, then asks
        // the manager to fill it from four resource arrays (files, titles, descriptions, types),
        // save it to the JSON file, and report back through PLAYLIST_EXPANDED or ERROR; the
        // spinner runs meanwhile.
        Intent expandWithUrlsIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.action.EXPAND", null,
                                                 getApplicationContext(),
                                                 Audioplayer_1613937300_a908cc9760_PlaylistManager.class);
        final Playlist.PlaylistExpander playlistExpander
                    = new Playlist.PlaylistExpander(Audioplayer_1613937300_a908cc9760.this);
        playlistExpander.folder = "Audioplayer_1613937300_a908cc9760/playlist_2";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.id = getClass().getName();
        Audioplayer_1613937300_a908cc9760_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        expandWithUrlsIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613937300_a908cc9760_track_files);
        expandWithUrlsIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613937300_a908cc9760_track_titles);
        expandWithUrlsIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613937300_a908cc9760_track_descriptions);
        expandWithUrlsIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613937300_a908cc9760_track_types);
        expandWithUrlsIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937300_a908cc9760_playlist.json");
        expandWithUrlsIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandWithUrlsIntent);

        showRefreshAction();
    }

    private void refreshPlaylistView() {
        // Without the list view there is nothing to show and no autoplay happens.
        if (playlistView == null) {
            return;
        }
        // The adapter is created once with this activity as row-tap and menu listener; later calls
        // only swap its playlist.
        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1613937300_a908cc9760));
        } else {
            @SuppressWarnings("unchecked")
            PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restore list position
        restoreListPosition();
        // Autoplay starts only when the service is stopped, or paused on a different list, so
        // playback already in progress on this list is not restarted. Example: AutoPlayTrack 2
        // while the service is paused on another list plays row 2; on this list it does not.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrackAt(autoPlayTrack);
                }
                // The requested track is consumed even when playback was not started.
                autoPlayTrack = -1;
            } else {
                if (autoPlayOnStart) {
                    boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                        playTrackAt(0);
                    }
                } else {
                    // Neither request is pending, so there is nothing to clear.
                    return;
                }
            }
            autoPlayOnStart = false;
        }
    }

    private static String getEventName() {
        // Gives "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * A utility method that returns ringtone/notification/alarm type description.
     *
     * @param type Constant RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM
     * @return the description of the sound type
     */
    private String getSoundTypeName(int type) {
        // Only the three RingtoneManager types have names, and any other type throws
        // IllegalArgumentException; the callers here pass only those three.
        int id;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: id = R.string.ringtone;break;
            case RingtoneManager.TYPE_NOTIFICATION: id = R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM: id = R.string.alarm_sound; break;
            default: throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(id);
    }

    private void playTrackAt(int position) {
        // The index is set before any check, so the selection moves even when there is no service
        // to play it.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // Check the position inside the playlist
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        // The item is taken from the adapter; without an adapter, item or service the method stops
        // after moving the index.
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item == null || audioService == null) {
            return;
        }
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setAutoResume(false);
        // The play intent names the service's own play action and class and carries the row index
        // as TRACK_INDEX.
        final Intent startIntent = new Intent(audioService.getPlayAction(),
                                              null, Audioplayer_1613937300_a908cc9760.this, audioService.getClass());
        startIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", position);
        startService(startIntent);
        // Clearing the cached title view makes syncPlaybackUi replace the title with the service's
        // now-playing text.
        trackTitleView = null;
        // Already bound: sync now. Otherwise bind with the same intent, and onServiceConnected
        // does the sync.
        if (serviceBound) {
            syncPlaybackUi();
        } else {
            // No service bound yet, bind to it
            bindRequested = true;
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void setTrackTitle(String title) {
        // Stored before the view lookup so the text is known even when the layout has no title
        // view.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setAsSound(final int position, final int type) {
        // Checks in order: external storage mounted, a playlist, a valid row, not a live stream,
        // and telephony for ringtones; each failure shows its own toast.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                       getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Notification and alarm sounds are allowed on devices without telephony; only
                    // the ringtone needs it.
                    if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                        // SetRingtoneService gets the item, the playlist folder (possibly null)
                        // and the sound type, and reports back through the SetRingtoneReceiver
                        // actions.
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER",
                                                   playlist.folder); // may be null too
                        setRingtoneIntent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private SharedPreferences getPrefs() {
        // Named preferences holding the shuffle and repeat modes, separate from the activity
        // preferences that store the list position.
        return getSharedPreferences("com.ixlerel.dev291430.app1199512.AudioActivity", MODE_PRIVATE);
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to 0, the top of the list, when nothing was saved.
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored; -1, when no row is fully visible, is stored
            // as 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null){
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // The playback state name and current index are stored next to the
                        // position; commit writes them synchronously.
                        edit.putString("playerState", playlist.playbackState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    private Playlist.RepeatMode getRepeatMode() {
        // The saved value wins. Because loadSavedRepeatMode falls back to OFF whenever preferences
        // exist, the playlist and service fallbacks apply only when getPrefs returns null.
        // Example: with nothing saved the result is OFF, whatever the playlist holds.
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Same order as getRepeatMode, with SEQUENTIAL as the stored default, so with preferences
        // present the saved or default mode is used.
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The stored string is written by setRepeatMode with name(); valueOf throws if it is
            // not a constant name.
            repeatMode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE",
                                    Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Written by setShuffleMode under "PLAYLIST_MODE"; valueOf throws for a string that is
            // not a constant name.
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs
                    .getString("PLAYLIST_MODE",
                               Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    private boolean hasPhoneService() {
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service; otherwise any phone type but
        // NONE.
        return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private boolean canWriteSettings() {
        // From API 23 the app needs Settings.System.canWrite; earlier versions need no such
        // permission.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private boolean isNewHtml(String uri) {
        // False for a null URI or for the URI of the last failed stream fetch.
        return uri != null && !uri.equals(lastBadHtml);
    }

    // Dialog ids
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_PROGRESS = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the system write-settings screen: if writing is now allowed, a pending
        // sound request continues to the storage step; otherwise it is dropped.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingGroup != -1 && pendingTrack != -1) {
                        requestSetSoundPermission(pendingGroup, pendingTrack);
                    }
                } else {
                    pendingGroup = -1;
                    pendingTrack = -1;
                }
                break;
            default:
                break;
        }
        // Every result, handled or not, is passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent intent;
            switch (view.getId()) {
                // The service gets the playlist again, then plays from the current index, or 0
                // without a list; the PLAYER_TYPE extra is 0.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        intent = new Intent(audioService.getPlayAction(),
                                            null, Audioplayer_1613937300_a908cc9760.this, audioService.getClass());
                        intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        // Audio service is running, now pause the player
                        intent = new Intent(audioService.getPauseAction(),
                                            null, Audioplayer_1613937300_a908cc9760.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        // Audio service is running, now stop the player
                        intent = new Intent(audioService.getStopAction(),
                                            null, Audioplayer_1613937300_a908cc9760.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // While the service plays this list it moves to the previous track; otherwise
                    // only the local selection moves and the rows are redrawn, and nothing starts
                    // playing.
                    if (isCurrentPlaylistPlaying()) {
                        intent = new Intent(audioService.getPreviousAction(),
                                            null, Audioplayer_1613937300_a908cc9760.this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    // Same split as previous: the service advances when it plays this list,
                    // otherwise the local index advances with a MANUAL reason.
                    if (isCurrentPlaylistPlaying()) {
                        intent = new Intent(audioService.getNextAction(),
                                            null, Audioplayer_1613937300_a908cc9760.this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    // Toggles between the two modes, with a toast naming the new state.
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();
                    String title;
                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                        shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                        title = getString(R.string.audio_shuffle_is_on);
                    } else {
                        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                        title = getString(R.string.audio_shuffle_is_off);
                    }
                    setShuffleMode(shuffleMode, title);
                    break;
                case R.id.indicator_repeat:
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming
                    // each new mode.
                    switch (repeatMode) {
                        case OFF:
                            repeatMode = Playlist.RepeatMode.ONE_TRACK;
                            title = getString(R.string.repeating_current_song);
                            setRepeatMode(repeatMode, title);
                            break;
                        case ONE_TRACK:
                            repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                            title = getString(R.string.repeating_all_songs);
                            setRepeatMode(repeatMode, title);
                            break;
                        case ALL_TRACKS:
                            repeatMode = Playlist.RepeatMode.OFF;
                            title = getString(R.string.repeat_is_off);
                            setRepeatMode(repeatMode, title);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Shows the pause button while this playlist is playing, otherwise the play button.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Exactly one of the two buttons is visible; when another list is playing, play is shown.
        // Missing buttons are looked up lazily and skipped if absent.
        boolean playingThisList = playing && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Request code for the system write-settings screen, matched in onActivityResult; it lies
     * apart from the permission codes 1 to 3.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
    private void requestWriteSettingsPermission(int group, int track) {
        // The pending request is kept until the user returns from the settings screen, where
        // onActivityResult continues or drops it.
        pendingGroup = group;
        pendingTrack = track;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                             new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // User pressed "Allow access"
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // A "package:" URI opens the write-settings screen for this app's package.
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // User pressed "Deny access"
                    default:
                        pendingGroup = -1;
                        pendingTrack = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingGroup = -1;
                pendingTrack = -1;
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu items encode the track position as the item id and the action as the group
        // id (see `onCreateTrackMenu`). An item id of -1 is not one of these entries, so it
        // goes to `super`.
        int trackIndex = item.getItemId();
        // The per-track actions follow: groups 1 to 3 go through write-settings and then storage
        // permission before setting a sound. Example: notification on row 5 arrives as group 2 and
        // id 5 and calls requestSetSoundPermission(2, 5) when writing settings is already allowed.
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent;
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestSetSoundPermission(1, trackIndex);
                    } else {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestSetSoundPermission(2, trackIndex);
                    } else {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestSetSoundPermission(3, trackIndex);
                    } else {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;
            case 4:
                // The share text comes from describeTrack, falling back to the app name when it is
                // empty; a missing list or row shows a toast and nothing is shared.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            String shareText = describeTrack(trackItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                                      AppUtils.getAppName(this, labelId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
                // Keep the item for the track info dialog
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(trackIndex);
                    if (infoItem != null) {
                        pendingTrackItem = infoItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            case 11: // download and play
                // Only downloadable items that are not live streams qualify. A play intent for
                // this row is wrapped in a PendingIntent that the cache service fires after the
                // download; a second PendingIntent lets the player load the saved playlist.
                // Separate RequestCodes.next() values keep the two PendingIntents from being
                // merged, since PendingIntents with equal intents and the same code are shared.
                if (playlist != null) {
                    AudioItem playItem = playlist.getItem(trackIndex);
                    if (playItem != null && playItem.isDownloadable() && !playItem.type.isLiveStream()) {
                        int reqCode = RequestCodes.next();
                        Playlist thisPlaylist = playlist;
                        String title = playItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY",
                                                       null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                        if (thisPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", thisPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audioplayer_1613937300_a908cc9760_PlaylistManager.getPackagePrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", title);
                        }
                        Intent playlistLoadAfterDownload = Audioplayer_1613937300_a908cc9760_PlaylistManager
                                .createLoadIntent(this, "Audioplayer_1613937300_a908cc9760_playlist.json");
                        // Lets the player load the playlist when it starts.
                        playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent.getService(this, RequestCodes.next(),
                                                                     playlistLoadAfterDownload, 0));
                        // Upon successful download, start playing this item.
                        PendingIntent pendingIntent = PendingIntent
                                                    .getService(this, reqCode, playIntent, 0);
                        if (pendingIntent != null) {
                            // With a bound cache service the download starts directly; otherwise a
                            // DOWNLOAD intent with autoplay starts the service.
                            if (audioCacheService != null) {
                                audioCacheService.downloadItem(playItem.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent(
                                                                   "com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD",
                                                                   null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent
                                              .putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", playItem.uri);
                                downloadIntent
                                              .putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
                                downloadIntent
                                              .putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT",
                                                        pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12: // download
                // Download without autoplay: through the bound cache service, or a DOWNLOAD intent
                // when it is not bound.
                if (playlist != null) {
                    AudioItem source = playlist.getItem(trackIndex);
                    if (source != null && source.isDownloadable() && !source.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(source.uri);
                        } else {
                            intent = new Intent(
                                                "com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", source.uri);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // cancel download
                // Cancelling needs a bound cache service; without one nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem source = playlist.getItem(trackIndex);
                    if (source != null) {
                        audioCacheService.cancelDownload(source.uri);
                    }
                }
                break;
            case 14: // play
            case 15:
                // Both play groups start the long-pressed row.
                playTrackAt(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16: // pause
                // Pause and stop act only when the long-pressed row is the current track of the
                // list the service is playing.
                if (audioService != null && playlist != null) {
                    // Only for the playing list
                    boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist())
                                                        && playlist.isCurrentIndex(trackIndex);
                    if (isCurrentPlaylist) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(),
                                            null, Audioplayer_1613937300_a908cc9760.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17: // stop
                if (audioService != null && playlist != null) {
                    // Only for the playing list
                    boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist())
                                                        && playlist.isCurrentIndex(trackIndex);
                    if (isCurrentPlaylist) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(),
                                            null, Audioplayer_1613937300_a908cc9760.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18: // rewind
                // The current track of the playing list is sought to 0 and its cache progress
                // reset; for any other row only the cache progress is reset, which needs a bound
                // cache service. The rows are redrawn when something changed.
                if (audioService != null && playlist != null) {
                    boolean mustUpdate = false;
                    boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist())
                                                        && playlist.isCurrentIndex(trackIndex);
                    if (isCurrentPlaylist) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        AudioCacheService cacheService = audioCacheService;
                        if (cacheService != null) {
                            audioCacheService
                                    .setItemProgress(playlist.getUri(trackIndex),0);
                        }
                        mustUpdate = true;
                    } else {
                        if (audioCacheService != null) {
                            // Just reset cache progress for this item.
                            audioCacheService
                                    .setItemProgress(playlist.getUri(trackIndex), 0);
                            mustUpdate = true;
                        }
                    }
                    if (mustUpdate) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // delete from cache
                // Deletion goes through the bound cache service, or a DELETE intent when it is not
                // bound.
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        AudioCacheService cacheService = audioCacheService;
                        if (cacheService != null) {
                            cacheService.deleteItem(trackItem.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE",
                                                null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", trackItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            // Unknown groups go to the base class; every handled group reports true.
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1613937300_a908cc9760_activity_title);

        // Inflate the music control view
        ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicStub != null) {
            musicStub.setLayoutResource(R.layout.music_controls);
            // `View.NO_ID` lets the inflated root keep the id given in its own layout.
            musicStub.setInflatedId(View.NO_ID);
            View controlsView = musicStub.inflate();
            // When inflating produces no view, the stub is hidden.
            if (controlsView == null) {
                musicStub.setVisibility(View.GONE);
            }
        }
        // Every control button present in the layout sends its clicks to onClick.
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
        // The layout must contain this view; it is used without a null check.
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);
        // The app label id is resolved only once and is used for the share fallback text.
        if (labelId == -1) {
            labelId = AppUtils.getAppLabelId(this);
        }
        boolean trackInfoPending;
        // Restores the dialog text, the failed stream, the status text and the refresh flags from
        // a previous instance.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a fetch was interrupted, so track info counts as pending and
            // affects the load age below.
            if (pendingTrackItem != null) {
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent launchIntent = getIntent();
        boolean launchedFromNotification = false;
        // Launch extras are read only on a fresh start, so recreation does not replay autoplay.
        if (launchIntent != null && savedInstanceState == null) {
            // AutoPlay track
            autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchedFromNotification = launchIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayOnStart = savedInstanceState == null && !launchedFromNotification;
        // Load the saved playlist or create a new playlist from the resource arrays
        if (Audioplayer_1613937300_a908cc9760_PlaylistManager.isLoading(this) == false) {
            // With no load in progress: an expandable list is loaded through the manager with a
            // maximum age of 24 hours (86,400,000 ms), or 0 while track info is showing or
            // pending; otherwise the list is built straight from the resource arrays and shown at
            // once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937300_a908cc9760_track_types, R.array.Audioplayer_1613937300_a908cc9760_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                long maxAgeMillis = !showingTrackInfo && !trackInfoPending ? 24 * 60 * 60 * 1000L : 0L; // 24 hours
                Intent loadIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.action.LOAD", null, Audioplayer_1613937300_a908cc9760.this,
                            Audioplayer_1613937300_a908cc9760_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937300_a908cc9760_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadIntent);
            } else {
                Playlist.PlaylistExpander expander
                        = new Playlist.PlaylistExpander(this);
                // Set the base dir first
                expander.folder = "Audioplayer_1613937300_a908cc9760/playlist_2";
                expander = expander
                          .fromResources(this, R.array.Audioplayer_1613937300_a908cc9760_track_files, R.array.Audioplayer_1613937300_a908cc9760_track_titles, R.array.Audioplayer_1613937300_a908cc9760_track_descriptions, R.array.Audioplayer_1613937300_a908cc9760_track_types);
                expander.source
                                          = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // A load is already running and its result will arrive through the receiver; only the
            // flags are set here, and the spinner is shown if the manager is expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937300_a908cc9760_track_types, R.array.Audioplayer_1613937300_a908cc9760_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audioplayer_1613937300_a908cc9760_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // The volume keys control the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.load();
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
        // -1 makes applyThemeColors take the accent from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // OK and cancel both clear showingTrackInfo, so onPrepareDialog leaves a later reshow
            // empty until showTrackInfo sets it again.
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling with a fetch running cancels it and removes the dialog, so the next
                // showDialog builds a new one; without a running fetch only the dialog closes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_PROGRESS);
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
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is kept in the toolbar when sharing is on and removed otherwise.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item stays only when a refresh is possible; a spinner requested earlier
        // starts now that the item exists.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.load();
    }

    @Override
    public void onDestroy() {
        // The fetch is cancelled and the service reference dropped, which also ends the progress
        // polling at its next step.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            // The shuffle items leave result false, so the base class also sees them; the repeat
            // items count as handled only with a playlist.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.refresh:
                // The list position is saved before the list is rebuilt through the manager.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;

            case R.id.share:
                String title = "";
                // With a prepared service the share text is its now-playing text (unless it is the
                // placeholder) followed by the URI for remote items; otherwise the current row is
                // described; if both give nothing, the app name is used.
                if (audioService != null && audioService.isPrepared()) {
                    String trackText = audioService.getNowPlayingText();
                    if (trackText != null && trackText.length() > 0
                                && !trackText.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to,
                                          trackText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (title.length() > 0) {
                            title += " ";
                        }
                        title += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    title = describeTrack(playlist.getCurrentItem());
                }
                if (title.length() == 0) {
                    title = getString(R.string.listening_to,
                                      AppUtils.getAppName(this, labelId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(sendIntent);
                result = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    // Audio service is running, now stop the player
                    Intent intent = new Intent(audioService.getStopAction(),
                                               null, Audioplayer_1613937300_a908cc9760.this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;

            case R.id.goto_current_track:
                // Shows a toast only.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save list position
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section (artist, album, year, station, description) shows its heading,
                // divider and text only when its text is non-empty, and hides all three otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title);
                        titleText.setText(title);
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the dialog's content has
                                // been laid out.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_PROGRESS:
                // Starts the fetch for the pending item. A live stream whose previous fetch failed
                // is not fetched again and shows empty info at once.
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            pendingTrackItem = item;
                            TrackInfoListener stationInfoListener = new TrackInfoListener() {

                                @Override
                                public void onTrackInfo(ShoutcastInfo info) {
                                    // A success clears the failed-stream mark and an error records
                                    // this stream, so isNewHtml skips it next time.
                                    lastBadHtml = null;
                                    showTrackInfo(item, info);
                                }

                                @Override
                                public void onTrackInfoError() {
                                    lastBadHtml = item.uri;
                                    showTrackInfo(item, ShoutcastInfo.empty());
                                }
                            };
                            metadataTask = new StreamMetadataTask(stationInfoListener);
                            metadataTask.execute(item.uri);
                        } else {
                            // The previous request for this stream failed
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingTrackItem = item;
                        TrackInfoListener listener = new TrackInfoListener() {

                            @Override
                            public void onTrackInfo(ShoutcastInfo info) {
                                showTrackInfo(item, info);
                            }

                            @Override
                            public void onTrackInfoError() {
                                showTrackInfo(item, ShoutcastInfo.empty());
                            }
                        };
                        // Asset items are read from the app's assets; the path is the playlist
                        // folder joined with the item name. Example: folder "a/b" and item "t.mp3"
                        // open "a/b/t.mp3".
                        if (item.isAsset()) {
                            metadataTask = new AssetInfoTask(listener);
                            try {
                                String path = item.uri; // item filename relative to parent folder
                                String folder = playlist != null ? playlist.folder : "Audioplayer_1613937300_a908cc9760/playlist_2";
                                if (folder != null && !"".equals(folder)){
                                    path = folder + "/" + path;
                                }
                                ((AssetInfoTask) metadataTask).execute(getAssets().openFd(path));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // When the asset cannot be opened, the fetch is dropped and the
                                // dialog is removed with an error toast.
                                metadataTask = null;
                                pendingTrackItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable(){
                                        public void run() {
                                            removeDialog(DIALOG_PROGRESS);
                                            Toast.makeText(getApplicationContext(), R.string.error_could_not_get_selected_item,
                                                           Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            // Any other item has its info read from its URI.
                            metadataTask = new StreamInfoTask(listener);
                            ((StreamInfoTask) metadataTask).execute(item.uri);
                        }
                    }
                } else if (uiHandler != null) {
                    // Without a pending item, as after recreation with nothing in progress, the
                    // progress dialog is removed.
                    uiHandler.post(new Runnable() {
                        public void run() {
                            removeDialog(DIALOG_PROGRESS);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the submenu entries that match the current shuffle and repeat modes each time the
        // menu is shown.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Depending on last saved value, check the corresponding submenu item
                int itemToCheck = R.id.shuffle_mode_on;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                switch (shuffleMode) {
                    case SEQUENTIAL:
                        itemToCheck = R.id.shuffle_mode_off;
                        break;
                    default:
                        break;
                }
                MenuItem menuItem = subMenu.findItem(itemToCheck);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Depending on last saved value, check the corresponding submenu item
                int itemToCheck = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemToCheck = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemToCheck = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem menuItem = subMenu.findItem(itemToCheck);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the menu groups recorded by requestSetSoundPermission; the
        // sound is set only when the first result is a grant.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The pending request is cleared after every result, granted, denied or foreign.
        pendingGroup = -1;
        pendingTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads are reloaded on restart only for an expandable playlist.
        if (playlistExpandable) {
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
        // Marks that the instance is being kept for a configuration change; onPause resets it.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll is read live when it is showing; otherwise no scroll offset is
        // stored.
        if (showingTrackInfo && trackInfoView != null) {
            View childToScroll = trackInfoView.findViewById(R.id.scrollview);
            if (childToScroll != null) {
                trackInfoScrollY = childToScroll.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds the player service with a START intent unless it is bound or a bind is pending,
        // binds the cache service on every start, registers the receivers, and syncs the UI, which
        // shows the no-track state until the connection arrives.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, Audioplayer_1613937300_a908cc9760.this,
                                                                          AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
            // Each filter carries the default category together with its actions.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        syncPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is saved unless a save is already running.
        if (playlistExpandable && !Audioplayer_1613937300_a908cc9760_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null){
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding clears bindRequested too, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        // Unregister since the activity is not visible
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached title and seek bar are dropped so they are looked up again after restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundSwatchColor, int titleTextSwatchColor) {
        // -1 means no background swatch; the controls keep their background and only the colors
        // are updated.
        if (backgroundSwatchColor != -1) {
            toolbarColor = backgroundSwatchColor;
            LinearLayout container = (LinearLayout) findViewById(R.id.music_controls);
            if (container != null) {
                container.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(titleTextSwatchColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private void applyThemeColors(int accentColor) {
        // -1 takes the accent from the toolbar theme's text color; iconTint is then derived from
        // that theme's secondary text color, and falls back to the accent when the theme attribute
        // is missing.
        if (accentColor == -1) {
            int toolbarThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                this.accentColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarThemeId));
            }
        } else {
            this.accentColor = accentColor;
        }
        iconTint = this.accentColor;
        int toolbarThemeId2 = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId2 != 0) {
            iconTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, toolbarThemeId2),
                                                        this.accentColor);
        }
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.accentColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(this.accentColor);
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            // Shuffle on is tinted with the accent; off or any other value gets the plain icon
            // with iconTint.
            switch (shuffleMode) {
                case SEQUENTIAL: {
                        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                        imageButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case SHUFFLE: {
                        imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    }
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            // OFF shows the plain icon with iconTint, ALL_TRACKS the plain icon with the accent,
            // and ONE_TRACK the repeat-one icon with the accent.
            switch (repeatMode) {
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    indicatorRepeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicatorRepeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private void showToast(String message) {
        // Empty or null messages are ignored.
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

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // The activity's list takes the mode and is reshuffled when shuffle is on; the service's
        // list is reshuffled only when its order differs from this one or there is no activity
        // list, so a service list that already matches keeps its order.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // Shuffle unless the service list already has the same items as this playlist
                if (playlist == null ? true : !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        // The mode is persisted under "PLAYLIST_MODE", which getShuffleMode reads first from then
        // on.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // The repeat mode goes to the service, the playlist, the icon and the preferences under
        // "REPEAT_MODE", followed by an optional toast.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showPermissionDialog(String msg,
                                                        DialogInterface.OnClickListener dialogClickListener,
                                                        DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument; the
        // cancel listener covers dismissal without a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                .setMessage(msg)
                                .setPositiveButton(R.string.allow_access, dialogClickListener)
                                .setNegativeButton(R.string.deny_access, dialogClickListener)
                                .setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
