/*
 * Shows a playlist of audio tracks with a control bar and keeps both in step with a bound
 * AudioService and AudioCacheService. When the track arrays mark the playlist as expandable, a
 * playlist manager service loads or rebuilds it and replies by local broadcast to
 * PlaylistManagerReceiver, which adopts the result and syncs it to the player. Otherwise onCreate
 * builds it from the arrays at once. Services are bound and the three receivers registered in
 * onStart, and all of them are released in onStop. Shuffle and repeat modes are kept in shared
 * preferences and win over the playlist's own values. The per-track context menu can set a track
 * as ringtone, notification or alarm (first through a write-settings and storage permission
 * chain), share it, or open a track-info dialog filled by background tasks.
 */
package com.ixlerel.dev291430.app1199512;

import android.Manifest;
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
import android.content.res.Resources;
import android.graphics.Color;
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
 * Handles taps on the control bar buttons (View.OnClickListener) and row taps and context-menu
 * creation from PlaylistAdapter. All fields are shared by the lifecycle callbacks, the service
 * connections and the receivers, which run on the main thread. The exceptions are the track-info
 * listener callbacks, which reach the UI only through handler, and TrackCacheTask.doInBackground.
 */
public class Audioplayer_1613938401_84338af3f7 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.OnTrackMenuListener {
    private static boolean firstLaunch = true;

    /**
     * Static, so one checker serves every instance of this activity; isParentReachable passes it
     * this activity and the key "material" on each call.
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();
    /**
     * Set only when onToolbarSwatchReady gets a non-white background, and then used as the
     * background of the music controls bar.
     */
    private int toolbarColor;

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    /**
     * Builds the share text for one track: the title, then any of artist, album and year in
     * parentheses, then the uri for remote items, all wrapped in the listening_to string. A null
     * item or one with no title and no uri gives an empty argument to that string.
     */
    private String describeTrack(AudioItem trackItem) {
        String trackInfo = "";

        if (trackItem != null) {
            String title = trackItem.title;
            if (title != null && title.length() > 0) {
                String artist = trackItem.artist;
                String album = trackItem.album;
                String year = trackItem.year;
                // A tag counts as present only when it is non-null and non-empty, so a blank album
                // does not leave an empty slot in the parentheses.
                boolean hasArtist = ((artist != null && artist.length() > 0) ? true : false);
                boolean hasAlbum = ((album != null && album.length() > 0) ? true : false);
                boolean hasYear = ((year != null && year.length() > 0) ? true : false);

                // Parentheses appear only if at least one tag is present, and ", " goes only
                // between present tags. Example: title "Song", artist "A", no album, year "1999"
                // gives "Song (A, 1999)"; with only the year it gives "Song (1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";

                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum)
                            title += ", " + album;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                if (!trackItem.isRemote()) {
                    trackInfo = title;
                } else {
                    if (title.length() > 0)
                        trackInfo = title + " ";
                    trackInfo += trackItem.uri;
                }
            } else {
                // With no title the uri alone is used; if that is also empty, trackInfo stays "".
                String url = trackItem.uri;
                if (url != null && url.length() > 0)
                    trackInfo = trackItem.uri;
            }
        }

        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Remember which sound type (1 ringtone, 2 notification, 3 alarm) and which playlist row a
     * permission flow belongs to. This lets the dialog, the write-settings screen and the
     * permission result resume the same request; -1 in both means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestIndex = -1;

    /**
     * Last step of the permission chain before setTrackAsSound. With storage access already
     * granted it acts at once. Otherwise it either asks the user through a confirm dialog first,
     * when the platform says a rationale is needed, or asks the system directly; the outcome then
     * arrives in onRequestPermissionsResult with the same request code.
     */
    private void requestStoragePermission(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingRequestIndex = position;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale is true after an earlier denial, so the app's
            // own prompt is shown before the system dialog appears again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button continues the flow. Negative, or any other
                        // button value, clears the pending pair so a later callback cannot act on
                        // a stale row.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Uses the stored pendingRequestCode, set at the top of this
                                // method, so onRequestPermissionsResult can map it back to a sound
                                // type.
                                ActivityCompat.requestPermissions(Audioplayer_1613938401_84338af3f7.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                            }
                            break;

                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                            }
                            break;

