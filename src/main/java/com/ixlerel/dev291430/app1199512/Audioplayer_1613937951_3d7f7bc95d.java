/*
 * Shows a playlist of audio tracks with play, pause, previous, next, shuffle, repeat and seek
 * controls, and drives playback through a bound AudioService and file caching through a bound
 * AudioCacheService. On creation the playlist is either built at once from resource arrays or
 * requested from the playlist manager service, which answers with local broadcasts;
 * PlaylistManagerReceiver swaps in the loaded list and passes it to the audio service. The audio
 * service reports state, position, now-playing text and errors through local broadcasts, which
 * AudioServiceReceiver applies to the controls only while the service is playing this activity's
 * playlist. Service bindings and receivers are set up in onStart and released in onStop, and
 * repeat and shuffle choices persist in shared preferences. Per-track context menu items lead to
 * setting ringtones, notification or alarm sounds after permission checks, sharing, cache
 * downloads, and a track-info dialog filled by background tasks.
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
import android.support.v4.content.ContextCompat;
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
 * Handles its own control buttons and the list's row clicks, and builds per-track context menus
 * for PlaylistAdapter. The adapter receives this activity three times in refreshList, once for
 * each listener role.
 */
public class Audioplayer_1613937951_3d7f7bc95d extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.OnTrackMenuListener {

    private static boolean firstRun = true;
    /**
     * Held in a static field so every instance shares one checker; isParentReachable asks it about
     * this activity with the fixed key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Set in onServiceConnected and dropped in onDestroy. Until the binding completes it is null,
     * so nearly every use below checks it first.
     */
    private AudioService audioService;
    /**
     * Set when the cache service binding connects; menu actions fall back to starting the cache
     * service with an intent while this is null.
     */
    private AudioCacheService cacheService;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver serviceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Becomes true on cache connection and false on disconnect or unbind; onStop unbinds only when
     * it is true.
     */
    private boolean cacheServiceBound;
    /**
     * Set when a configuration-change instance is retained and cleared again in onPause.
     */
    private boolean retainedForConfigChange;
    /**
     * True for a fresh launch that did not come from the notification. The first of refreshList or
     * onServiceConnected that can act on it plays track 0 and clears it, so auto-play happens at
     * most once per launch.
     */
    private boolean autoPlayOnStart;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra; -1 means none. It takes
     * priority over autoPlayOnStart and is consumed by whichever of refreshList or
     * onServiceConnected runs with both a playlist and a service.
     */
    private int pendingAutoPlayTrack = -1;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Kept only while the options menu includes the refresh item; showRefreshAction and
     * hideRefreshAction expand or collapse its action view as a progress indicator.
     */
    private MenuItem refreshMenuItem;
    private String statusText;
    /**
     * Remembers a request to show the refresh progress that arrived before the menu existed;
     * onCreateOptionsMenu replays it. It is saved in the instance state so it survives recreation.
     */
    private boolean startProgressPending;
    /**
     * Decides whether the refresh item stays in the options menu; true when the playlist comes
     * from the playlist manager.
     */
    private boolean needRefresh;
    /**
     * Cancelled and cleared in onStop, which makes a running sync stop at its next per-item check.
     */
    private CacheSyncTask cacheTask;
    private CacheConnection cacheBinding;

    /**
     * Vertical scroll of the track-info dialog's description, saved while the dialog is visible
     * and reapplied after it is laid out.
     */
    int trackInfoScrollY;
    /**
     * Track-info texts shown by dialog 2. Each is filled by showTrackInfo and written to and read
     * from the saved instance state, so the dialog can be rebuilt after recreation without
     * fetching again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched behind progress dialog 3. Being non-null after recreation
     * means the fetch restarts.
     */
    AudioItem gettingTrackItem;
    /**
     * Running info fetch; cancelling the progress dialog or destroying the activity cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True from the moment the info dialog is shown until it is dismissed with OK or cancelled;
     * onPrepareDialog fills the dialog only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Whether the track list is produced by the playlist manager rather than built directly; it
     * also decides whether onStop saves the playlist and onRestart reloads ads.
     */
    private boolean playlistExpandable;

    /**
     * Uri of the last live stream whose metadata fetch failed. The error callback writes it, and
     * it is read on the UI thread. hasNewHtml compares against it so that uri is not fetched
     * again.
     */
    volatile String lastBadHtml;
    private View trackInfoView;

    private int swatchColor;
    /**
     * -1 means the application label id has not been resolved yet; onCreate resolves it once, and
     * the share actions use it to name the app.
     */
    int labelId = -1;

    /**
     * Pending sound request: 1 ringtone, 2 notification, 3 alarm, with the track position beside
     * it. Both are kept across the confirmation dialog, the system permission prompt and the
     * write-settings screen, and reset to -1 when the request finishes or is refused.
     */
    private int permissionRequestCode = -1;
    private int permissionItemIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Single reused toast, so repeated mode toggles replace the visible text instead of queueing
     * one toast after another.
     */
    private Toast toast = null;
    /**
     * Default tint, replaced by applyThemeColors at the end of onCreate and again when the toolbar
     * swatch is ready; the shuffle and repeat indicators use these two colors to show on and off.
     */
    private int themeColor = -536870913;
    private int themeAccentColor = -536870913;
    /**
     * audioServiceBound follows the connection callbacks. bindRequested stops onStart from binding
     * a second time while a bind is still pending, and onStop clears both after unbinding.
     */
    private boolean audioServiceBound = false;
    private boolean bindRequested = false;

    /**
     * Flags that decide which context menu entries and actions are offered; onContextItemSelected
     * checks them again before acting.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    /**
     * Next visibility for the blinking current-time text; the blink runnable flips it on each
     * tick.
     */
    private boolean titleVisible = false;

    /**
     * Created with the activity on the main thread, so runnables posted from task callbacks touch
     * dialogs and fields on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate.
     */
    private int lastRotation = -1;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies the audio service's local broadcasts, registered in onStart, to the seek bar, times,
     * title and buttons.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Every audio screen receives the same broadcasts, so events count only when the
            // service's playlist is this activity's playlist; otherwise the controls stay in their
            // idle state from updateSeekBar.
            if (!isPlayingCurrentPlaylist()) {
                // ignore events from other audio activities
                return;
            }

