/*
 * Loads, expands and saves the shared playlist on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Each step records a PlaylistStatus both
 * in a volatile field and in private SharedPreferences, so the static isLoading, isSaving and
 * isExpanding queries can read progress from any component. The loaded or expanded playlist is
 * kept in the static currentPlaylist, which EXPAND and SAVE take as their input, so a LOAD or
 * setCurrentPlaylist must come first or they end in an error status. CANCEL is acted on in
 * onStartCommand on the main thread, setting flags on the live loader and expander that the worker
 * checks after each step.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1613938252_509064c8ac_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name below is built from this prefix once, when the class is
     * initialised.
     */
    public static String get_ACTION_PREFIX() {
        return "com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager.";
    }

    /**
     * Actions dispatched by onHandleIntent; ACTION_CANCEL is acted on in onStartCommand instead,
     * so it takes effect while an earlier intent is still being handled.
     */
    private static final String ACTION_LOAD = get_ACTION_PREFIX() + "action.LOAD";
    private static final String ACTION_EXPAND = get_ACTION_PREFIX() + "action.EXPAND";
    private static final String ACTION_SAVE = get_ACTION_PREFIX() + "action.SAVE";
    private static final String ACTION_CANCEL = get_ACTION_PREFIX() + "action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them:
     * LOADED carries the filename and playlist id, EXPANDED only the id, NOT_LOADED and ERROR the
     * status name.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = get_ACTION_PREFIX() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = get_ACTION_PREFIX() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = get_ACTION_PREFIX() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = get_ACTION_PREFIX() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = get_ACTION_PREFIX() + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The four resource id extras fall back to 0 when absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";

    private static final String PLAYLIST_MANAGER_PREFS = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938252_509064c8ac.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    // Last status, also persisted so that other components can query it
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Loaded or expanded playlist, shared across the views
    static private Playlist currentPlaylist;

    private volatile boolean cancelled; // Remember that we cancelled list expansion or loading across threads
    private volatile Playlist.PlaylistLoader loader; // The object responsible for loading and saving the playlist
    private volatile Playlist.PlaylistExpander expander; // The object responsible for expanding the playlist

    /**
     * Assigned in onCreate; every broadcast helper depends on it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1613938252_509064c8ac_PlaylistManager() {
        super("Audioplayer_1613938252_509064c8ac_PlaylistManager");
    }

    /**
     * EXPANDING makes both isLoading and isSaving true; all three read the persisted value rather
     * than the field, so they work without a service instance.
     */
    static boolean isLoading(ContextWrapper cw ) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper cw ) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper cw ) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.EXPANDING;

    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Keeps the field and the preferences in step; broadcasts read the field, other components
     * read the preferences.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS_KEY, status);
    }

    /**
     * Returns UNKNOWN when nothing was stored yet; a stored name that matches no enum constant
     * makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus readStatus(ContextWrapper cw ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            String name = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    /**
     * commit blocks until the value is written, so once setStatus returns a readStatus call
     * elsewhere sees the new status.
     */
    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null ) {
                String name = status.name();
                editor.putString(key, name);
                editor.commit();
            }
        }
    }
    /**
     * Returns null when the load was cancelled or failed, the file is missing, an IOException
     * occurred or the data is too old. Example: maxAge 86,400,000 ms and a timestamp two hours
     * back give an age of 7,200,000, so FRESH; a timestamp in the future gives a negative age and
     * STALE unless maxAge is 0 or less.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) { // SYNCHRONOUS
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load is called, so the age is measured against the start of the
                // load.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // On a cancelled or failed load no status is set here, so it stays LOADING and the
                // caller decides what to report.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Continue if not cancelled or cancelling
                    long loadTimeMillis = loader.timestamp;
                    long ageMillisecs = currentTimeMillis - loadTimeMillis;
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >=0 && ageMillisecs <= maxAgeMillisecs)) { // Without a max age any timestamp is accepted
                        // All is fine, read
                        p = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before the caller broadcasts the
                        // playlist.
                        AudioService.onPlaylistLoaded(p);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e){
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    private void savePlaylist(Playlist p, String filename) { // SYNCHRONOUS
        // A null filename yields an error broadcast without a filename extra.
        if (p == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(p);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish; a pending or running load is stopped through its
        // cancel mode and the expander through cancel().
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // Interrupt nicely only if not saving
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        }
        if (expander !=null && (expander.isPending() || expander.isRunning())) { expander.cancel(); }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) { // LOAD
                // Status is LOADING from here until loadPlaylist or the checks below replace it.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default is one day. A value of 0 or less
                // disables the age check.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Load the playlist
                    Playlist p = loadPlaylist(filename, maxAgeMillisecs);
                    // Any cancel signal wins over the result: status becomes CANCELLED_LOADING
                    // even when loadPlaylist already produced a playlist.
                    if (cancelled || (loader!=null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Cancellation was signalled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p != null) {
                        loadAndBroadcastPlaylist(p, filename);
                    } else { // Loading failed or the playlist was stale
                        // The broadcast carries whichever status loadPlaylist left: STALE,
                        // NOT_FOUND, ERROR_LOADING, or still LOADING after a failed load.
                        broadcastNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) { // EXPAND
                setStatus(PlaylistStatus.EXPANDING);
                // Taken as a local snapshot, so a concurrent setCurrentPlaylist cannot change the
                // input halfway through.
                final Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String oldId = oldPlaylist.id;
                    final String filename;
                    final boolean saveAfterExpand;
                    // Read the array resource ids
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // Optionally save after expanding
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables the save; a null filename with the flag set still
                    // passes here and is then rejected by savePlaylist with ERROR_SAVING.
                    saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist p;
                    if (cancelled) {
                        // Expanding was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        p = null;
                    } else if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander reuses the old id and folder, and the copied author,
                            // image, description and category carry the old metadata into the
                            // built playlist.
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.folder);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Set the same properties to the temporary list
                                expander.author = oldPlaylist.author;
                                expander.imageUrl = oldPlaylist.imageUrl;
                                expander.description = oldPlaylist.description;
                                expander.category = oldPlaylist.category;
                                // Expand the playlist from the resource arrays
                                p = expander.expand(files, titles, descriptions, trackTypes).build();
                            } else { p = null; }
                        } else { p = null; }
                    } else { p = null; }
                    // Cancellation is checked after building, so a playlist built while a cancel
                    // arrived is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldId);
                    } else if (p != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the old playlist before loadAndBroadcastPlaylist
                        // replaces currentPlaylist.
                        AudioService.onPlaylistExpanded(oldPlaylist);
                        loadAndBroadcastPlaylist(p);
                        // The save runs after the EXPANDED broadcast, moving the status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpand) { savePlaylist(p, filename); }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; savePlaylist sets SAVING again or
                // ERROR_SAVING if there is none.
                setStatus(PlaylistStatus.SAVING);
                final Playlist oldPlaylist = currentPlaylist;
                final String filename;
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(oldPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) { // CANCEL, handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) { // CANCEL
                cancelled = true;
                if (loader != null) { loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL; }
                if (expander != null) { expander.cancel(); }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1613938252_509064c8ac_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 disables the age check in loadPlaylist, so a stored playlist of any age is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // No age limit
        return intent;
    }

    private void loadAndBroadcastPlaylist(Playlist p) {
            loadAndBroadcastPlaylist(p, null);
    }

    /**
     * A null filename selects the EXPANDED broadcast, otherwise LOADED; currentPlaylist is
     * replaced before sending so receivers calling getCurrentPlaylist see the new one.
     */
    private void loadAndBroadcastPlaylist(Playlist p, String filename) {
        if (p != null) {
            Intent intent = new Intent();
            if (filename != null) {
                intent.setAction(BROADCAST_PLAYLIST_LOADED);
            } else {
                intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = p;
            if (filename != null) {
                intent.putExtra(EXTRA_FILENAME, filename);
            }
            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status name is always included; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String oldId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (oldId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, oldId);
        }
        broadcastManager.sendBroadcast(intent);
    }

}
