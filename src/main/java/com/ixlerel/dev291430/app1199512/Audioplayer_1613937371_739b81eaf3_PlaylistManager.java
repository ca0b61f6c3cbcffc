/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through in-process local broadcasts and a status name kept in private
 * shared preferences. onHandleIntent dispatches on the action to loadPlaylist, the inline
 * expansion block or savePlaylist. Each step calls setStatus, which updates the volatile field and
 * persists the name, so the static isLoading, isSaving and isExpanding checks can read it from any
 * context. The latest playlist is held in a static field that later EXPAND and SAVE requests read.
 * Cancel requests are caught in onStartCommand on the main thread, which flags the in-flight
 * loader or expander.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1613937371_739b81eaf3_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives a destroyed service instance; a successful load or expand sets it,
     * EXPAND and SAVE read it, and setLoadedPlaylist can replace it from outside.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * saveStatus and readStatus both use this preferences file, so renaming it makes any status
     * written earlier unreadable.
     */
    private static final String PREFS_NAME          = "com.ixlerel.dev291430.app1199512." + "Audioplayer_1613937371_739b81eaf3.PlaylistManager";
    private static final String ACTION_PREFIX       = "com.ixlerel.dev291430.app1199512." + "Audioplayer_1613937371_739b81eaf3.PlaylistManager.";
    /**
     * Extra keys use a shorter prefix than actions and broadcasts, so senders and receivers must
     * build keys from these constants for them to match.
     */
    private static final String EXTRA_PREFIX        = "com.ixlerel.dev291430.app1199512." + "PlaylistManager.extra.";
    private static final String BROADCAST_PREFIX    = "com.ixlerel.dev291430.app1199512." + "Audioplayer_1613937371_739b81eaf3.PlaylistManager.broadcast.";

    private static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * All broadcasts go through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers in
     * this process registered for these actions get them.
     */
    private static final String BROADCAST_ERROR              = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED    = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED= BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED  = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED     = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    private static final String EXTRA_FILENAME              = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID           = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS     = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID          = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID         = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID   = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID    = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS                = EXTRA_PREFIX + "STATUS";
    private static final String STATUS                      = "STATUS";

    /**
     * Lets other code recognise or build this service's action strings.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns an {@link Intent} to load the playlist from the specified file name, without
     * any limit on the file's age.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // A max age of 0 turns off the staleness check in loadPlaylist; if the extra were missing,
        // onHandleIntent would default to one day instead.
        Intent intent = new Intent(ACTION_LOAD, null,
                                context, Audioplayer_1613937371_739b81eaf3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch these fields
     * while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1613937371_739b81eaf3_PlaylistManager() {
        super("Audioplayer_1613937371_739b81eaf3_PlaylistManager");
    }

    /**
     * Returns the playlist only when the loader finished without cancel or failure and the file is
     * young enough; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
     * leaves the caller's LOADING when the loader was cancelled or failed.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playList = null;

        // Kept in a field so onStartCommand or onDestroy can set its cancel mode while load() is
        // running.
        loader = new Playlist.PlaylistLoader();

        // it may be null by now
        if (loader != null) {
            try {
                // Age is measured from just before the read starts.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    long ageMilliSecs = now - loader.timestamp;
                    // Example: with a max age of 86,400,000 ms (one day) and a file timestamp two
                    // days old, the age is 172,800,000, which is over the limit, so the result is
                    // STALE and null; a negative age (timestamp in the future) is also treated as
                    // stale, while a max age of 0 accepts any age.
                    if (maxAgeMilliSecs > 0 && ( ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs )) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playList = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent stores and broadcasts the
                        // playlist.
                        AudioService.onPlaylistLoaded(playList);
                    }
                } // else do nothing we are done
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playList;
    }

    /**
     * Replaces the shared playlist that later SAVE and EXPAND requests work on.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1613937371_739b81eaf3_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    /**
     * A null playlist or a null or empty name fails at once with ERROR_SAVING and an error
     * broadcast. Otherwise the playlist is wrapped in a loader stored in the shared field;
     * onDestroy leaves it running while status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        IOException ioException = null;

        try {
            loader.save(this, fileName);
            // The status is persisted before the broadcast, so a receiver that checks isSaving
            // sees the save as done.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            ioException = e;
        }

        if (ioException != null) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Callers set the status before calling broadcastError, because the broadcast copies the
     * current field into its status extra.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously on the worker thread, so the new status is on disk before the
     * next step or broadcast.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        //
        // Save the status
        //
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Receivers must allow for missing extras, because the file name and playlist id are added
     * only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS,   status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the persisted status, so it works without a reference to the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        boolean expanding = status == PlaylistStatus.EXPANDING;
        return  expanding;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, because an expand can end in
        // a save.
        boolean loading = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
        return loading;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        boolean saving = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
        return saving;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
     * the stored string names no PlaylistStatus constant.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent call, so every broadcast helper can use this
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels an active load but lets an active save finish, and cancels any pending or running
     * expansion before the service goes away.
     */
    @Override
    public void onDestroy() {
        // if we are saving, then finish saving
        if                              (status != PlaylistStatus.SAVING
                && loader               != null
                && (loader.isRunning() || loader.isPending())
                ) {
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Starts this service to perform action. If the service is already performing a task this
     * action will be queued.
     *
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName       = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is missing; createLoadIntent
                // always sends 0.
                final long maxAgeMilliSecs  = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = null;

                    playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // The load counts as cancelled if the service-wide flag is set or either
                    // worker reports cancellation; then CANCELLED_LOADING replaces whatever status
                    // loadPlaylist set.
                    if (!cancelled && ( loader == null || !loader.isCancelled() )
                            && ( expander == null || !expander.isCancelled() )) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static field is updated before the broadcast, so a receiver
                                // that calls getLoadedPlaylist gets the new playlist.
                                loadedPlaylist = playlist;
                                localIntent.putExtra(EXTRA_FILENAME, fileName);
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(localIntent);
                            }
                        } else {
                            // A null result that was not cancelled sends the status loadPlaylist
                            // left behind, so the receiver can tell a stale file from a missing or
                            // unreadable one.
                            final Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                    } else {
                        // error
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(fileName, null);
                    }
                } else {
                    // error
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy keeps one playlist for the whole expansion even if
                // setLoadedPlaylist is called meanwhile.
                Playlist currentlyLoadedPlaylist = loadedPlaylist;
                if (currentlyLoadedPlaylist != null) {
                    String originalPlaylistId = currentlyLoadedPlaylist.id;
                    // Resource ids default to 0; getStringArray throws Resources.NotFoundException
                    // for an id that does not exist, so callers must supply all four.
                    int filesResId          = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId         = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId          = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFileName     = null;
                    boolean saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    saveFileName            = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty name turns off the save; a null name leaves it on, and
                    // savePlaylist then reports ERROR_SAVING.
                    if ("".equals(saveFileName)) {
                        saveAfterExpand = false;
                    }
                    Playlist playlist = null;
                    // Set by onStartCommand; if it is already set, the expansion is skipped.
                    if (cancelled) { // we don't need all the checks below
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentlyLoadedPlaylist.id);
                    } else if (currentlyLoadedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel it during
                            // expand().
                            expander = new Playlist.PlaylistExpander(currentlyLoadedPlaylist.id, currentlyLoadedPlaylist.folder);
                            if (expander != null) {
                                String[] files          = resources.getStringArray(filesResId);
                                String[] titles         = resources.getStringArray(titlesResId);
                                String[] descriptions   = resources.getStringArray(descriptionsResId);
                                String[] types          = resources.getStringArray(typesResId);

                                // add also the current playlist itself
                                expander.author = currentlyLoadedPlaylist.author;
                                expander.imageUrl = currentlyLoadedPlaylist.imageUrl;
                                expander.description = currentlyLoadedPlaylist.description;
                                expander.category = currentlyLoadedPlaylist.category;
                                // The metadata copied from the current playlist carries into the
                                // newly built playlist, which then replaces the static field on
                                // success.
                                playlist = expander.expand(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // cancelled ?
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, originalPlaylistId);
                    } else {
                        // success
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the playlist as it was before expansion, while the
                            // broadcast carries the new playlist's id.
                            AudioService.onPlaylistExpanded(currentlyLoadedPlaylist);
                            if (playlist != null) {
                                final Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = playlist;
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(localIntent);
                            }
                            // The save runs on the same worker thread after the expanded
                            // broadcast, and its status replaces EXPANDED.
                            if (saveAfterExpand) {
                                savePlaylist(playlist, saveFileName);
                            }
                        } else {
                            // error
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            // specify playlist id so that the receiver knows
                            // which one of the loaded playlist we failed to expand
                            broadcastError(null, originalPlaylistId);
                        }
                    }
                } else {
                    // error
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist is loaded, so the error broadcast has neither a file name nor a
                    // playlist id.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist the static field holds; savePlaylist sets SAVING again
                // and fails with ERROR_SAVING if the field is null.
                savePlaylist(loadedPlaylist, saveFileName);
            } else if (ACTION_CANCEL.equals(action)) {
                /*
                 * Nothing to do here: cancelling is handled in onStartCommand,
                 * where the running loader and expander can still be reached.
                 */
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the in-flight
     * loader or expander at once; the cancelled flag is never reset in this code, so it holds for
     * later queued loads and expands of this instance.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // in the case we were loading
                // let's send the cancel signal
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                // cancel the expanding if relevant
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