                            default: {
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                            }
                            break;
                        }
                    }
                };

                // Dismissing the dialog with back or an outside tap also clears the pending pair,
                // like the negative button.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                    }
                };

                String prompt = getString(R.string.file_save_permission_request);
                showConfirmDialog(prompt, listener, cancelListener);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Request codes map to RingtoneManager types the same way here, in
            // onRequestPermissionsResult and in the context-menu groups: 1 ringtone, 2
            // notification, 3 alarm. Any other code does nothing and just clears the pending pair.
            switch (requestCode) {
                case 1: {
                    setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

                case 2: {
                    setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

                case 3: {
                    setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            pendingRequestCode = -1;
            pendingRequestIndex = -1;
        }
    }

    /**
     * Lowercases the fixed type "Audio" and appends a suffix, so the result is always
     * "audio_event".
     */
    private static String buildEventName() {
        String type = "Audio";

        return type.toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1613938401_84338af3f7_activity_title);
    }

    /**
     * Fixed answers to base-activity hooks: this screen is a list, not a detail page, and it uses
     * a toolbar.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved in
     * instance state, and other code compares it with the no_track string to decide whether the
     * title may be replaced.
     */
    private String statusText;
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog and kept so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;

    /**
     * Ids for the activity-managed dialogs used with showDialog and removeDialog; onCreateDialog
     * and onPrepareDialog switch on them.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. Most code checks it for
     * null before use, because the connection completes asynchronously after onStart.
     */
    private AudioService audioService;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop for the cache
     * service; onStop unbinds only when it is set.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private CacheConnection cacheObserver;

    /**
     * Each receiver is created and registered in onStart and unregistered and nulled in onStop, so
     * the null check in onStart registers each one once per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Cancelled with interruption in onStop.
     */
    private TrackCacheTask trackCacheTask;

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread. showTrackInfo and the error paths use it to get back to the UI from task callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Runs when the player binds. It reconciles the two playlists and then handles any pending
     * auto-play, so a track requested before binding finished starts here.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder only holds a reference to the service, and get() can return null, which
            // is why the code below checks audioService again.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioServiceBound = true;
            updateControls();
            // The current time blinks only if the paused playback belongs to this screen's
            // playlist.
            if (audioService != null && isPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
                startBlinking();

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // If the service already plays an equivalent list, this screen takes the
                    // service's instance, which keeps the current index and state the service
                    // uses. If the service plays a different list, neither side changes and that
                    // playback goes on.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    // The service has no playlist, or an empty one, so it is given this screen's
                    // list.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }

                // An explicit track from the launch intent wins over the generic first-launch
                // auto-play. Both flags are cleared so a later rebind does not start playback
                // again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag drops; audioService keeps its last reference, so code that
            // checks only audioService for null still sees an object.
            audioServiceBound = false;
        }
    };

    /**
     * Right after binding, the cache service is given its current item and asked to load this
     * activity's cache data file, so cache state is ready for TrackCacheTask and the context-menu
     * actions.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentItem("audio_cache.dat");
            audioCacheService.requestLoad("Audioplayer_1613938401_84338af3f7_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheObserver = null;
        }
    };

    // Makes the current time flash while playback is paused.
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips between visible and invisible; currentTimeHidden records the phase
            // so the next tick reverses it. stopBlinking forces the view back to visible.
            if (currentTimeView != null) {
                if (currentTimeHidden)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                currentTimeHidden = !currentTimeHidden;
            }
        }
    });

    /**
     * Polls the service once a second to move the seek bar and elapsed-time label. It reschedules
     * itself only while isPlaying is true, so the chain ends on its own on pause or stop, and
     * updateControls starts it again.
     */
    private Runnable updateProgressTask = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // -1 means the service has no position yet; the label then shows "0:00"
                    // instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeStartString(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeStartString("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(Audioplayer_1613938401_84338af3f7.this.updateProgressTask, 1000L);
                }
            }
        }
    };

    /**
     * Final step of a track-info fetch, called from the task listeners. It first clears the task
     * and item markers so the cancel handler and onSaveInstanceState no longer see a fetch in
     * progress. Then it posts to the UI thread to remove the progress dialog, fill the trackInfo
     * fields and show the info dialog.
     */
    private void showTrackInfo(final AudioItem trackItem, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcast = "";
                    // The station block is skipped for null and for the object
                    // ShoutcastInfo.empty() returns; that object is compared by reference, not by
                    // content.
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        String shoutcastSongTitle = shoutcastInfo.getSongTitle();
                        // When the stream reports a current song, the dialog title becomes the
                        // track title, a blank line, then the song. Example: "Radio One",
                        // separator, separator, "Live Set".
                        if (shoutcastSongTitle.length() > 0)
                            trackInfoTitle = trackItem.title + lineSeparator + lineSeparator + shoutcastSongTitle;
                        else
                            trackInfoTitle = trackItem.title;

                        // Five status lines: online or offline (status 0 means offline), current
                        // and unique listeners, peak listeners, maximum listeners, then bitrate
                        // with no trailing separator.
                        shoutcast += getString(shoutcastInfo.status == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online) + lineSeparator;
                        shoutcast += getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + lineSeparator;
                        shoutcast += getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + lineSeparator;
                        shoutcast += getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + lineSeparator;
                        shoutcast += getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    } else {
                        trackInfoTitle = trackItem.title;
                    }

                    // A NOT_A_STREAM status clears the station text, which hides that section in
                    // onPrepareDialog.
                    trackInfoShoutcast = (shoutcastInfo != null && shoutcastInfo.status == ShoutcastInfo.NOT_A_STREAM) ? "" : shoutcast;
                    // Artist, album and year come from a file's tags. They are blank for a stream
                    // or without info, which hides their sections.
                    trackInfoArtist = shoutcastInfo != null ? shoutcastInfo.artist : "";
                    trackInfoAlbum = shoutcastInfo != null ? shoutcastInfo.album : "";
                    trackInfoYear = shoutcastInfo != null ? shoutcastInfo.year : "";
                    trackInfoDescription = trackItem.description;
                    // Reset to the top for a new dialog; onCreate restores a saved offset only
                    // after recreation.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(trackItem.uri);
                }
            });
        }
    }

    /**
     * Saved in onSaveInstanceState and applied to the description scroll view after layout in
     * onPrepareDialog.
     */
    int trackInfoScrollY;

    /**
     * Dialog contents. Together with trackInfoScrollY they survive recreation through the
     * instance-state bundle, so a dialog restored after rotation shows the same text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched. Non-null means the progress dialog is up or pending, and
     * onCreate treats that as a track-info request still in progress.
     */
    AudioItem gettingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose metadata fetch failed. It is written from a task listener
     * callback, hence volatile, and lets the next request for the same stream skip the network.
     */
    volatile String lastBadHtml;

    /**
     * True for any non-null uri other than the last failed one. Example: after a failure for
     * stream "u", isNewHtml("u") is false and the next request shows empty info at once.
     */
    private boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * False while the cache service is unbound or the name is empty; otherwise it checks that the
     * file exists at the path the cache service resolves for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * -1 until onCreate resolves the app label id, which the share actions use for the fallback
     * message.
     */
    int labelId = -1;

    /**
     * Rebuilds the playlist from the bundled tracks through the playlist manager service, then
     * saves it. The expander, with the current modes, is handed over through a static field, and
     * the resource array ids go as extras. The result arrives as a PLAYLIST_EXPANDED broadcast,
     * and the refresh spinner started here runs until then or until an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1613938401_84338af3f7_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audioplayer_1613938401_84338af3f7/playlist_17";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // The static handoff is set before startService so it is in place when the service handles
        // the intent.
        Audioplayer_1613938401_84338af3f7_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613938401_84338af3f7_track_files);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613938401_84338af3f7_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613938401_84338af3f7_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613938401_84338af3f7_track_types);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938401_84338af3f7_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshProgress();
    }

    /**
     * Same static handoff pattern as expandPlaylist, with the SAVE action and the same json file
     * name; the manager answers with PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.action.SAVE", null, this, Audioplayer_1613938401_84338af3f7_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938401_84338af3f7_playlist.json");
        Audioplayer_1613938401_84338af3f7_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until onCreateOptionsMenu runs, and also when no refresh action is needed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu honours it.
     * Saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * Shows the current playlist in the list and then handles any pending auto-play. With no
     * service yet, both auto-play flags are kept for onServiceConnected to act on.
     */
    private void updateTrackList() {
        if (recyclerView == null)
            return;

        // The adapter is created once and afterwards just given the new playlist, which keeps the
        // adapter's click and menu listeners set up.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1613938401_84338af3f7));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                Playlist service_playlist = audioService.getPlaylist();
                boolean service_playlist_is_playlist = playlist.isSameAs(service_playlist);

                // Auto-play starts only when the player is stopped, or paused on a different list;
                // it never interrupts playback in progress. Example: opening the screen while its
                // own list is paused leaves it paused.
                if (audioService.isStopped() || (audioService.isPaused() && ! service_playlist_is_playlist))
                    playTrack(autoPlayTrack);

                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                Playlist service_playlist = audioService.getPlaylist();
                boolean service_playlist_is_playlist = playlist.isSameAs(service_playlist);

                if (audioService.isStopped() || (audioService.isPaused() && ! service_playlist_is_playlist))
                    playTrack(0);
            } else {
                // Nothing is pending, so autoPlayPending is left as it is.
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * Hands a freshly loaded or expanded playlist to the player while keeping its place. If the
     * player holds an equivalent list whose content no longer matches, the current index is
     * carried over and the player's playback state is copied. The new list is then set on the
     * player. If the player holds an unrelated list, the method returns early and that list keeps
     * playing.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;

                    // The player's own index is trusted only if it still points at the item the
                    // player is actually on. Otherwise the item is looked up in the new list,
                    // first by identity and then by uri. Example: the playing item moved from
                    // index 3 to 5, so indexOf returns 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Preferences win. loadRepeatMode supplies OFF when nothing is stored, so the playlist and
     * service fallbacks apply only when no preferences object is available.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored name is not a constant of RepeatMode.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences sp = getPrefs();

        if (sp != null)
            repeatMode = Playlist.RepeatMode.valueOf(sp.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));

        return repeatMode;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences sp = getPrefs();

        if (sp != null)
            shuffleMode = Playlist.ShuffleMode.valueOf(sp.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));

        return shuffleMode;
    }

    /**
     * A named preferences file, unlike the per-activity getPreferences file used for the scroll
     * position, so the mode keys REPEAT_MODE and PLAYLIST_MODE live there.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev291430.app1199512.AudioActivity", MODE_PRIVATE);
    }

    /**
     * SEQUENTIAL resets the icon and uses the dimmer secondary color. SHUFFLE keeps the current
     * icon and uses the active color. The default branch handles any other constant and returns
     * before the shared color filter line.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;

                case SHUFFLE:
                    color = activeColor;
                    break;

                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to both the local playlist and the player's playlist, updates the
     * indicator, stores it and optionally shows a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The player's list is shuffled only when shuffle is on and its order differs from the
            // local list, or there is no local list. When both are the same instance, which
            // onServiceConnected arranges, hasSameOrder holds and the list is not shuffled twice.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
                servicePlaylist.shuffle();
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences sp = getPrefs();
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getShuffleMode reads the new value at once.
                e.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * OFF shows the plain repeat icon in the secondary color, ONE_TRACK the repeat-one icon in the
     * active color, and ALL_TRACKS the plain icon in the active color. The final setColorFilter
     * applies the chosen color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;

                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;

                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;

                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The player gets the mode before the local playlist, then the indicator and preferences
     * follow. A null or empty message shows no toast, which is how the options-menu path stays
     * quiet.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;

        updateRepeatIndicator(repeatMode);

        SharedPreferences sp = getPrefs();
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", repeatMode.name());
                e.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Reads the index that saveScrollPosition stored under "listIndex", 0 if none, and scrolls the
     * list there.
     */
    private void restoreScrollPosition() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int index = sp.getInt("listIndex", 0);

            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Stores the first fully visible row so the list reopens at the same place. It also stores the
     * playlist's playback state name and current index when a playlist exists.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            // -1 means no row is fully visible, such as an empty list, so 0 is stored instead.
            if (index == -1)
                index = 0;

            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor e = sp.edit();
                if (e != null) {
                    e.putInt("listIndex", index);
                    if (playlist != null) {
                        e.putString("playbackState", playlist.playbackState.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    e.commit();
                }
            }
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument; the
     * cancel listener covers back and outside taps.
     */
    private void showConfirmDialog(String prompt, DialogInterface.OnClickListener onclick, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(prompt)
                .setPositiveButton(R.string.allow_access, onclick)
                .setNegativeButton(R.string.deny_access, onclick)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Before API 23 there is no separate write-settings grant, so this counts as granted.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?  Settings.System.canWrite(this) : true;
    }

    /**
     * First step of the ringtone chain on API 23 and above. It asks whether to open the system
     * write-settings screen for this package, and onActivityResult continues with request code 50.
     */
    private void requestWriteSettingsPermission(int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingRequestIndex = position;

        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // Opens the system screen for this package and waits for the result under
                        // request code 50; onActivityResult checks that code.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        Uri uri = Uri.parse("package:com.ixlerel.dev291430.app1199512");
                        intent.setData(uri);
                        startActivityForResult(intent, 50);
                    }
                    break;

                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                    }
                    break;

                    default: {
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                    }
                    break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRequestIndex = -1;
            }
        };

        String prompt = getString(R.string.write_settings_permission_request);
        showConfirmDialog(prompt, onclick, cancelListener);
    }

    /**
     * Back from the write-settings screen: if the grant is now present and a request is pending,
     * the chain moves on to the storage permission. Otherwise the pending pair is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRequestIndex != -1)
                    requestStoragePermission(pendingRequestCode, pendingRequestIndex);
            } else {
                pendingRequestCode = -1;
                pendingRequestIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Together these stop onStart and playTrack from binding twice while a connection is in
     * progress. onStop clears both after unbinding.
     */
    private boolean audioServiceBound = false;
    private boolean bindRequested = false;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView endTimeView;
    private SeekBar seekBar;
    private Playlist playlist;

    /**
     * True only on a fresh launch that did not come from a notification. The first track then
     * starts once both the playlist and the player are ready, unless something is already playing.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    private boolean currentTimeHidden = false;

    /**
     * Sets up the views and restores saved state, then reads the launch intent, then starts
     * loading or building the playlist. Binding and receivers come later, in onStart, so the
     * playlist may be ready before the player is, and the auto-play flags bridge that gap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One local broadcast manager serves all three receivers registered in onStart.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1613938401_84338af3f7_activity_title);

        // With View.NO_ID the inflated music controls keep the id given by their own layout.
        // If nothing is inflated, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The list is required by this layout and is used without a null check here and in
        // playTrack, updateControls and the receivers.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks the label id as not yet resolved.
        if (labelId == -1)
            labelId = AppUtils.getAppLabelId(this);

        // True when the info dialog was open or a fetch was under way before recreation; it sets
        // the playlist load's maximum age below.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoPending = showingTrackInfo;
            // The key must match the one in onSaveInstanceState exactly, or the failed-stream
            // memory is lost on rotation.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null)
                trackInfoPending = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); // restore current scroll position

            // The restored title is shown at once, before the player reconnects and updateControls
            // runs.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start. After recreation the bundle is non-null,
        // so a rotation does not replay AutoPlayTrack.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Example: started from the launcher with no saved state, this is true and track 0 plays
        // once ready; started from the playback notification, it is false.
        autoPlayPending = (savedInstanceState == null && ! fromNotification);

        // If the manager is not already busy, an expandable playlist is requested as a LOAD of the
        // saved json file. A fixed playlist is built here from the resource arrays. If the manager
        // is busy, the screen waits for its broadcast and shows the spinner while it is expanding.
        if (! Audioplayer_1613938401_84338af3f7_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1613938401_84338af3f7_track_types,
                    R.array.Audioplayer_1613938401_84338af3f7_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Zero is passed while a track-info dialog is shown or pending.
                long maxAgeMs = ((showingTrackInfo || trackInfoPending) ? 0L : AlarmManager.INTERVAL_DAY);
                // The manager replies with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
                // makes the receiver call expandPlaylist. AlarmManager.INTERVAL_DAY is 86,400,000
                // ms.
                Intent loadIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.action.LOAD", null, this, Audioplayer_1613938401_84338af3f7_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938401_84338af3f7_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
                startService(loadIntent);
            } else {
                // No service round trip: the playlist is built in place with the stored modes and
                // shown at once. If the player is not bound yet, updateTrackList keeps the
                // auto-play flags for onServiceConnected.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.folder = "Audioplayer_1613938401_84338af3f7/playlist_17";
                Playlist.PlaylistExpander expander = builder
                        .fromResources(this,
                                R.array.Audioplayer_1613938401_84338af3f7_track_files,
                                R.array.Audioplayer_1613938401_84338af3f7_track_titles,
                                R.array.Audioplayer_1613938401_84338af3f7_track_descriptions,
                                R.array.Audioplayer_1613938401_84338af3f7_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();

                updateTrackList();
            }
        } else {
            // After recreation while the manager is busy, the flags restored from the bundle are
            // kept instead of being computed again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1613938401_84338af3f7_track_types,
                        R.array.Audioplayer_1613938401_84338af3f7_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audioplayer_1613938401_84338af3f7_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Hardware volume buttons control music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.load();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();

        // Color.WHITE is 0xFFFFFFFF, which as an int equals -1, so this call takes the
        // theme-derived branch of applyToolbarColors.
        applyToolbarColors(Color.WHITE);
    }

    /**
     * Reacts only to user drags. Seeking reaches the player only if it plays this screen's list,
     * but the elapsed-time label follows the thumb in both cases.
     */
    private SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && audioService != null) {
                if (isPlaylistPlaying())
                    audioService.seekTo(progress);
                setTimeStartString(TimeFormatter.format(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Replaced in onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Checks the request before starting SetRingtoneService with the item, the playlist folder and
     * the sound type. External storage must be mounted, a playlist must exist and the index must
     * be valid. Live streams are refused, and ringtones need telephony. Each failed check shows
     * its own toast. An index of -1 from a cleared pending pair fails isValidIndex and shows the
     * could-not-get-item toast.
     */
    private void setTrackAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem trackItem;
                if (playlist.isValidIndex(position))
                    trackItem = playlist.getItem(position);
                else
                    trackItem = null;

                if (trackItem != null) {
                    if (trackItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Devices without a phone radio cannot take a ringtone; notification and alarm
                    // sounds are still allowed.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", trackItem);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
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

    /**
     * Maps the three RingtoneManager types to display names for the toasts. Any other value
     * throws, and every caller in this class passes one of the three.
     */
    private String getSoundTypeName(int type) {
        int resId;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
            }
            break;

            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
            }
            break;

            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
            }
            break;

            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
            }
        }

        return getString(resId);
    }

    /**
     * statusText is updated even if the view is missing, so the text is still saved and restored
     * with the instance state.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * Views are looked up lazily and cached. onStop nulls titleView and seekBar so the next start
     * finds them again.
     */
    private void setTimeStartString(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    private void setTimeEndString(String time) {
        if (endTimeView == null)
            endTimeView = (TextView) findViewById(R.id.time_total);
        if (endTimeView != null)
            endTimeView.setText(time);
    }

    /**
     * One Toast is reused, so rapid mode toggles replace its text instead of queueing separate
     * toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when the player is playing and is playing this screen's list;
     * otherwise play shows. When both views exist, exactly one is visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaylistPlaying();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * -1 asks for colors from the toolbar theme's text color. If the theme attribute is missing,
     * activeColor keeps its previous value. Any other value is used directly. Example: the
     * onCreate call with Color.WHITE (-1) takes the theme branch.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeId));
                activeColor = color;
            }
        } else {
            activeColor = color;
        }

        // The secondary color starts as the active color and is replaced by the theme's secondary
        // text color when the theme exists. It tints the shuffle and repeat indicators.
        secondaryColor = activeColor;
        int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0)
            secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, themeId), activeColor);

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null)
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(activeColor);

        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setTextColor(activeColor);

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null)
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null)
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
            repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setTextColor(activeColor);
    }

    /**
     * Starts the given row in the player. It needs a row at that index in the adapter and a
     * connected player; with neither it only moves the local cursor.
     */
    private void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", index);
            // startService carries the play request with the track index. It also keeps the player
            // running on its own after this activity unbinds in onStop.
            startService(intent);
            // Cleared so updateControls looks the title view up again and replaces the old title.
            titleView = null;
            // If the binding was lost, the play intent doubles as the bind intent.
            // onServiceConnected then refreshes the controls, so updateControls is skipped here.
            if (!audioServiceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateControls();
        }
    }

    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeStartString("0:00");
    }

    /**
     * The check used across the screen to decide whether the player's state belongs to this
     * playlist. It is false while unbound or when the player holds a different list.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present the spinner shows at once; otherwise the request is remembered
     * for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    private void hideRefreshProgress() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressWhenReady = false;
    }

    /**
     * Redraws the whole control bar from the player. When the player plays this list it enables
     * seeking, sets the max, position and labels, and starts the one-second polling if playing.
     * Otherwise it resets everything to the "no track" state and redraws the rows.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when nothing or the placeholder is showing, so
                    // text from a NOW_PLAYING_TEXT_CHANGED broadcast is not overwritten.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int position = audioService.getCurrentPosition();
                    String time;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        time = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setTimeStartString(time);

                    int duration = audioService.getDuration();
                    // A duration of -1 (unknown) shows "0:00" instead of a formatted time.
                    setTimeEndString(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    // Seeds the updateProgressTask chain; it keeps itself running only while
                    // playback continues.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(updateProgressTask, 1000L);
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(seekChangeListener);
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }

            // Not this screen's playback: seeking is disabled and the rows are redrawn so no row
            // stays marked as playing.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setTimeStartString("0:00");
            setTimeEndString("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private void startBlinking() {
        if (blinkTask != null)
            blinkTask.start();
    }

    /**
     * Does nothing until the time view has been found; afterwards it forces the view visible so it
     * is not left hidden mid-blink.
     */
    private void stopBlinking() {
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ARGB colors: alpha 0xDF (223 of 255) over white. applyToolbarColors replaces them during
     * onCreate.
     */
    private int activeColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;

    int lastRotation = -1;

    private Toast toast = null;

    /**
     * These gate each context-menu entry both when the menu is built and when an item is handled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    private boolean playlistExpandable;

    /**
     * A missing telephony manager counts as telephony present. A device reporting PHONE_TYPE_NONE,
     * such as a Wi-Fi-only tablet, gets false, which hides the ringtone entry and refuses ringtone
     * requests.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
        if (position < 0)
            return;

        playTrack(position);
        buildEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id chooses the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and
     * the item id carries the row position; onContextItemSelected reads both back. The info entry
     * is added only when the row has an item.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.title);
                menu.add(6, position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneMenuEnabled && hasTelephony())
                menu.add(1, position, 0,
                        R.string.audio_context_menu_ringtone);

            if (notificationMenuEnabled)
                menu.add(2, position, 0,
                        R.string.audio_context_menu_notification_sound);

            if (alarmMenuEnabled)
                menu.add(3, position, 0,
                        R.string.audio_context_menu_alarm_sound);

            if (shareMenuEnabled)
                menu.add(4, position, 0,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Dispatches the control bar buttons by view id.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this screen's list to the player and starts its current index, or
                    // 0 with no playlist, using player type 0.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    buildEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else if (id == R.id.stop) {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else if (id == R.id.prev) {
                // Prev and next go to the player only when it plays this list. Otherwise they move
                // the local cursor and redraw the rows so the selection shows, without starting
                // playback.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each step with its
                // own toast.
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
    }

    /**
     * The item id is the row position from onCreateTrackMenu and the group id is the action.
     * Branches that set intent get it started at the end. An id of -1, or an unknown group, goes
     * to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            Intent intent = null;
            switch (item.getGroupId()) {
                // Groups 1 to 3 enter the permission chain: write-settings first where required,
                // then storage, then setTrackAsSound with the same request code.
                case 1: {
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings())
                            requestStoragePermission(1, index);
                        else
                            requestWriteSettingsPermission(1, index);
                    }
                }
                break;

                case 2: {
                    if (notificationMenuEnabled) {
                        if (canWriteSettings())
                            requestStoragePermission(2, index);
                        else
                            requestWriteSettingsPermission(2, index);
                    }
                }
                break;

                case 3: {
                    if (alarmMenuEnabled) {
                        if (canWriteSettings())
                            requestStoragePermission(3, index);
                        else
                            requestWriteSettingsPermission(3, index);
                    }
                }
                break;

                // Share builds a text/plain send intent from describeTrack. It falls back to the
                // app name when the text is empty, and shows a toast instead when there is no
                // playlist or item.
                case 4: {
                    if (shareMenuEnabled) {
                        String errorMsg = null;
                        String msg = null;

                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(index);
                            if (trackItem != null) {

                                String trackInfo = describeTrack(trackItem);

                                if (trackInfo.length() == 0) {
                                    String messageText = AppUtils.getAppName(this, labelId);
                                    trackInfo = getString(R.string.listening_to, messageText);
                                }

                                msg = trackInfo;
                            } else {
                                errorMsg = getString(R.string.error_could_not_get_selected_item);
                            }
                        } else {
                            errorMsg = getString(R.string.error_no_playlist);
                        }

                        Intent shareIntent = null;
                        if (msg != null) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else if (errorMsg != null) {
                            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                }
                break;

                // Download then play: a PLAY intent for the row is wrapped in a PendingIntent and
                // given to the cache service. The download itself is what can start playback
                // later.
                case 11: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                            // Two separate RequestCodes.next() values keep the playlist-reload
                            // PendingIntent and the play PendingIntent distinct; PendingIntents
                            // with the same request code and an equal intent would be the same
                            // one.
                            int requestCode = RequestCodes.next();
                            Playlist playlist = this.playlist;
                            String title = trackItem.title;

                            intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", index);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                            if (playlist != null)
                                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", playlist.id);
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613938401_84338af3f7_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty())
                                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", title);
                            Intent restoreIntent = Audioplayer_1613938401_84338af3f7_PlaylistManager.createLoadIntent(this, "Audioplayer_1613938401_84338af3f7_playlist.json");
                            // Carries an intent that reloads this playlist's json file, so the
                            // player can rebuild the list when the download finishes.
                            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), restoreIntent, 0));
                            PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, intent, 0);
                            if (autoPlayIntent != null) {
                                if (audioCacheService != null) {
                                    // Bound: the cache service is called directly. Unbound: a
                                    // DOWNLOAD intent with the auto-play flag and PendingIntent is
                                    // started instead.
                                    audioCacheService.downloadItem(trackItem.uri, false, true, autoPlayIntent);
                                } else {
                                    intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", trackItem.uri);
                                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(intent);
                                }

                                buildEventName();
                                getActivityTitleForAnalytics();

                            } else {
                                String msg = getString(R.string.error_unable_to_start_audio_service);
                                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            }

                            // Cleared so the common startService at the end does not also start
                            // this PLAY intent now.
                            intent = null;
                        }
                    }
                }
                break;

                // Download only. Without a bound cache service, a DOWNLOAD intent with auto-play
                // off is prepared and started at the end of the method.
                case 12: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.uri);
                            } else {
                                intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
                            }
                        }
                    }
                }
                break;

                // Cancelling needs a bound cache service; unbound, nothing happens.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.uri);
                        }
                    }
                }
                break;

                // Delete the cached copy, either directly or through a DELETE intent started at
                // the end.
                case 19: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(trackItem.uri);
                            } else {
                                intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", trackItem.uri);
                            }
                        }
                    }
                }
                break;

                // Both groups play the row through playTrack.
                case 14:
                case 15: {
                    playTrack(index);

                    buildEventName();
                    getActivityTitleForAnalytics();
                }
                break;

                // Pause and stop act only when the row is the current item of a player that is
                // playing this list; otherwise no intent is set and nothing is sent.
                case 16: {
                    boolean needPlay = false;
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        needPlay = true;
                    if (needPlay) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    }
                }
                break;

                case 17: { // stop current playlist
                    boolean needStop = false;
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        needStop = true;
                    if (needStop) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass()); // stop track
                    }
                }
                break;

                // For the playing row, the player seeks to the start and the saved progress is
                // reset. For any other row only the cache service's stored progress is reset. The
                // rows are redrawn only if something changed.
                case 18: { // seek to 0%
                    boolean positionChanged = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setItemProgress(playlist.getUri(index), 0);
                            positionChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getUri(index), 0);
                            positionChanged = true;
                        }
                        if (positionChanged) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

                // Stores the item and shows the progress dialog; onPrepareDialog starts the actual
                // fetch.
                case 6: { // Track info
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            gettingTrackInfoItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                }
                break;

                default: {
                    return super.onContextItemSelected(item);
                }
            }

            if (intent != null)
                startService(intent);
        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The controls bar takes the toolbar background unless it is white. The darker color then sets
     * the icons and text, and a white darker color (-1) falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int darkerBgColor) {

        if (bgColor != Color.WHITE) {
            toolbarColor = bgColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(toolbarColor);
        }

        applyToolbarColors(darkerBgColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is enabled, the share item is always shown as an action with the share
        // icon; otherwise it is removed.
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                int showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;

                shareMenuItem.setShowAsAction(showAsAction);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(showAsAction);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Refresh stays only for expandable playlists. A spinner requested before the menu existed
        // is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Marks the radio items in the shuffle and repeat submenus to match the current modes, which
     * come from preferences first.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // set shuffle mode
        MenuItem shuffleParent = menu.findItem(R.id.shuffle_mode);
        if (shuffleParent != null) {
            SubMenu shuffleSubMenu = shuffleParent.getSubMenu();

            if (shuffleSubMenu != null) {
                MenuItem shuffleModeMenuItem = shuffleSubMenu
                        .findItem((getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleModeMenuItem != null)
                    shuffleModeMenuItem.setChecked(true);
            }
        }

        // set repeat mode
        MenuItem repeatModeParent = menu.findItem(R.id.repeat_mode);
        if (repeatModeParent != null) {
            SubMenu repeatModeSubMenu = repeatModeParent.getSubMenu();

            if (repeatModeSubMenu != null) {
                int repeatItemId = R.id.repeat_mode_off;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }

                MenuItem repeatModeMenuItem = repeatModeSubMenu.findItem(repeatItemId);
                if (repeatModeMenuItem != null)
                    repeatModeMenuItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates the two managed dialogs. Both are dropped with removeDialog rather than dismissed,
     * so the next showDialog builds them again and onPrepareDialog refills them.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog clears the flag so it is not shown again
                                // after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            break;

            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                String message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                // Cancelling while a fetch runs stops the task with interruption and clears the
                // markers, so showTrackInfo does not open the result later.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;

                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs on every showDialog, including the one the framework repeats after recreation, so this
     * is where the dialog content is filled and the fetch starts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Each section (artist, album, year, station text, description) shows its heading,
                // divider and text only when its string is non-empty; otherwise all three are
                // GONE. A missing title falls back to the no-title string.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (view != null)
                        view.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (view != null) {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    view = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (view != null) {
                            view.setText(trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    view = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (view != null) {
                            view.setText(trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (view != null) {
                            view.setText(trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    view = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (view != null) {
                            view.setText(trackInfoDescription);
                            view.setVisibility(View.VISIBLE);

                            // The scroll is applied in a posted runnable, after the description
                            // has been laid out, so the saved offset can actually be reached.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {

                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }
                }
            }
            break;

            // Starts the right fetch for the item. Live streams use StreamMetadataTask unless the
            // same uri failed before. Asset files use AssetInfoTask, and other uris use
            // StreamInfoTask. Each listener calls showTrackInfo.
            case DIALOG_GETTING_TRACK_INFO: {
                if (gettingTrackInfoItem != null) {
                    final AudioItem trackItem = gettingTrackInfoItem;
                    if (trackItem.type.isLiveStream()) {
                        if (isNewHtml(trackItem.uri)) {
                            gettingTrackInfoItem = trackItem;

                            TrackInfoListener listener = new TrackInfoListener() {
                                @Override
                                public final void onTrackInfo(ShoutcastInfo result) {
                                    // A null result fails the instanceof test and becomes the
                                    // empty info.
                                    ShoutcastInfo info = (result instanceof ShoutcastInfo) ? result : ShoutcastInfo.empty();

                                    showTrackInfo(trackItem, info);
                                }

                                @Override
                                public final void onTrackInfoError() {
                                    // Recording the failing uri makes isNewHtml return false for
                                    // it, so the next request shows empty info without a network
                                    // call.
                                    lastBadHtml = trackItem.uri;

                                    showTrackInfo(trackItem, ShoutcastInfo.empty());
                                }
                            };

                            StreamMetadataTask metadataTask = new StreamMetadataTask(listener);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[]{trackItem.uri});

                        } else {
                            ShoutcastInfo info = ShoutcastInfo.empty();

                            showTrackInfo(trackItem, info);
                        }
                    } else {
                        gettingTrackInfoItem = trackItem;

                        TrackInfoListener listener = new TrackInfoListener() {
                            @Override
                            public final void onTrackInfo(ShoutcastInfo result) {
                                showTrackInfo(trackItem, result);
                            }

                            @Override
                            public final void onTrackInfoError() {
                                showTrackInfo(trackItem, null);
                            }
                        };

                        if (trackItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;
                            try {
                                String filename = trackItem.uri;
                                // Asset paths are relative to the playlist folder. Example: uri
                                // "a.mp3" with the fallback folder opens
                                // "Audioplayer_1613938401_84338af3f7/playlist_17/a.mp3".
                                String rootPath = playlist != null ? playlist.folder : "Audioplayer_1613938401_84338af3f7/playlist_17";
                                if (rootPath != null && !"".equals(rootPath))
                                    filename = rootPath + "/" + filename;
                                AssetFileDescriptor afd = getAssets().openFd(filename);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();

                                trackInfoTask = null;
                                gettingTrackInfoItem = null;

                                // Removal is posted, so it runs after the current showDialog call
                                // has returned instead of during this dialog's own prepare.
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{trackItem.uri});
                        }
                    }
                } else {
                    // With nothing to fetch, the progress dialog is removed on the next loop turn.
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
            break;
        }
    }

    /**
     * Handles the toolbar actions; anything not handled here returns false from this switch and
     * goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.share: {
                String shareText = "";

                boolean hasAudioService = (audioService != null);
                boolean isPlaying = false;
                // A prepared player counts as playing for sharing, so its now-playing text is
                // used, plus the uri for a remote item. Otherwise the local current item is
                // described.
                if (hasAudioService)
                    isPlaying = audioService.isPrepared();

                if (isPlaying) { // playing from the service
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                        shareText = getString(R.string.listening_to, title);

                    AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null && trackItem.isRemote()) {
                        if (shareText.length() > 0)
                            shareText += " ";
                        shareText += trackItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem trackItem = playlist.getCurrentItem();
                    shareText = describeTrack(trackItem);
                }

                // Fallback share text built from the app name when nothing else produced text.
                if (shareText.length() == 0) {
                    String messageText = AppUtils.getAppName(this, labelId);
                    messageText = getString(R.string.listening_to, messageText);
                    shareText = messageText;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);

                if (intent != null) {
                    startActivity(intent);
                }

                result = true;
            }
            break;

            // The scroll position is saved before the list is rebuilt, so the PLAYLIST_EXPANDED
            // handler returns to the same row.
            case R.id.refresh: {
                saveScrollPosition();
                expandPlaylist();

                buildEventName();
                getActivityTitleForAnalytics();

                result = true;
            }
            break;

            case R.id.shuffle_mode_on:
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = (item.getItemId() == R.id.shuffle_mode_on ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL);
                setShuffleMode(mode, null);
            }
            break;

            // The repeat items count as handled only when a playlist exists; otherwise they go to
            // the base class.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
            }
            break;

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                result = true;
            }
            break;

            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass()); // stop track
                    startService(intent);
                }
                result = true;
            }
            break;
        }

        return (result || super.onOptionsItemSelected(item));
    }

    /**
     * Finishes the storage step using the row remembered in pendingRequestIndex. An empty or
     * denied result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending pair is cleared after every result, granted or not.
        pendingRequestCode = -1;
        pendingRequestIndex = -1;
    }

    /**
     * Track index from the launch extra "AutoPlayTrack"; -1 means none. It is consumed by
     * onServiceConnected or updateTrackList.
     */
    private int autoPlayTrack = -1;

    /**
     * The keys must match those read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's live scroll offset is read only while it is showing; otherwise the last
        // stored trackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    boolean showingTrackInfo;

    /**
     * Set when the framework asks for state to retain across a configuration change; onPause
     * clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The list position is saved every time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();

        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable)
            AdManager.reload();
    }

    /**
     * Binds the player and the cache service, registers the three local receivers, then draws the
     * controls. They show the disabled state until onServiceConnected runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while the first connection is still pending, including
        // one started by playTrack.
        if (!audioServiceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start; onStop unbinds it once cacheServiceBound is
        // set.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // The player's broadcasts cover state, now-playing text, position, track change and
        // errors; AudioServiceReceiver filters them further.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // Draws the disabled state until the player connects and a later updateControls fills it
        // in.
        updateControls();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving. Then it cancels cache
     * work, unbinds both services and unregisters the receivers. Cached views are dropped and the
     * spinner hidden, so onStart starts again from a known state.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1613938401_84338af3f7_PlaylistManager.isSaving(this))
            savePlaylist();

        if (trackCacheTask != null) {
            trackCacheTask.cancel(true);
            trackCacheTask = null;
        }

        // Both flags are reset so the next onStart binds again.
        if (audioServiceBound) {
            unbindService(serviceConnection);
            audioServiceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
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

        // The view references are dropped so updateControls and the setters look the views up
        // again after restart.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.load();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Stops any running info fetch with interruption before the activity goes away, and drops the
     * player reference.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Base-class hook that supplies the layout; onCreate expects it to contain the recycler and
     * the music_controls stub.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts.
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
     * Applies playlist manager results. LOADED and EXPANDED replace the playlist, keep the stored
     * modes and sync the player. NOT_LOADED starts an expansion, and an ERROR with status
     * ERROR_EXPANDING ends the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean adoptPlaylist = true;

            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Parsed as null || (non-null && different). Adopt stays true when the player has
                // no playlist or an equivalent one. It becomes false when there is no player, or
                // when the player holds another list, which keeps that playback undisturbed.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist))
                    adoptPlaylist = false;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands the result over through the same static field expandPlaylist
                // and savePlaylist use.
                Playlist loadedPlaylist = Audioplayer_1613938401_84338af3f7_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateTrackList();
                    updateModeIndicators();
                    savePlaylist();
                    // adoptPlaylist can be true only if audioService was non-null at the check
                    // above, so no null test is needed here.
                    if (adoptPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateControls();
                    if (audioService != null && isPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlinking();
                }
                return;
            }

            // No saved playlist could be used, so one is rebuilt from the bundled tracks; its
            // result comes back as PLAYLIST_EXPANDED.
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }

            // Same steps as LOADED but without savePlaylist, since expandPlaylist asked the
            // manager to save after expanding; the spinner is hidden afterwards.
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist))
                    adoptPlaylist = false;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1613938401_84338af3f7_PlaylistManager.getLoadedPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateTrackList();
                    updateModeIndicators();
                    if (adoptPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                hideRefreshProgress();
                return;
            }

            // PLAYLIST_SAVED needs no handling; only the ERROR action reaches the status check.
            if (!"com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors player broadcasts into the control bar. Everything is ignored unless the player is
     * playing this screen's list, so playback of another list cannot change this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Also false while unbound, so broadcasts that arrive before binding completes are
            // dropped.
            if (!isPlaylistPlaying())
                return;

            if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or is not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeStartString("0:00");
                        break;

                    // On stop the title is blanked unless it already shows the no-track
                    // placeholder.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;

                    // updateControls reloads duration and position and starts polling, so a new
                    // track's length appears as soon as playback starts.
                    case Playing:
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // Pause shows the play button and makes the elapsed time blink until playback
                    // resumes or stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so the playing marker follows the
                // player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }

            // Moves the seek bar and label to the position sent by the player, with 0 when the
            // extra is missing.
            if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeStartString(TimeFormatter.format(position));
                }
                return;
            }

            if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the placeholder. A non-empty text is blanked when the player
                // is stopped and the title is not the placeholder, so a stopped player does not
                // show a stale title.
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                        text = "";
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }

            // TRACK_CHANGED needs no handling; for ERROR the message replaces the title when
            // present.
            if (!"com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    // Reconciles the cache state of every playlist item with the files on disk and the player state.
    final class TrackCacheTask extends AsyncTask {
        /**
         * Must be set before execute, because doInBackground reads the playlist, both services and
         * the file checks through it.
         */
        Audioplayer_1613938401_84338af3f7 activity;

        /**
         * Runs off the main thread and returns whether any cache entry changed. Example: an entry
         * marked downloaded whose file was deleted is marked not downloaded, changed becomes true,
         * and onPostExecute redraws the list.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            // Nothing is done unless both a playlist and the cache service are present; the result
            // is then false.
            if (playlist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CacheSettings.isCachingEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // Outside the player's list, currentItem is the empty item, and the
                    // isServicePlaylist test at the end also skips any live state for this list.
                    boolean isServicePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String url = trackItem.uri;
                            boolean isCurrent = trackItem.isSameAs(currentItem);
                            // Only items the cache service already tracks are checked against the
                            // disk; others are left alone.
                            if (activity.audioCacheService.containsItem(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // A downloaded entry stays downloaded only while caching is
                                // enabled and its file exists. A DOWNLOADED state without the flag
                                // is repaired to downloaded when the file exists, or else to NONE.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))
                                        activity.audioCacheService.setItemDownloaded(url, true);
                                    else
                                        activity.audioCacheService.setItemState(url, CacheItem.CacheState.NONE);
                                    changed = true;
                                }

                                CacheItem.CacheState status = cacheItem.state;
                                // Queued downloads restart only while auto-download is on, and never
                                // for live or non-downloadable items.
                                if (autoDownloadEnabled && status == CacheItem.CacheState.QUEUED) {
                                    if (trackItem.isDownloadable() && !trackItem.type.isLiveStream())
                                        activity.audioCacheService.download(trackItem.uri);
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!isServicePlaylist || !isCurrent)) {
                                    // A PLAYING or STREAMING mark left on a row that is not the
                                    // player's current item is reset to STOPPED.
                                    activity.audioCacheService.setItemState(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item of the player's list takes its state from the
                            // player: STREAMING or PLAYING while playing, PAUSED while paused. A
                            // stopped player leaves the entry unchanged.
                            if (isServicePlaylist && isCurrent) {
                                CacheItem.CacheState newStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming())
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    else
                                        newStatus = CacheItem.CacheState.PLAYING;
                                } else {
                                    if (!activity.audioService.isPaused())
                                        continue;
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemState(url, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the downloaded flag and the DOWNLOADED state are
                    // repaired; play states are not touched.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String url = trackItem.uri;
                            if (activity.audioCacheService.containsItem(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))
                                        continue;
                                    activity.audioCacheService.setItemDownloaded(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))
                                        activity.audioCacheService.setItemDownloaded(url, true);
                                    else
                                        activity.audioCacheService.setItemState(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // The boolean is boxed as the task result and unboxed in onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The list is redrawn only for a finished, uncancelled run that changed something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
