/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. ACTION_LOAD
 * reads a playlist file and keeps it only if it is recent enough. ACTION_EXPAND builds a larger
 * playlist from the current one and four string-array resources. ACTION_SAVE writes the current
 * playlist to a file. Each step records a PlaylistStatus in a field and in private
 * SharedPreferences under KEY_STATUS, which the static isLoading, isSaving and isExpanding checks
 * read from any ContextWrapper. Results go out as local broadcasts, and the last loaded or
 * expanded playlist is kept in a static field that later expand and save requests read.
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
 * Background service that loads, expands and saves playlists.
 */
public class Audioplayer_1613937740_2bae4c602b_PlaylistManager extends IntentService {
    /**
     * Action names are actionPrefix() plus a suffix, so senders and receivers must build them the
     * same way to match.
     */
    public static final String ACTION_LOAD =
            actionPrefix() +
            "action.LOAD";
    public static final String ACTION_EXPAND =
            actionPrefix() +
            "action.EXPAND";
    public static final String ACTION_SAVE =
            actionPrefix() +
            "action.SAVE";
    public static final String ACTION_CANCEL =
            actionPrefix() +
            "action.CANCEL";
    /**
     * Sent only through LocalBroadcastManager, so a receiver must register there to hear these.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            actionPrefix() +
            "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            actionPrefix() +
            "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            actionPrefix() +
            "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            actionPrefix() +
            "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            actionPrefix() +
            "broadcast.ERROR";
    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
    /**
     * A value of 0 or less accepts a playlist of any age; when the extra is absent, onHandleIntent
     * uses DEFAULT_MAX_AGE_MILLISECS.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource ids of the string arrays that ACTION_EXPAND reads; an absent extra reads as 0.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";
    /**
     * Name of the SharedPreferences file that holds the status; it equals actionPrefix() without
     * its trailing dot.
     */
    public static final String PREFIX =
            "com.ixlerel.dev291430.app1199512.Audioplayer_1613937740_2bae4c602b.PlaylistManager";
    public static final String KEY_STATUS = "STATUS";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, so the default maximum age is one day.
     */
    public static final long MILLISECS_PER_DAY = 24L * 60L * 60L * 1000L;
    public static final long DEFAULT_MAX_AGE_MILLISECS = MILLISECS_PER_DAY;
    /**
     * Static, so it outlives any one service instance and is shared with the static getter and
     * setter; onHandleIntent writes it after a successful load or expand.
     */
    private static Playlist currentPlaylist;
    /**
     * volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent assigns them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by ACTION_CANCEL and never reset, so every later load or expand handled by this
     * instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1613937740_2bae4c602b_PlaylistManager() {
        // The name passed to super names the worker thread.
        super("Audioplayer_1613937740_2bae4c602b_PlaylistManager");
    }

    /**
     * Builds an explicit ACTION_LOAD intent with a maximum age of 0, which makes loadPlaylist
     * accept the file however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String theFilename) {
        Intent intent = new Intent(ACTION_LOAD,
                null, context, Audioplayer_1613937740_2bae4c602b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, theFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the file's
     * timestamp is within the allowed age. Otherwise it returns null, and the reason is left in
     * status: STALE, NOT_FOUND or ERROR_LOADING. A failed or cancelled load leaves status as the
     * caller set it. The loader is stored in the field before loading so that onStartCommand or
     * onDestroy can cancel it mid-load.
     */
    private Playlist loadPlaylist(String theFilename, long theMaxAgeMillisecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so time spent reading the file does not count toward its age.
                long now = System.currentTimeMillis();
                loader.load(this, theFilename);
                if (!loader.isCancelled() &&
                    !loader.isFailed()) {
                    // Example: with a maximum of 86,400,000 and a timestamp 90,000,000 ms before
                    // now, the age is over the limit and the result is STALE. A timestamp after
                    // now gives a negative age and is also STALE, unless the maximum is 0 or less.
                    long ageMillisecs = now - loader.timestamp;
                    if (theMaxAgeMillisecs <= 0 ||
                        (ageMillisecs >= 0 &&
                         ageMillisecs <= theMaxAgeMillisecs)) {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent sends
                        // BROADCAST_PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    } else { // ageMillisecs < 0 || ageMillisecs > theMaxAgeMillisecs
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return(result);
    }

    public static String actionPrefix() {
        return("com.ixlerel.dev291430.app1199512.Audioplayer_1613937740_2bae4c602b.PlaylistManager.");
    }

    static void setCurrentPlaylist(Playlist thePlaylist) {
        currentPlaylist = thePlaylist;
    }

    /**
     * Writes only when the playlist is non-null and the filename is non-empty. Any other input, or
     * an IOException from save, ends as ERROR_SAVING with a BROADCAST_ERROR that carries the
     * filename. Success sets SAVED and sends BROADCAST_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist thePlaylist, String theFilename) {
        boolean saved =
                false;
        if (thePlaylist != null &&
            theFilename != null &&
            !"".equals(theFilename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with a saving loader; onDestroy skips cancelling it while
            // status is SAVING, so the write can finish.
            loader = new Playlist.PlaylistLoader(thePlaylist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, theFilename);
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(theFilename);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(theFilename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus theStatus) {
        status = theStatus;
        saveStatus(KEY_STATUS, theStatus);
    }

    private void broadcastPlaylistSaved(String theFilename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, theFilename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the enum's name(), which getStatus turns back into a value with valueOf.
     */
    private void saveStatus(String theKey, PlaylistStatus theStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(theKey, theStatus.name());
                // commit writes synchronously, so a getStatus call made right after this sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status name; filename and playlist id are added only when
     * non-null, so receivers must handle either being absent.
     */
    private void broadcastError(String theFilename, String thePlaylistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (theFilename != null) {
            intent.putExtra(EXTRA_FILENAME, theFilename);
        }
        if (thePlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, thePlaylistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper theWrapper) {
        return(getStatus(theWrapper) == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return(currentPlaylist);
    }

    /**
     * Reports true for EXPANDING as well as LOADING.
     */
    static boolean isLoading(ContextWrapper theWrapper) {
        PlaylistStatus status = getStatus(theWrapper);
        return(status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reports true for EXPANDING as well as SAVING.
     */
    static boolean isSaving(ContextWrapper theWrapper) {
        PlaylistStatus status = getStatus(theWrapper);
        return(status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored string that is not a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus getStatus(ContextWrapper theWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = theWrapper.getSharedPreferences(PREFIX, MODE_PRIVATE);
        if (prefs != null &&
            prefs.contains(KEY_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return(result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast, because every send method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is still loading is switched to CANCEL, but one working while status is
        // SAVING is left alone. An expander that is pending or running is cancelled whatever the
        // status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null &&
                (loader.isPending() ||
                 loader.isRunning())) {
               loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            }
        }
        if (expander != null &&
            (expander.isPending() ||
             expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent in turn, so load, expand and save
     * requests never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent theIntent) {
        if (theIntent != null) {
            final String action = theIntent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so even an empty request
                // reports loading until the error status replaces it.
                setStatus(PlaylistStatus.LOADING);
                String filename = theIntent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always sets 0.
                long maxAge = theIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null &&
                    !"".equals(filename)) {
                    Playlist loaded = loadPlaylist(filename, maxAge);
                    // Cancellation takes priority over a result: even a playlist that loaded is
                    // dropped, and CANCELLED_LOADING is broadcast as an error.
                    if (cancelled ||
                        (loader != null &&
                         loader.isCancelled()) ||
                        (expander != null &&
                         expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loaded != null) {
                        if (loaded != null) {
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast is sent, so receivers
                            // that call getCurrentPlaylist get the new playlist.
                            currentPlaylist = loaded;
                            intent.putExtra(EXTRA_FILENAME, filename);
                            intent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                            broadcastManager.sendBroadcast(intent);
                        }
                    } else { // loaded == null
                        // The status sent here is what loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING if the loader reported failure.
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(EXTRA_STATUS, status.name());
                        intent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(intent);
                    }
                } else { // filename == null || ""
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the playlist stored by the last load, expand or
                // setCurrentPlaylist.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    Playlist expanded = null;
                    String playlistId = playlist.id;
                    int filesResId = theIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = theIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = theIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = theIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = theIntent.getStringExtra(EXTRA_FILENAME);
                    // Needs both the flag and a filename that is not the empty string. A null
                    // filename still passes this check, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding =
                            (!"".equals(filename) &&
                             theIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel received earlier in this instance skips the expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the current playlist's id and folder; author,
                            // description, image URL and category are then copied so the expanded
                            // playlist keeps them.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;
                                expander.category = playlist.category;
                                // The four arrays are passed in the same order as their resource
                                // ids; build() produces the new playlist.
                                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after expand, so a cancel that arrives during expansion discards its
                    // result.
                    if (expander != null &&
                        expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expansion;
                        // currentPlaylist is replaced with the expanded one only after this call.
                        AudioService.onPlaylistExpanded(playlist);
                        if (expanded != null) {
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(intent);
                        }
                        // The save runs after the EXPANDED broadcast, so status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else { // expanded == null
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else { // playlist == null
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the call so that onDestroy leaves the saving loader alone;
                // savePlaylist sets it again when the input is valid.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, theIntent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each start request, so a cancel reaches the loader and expander
     * while onHandleIntent is still busy with an earlier intent. stopSelf then asks the system to
     * stop the service, which leads to onDestroy. super still queues the cancel intent, and
     * onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent theIntent, int theFlags, int theStartId) {
        if (theIntent != null) {
            String action = theIntent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(theIntent, theFlags, theStartId);
    }
}
