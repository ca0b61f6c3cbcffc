/*
 * Runs playlist loading, expansion and saving on the service's single worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. onHandleIntent chooses the job
 * by intent action, and the private helpers do the work and update the status. Each status change
 * is written to private SharedPreferences, so the static isLoading, isSaving and isExpanding
 * checks can read it from any context without a service instance. The static currentPlaylist is
 * shared by all instances: loads and expansions replace it, and SAVE and EXPAND read it.
 * Cancellation comes in through onStartCommand on the main thread and reaches the worker through
 * volatile fields.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists in the background
 * and reports the results with local broadcasts.
 */
public class Audioplayer_1613937248_b05b0d7c59_PlaylistManager extends IntentService {

    /**
     * Set in onCreate, so the send helpers must not be called before the service is created.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Name of the preferences file that holds the persisted status under the STATUS key.
     */
    private static final String preferenceName = "com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager";

    /**
     * Every action and broadcast name below starts with this prefix, which is also exposed through
     * getActionPrefix.
     */
    private static final String action_prefix = "com.ixlerel.dev291430.app1199512." + "Audioplayer_1613937248_b05b0d7c59" + ".PlaylistManager.";
    private static final String action_PLAYLIST_LOADED = action_prefix + "broadcast" + ".PLAYLIST_LOADED";
    private static final String action_PLAYLIST_NOT_LOADED = action_prefix + "broadcast" + ".PLAYLIST_NOT_LOADED";
    private static final String action_PLAYLIST_EXPANDED = action_prefix + "broadcast" + ".PLAYLIST_EXPANDED";
    private static final String action_PLAYLIST_SAVED = action_prefix + "broadcast" + ".PLAYLIST_SAVED";
    private static final String action_ERROR = action_prefix + "broadcast" + ".ERROR";
    private static final String action_LOAD = action_prefix + "action.LOAD";
    private static final String action_SAVE = action_prefix + "action.SAVE";
    private static final String action_EXPAND = action_prefix + "action.EXPAND";
    private static final String action_CANCEL = action_prefix + "action.CANCEL";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Used only when a LOAD intent has no max-age extra; createLoadIntent always puts 0, which
     * turns the age check off.
     */
    private static final long default_max_age_milli_secs = 24 * 60 * 60 * 1000; //24h

