/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each result as a LocalBroadcastManager broadcast. The current playlist lives in the
 * static loadedPlaylist. A load fills it from a file, an expand replaces it with a playlist built
 * from string-array resources, and a save writes it to a file. Each status passed to setStatus is
 * also written to private SharedPreferences under "STATUS", so the static isLoading, isSaving and
 * isExpanding checks work without a service instance. Cancel intents are handled in onStartCommand
 * on the main thread, which sets volatile flags that the worker checks after each step.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1613938401_84338af3f7_PlaylistManager extends IntentService {

    /**
     * Prefix for the action and broadcast names; getActionPrefix returns it.
     */
    private static final String ACTION_BASE = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager.";
    /**
     * Name of the private SharedPreferences file that holds the persisted status.
     */
    private static final String PREFS_KEY = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938401_84338af3f7.PlaylistManager";

    // intent actions
    public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD",
            ACTION_EXPAND = ACTION_BASE + "action.EXPAND",
            ACTION_SAVE = ACTION_BASE + "action.SAVE",
            ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    // intent extras
    public static final String EXTRA_BASE = "com.ixlerel.dev291430.app1199512.PlaylistManager.",
            EXTRA_STATUS = EXTRA_BASE + "extra.STATUS",
            EXTRA_FILENAME = EXTRA_BASE + "extra.FILENAME",
            EXTRA_FILES_RES_ID = EXTRA_BASE + "extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = EXTRA_BASE + "extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "extra.TRACK_TYPES_RES_ID",
            EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "extra.MAX_AGE_MILLISECS",
            EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "extra.SAVE_AFTER_EXPANDING",
            EXTRA_PLAYLIST_ID = EXTRA_BASE + "extra.PLAYLIST_ID";

    // intent broadcasts
    private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
    /**
     * Sent only to in-process receivers, each with CATEGORY_DEFAULT; error and not-loaded
     * broadcasts carry the current status name in EXTRA_STATUS.
     */
    public static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR",
            BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED",
            BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED",
            BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED",
            BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";

    /**
     * Static, so it outlives a single service instance. A successful load or expand and
     * setLoadedPlaylist write it; expand, save and getLoadedPlaylist read it.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread assigns these, while onStartCommand and onDestroy read
     * them on the main thread.
     */
    private volatile Playlist.PlaylistLoader mPlaylistLoader;
    private volatile Playlist.PlaylistExpander mPlaylistExpander;

    /**
     * Changed only through setStatus, which mirrors it to preferences; broadcastError reads this
     * in-memory copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a cancel intent in onStartCommand; once true it stays true for this instance.
     */
    private volatile boolean cancelled;

    public Audioplayer_1613938401_84338af3f7_PlaylistManager() {
        super("Audioplayer_1613938401_84338af3f7_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file whatever its age, overriding the one-day
     * default that onHandleIntent uses when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {

        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1613938401_84338af3f7_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null unless the file loads without cancel or failure and is young enough. On cancel
     * or failure the status is left unchanged, so it stays LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        mPlaylistLoader = new Playlist.PlaylistLoader();
        if (mPlaylistLoader != null) {

            try {
                final long fileAgeMillis;
                // The time is read before the load, so age is measured from when the request
                // started.
                final long now = System.currentTimeMillis();
                mPlaylistLoader.load(this, filename);
                if (mPlaylistLoader.isCancelled() || mPlaylistLoader.isFailed()) {
                    // cancelled, error  etc.;  do nothing here
                } else {
                    fileAgeMillis = now - mPlaylistLoader.timestamp;
                    // For example, with maxAgeMillis 86,400,000 and a timestamp two hours old,
                    // fileAgeMillis is 7,200,000, so the result is FRESH. A timestamp in the
                    // future gives a negative age and STALE, unless maxAgeMillis is 0 or less.
                    if (maxAgeMillis <= 0 ||
                            (fileAgeMillis >= 0 && fileAgeMillis <= maxAgeMillis)) {
                        playlist = mPlaylistLoader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only about fresh playlists, and before
                        // onHandleIntent checks for cancellation.
                        AudioService.onPlaylistLoaded(playlist);

                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this handler must come first; a
                // missing file yields NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    /**
     * Sets the playlist that later expand and save requests act on.
     */
    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an error broadcast that carries the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            mPlaylistLoader = new Playlist.PlaylistLoader(playlist);
            if (mPlaylistLoader != null) {
                try {
                    mPlaylistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    // Returning here skips the error reporting below.
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Must run before broadcastError, which reads the new status into EXTRA_STATUS.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a readStatus right after sees the value; its boolean result
     * is ignored.
     */
    private void persistStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * A null filename or playlistId is left out of the intent rather than sent as null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Both isLoading and isSaving also return true while expanding.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. valueOf needs the stored string to be a
     * constant name, which setStatus always writes through name().
     */
    private static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this, so onCreate must run before any intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while SAVING so a save in progress can finish. Otherwise a
        // pending or running loader is put into CANCEL mode.
        if (status != PlaylistStatus.SAVING && mPlaylistLoader != null) {
            if (mPlaylistLoader.isPending() || mPlaylistLoader.isRunning()) {
                mPlaylistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            }
        }

        if (mPlaylistExpander != null) {
            if (mPlaylistExpander.isPending() || mPlaylistExpander.isRunning()) {
                mPlaylistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day (86,400,000 ms) when the extra is absent.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

                Playlist playlist = null;
                // A null or empty filename ends the request with ERROR_LOADING and an error
                // broadcast; nothing is loaded.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // don't do any further processing while cancelling
                if (cancelled ||
                        (mPlaylistLoader != null && mPlaylistLoader.isCancelled()) ||
                        (mPlaylistExpander != null && mPlaylistExpander.isCancelled())) {
                    // A playlist that did load is discarded here: loadedPlaylist keeps its old
                    // value, though loadPlaylist has already notified AudioService.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        final Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored before the broadcast is sent, so receivers calling
                        // getLoadedPlaylist get the new playlist.
                        loadedPlaylist = playlist;

                        result.putExtra(EXTRA_FILENAME, filename);
                        result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(result);
                    }
                } else {
                    // The status here is NOT_FOUND, STALE or ERROR_LOADING. It is still LOADING
                    // when the loader reported failure without throwing.
                    final Intent result = new Intent();
                    result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    result.putExtra(EXTRA_STATUS, status.name());
                    result.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(result);
                }
            } else   if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // expand the loaded raw playlist
                final Playlist rawPlaylist = loadedPlaylist;
                Playlist playlist = null;

                if (rawPlaylist != null) {

                    // Captured so the error broadcasts below carry the raw playlist's id.
                    final String curRawPlaylistId = rawPlaylist.id;

                    // Each id defaults to 0 when its extra is absent, and all four are passed to
                    // getStringArray, so callers must supply every one.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String newFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the extra set to true and a filename that is not empty. A null
                    // filename passes this test, but savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(newFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // don't do any further processing while cancelling
                    if (cancelled) {
                        // A cancel that arrived before expansion skips building. The later
                        // isCancelled check still runs, but mPlaylistExpander may be left from an
                        // earlier request.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rawPlaylist.id);
                    } else if (rawPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {

                            // The new playlist keeps the raw playlist's id and folder, and copies
                            // its description, image URL, author and category.
                            mPlaylistExpander = new Playlist.PlaylistExpander(
                                    rawPlaylist.id, rawPlaylist.folder);
                            if (mPlaylistExpander != null) {

                                String[] files = resources.getStringArray(filesResId);

                                String[] titles = resources.getStringArray(titlesResId);

                                String[] descriptions = resources.getStringArray(descriptionsResId);

                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                mPlaylistExpander.description = rawPlaylist.description;
                                mPlaylistExpander.imageUrl = rawPlaylist.imageUrl;
                                mPlaylistExpander.author = rawPlaylist.author;
                                mPlaylistExpander.category = rawPlaylist.category;

                                playlist = mPlaylistExpander.expand(files,
                                        titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // don't do any further processing while cancelling
                    if (mPlaylistExpander != null && mPlaylistExpander.isCancelled()) {
                        // A cancel during expand discards the built playlist, leaving
                        // loadedPlaylist as the raw one.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, curRawPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the raw playlist, not the expanded one.
                        AudioService.onPlaylistExpanded(rawPlaylist);
                        if (playlist != null) {
                            final Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the raw one, so a later ACTION_SAVE
                            // saves the expanded version.
                            loadedPlaylist = playlist;

                            result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(result);
                        }
                        // The saved or error broadcast from savePlaylist follows the EXPANDED
                        // broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, newFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, curRawPlaylistId);
                    }
                } else {
                    // No raw playlist was loaded, so the error broadcast has neither filename nor
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever loadedPlaylist holds; if it is null, the result is ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued for onHandleIntent, so
     * a cancel acts at once instead of waiting behind queued work.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (mPlaylistLoader != null) {
                    mPlaylistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (mPlaylistExpander != null) {
                    mPlaylistExpander.cancel();
                }
                // onDestroy then repeats the cancel for any loader or expander still pending or
                // running.
                stopSelf();
            }
        }
        // The cancel intent is still queued, but onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
