/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome through local broadcasts that carry the filename, playlist id or
 * status name. Every status change goes into the volatile field and also, through a synchronous
 * commit, into private shared preferences, so the static isLoading, isSaving and isExpanding
 * queries can read it from any context. The loaded or expanded playlist is kept in a static field
 * that getCurrentPlaylist exposes and that EXPAND and SAVE then work on. A successful LOAD or a
 * call to setCurrentPlaylist must therefore come before those actions have anything to use.
 * Cancellation arrives through onStartCommand on the main thread, which flags the service and
 * cancels the active loader or expander while the worker may still be busy.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1613937987_abcc8e309a_PlaylistManager extends IntentService {

    /**
     * Prefix of every broadcast action sent here, also returned by getActionPrefix.
     */
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev291430.app1199512.Audioplayer_1613937987_abcc8e309a.PlaylistManager.";

    /**
     * Name of the private preferences file that holds the persisted status under the key "STATUS";
     * getStatus and saveStatus must agree on both the file name and the key.
     */
    private static final String PREFS_NAME =
            "com.ixlerel.dev291430.app1199512.Audioplayer_1613937987_abcc8e309a.PlaylistManager";

    /**
     * Set when a cancel action has been received.
     */
    private volatile boolean cancelled;

    public static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";

    /*lint -save -e137 */
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX+"broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX+"broadcast.ERROR";
    /*lint -restore */
    public static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_LOAD =
            "com.ixlerel.dev291430.app1199512.Audioplayer_1613937987_abcc8e309a.PlaylistManager.action.LOAD";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String ACTION_SAVE =
            "com.ixlerel.dev291430.app1199512.Audioplayer_1613937987_abcc8e309a.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.ixlerel.dev291430.app1199512.Audioplayer_1613937987_abcc8e309a.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.ixlerel.dev291430.app1199512.Audioplayer_1613937987_abcc8e309a.PlaylistManager.action.CANCEL";

    /**
     * Static, so it outlives a single service instance: an IntentService stops itself once its
     * queue is empty, and a later EXPAND or SAVE in a new instance still finds the playlist loaded
     * earlier.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread by setStatus and read on the main thread in onDestroy, hence
     * volatile; it is also the value copied into EXTRA_STATUS of error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Replaced by each load or save and read from the main thread by onStartCommand and onDestroy
     * to cancel it, which is why it is volatile.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a file of any age is
     * accepted; an intent built without this extra gets one day as its limit instead.
     */
    static Intent createIntent(final Context context, final String fn) {
        final Intent rtn = new Intent(ACTION_LOAD, null, context, Audioplayer_1613937987_abcc8e309a_PlaylistManager.class)
                .putExtra(EXTRA_FILENAME, fn)
                .putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return rtn;
    }

    public Audioplayer_1613937987_abcc8e309a_PlaylistManager() {
        super(Audioplayer_1613937987_abcc8e309a_PlaylistManager.class.getSimpleName());
    }

    /**
     * Loads a playlist from the given file if it is not older than the given age.
     * @param fn the playlist file name
     * @param maxAge the maximum age in milliseconds, or 0 for no limit
     * @return the loaded playlist, or null
     */
    private Playlist loadPlaylist(final String fn, long maxAge) {
        Playlist rtn = null;
        // Load the playlist file.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Captured before loading, so the age is measured from when the request began
                // rather than after a slow read.
                long now = System.currentTimeMillis();

                playlistLoader.load(this, fn);
                /*
                 * Nothing to do if the loader was cancelled or encountered an error.
                 */
                if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                    // Returns null and leaves the status as the caller set it; after a plain
                    // failure that is still LOADING, which the not-loaded broadcast then reports.
                    return rtn;
                }

                /*
                 * Check if this playlist is "fresh" enough to be loaded.
                 */
                long age = now-playlistLoader.timestamp; // Age in milliseconds.
                // Example: with maxAge of one day (86,400,000 ms) and a file stamped two days ago,
                // age is 172,800,000, which is over the limit, so the status becomes STALE and
                // null is returned; a timestamp in the future gives a negative age and is also
                // treated as stale.
                if (maxAge > 0
                        && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    rtn = playlistLoader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService is told only about a fresh playlist, before onHandleIntent
                    // stores it in currentPlaylist and broadcasts it.
                    AudioService.onPlaylistLoaded(rtn);
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND, apart from other read errors, so
                // listeners of the not-loaded broadcast can tell the two apart through
                // EXTRA_STATUS.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return rtn;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        boolean rtn = false;
        PlaylistStatus status = getStatus(contextWrapper);
        rtn = (status == PlaylistStatus.EXPANDING);
        return rtn;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(final ContextWrapper contextWrapper) {
        boolean rtn = false;
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving in isSaving, so callers that wait on
        // either one see the service as busy during an expansion, which may end in a save.
        rtn = (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
        return rtn;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        boolean rtn = false;
        PlaylistStatus status = getStatus(contextWrapper);
        rtn = (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
        return rtn;
    }

    /**
     * Reads the persisted status rather than the instance field, so it works from any context; it
     * yields UNKNOWN when nothing has been stored yet, and valueOf turns the name() written by
     * saveStatus back into the constant.
     */
    private static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus rtn = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null
                && prefs.contains("STATUS")) {
            rtn = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return rtn;
    }

    /**
     * Needs a non-null playlist and a non-empty filename; if either is missing or the write
     * throws, control falls through to ERROR_SAVING and an error broadcast with the filename,
     * while success returns early after SAVED and the saved broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fn) {
        if (playlist != null
                && fn != null
                && !"".equals(fn)) {
            setStatus(PlaylistStatus.SAVING);
            // Save the playlist to a file.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                // Save the playlist.
                playlistLoader.save(this, fn);
                // The status is committed before the broadcast, so a receiver that calls isSaving
                // in response already sees SAVED.
                setStatus(PlaylistStatus.SAVED);
                /*
                 * Tell the listeners via a local broadcast message that the
                 * playlist data file has been saved.
                 */
                sendPlaylistSaved(fn);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(fn, null);
    }

    private void sendPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void setStatus(final PlaylistStatus status) {
        // The in-memory copy serves this instance's own checks and broadcast extras; the persisted
        // copy serves the static queries.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the calling worker thread and returns only once
                // the write is done, so the status is stored before any broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, so callers set the error status first; the filename and
     * playlist id extras are added only when non-null.
     */
    private void sendError(final String filename, final String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    // Signal the work to be cancelled when the service is destroyed.
    @Override
    public void onDestroy() {
        // A running or pending loader is flagged for cancellation only when the status is not
        // SAVING; an expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null
                    && (playlistLoader.isRunning() || playlistLoader.isPending())) {
                playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Loading a playlist.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day when the extra is absent; createIntent always supplies 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);

                if (filename != null
                        && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // Send the playlist.
                    if (cancelled
                            || (playlistLoader != null && playlistLoader.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Cancellation is checked after the load returns and covers the service
                        // flag, the loader itself and an expander left cancelled by an earlier
                        // EXPAND; in each case any loaded result is dropped and an error broadcast
                        // is sent instead.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                        return;
                    }

                    if (playlist != null) {
                        if (playlist != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast goes out, so receivers
                            // that call getCurrentPlaylist get this playlist.
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra(EXTRA_FILENAME, filename);
                            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(intentBroadcast);
                        }
                    } else {
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // EXTRA_STATUS says why nothing was loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader failed without throwing.
                        intentBroadcast.putExtra(EXTRA_STATUS, status.name());
                        intentBroadcast.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(intentBroadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever playlist the last load or setCurrentPlaylist left;
                // with none, control skips to the ERROR_EXPANDING report at the end, which has no
                // filename or id.
                final Playlist playlist = currentPlaylist;
                boolean expandingError = true;
                if (playlist != null) {
                    final String playlistID = playlist.id;

                    Playlist expanded = null;

                    // A missing resource id extra reads as 0, which getStringArray cannot resolve,
                    // so callers supply all four ids.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards happens only when the flag is set and the filename is not
                    // the empty string.
                    final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Nothing is expanded once the service has been cancelled.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        // Expand the packaged array resources into the playlist.
                        final Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);
                            if (playlistExpander != null) {
                                String[] fileArray = res.getStringArray(filesResID);
                                String[] titleArray = res.getStringArray(titlesResID);
                                String[] descriptionArray = res.getStringArray(descriptionsResID);
                                String[] typeArray = res.getStringArray(trackTypesResID);
                                // Copy the playlist settings to the expander.
                                playlistExpander.author = playlist.author;
                                playlistExpander.shuffleMode = playlist.shuffleMode;
                                playlistExpander.repeatMode = playlist.repeatMode;
                                playlistExpander.description = playlist.description;
                                // Perform the expansion action.
                                expanded = playlistExpander.expand(fileArray, titleArray, descriptionArray, typeArray).build();
                            }
                        }
                    }

                    // Checked after expansion because onStartCommand may cancel the expander from
                    // the main thread while expand runs; the result is then dropped.
                    if ((playlistExpander != null
                            && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistID);
                        return;
                    }

                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        expandingError = false;
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistID);
                    }

                    if (!expandingError) {
                        // AudioService is told only on success, and it is passed the playlist as
                        // it was before expansion.
                        AudioService.onPlaylistExpanded(playlist);
                    }

                    if (expanded != null) {
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replacing currentPlaylist before broadcasting lets a later SAVE and any
                        // receiver see the expanded playlist.
                        currentPlaylist = expanded;
                        intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        localBroadcastManager.sendBroadcast(intentBroadcast);
                    }

                    // Saving runs inline on the same worker thread, so the status moves from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING within this one intent.
                    if (saveAfterExpanding && expanded != null) {
                        /* Save the expanded playlist to a file. */
                        savePlaylist(expanded, filename);
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again itself; a null current playlist or a missing
                // filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    // Allow this service to be cancelled.
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // Runs on the main thread when the intent arrives, ahead of the worker queue, so a CANCEL
        // reaches the loader or expander while the worker is still busy with an earlier intent;
        // the cancelled flag is never cleared in this instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // super queues the CANCEL intent like any other, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startID);
    }
}