    private static final String STATUS = "STATUS";
    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread; sendErrorBroadcast and sendNotLoaded report its value at the time they are
     * called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives service instances and is shared with callers of setCurrentPlaylist
     * and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Gets the prefix of this service's action and broadcast names.
     *
     * @return action prefix.
     */
    public static String getActionPrefix() {
        return action_prefix;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(action_LOAD, null, context, Audioplayer_1613937248_b05b0d7c59_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a stored playlist of any age.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns a playlist only when the load finished without being cancelled or failing and the
     * data is fresh enough; otherwise it returns null and sets NOT_FOUND, ERROR_LOADING or STALE.
     * After a cancelled or failed load with no exception it sets nothing, so the status stays
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load, so the age is measured from when the request
                // started and not from when reading finished.
                final long nowMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = nowMillis - loader.timestamp;
                    // Example: with a 24h limit and a timestamp 25h old, the age is 90,000,000 ms,
                    // which is over 86,400,000, so the result is STALE and null. A negative age
                    // means the timestamp is in the future, and it is also treated as stale.
                    if (maxAgeMilliSecs <= 0L || (age >= 0L && age <= maxAgeMilliSecs)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * A null playlist or a null or empty filename sets ERROR_SAVING before anything is written; an
     * empty SAVE with no current playlist ends here.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    sendErrorBroadcast(filename, null);
                }
            }
        }
    }

    /**
     * The field is updated first, then the value is committed to preferences, so both the instance
     * and the static readers see the new status.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        persistStatus(STATUS, playlistStatus);
    }

    private void sendSavedBroadcast(String filename) {
        Intent saved = new Intent();
        saved.setAction(action_PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(saved);
    }

    /**
     * Replaces the shared currentPlaylist as a side effect, so a later SAVE writes the expanded
     * playlist. A null playlist sends nothing.
     */
    private void sendExpandedBroadcast(Playlist playlist) {
        Intent expanded = new Intent();
        if (playlist != null) {
            expanded.setAction(action_PLAYLIST_EXPANDED);
            expanded.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(expanded);
        }
    }

    /**
     * Like sendExpandedBroadcast, this also replaces currentPlaylist and sends nothing for a null
     * playlist.
     */
    private void sendLoadedBroadcast(Playlist playlist, String filename) {
        Intent loaded = new Intent();
        if (playlist != null) {
            loaded.setAction(action_PLAYLIST_LOADED);
            loaded.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            loaded.putExtra(EXTRA_FILENAME, filename);
            loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(loaded);
        }
    }

    private void persistStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so a readStatus call right after setStatus sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status, so the answer reflects the last status any instance wrote.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, since an expansion may be followed by a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * The broadcast carries the current status field, so callers call setStatus before this to
     * report the right cause.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction(action_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(error);
    }

    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public Audioplayer_1613937248_b05b0d7c59_PlaylistManager() {
        super(Audioplayer_1613937248_b05b0d7c59_PlaylistManager.class.getSimpleName());
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        //loading a playlist is a long running task, so cancel it unless it is saving.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isRunning() || loader.isPending())) {
            // Only the loader's cancel mode is set; the loader checks it itself. A save in
            // progress is left to finish.
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread for each queued intent in order; a null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (action_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: createLoadIntent puts 0, so the age is not limited; a LOAD intent
                // without the extra uses 24h.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, default_max_age_milli_secs);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // A cancel checks the shared flag and both workers, so a cancel that arrives
                    // while loading is reported as CANCELLED_LOADING even when a playlist was
                    // built.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else {
                        if (playlist != null) {
                            sendLoadedBroadcast(playlist, filename);
                        } else {
                            // The NOT_LOADED broadcast carries whatever status loadPlaylist left:
                            // NOT_FOUND, STALE, ERROR_LOADING, or LOADING after a silent failure.
                            sendNotLoaded(filename);
                        }
                    }
                }
            } else if (action_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The playlist is taken once from the shared field, so a change during expansion
                // does not affect this run.
                final Playlist fromPlaylist = currentPlaylist;
                if (fromPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                } else {
                    int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: a null filename with the flag set passes this check, so
                    // savePlaylist then reports ERROR_SAVING after a successful expansion; an
                    // empty filename turns saving off.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;

                    // A cancel received earlier stops the job before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, fromPlaylist.id);
                    } else if (fromPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            //expand current playlist from the string-array resources given in the intent
                            this.expander = new Playlist.PlaylistExpander(fromPlaylist.id, fromPlaylist.folder);
                            if (expander != null) {
                                String[] fileList = resources.getStringArray(files);
                                String[] titleList = resources.getStringArray(titles);
                                String[] descriptionList = resources.getStringArray(descriptions);
                                String[] typeList = resources.getStringArray(types);

                                expander.author = fromPlaylist.author;
                                expander.description = fromPlaylist.description;
                                expander.imageUrl = fromPlaylist.imageUrl;
                                expander.category = fromPlaylist.category;

                                // Each resource id comes from the intent and defaults to 0 when
                                // the extra is missing. The four string arrays and the copied
                                // metadata are passed in together to build the new playlist.
                                playlist = expander.expand(fileList, titleList, descriptionList, typeList).build();
                            }
                        }
                    }
                    // A cancelled expander takes priority over a null result, so a cancel is not
                    // reported as an error.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, fromPlaylist.id);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, fromPlaylist.id);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the playlist the expansion started from, while the
                        // broadcast and currentPlaylist get the new one.
                        AudioService.onPlaylistExpanded(fromPlaylist);
                        sendExpandedBroadcast(playlist);
                        // The save runs after the EXPANDED broadcast, so listeners see the
                        // expansion before the SAVED or error broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                }
            } else if (action_SAVE.equals(action)) {
                // savePlaylist sets the status again and checks the playlist and filename, so an
                // empty request ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else {
                if (action_CANCEL.equals(action)) {
                    // cancelling is handled in onStartCommand
                }
            }
        }
    }

    /**
     * Carries the status and filename so receivers can tell why no playlist was loaded.
     */
    private void sendNotLoaded(String filename) {
        Intent notLoaded = new Intent();
        notLoaded.setAction(action_PLAYLIST_NOT_LOADED);
        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
        notLoaded.putExtra(EXTRA_STATUS, status.name());
        notLoaded.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(notLoaded);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so it can reach a job that is
        // already running on the worker thread.
        if (intent != null && action_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            }
            if (expander != null) {
                expander.cancel();
            }
            // The service stops after the work already queued; onDestroy then applies the same
            // cancel to any loader or expander still running.
            stopSelf();
        }
        // The CANCEL intent is still queued as usual, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