            if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState constant name; Enum.valueOf throws for
                // null or unknown names.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        break;
                    // A new track is starting, so the title comes from the service and the
                    // position is shown as zero before any POSITION_CHANGED arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Paused shows the pause state by blinking the current time; Playing,
                    // Preparing and Stopped all stop the blink through resetTitleBlink.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    case Stopped:
                        // onStop clears the cached seek bar, so it is found again here before
                        // being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetTitleBlink();
                        // The no-track message stays when playback stops; any other title, such as
                        // the last now-playing text, is cleared.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so each row's play or pause marking follows
                // the service; recyclerView is set in onCreate, before the receiver is registered
                // in onStart.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing extra reads as 0, which resets the bar and shows the start time.
                    final int seekPos = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }

            } else if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track message. While stopped, new non-empty text is
                // blanked unless the title currently shows the no-track message: for example, with
                // the title "Song A" and state Stopped, a text "Song B" becomes "", but with the
                // title showing no-track it becomes "Song B".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);

            } else if ("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do

            } else if ("com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title unchanged.
                final String errorText = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }

    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions and
     * unregistered in onStop; receiving them changes no activity state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist manager's answers to the LOAD and EXPAND requests sent from onCreate
     * and expandPlaylist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced, because afterwards the
                // comparison would be against the new list. It is true when the service has no
                // playlist or is already playing this one, and it implies audioService is
                // non-null.
                final boolean currentPlaylistWasPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist))) ? true : false;
                // Modes are read before the swap so the loaded list takes the user's current
                // choices rather than those stored with it. A saved preference always wins, since
                // the saved getters default to OFF and SEQUENTIAL.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands over its result through a static field instead of the
                // broadcast extras.
                final Playlist loadedPlaylist = Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Moves the service's current position onto the loaded list and gives the list
                    // to the service before the adapter shows it.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded list is written back through savePlaylist here; the EXPANDED
                    // branch skips this step because expandPlaylist already asks the manager to
                    // save after expanding.
                    savePlaylist();
                    // Rewinds the service's start position so the new list begins from its start
                    // rather than a stale offset.
                    if (currentPlaylistWasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();
                    // The swap rebuilt the controls through updateSeekBar, which stops the blink
                    // in the idle case, so a paused player restarts it.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }

            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no playlist could be loaded, the list is built again from the resource
                // arrays through the manager.
                expandPlaylist();

            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean currentPlaylistWasPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist))) ? true : false;
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (currentPlaylistWasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Runs whether or not a list arrived, so the refresh progress always ends once
                // expansion finishes.
                hideRefreshAction();

            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do

            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra names a PlaylistStatus constant. Only an expansion failure ends
                // the refresh progress; the other statuses are ignored.
                final String status = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The Class declaration of sync task for cache service.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The activity reference.
         */
        Audioplayer_1613937951_3d7f7bc95d activity;

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected final Boolean doInBackground(Void... observable) {
            // Brings the cache records for this playlist in line with the files on disk and with
            // the audio service's state, and returns true when any record changed so onPostExecute
            // redraws the list. Nothing is checked without a playlist and a bound cache service,
            // and the result is then false.
            boolean changed = false;

            if (activity.playlist != null) {
                if (activity.cacheService != null) {
                    // With caching disabled, found stays false for every record, so every
                    // downloaded mark is cleared and every DOWNLOADED state reset to NONE.
                    final boolean keepFiles = CacheSettings.isCachingEnabled();
                    final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                    if (activity.audioService != null) {
                        final boolean isSamePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                        // A placeholder stands in for the current item when another playlist is
                        // playing; isCurrentItem is only used together with isSamePlaylist, so
                        // that case never treats an item as current.
                        final AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                        for (int i = 0, n = activity.playlist.size(); i < n; i++) {
                            // Checked per item so cancel(true) from onStop ends the loop at the
                            // next track rather than after the whole list.
                            if (isCancelled()) {
                                break;
                            }
                            AudioItem item = activity.playlist.getItem(i);
                            if (item == null) {
                                continue;
                            }
                            final String uri = item.uri;
                            final boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.cacheService.containsItem(uri)) {
                                boolean found;
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                // Marked downloaded but the file is gone, or caching is off: the
                                // mark is cleared.
                                if (cacheItem.downloaded) {
                                    found = false;
                                    if (keepFiles) {
                                        found = activity.cachedFileExists(cacheItem.fileName);
                                    }
                                    if (!found) {
                                        activity.cacheService.setItemDownloaded(uri, false);
                                        changed = true;
                                    }

                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    found = false;
                                    if (keepFiles) {
                                        found = activity.cachedFileExists(cacheItem.fileName);
                                    }
                                    if (!found) {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.cacheService.setItemDownloaded(uri, true);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued remote files start downloading;
                                // live streams are skipped since they have no file to keep.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }

                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isSamePlaylist || !isCurrentItem)) {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The remaining steps mirror the service's state onto the one item it
                            // is playing from this playlist.
                            if (!isSamePlaylist || !isCurrentItem) {
                                continue;
                            }
                            // Playing maps to STREAMING or PLAYING depending on how the service
                            // plays it, and paused maps to PAUSED. Any other state leaves the
                            // record alone and does not count as a change.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.PLAYING);
                                }
                            } else if (!activity.audioService.isPaused()) {
                                continue;
                            } else {
                                activity.cacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
                            }
                            changed = true;
                        }

                    } else {
                        // Without an audio service only the file checks run; no play state is
                        // changed.
                        for (int i = 0, n = activity.playlist.size(); i < n; i++) {
                            if (isCancelled()) {
                                break;
                            }
                            AudioItem item = activity.playlist.getItem(i);
                            if (item == null) {
                                continue;
                            }
                            final String uri = item.uri;
                            if (activity.cacheService.containsItem(uri)) {
                                boolean found;
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    found = false;
                                    if (keepFiles) {
                                        found = activity.cachedFileExists(cacheItem.fileName);
                                    }
                                    // Downloaded and the file is present: nothing to correct.
                                    if (found) {
                                        continue;
                                    }
                                    activity.cacheService.setItemDownloaded(uri, false);

                                } else if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                } else {
                                    found = false;
                                    if (keepFiles) {
                                        found = activity.cachedFileExists(cacheItem.fileName);
                                    }
                                    if (found) {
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
            }
            return changed;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected final void onCancelled() {
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            // A cancelled sync never touches the list, since the activity may already be stopping.
            if (!isCancelled()) {
                if (result && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds share text from the track's tags. Title alone gives "Title"; with tags it gives
     * "Title (album, artist, year)" with empty parts left out. For example, artist "Band", year
     * "1999" and no album gives "Song (Band, 1999)". A remote track then gets its uri appended
     * after a space. Without a title the uri alone is used, and with neither the text is empty.
     * The result is always wrapped in the listening_to format string.
     */
    private String buildTrackDescription(AudioItem item) {
        String description = "";
        if (item != null) {
            String currentTitle = item.title;
            boolean currentHasTitle = (currentTitle != null && currentTitle.length() > 0) ? true : false;
            if (currentHasTitle) {
                String currentAlbum = item.album;
                String currentArtist = item.artist;
                String currentYear = item.year;
                boolean currentHasAlbum = (currentAlbum != null && currentAlbum.length() > 0) ? true : false;
                boolean currentHasArtist = (currentArtist != null && currentArtist.length() > 0) ? true : false;
                boolean currentHasYear = (currentYear != null && currentYear.length() > 0) ? true : false;
                if (currentHasAlbum || currentHasArtist || currentHasYear) {
                    description = currentTitle + " (";
                    if (currentHasAlbum) {
                        description += currentAlbum;
                        if (currentHasArtist) {
                            description += (", " + currentArtist);
                        }
                        if (currentHasYear) {
                            description += ", " + currentYear;
                        }
                    } else if (currentHasArtist) {
                        description += currentArtist;
                        if (currentHasYear) {
                            description += ", " + currentYear;
                        }
                    } else if (currentHasYear) {
                        description += currentYear;
                    }
                    description += ")";
                } else {
                    description = currentTitle;
                }
                if (item.isRemote()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.uri;
                }
            } else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    description = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * requestCode 1, 2 or 3 selects ringtone, notification or alarm. The request and position are
     * stored first so the permission callbacks can finish the job. When the storage permission is
     * already granted, the sound is set at once and the pending request cleared.
     */
    private void checkStoragePermissionAndSet(final int requestCode, int itemIndex) {
        permissionRequestCode = requestCode;
        permissionItemIndex = itemIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(Audioplayer_1613937951_3d7f7bc95d.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1613937951_3d7f7bc95d.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When the system wants a rationale, the app explains first. Only the positive button
            // goes on to the system prompt, and that prompt's answer arrives in
            // onRequestPermissionsResult with the stored code.
            if (shouldShowRequestPermissionRationale) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1613937951_3d7f7bc95d.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = -1;
                                permissionItemIndex = -1;
                                break;
                            default:
                                permissionRequestCode = -1;
                                permissionItemIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionItemIndex = -1;
                    }
                });

            } else {
                // The system prompt answers through onRequestPermissionsResult, which reads the
                // position back from permissionItemIndex.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }

        } else {
            // no permission request needed
            switch (requestCode) {
                case 1:
                    setTrackAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            permissionRequestCode = -1;
            permissionItemIndex = -1;
        }
    }

    /**
     * Called from the fetch callbacks, which may run off the UI thread, so the dialog work is
     * posted to the handler. The task references are cleared first so a later cancel of the
     * progress dialog finds nothing to cancel.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so the next
                    // showDialog(3) builds and prepares it again.
                    removeDialog(3);
                    // With no metadata, the dialog shows only the item's own title and no stream
                    // section.
                    if (info == null || info == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";

                    } else {
                        final String line_separator = System.getProperty("line.separator");
                        // A current song title goes under the item title after a blank line, for
                        // example "Radio One", a blank line, then "Now: Tune".
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + line_separator + line_separator + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // NOT_A_STREAM leaves the stream section empty, and therefore hidden.
                        // Otherwise it lists online or offline status, current and unique
                        // listeners, peak and maximum listeners and bitrate, one per line.
                        trackInfoShoutcast = info.status == ShoutcastInfo.NOT_A_STREAM ? "" : getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + line_separator
                                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + line_separator
                                + getString(R.string.metadata_peak_listeners, info.peakListeners) + line_separator
                                + getString(R.string.metadata_max_listeners, info.maxListeners) + line_separator
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    // Artist, album and year come from a file's tags; they are empty for a stream or
                    // without info, so those sections stay hidden in the dialog.
                    trackInfoArtist = info != null ? info.artist : "";
                    trackInfoAlbum = info != null ? info.album : "";
                    trackInfoYear = info != null ? info.year : "";
                    trackInfoDescription = item.description;
                    // New info always opens scrolled to the top; only a recreated dialog restores
                    // a saved scroll.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * True unless the uri is the last one whose metadata fetch failed. For example, after a failed
     * fetch of stream u, asking for u's info again shows the title-only dialog at once, while
     * another stream is fetched. Null is never new.
     */
    private boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * False without a bound cache service or with a null or empty name; otherwise the cache
     * service turns the name into a path that is checked on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    // Toggles the current time while playback is paused
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Runs on each tick of the timer, alternating the time text between visible and
            // invisible; nothing happens before the view has been looked up.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder holds a reference back to the service; the null checks below cover it
            // resolving to null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioServiceBound = true;
            // Brings the controls to the service's current state, or to the idle state if it plays
            // another list.
            updateSeekBar();
            if (audioService != null && isPlayingCurrentPlaylist()) {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused && blinkController != null) {
                    blinkController.start();
                }
            }
            // A service with an empty or missing playlist gets this one. A service already playing
            // this playlist keeps its own instance, and the activity and adapter adopt it so both
            // share one current index and state. A service playing another playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);

                } else if (playlist.isSameAs(currentPlaylist)) {
                    playlist = currentPlaylist;
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
                // Auto-play deferred from refreshList happens here when the list was ready before
                // the service. A pending track beats the default of starting at track 0, and both
                // are consumed.
                if (pendingAutoPlayTrack >= 0) {
                    playTrackAt(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    playTrackAt(0);
                    autoPlayOnStart = false;
                }
            }
            // Modes come from preferences first, so the indicators show the saved choice even
            // before a playlist exists.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps pointing at the last instance until
            // onDestroy.
            audioServiceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Gives the cache service the file names it works with, then asks it to load this
            // activity's cache records.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            cacheService.setCurrentItem("audio_cache.dat");
            cacheService.requestLoad("Audioplayer_1613937951_3d7f7bc95d_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            // Drops the binding holder along with the flag.
            cacheBinding = null;
        }
    };

    /**
     * Passes a freshly loaded playlist to the service while keeping its place: if the service is
     * playing the same list, its current track is found in the new list and made current there. If
     * the service is playing a different playlist, the method returns without changing the
     * service. The loaded list also takes the service's playback state.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            final Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's list still matches the activity's list, the index step is
                // skipped and only the state is copied before the hand-over.
                if (!currentPlaylist.matches(playlist)) {
                    if (!currentPlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // The service list's own index is trusted only if it still points at the item
                    // the service is playing. Otherwise the item is looked up in the loaded list,
                    // first as an item and then by uri. For example, with the service at index 4
                    // but its track now fifth-to-third after a reload, the lookup yields 2.
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = loadedPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // isValidIndex filters out -1 and out-of-range positions, so a track that
                    // cannot be found leaves the loaded list's own index untouched.
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Copied whenever the service has a list, so the rows show the right playing or
                // paused marking for the new instance.
                loadedPlaylist.playbackState = audioService.getState();
            }
            // Reached when the service had no list, or the lists match; the start position is
            // rewound in both cases.
            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Shuffle on tints the button with the theme color. Off or unknown restores the plain icon
     * with the dimmer accent tint, so the two colors tell the modes apart.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        final ImageButton shuffleIndicatorButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicatorButton != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    shuffleIndicatorButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    shuffleIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicatorButton.setColorFilter(themeAccentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicatorButton.setColorFilter(themeAccentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The mode is applied to the activity's list and to the service's list, stored, and reflected
     * in the button. The service's list is shuffled only when its order differs from the freshly
     * shuffled activity list, so an adopted shared instance is not shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toast) {
        Playlist currentPlaylist = null;
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true)) {
                currentPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        // Stored under PLAYLIST_MODE, which getSavedShuffleMode reads back; commit writes
        // synchronously so a quick restart sees the new value.
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        // The menu path passes null, so only the button toggle shows a toast.
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Off shows the repeat icon with the accent tint. One-track switches to the repeat-one icon,
     * and all-tracks to the plain icon, both with the theme tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        final ImageView repeatIndicatorButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicatorButton != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicatorButton.setColorFilter(themeAccentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicatorButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicatorButton.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatIndicatorButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicatorButton.setColorFilter(themeAccentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The mode goes to the service, the activity's list, the indicator and the REPEAT_MODE
     * preference, which getSavedRepeatMode reads back.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays. The manager is first
     * seeded with an empty playlist carrying this screen's folder, id and current modes, then
     * given the array ids and file name. It saves after expanding and answers with
     * PLAYLIST_EXPANDED or ERROR, either of which ends the progress started here.
     */
    private void expandPlaylist() {
        Intent expandPlaylist = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audioplayer_1613937951_3d7f7bc95d/playlist_9";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.setCurrentPlaylist(expander.build());
        expandPlaylist.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613937951_3d7f7bc95d_track_files);
        expandPlaylist.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613937951_3d7f7bc95d_track_titles);
        expandPlaylist.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613937951_3d7f7bc95d_track_descriptions);
        expandPlaylist.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613937951_3d7f7bc95d_track_types);
        expandPlaylist.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937951_3d7f7bc95d_playlist.json");
        expandPlaylist.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandPlaylist);
        showRefreshAction();
    }

    /**
     * Binds the current playlist to the list, creating the adapter on first use, and restores the
     * scroll. Once the service is bound it performs any pending auto-play. While the service is
     * unbound the auto-play flags are left for onServiceConnected.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            RecyclerView.Adapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1613937951_3d7f7bc95d);
            recyclerView.setAdapter(adapter);

        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        // Auto-play never interrupts other audio: it starts only when the service is stopped, or
        // paused on another playlist. For example, if the service is playing another screen's
        // list, nothing starts and the request is still consumed.
        if (playlist != null && audioService != null) {
            boolean currentPlaylistWasPlaying;
            if (pendingAutoPlayTrack >= 0) {
                currentPlaylistWasPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !currentPlaylistWasPlaying)) {
                    playTrackAt(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;

            } else {
                if (!autoPlayOnStart) {
                    return;
                }
                currentPlaylistWasPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !currentPlaylistWasPlaying)) {
                    playTrackAt(0);
                }
            }
            autoPlayOnStart = false;
        }
    }

    /**
     * A fixed preferences file name rather than this class's name; the repeat and shuffle choices
     * live there.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev291430.app1199512.AudioActivity", MODE_PRIVATE);
    }

    /**
     * A stored choice always wins: getSavedRepeatMode falls back to OFF itself, so the playlist,
     * service and OFF fallbacks here apply only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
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

    /**
     * Same rule as getRepeatMode: the stored or default SEQUENTIAL choice wins, and the playlist
     * and service are consulted only without a preferences object.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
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

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The stored name must be a RepeatMode constant; valueOf throws for anything else.
            String savedRepeatMode = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(savedRepeatMode);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The stored name must be a ShuffleMode constant; valueOf throws for anything else.
            String savedShuffleMode = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(savedShuffleMode);
        }
        return shuffleMode;
    }

    private void restoreListPosition() {
        // Uses this activity's own preferences, unlike the mode preferences; position 0 is used
        // when nothing was stored.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored. When no row is fully visible the value is
            // NO_POSITION and 0 is stored instead.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    // The play state and current track are stored beside the scroll position when
                    // a playlist exists.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns true if the current playlist is being played.
     *
     * @return true if the current playlist is being played.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Check write permission.
     *
     * @return true, if successful
     */
    private boolean checkWritePermission() {
        // Before API 23 there is no separate grant and writing is allowed. From API 23 the user
        // must have granted the app the right to modify system settings, which setting a ringtone
        // needs.
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allowed = Settings.System.canWrite(this);
        }
        return allowed;
    }

    /**
     * Only PHONE_TYPE_NONE counts as no telephony; a missing manager is treated as a phone. This
     * decides whether the ringtone option is offered and allowed.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Only a fully mounted, writable volume counts; MEDIA_MOUNTED_READ_ONLY and the other states
     * fail.
     */
    private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu ready the refresh item's action view is expanded at once. Otherwise the
     * request is parked in startProgressPending for onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }

    /**
     * Clears the pending flag too, so a menu created later does not start the progress again.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressPending = false;
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the position is valid and holds
     * an item, the item is not a live stream, and a ringtone target has telephony. Each failure
     * shows its own long toast. On success SetRingtoneService receives the item, folder and type,
     * and reports back through the broadcasts SetRingtoneReceiver listens for.
     */
    private void setTrackAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                        		getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                        		Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtone.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtone.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtone);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void setTrackTitle(String title) {
        // The text is kept even when the view is missing; it is saved in the instance state and
        // compared against the no-track message elsewhere.
        statusText = title;
        // The view reference is dropped in onStop and playTrackAt, so it is found again here when
        // needed.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTimeText(String formattedTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formattedTime);
        }
    }

    private void setTotalTimeText(String formattedTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(formattedTime);
        }
    }

    /**
     * Only the three RingtoneManager types used by this screen are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Play the track at the specified list position.
     *
     * @param position the list position of the track to play.
     */
    private void playTrackAt(int position) {
        // Makes position current in the activity's list, looks the item up through the adapter,
        // and asks the service to play that index. Nothing happens without an item or a service.
        // The play intent is sent with startService so playback outlives the binding. The same
        // intent is used to bind again if the connection was lost.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The adapter is created by refreshList; before that, item stays null and nothing plays.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        Audioplayer_1613937951_3d7f7bc95d.this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", position);
                startService(intent);
                // Forces the title view to be looked up again before the next title update.
                trackTitleView = null;
                if (!audioServiceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    private static String getAudioEventName() {
        // Returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as a row no longer in the adapter, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAudioEventName();
        getActivityTitleForAnalytics();
    }

    /*
     * (non-Javadoc)
     * @see com.ixlerel.dev291430.app1199512.PlaylistAdapter.OnTrackMenuListener#onCreateTrackMenu(android.view.ContextMenu, int)
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        // Each entry's group id names the action and its item id carries the track position;
        // onContextItemSelected decodes both. The track-info entry appears only for a real item,
        // and the ringtone entry only when showRingtoneOption is set and the device has telephony.
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneOption && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1613937951_3d7f7bc95d_activity_title);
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
        // The static checker answers for every instance of this screen.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 50 is the request code used when opening the write-settings screen. If the user granted
        // the right there, the pending request continues with the storage check; otherwise it is
        // dropped.
        if (requestCode == 50) {
            if (checkWritePermission()) {
                if (permissionRequestCode != -1 && permissionItemIndex != -1) {
                    checkStoragePermissionAndSet(permissionRequestCode, permissionItemIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The OnClickListener.onClick implementation.
     *
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        // Play hands the activity's list to the service and resumes at its current index (0
        // without a list). Pause and stop need only a service. Previous and next drive the service
        // when it plays this list; otherwise they just move the list's current mark and redraw the
        // rows, without starting playback.
        if (view == null) {
            return;
        }
        final int viewId = view.getId();
        final Intent serviceIntent;
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                serviceIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1613937951_3d7f7bc95d.this, audioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);
                getAudioEventName();
                getActivityTitleForAnalytics();
            }

        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                serviceIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1613937951_3d7f7bc95d.this, audioService.getClass());
                startService(serviceIntent);
            }

        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                serviceIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1613937951_3d7f7bc95d.this, audioService.getClass());
                startService(serviceIntent);
            }

        } else if (viewId == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                serviceIntent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1613937951_3d7f7bc95d.this, audioService.getClass());
                startService(serviceIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                serviceIntent = new Intent(audioService.getNextAction(), null, Audioplayer_1613937951_3d7f7bc95d.this, audioService.getClass());
                startService(serviceIntent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.indicator_shuffle) {
            // Shuffle toggles between on and off, each time with a toast naming the new state.
            final Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

        } else if (viewId == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
            // step.
            final Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position set in onCreateTrackMenu; -1 marks entries that are
        // not per track, which go to the superclass.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // track info
            case 6:
                // Only records the track and shows progress dialog 3; onPrepareDialog then starts
                // the matching info fetch.
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        gettingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // ringtone
            case 1:
                // Without the right to modify system settings, the user is sent to the settings
                // screen first, and onActivityResult resumes the request. With it, the storage
                // permission is checked next. The notification and alarm cases below follow the
                // same path with codes 2 and 3.
                if (showRingtoneOption) {
                    if (checkWritePermission()) {
                        checkStoragePermissionAndSet(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            // notification sound
            case 2:
                if (showNotificationOption) {
                    if (checkWritePermission()) {
                        checkStoragePermissionAndSet(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            // alarm sound
            case 3:
                if (showAlarmOption) {
                    if (checkWritePermission()) {
                        checkStoragePermissionAndSet(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            // share
            case 4:
                if (showShareOption) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // The text comes from buildTrackDescription; the app-name text is used
                            // if it is empty.
                            String shareText = buildTrackDescription(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppUtils.getAppName(this, labelId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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

            // download, then play once cached
            case 11:
                // Downloads a remote, non-live track and plays it once cached. The play command is
                // wrapped in a PendingIntent that the cache side fires after the download, and it
                // carries a second PendingIntent that reloads this screen's playlist file. Both
                // get fresh request codes from RequestCodes.next(), because PendingIntents
                // differing only in extras would otherwise be matched and reused.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        final int playRequestCode = RequestCodes.next();
                        final Playlist currentPlaylist = playlist;
                        final String title = audioItem.title;
                        Intent playTrack = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null,
                                Audioplayer_1613937951_3d7f7bc95d.this, AudioService.class);
                        playTrack.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", position);
                        playTrack.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playTrack.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playTrack.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playTrack.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", title);
                        }
                        Intent load = Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.createIntent(Audioplayer_1613937951_3d7f7bc95d.this, "Audioplayer_1613937951_3d7f7bc95d_playlist.json");
                        playTrack.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), load, 0));
                        PendingIntent onCachedIntent = PendingIntent.getService(this, playRequestCode,
                                playTrack,
                                0);
                        // With the cache service bound, the download is requested directly;
                        // otherwise the cache service is started with a DOWNLOAD command carrying
                        // the same auto-play intent.
                        if (onCachedIntent != null) {
							if (cacheService != null) {
								cacheService.downloadItem(audioItem.uri, false, true, onCachedIntent);
							} else {
								Intent downloadItem = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadItem.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
								downloadItem.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
								downloadItem.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", onCachedIntent);
								startService(downloadItem);
							}
                            getAudioEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // download
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // A plain download follows the same eligibility rule, remote and not live, and
                    // asks for no auto-play.
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.uri);
						} else {
							Intent downloadItem = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							downloadItem.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
							downloadItem.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
							startService(downloadItem);
						}
                    }
                }
                break;

            // cancel download
            case 13:
                // Cancelling needs the bound cache service; without it the command is silently
                // skipped.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // play
            case 14:
            case 15:
                playTrackAt(position);
                getAudioEventName();
                getActivityTitleForAnalytics();
                break;

            // pause
            case 16:
                // Pause and stop act only when this row is the service's current track in this
                // playlist, so a menu opened on another row does nothing.
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    Intent pause = new Intent(audioService.getPauseAction(), null,
                            Audioplayer_1613937951_3d7f7bc95d.this, audioService.getClass());
                    startService(pause);
                }
                break;

            // stop
            case 17:
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    Intent stop = new Intent(audioService.getStopAction(), null,
                            Audioplayer_1613937951_3d7f7bc95d.this, audioService.getClass());
                    startService(stop);
                }
                break;

            // reset the playback position
            case 18:
                // For the track being played, the service seeks to 0 and the stored progress is
                // cleared. For any other track only the stored progress in the cache service is
                // cleared. The rows are redrawn when either happened.
                boolean shouldNotify = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getUri(position), 0);
                        }
                        shouldNotify = true;

                    } else if (cacheService != null) {
                        cacheService.setItemProgress(playlist.getUri(position), 0);
                        shouldNotify = true;
                    }
                    if (shouldNotify) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // delete cached file
            case 19:
                // Deletion goes through the bound cache service, or through a DELETE command that
                // starts it.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.uri);
						} else {
							Intent deleteIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
							startService(deleteIntent);
						}
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports the item as consumed, even when a check above skipped the
        // action.
        return true;
    }

    /**
     * Builds the controls and list, restores saved state, works out auto-play, and then obtains
     * the playlist. The service bindings and receivers come later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1613937951_3d7f7bc95d_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        if (viewStub != null) {
            // The controls layout replaces the stub; if nothing was inflated the stub is hidden.
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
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
        ImageButton prevButton = ((ImageButton) findViewById(R.id.prev));
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = ((ImageButton) findViewById(R.id.next));
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton indicatorShuffle = ((ImageButton) findViewById(R.id.indicator_shuffle));
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }
        ImageButton indicatorRepeat = ((ImageButton) findViewById(R.id.indicator_repeat));
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means the label id has not been resolved yet, so it is fetched only once.
        if (labelId == -1) {
            labelId = AppUtils.getAppLabelId(this);
        }
        // Restore view state
        boolean trackInfoPending = false;
        // The keys read here must match those written in onSaveInstanceState. trackInfoPending
        // notes that an info dialog or fetch is being brought back.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoPending = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The last title is shown again at once, before the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // A launch from the notification resumes an existing session, so it never auto-plays.
        boolean fromNotification = getIntent() != null && getIntent().getBooleanExtra("fromNotification", false);
        Intent intent = getIntent();
        // Only a fresh launch reads the auto-play track, so a recreated activity does not start
        // the track again.
        if (intent != null && savedInstanceState == null) {
            pendingAutoPlayTrack = getIntent().getIntExtra("AutoPlayTrack", -1);
        }
        autoPlayOnStart = (savedInstanceState == null && !fromNotification);
        // If the manager is not already loading, an expandable playlist is requested from it: the
        // saved file is loaded and the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. A
        // fixed playlist is built directly from the resource arrays and shown at once.
        if (!Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937951_3d7f7bc95d_track_types, R.array.Audioplayer_1613937951_3d7f7bc95d_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // a saved playlist up to one day old is reused unless track info is being restored
                final long maxAge = (!showingTrackInfo && !trackInfoPending) ? DateUtils.DAY_IN_MILLIS : 0L;
                Intent load = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.action.LOAD", null, this, Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.class);
                load.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937951_3d7f7bc95d_playlist.json");
                load.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(load);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Audioplayer_1613937951_3d7f7bc95d/playlist_9";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1613937951_3d7f7bc95d_track_files,
                        R.array.Audioplayer_1613937951_3d7f7bc95d_track_titles,
                        R.array.Audioplayer_1613937951_3d7f7bc95d_track_descriptions,
                        R.array.Audioplayer_1613937951_3d7f7bc95d_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.id = getClass().getName();
                playlist = resourceExpander.build();
                refreshList();
            }
        } else {
            // A load is already running, for example after a recreation during loading. Its answer
            // will reach the receiver registered in onStart, so only the menu flags and the
            // progress indicator are restored.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937951_3d7f7bc95d_track_types, R.array.Audioplayer_1613937951_3d7f7bc95d_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.load();

        // Remember the current display rotation
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The current rotation is stored in lastRotation.
            lastRotation = display.getRotation();
        }
        // -1 tells applyThemeColors to take colors from the toolbar theme until a swatch is known.
        applyThemeColors(-1);
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; cancelling
     * goes to the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.allow_access, listener).setNegativeButton(R.string.deny_access, listener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Stores the pending request, then asks before opening the system screen where the user grants
     * this package the right to modify settings. The screen returns with request code 50, handled
     * in onActivityResult. Any other choice clears the request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int itemIndex) {
        permissionRequestCode = requestCode;
        permissionItemIndex = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        permissionRequestCode = -1;
                        permissionItemIndex = -1;
                        break;
                    default:
                        permissionRequestCode = -1;
                        permissionItemIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionItemIndex = -1;
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 is the track-info dialog; its view is kept in trackInfoView so onPrepareDialog
        // can fill it. OK and cancel both clear showingTrackInfo, so a recreated activity does not
        // show it again. Dialog 3 is the progress shown during a fetch; cancelling it cancels the
        // running task.
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(Audioplayer_1613937951_3d7f7bc95d.this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(Audioplayer_1613937951_3d7f7bc95d.this).setTitle(R.string.track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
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
            case 3:
                ProgressDialog progress = new ProgressDialog(Audioplayer_1613937951_3d7f7bc95d.this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // After showTrackInfo has cleared the task, cancelling does nothing, so a
                        // finished fetch is not undone.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progress;
        }
        return super.onCreateDialog(id);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Fills the info dialog from the stored fields. Each of the artist, album, year,
                // stream and description sections shows its heading, divider line and text only
                // when its text is non-empty, and hides all three otherwise.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                // Regular Music Info
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title falls back to the no-title text.
                    String trackTitle = getString(R.string.track_has_no_title);
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackTitle = trackInfoTitle;
                    }
                    titleText.setText(trackTitle);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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
                // Shoutcast
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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
                // Podcast
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Restore the saved scroll position once the view is laid out
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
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
                break;
            case 3:
                // Starts the fetch for the track recorded in gettingTrackItem. Managed dialogs are
                // shown again after recreation, so a restored track restarts its fetch here. Every
                // path ends in showTrackInfo, which removes this dialog and opens the info dialog.
                final AudioItem audioItem = gettingTrackItem;
                // Without a track there is nothing to fetch; the removal is posted so it runs
                // after the prepare call returns.
                if (audioItem == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                    break;
                }
                // Live streams fetch server metadata unless the last attempt for this uri failed.
                // A failure records the uri and falls back to the title-only info.
                if (audioItem.type.isLiveStream()) {
                    if (hasNewHtml(audioItem.uri)) {
                        gettingTrackItem = audioItem;
                        StreamMetadataTask metadataTask = new StreamMetadataTask(new TrackInfoListener() {
                            @Override
                            public void onTrackInfo(ShoutcastInfo info) {
                                showTrackInfo(audioItem, info);
                            }

                            @Override
                            public void onTrackInfoError() {
                                lastBadHtml = audioItem.uri;
                                showTrackInfo(audioItem, ShoutcastInfo.empty());
                            }
                        });
                        trackInfoTask = metadataTask;
                        metadataTask.execute(audioItem.uri);
                    } else {
                        showTrackInfo(audioItem, ShoutcastInfo.empty());
                    }
                } else {
                    gettingTrackItem = audioItem;
                    final TrackInfoListener listener = new TrackInfoListener() {
                        @Override
                        public void onTrackInfo(ShoutcastInfo info) {
                            showTrackInfo(audioItem, info);
                        }

                        @Override
                        public void onTrackInfoError() {
                            showTrackInfo(audioItem, ShoutcastInfo.empty());
                        }
                    };
                    // Tracks bundled as assets are read from the playlist's asset folder, for
                    // example folder "F" and uri "a.mp3" give "F/a.mp3". Other tracks are read
                    // from their uri by StreamInfoTask.
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String item_uri = audioItem.uri;
                            String playing_folder = playlist != null ? playlist.folder : "Audioplayer_1613937951_3d7f7bc95d/playlist_9";
                            if (playing_folder != null && !"".equals(playing_folder)) {
                                item_uri = playing_folder + '/' + item_uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(item_uri);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(audioItem, ShoutcastInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(audioItem.uri);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is pinned to the toolbar with its icon when sharing is offered, and
        // removed otherwise.
        if (showShareAction) {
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
        // The refresh item exists only for manager-built playlists. Keeping its reference lets the
        // progress indicator attach to it, and a request made before the menu existed is applied
        // now.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A running fetch is cancelled so its callback does not post dialogs to a destroyed
        // activity. The service reference is only dropped here; unbinding happens in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(Audioplayer_1613937951_3d7f7bc95d.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                handled = true;
                // The scroll position is saved before the rebuild because refreshList restores it
                // once the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                getAudioEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // The share text prefers the service's live now-playing text with the remote uri
            // appended, falling back to the current playlist item and then to the app name.
            case R.id.share:
                handled = true;
                String description = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        description = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem liveItem = audioService.getCurrentItem();
                    if (liveItem != null && liveItem.isRemote()) {
                        if (description.length() > 0) {
                            description += " ";
                        }
                        description += liveItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    description = buildTrackDescription(playlist.getCurrentItem());
                }
                String shareText = (description.length() == 0) ? getString(R.string.listening_to, AppUtils.getAppName(this, labelId)) : description;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    final Intent stop = new Intent(audioService.getStopAction(), null, Audioplayer_1613937951_3d7f7bc95d.this, audioService.getClass());
                    startService(stop);
                }
                break;

        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the scroll position for the next refreshList, including when the
        // activity is not restarted.
        saveListPosition();
        retainedForConfigChange = false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shuffle Menu
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
            if (subMenu != null) {
                int checkedMenuItemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem menuItem = subMenu.findItem(checkedMenuItemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        // Repeat Menu
        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu subMenu = repeatModeMenuItem.getSubMenu();
            if (subMenu != null) {
                int checkedMenuItemId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ALL_TRACKS:
                        checkedMenuItemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        checkedMenuItemId = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }
                MenuItem menuItem = subMenu.findItem(checkedMenuItemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        permissionItemIndex = -1;
    }

    /**
     * On restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only manager-built playlist screens reload their ads on restart.
        if (playlistExpandable) {
            AdManager.reload();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On retain non configuration instance.
     *
     * @return the object
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks the instance as retained for a configuration change; onPause clears the mark
        // again.
        retainedForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.load();
    }

    /**
     * On save instance state.
     *
     * @param outState the out state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys read back in onCreate. The dialog scroll is captured only while the info
        // dialog is showing and its scroll view exists; otherwise the stored value stays.
        super.onSaveInstanceState(outState);
        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        // Binds the audio service unless bound or a bind is pending, binds the cache service, and
        // registers the three receivers, each once until onStop clears it. The seek bar is then
        // brought up to date.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioServiceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent asks the service to start with player type 0; BIND_AUTO_CREATE
            // creates it if needed.
            Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, Audioplayer_1613937951_3d7f7bc95d.this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		// Receivers are created only while their field is null, and onStop sets each back to null
		// after unregistering it, so registrations never stack.
		if (serviceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            if (serviceReceiver != null) {
                localBroadcastManager.registerReceiver(serviceReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Manager-built lists are saved on stop unless the manager is already saving them.
        if (playlistExpandable && !Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Both flags are cleared so the next onStart binds again.
        if (audioServiceBound) {
			unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindRequested = false;
		}
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (serviceReceiver != null) {
            localBroadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // View references are dropped so later updates look the views up again, and the seek bar
        // stops its progress loop.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTitleTextColor) {
        // -1 means no swatch color was found, so the controls keep their background; the icon
        // colors are updated from the title text color either way.
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(swatchTitleTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * With -1 the main tint is the toolbar theme's text color; otherwise it is the swatch title
     * color. The accent starts equal to it and is replaced by the theme's secondary text color
     * when a toolbar theme exists. The transport icons and times get the main tint, and the
     * shuffle and repeat indicators the accent, until their update methods re-tint them by mode.
     */
    private void applyThemeColors(int swatchTitleTextColor) {
        if (swatchTitleTextColor == -1) {
            int themeResId = ThemeUtils.getAttrResourceId(Audioplayer_1613937951_3d7f7bc95d.this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(Audioplayer_1613937951_3d7f7bc95d.this, themeResId));
            }
        } else {
            themeColor = swatchTitleTextColor;
        }
        themeAccentColor = themeColor;
        int themeResId = ThemeUtils.getAttrResourceId(Audioplayer_1613937951_3d7f7bc95d.this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            themeAccentColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(Audioplayer_1613937951_3d7f7bc95d.this, themeResId), themeColor);
        }
        ImageView btnPlay = (ImageView) findViewById(R.id.play);
        if (btnPlay != null) {
            btnPlay.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView btnPause = (ImageView) findViewById(R.id.pause);
        if (btnPause != null) {
            btnPause.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(themeColor);
        }
        TextView trackTime = (TextView) findViewById(R.id.time_current);
        if (trackTime != null) {
            trackTime.setTextColor(themeColor);
        }
        ImageView btnPrev = (ImageView) findViewById(R.id.prev);
        if (btnPrev != null) {
            btnPrev.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView btnNext = (ImageView) findViewById(R.id.next);
        if (btnNext != null) {
            btnNext.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(themeAccentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(themeAccentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(themeColor);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The intent carries only the file name, so the playlist is handed to the manager through its
     * static field before the save command starts.
     */
    private void savePlaylist() {
        Intent save = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937951_3d7f7bc95d.PlaylistManager.action.SAVE", null, Audioplayer_1613937951_3d7f7bc95d.this, Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.class);
        save.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937951_3d7f7bc95d_playlist.json");
        Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    /**
     * The blink is stopped and the time made visible, so the text never stays hidden mid-blink.
     */
    private void resetTitleBlink() {
        // Only acts once the time view has been looked up; before that, even the stop is skipped.
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String text) {
        // Null or empty text shows nothing; the toast is created on first use and reused
        // afterwards.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Brings the controls in line with the service. The seek bar is always looked up again because
     * onStop clears it. If the service is missing or plays another list, everything shows the idle
     * state and the method returns.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                // The blink stops in the idle state.
                resetTitleBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);
            // For a prepared track the bar's range is the duration, and the title is taken from
            // the service only when none is shown or it shows the no-track message. A position of
            // -1 shows 0, and the once-a-second updater starts only while playing.
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int seekPos = audioService.getCurrentPosition();
                if (seekPos != -1) {
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                final int trackDuration = audioService.getDuration();
                setTotalTimeText(trackDuration != -1 ? TimeFormatter.format(trackDuration) : "0:00");
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            // Only drags by the user seek, and only if the service still plays this list at that
            // moment; the time text follows the drag either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (Audioplayer_1613937951_3d7f7bc95d.this.isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar s) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar s) {
                }
            });
            // The play or pause button matches the service's state now that the bar is set up.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause appears only when playing and the service plays this list, play appears otherwise,
        // so exactly one of the two is visible whenever both views exist.
        boolean isPlaying = (playing && isPlayingCurrentPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the bar and time to the service's position, then reschedules itself every 1000 ms
     * while the service keeps playing. It ends once playback stops, or earlier if the service is
     * gone or onStop cleared the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                final int seekPos = audioService.getCurrentPosition();
                if (seekPos != -1) {
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                } else {
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
}
