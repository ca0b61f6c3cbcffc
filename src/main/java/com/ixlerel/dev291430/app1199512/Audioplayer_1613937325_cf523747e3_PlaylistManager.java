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

/**
 * An {@link IntentService} used to load, save or expand playlists and take
 * appropriate action once the task has completed.  This class also provides 
 * a static method to create an {@link Intent} for loading a playlist.
 * <p>
 * Tasks can be cancelled by passing an {@link Intent} with the action
 * {@link #ACTION_CANCEL} after which the worker method should return as soon
 * as possible.  That does not necessarily have to happen immediately.
 * <p>
 * More than one {@link Intent} can be queued up for the service to work
 * sequentially.
 * <p>
 * {@link #ACTION_LOAD} and {@link #ACTION_SAVE} Intents should contain a string
 * extra with the key {@link #EXTRA_FILENAME} containing the name of the file to
 * load from or save.
 * <p>
 * {@link #ACTION_LOAD} Intents can additionally contain the long extra
 * {@link #EXTRA_MAX_AGE_MILLISECS} (one day if missing).  If this extra's value
 * is positive and if the loaded playlist's timestamp is older than the specified
 * max age, the playlist is considered stale and not created.
 * <p>
 * {@link #ACTION_EXPAND} Intents can additionally contain integer extras
 * specifying the expansion string arrays.  The available extras' keys are:
 * <ul>
 * <li>{@link #EXTRA_DESCRIPTIONS_RES_ID}
 * <li>{@link #EXTRA_FILES_RES_ID}
 * <li>{@link #EXTRA_TITLES_RES_ID}
 * <li>{@link #EXTRA_TRACK_TYPES_RES_ID}
 * </ul>
 * The extra {@link #EXTRA_FILENAME} is used to specify the resulting playlist
 * for saving if {@link #EXTRA_SAVE_AFTER_EXPANDING} is included and set to
 * <code>true</code>.
 * <p>
 * Once a request has been completed, the following local broadcasts are issued:
 * <ul>
 * <li>{@link #BROADCAST_PLAYLIST_LOADED}</li>
 * <li>{@link #BROADCAST_PLAYLIST_NOT_LOADED}</li>
 * <li>{@link #BROADCAST_PLAYLIST_EXPANDED}</li>
 * <li>{@link #BROADCAST_PLAYLIST_SAVED}</li>
 * <li>{@link #BROADCAST_ERROR}</li>
 * </ul>
 * {@link #BROADCAST_PLAYLIST_LOADED}, {@link #BROADCAST_PLAYLIST_EXPANDED} and,
 * where known, {@link #BROADCAST_ERROR} provide the key {@link #EXTRA_PLAYLIST_ID}
 * containing the playlist's value of {@link Playlist#id}.  {@link #EXTRA_FILENAME}
 * is provided by {@link #BROADCAST_PLAYLIST_LOADED},
 * {@link #BROADCAST_PLAYLIST_NOT_LOADED}, {@link #BROADCAST_PLAYLIST_SAVED} and
 * by {@link #BROADCAST_ERROR} except for expansion errors.  And lastly
 * {@link #EXTRA_STATUS} is provided only by the broadcast
 * {@link #BROADCAST_PLAYLIST_NOT_LOADED} and {@link #BROADCAST_ERROR} which
 * contains the enum constant's name representing the type of error.
 * <p>
 * Lastly, the persistent status of the loader can be queried by the many static
 * methods.  Depending on what the status of the loader is, return values will
 * differ slightly:
 * <ul>
 * <li>{@link #isExpanding(ContextWrapper)} returns true if status = {@link PlaylistStatus#EXPANDING}</li>
 * <li>{@link #isLoading(ContextWrapper)}: true if status = {@link PlaylistStatus#LOADING} or
 * {@link PlaylistStatus#EXPANDING}</li>
 * <li>{@link #isSaving(ContextWrapper)}: true if status = {@link PlaylistStatus#SAVING} or
 * {@link PlaylistStatus#EXPANDING}</li>
 * </ul>
 * Note each playlist's ID should be used to differentiate concurrent states of e.g.
 * expansion since {@link #isExpanding} will return only true whatever is currently
 * being expanded.
 *
 */
public class Audioplayer_1613937325_cf523747e3_PlaylistManager extends IntentService {

    /**
     * Set on the main thread by onStartCommand and read on the worker thread by onHandleIntent, so
     * it is volatile. Nothing here clears it, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelRequested;

    /**
     * Each task replaces these on the worker thread, while onStartCommand and onDestroy read them
     * on the main thread to cancel the running task.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * This is the in-memory copy of the last state. setStatus also persists it so that the static
     * is* queries can read it without a service instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Creates the service, naming its worker thread after this class.
     */
    public Audioplayer_1613937325_cf523747e3_PlaylistManager() {
        super(Audioplayer_1613937325_cf523747e3_PlaylistManager.class.getSimpleName());
    }
    
    /**
     * this is a valid {@link Intent} for loading any valid playlist; its extra
     * {@link #EXTRA_MAX_AGE_MILLISECS} is 0, so the playlist is never considered stale.
     * 
     * @param context the Context to use to create the {@link Intent}
     * @param filename the name of the file to load from
     * @return an {@link Intent} for loading any valid playlist
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD,
                null, context, Audioplayer_1613937325_cf523747e3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A value of 0 turns the staleness check off, because loadPlaylist only checks the age
        // when the max age is positive. Leaving this extra out would instead give the one-day
        // default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * This is static, so it is shared by every instance and outlives the service. EXPAND and SAVE
     * take their input from here, not from the intent.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1613937325_cf523747e3_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * EXTRA_STATUS is taken from the current status field, so setStatus must run before this.
     * Filename and ID are only added when non-null, so receivers must handle their absence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastSaved(String filename) {
        Intent successIntent = new Intent();
        successIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
        successIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(successIntent);
    }

    /**
     * commit() writes synchronously on the worker thread, so the status is stored before the
     * broadcast that follows it.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString(key, value.name());
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN if no status was ever stored. valueOf throws IllegalArgumentException if the
     * stored string is no longer a constant name.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(PREF_KEY_STATUS)) {
            String statusStr = sharedPrefs.getString(PREF_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        
        return status;
    }

    /**
     * Every state change goes through here so that the field and the stored value agree.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_KEY_STATUS, status);
    }

    /**
     * A null playlist, or a null or empty path, ends in ERROR_SAVING and an error broadcast
     * carrying that path. The loader field is reused so that onDestroy can see the save.
     */
    private void savePlaylist(Playlist playlist, String path) {
        
        boolean success = false;
        if (playlist != null && path != null && !"".equals(path)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, path);
                    
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(path);
                    
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(path, null);
        }
        
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, the file is missing or an I/O
     * error occurs; status tells which. If the loader reports cancelled or failed without
     * throwing, status is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading so that the load's own duration does not count
                // as age. Example: a timestamp 30 minutes before the start gives an age of
                // 1,800,000 ms, which is fresh under the one-day default of 86,400,000.
                long startLoadTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long ageMillis = startLoadTime - loader.timestamp;
                    // A negative age means the timestamp is in the future; it is also treated as
                    // stale, but only when a positive max age was given.
                    if (maxAgeMillis > 0l && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return result;
    }

    /**
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        // This is skipped while status is SAVING, so a save in progress is not marked cancelled
        // when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        }
        
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        if (intent == null) {
            return;
        }
        
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the extras are checked, so isLoading is true for the whole
            // request, including a bad path.
            setStatus(PlaylistStatus.LOADING);
            String path = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
            
            if (path != null && !"".equals(path)) {
                Playlist result = loadPlaylist(path, maxAgeMillis);
                // Cancellation is checked after the load and overrides any result. Even a created
                // playlist is reported as CANCELLED_LOADING, and an earlier cancelled expander
                // also counts.
                if (cancelRequested || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(path, null);
                    return;
                }
                
                if (result != null) {
                    sendLoadedSuccess(path, result);
                } else {
                    sendLoadedBad(path);
                }
                
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(path, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            
            // The expansion works on whatever playlist was last made current by a load, an
            // expansion or setCurrentPlaylist.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            
            // A missing extra leaves 0, which getStringArray rejects with
            // Resources.NotFoundException, so all four IDs are needed.
            int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            
            String savePath = intent.getStringExtra(EXTRA_FILENAME);
            // A null savePath passes this test; savePlaylist then rejects it with ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(savePath) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            
            Playlist result = null;
            if (cancelRequested) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
            } else if (playlist != null) {
                Resources res = getResources();
                if (res != null) {
                    // A new expander is created per request so that a cancel from onStartCommand
                    // reaches this one.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);
                    if (expander != null) {
                        String[] files = res.getStringArray(filesRes);
                        String[] titles = res.getStringArray(titlesRes);
                        String[] descriptions = res.getStringArray(descriptionsRes);
                        String[] trackTypes = res.getStringArray(trackTypesRes);
                        
                        expander.author = playlist.author;
                        expander.imageUrl = playlist.imageUrl;
                        expander.description = playlist.description;
                        expander.category = playlist.category;
                        
                        result = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            
            // Cancellation is checked before the result, so a cancel during expansion wins over a
            // finished result.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (result != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the original playlist, while sendExpandedSuccess makes the
                // expanded result current.
                AudioService.onPlaylistExpanded(playlist);
                sendExpandedSuccess(result);
                
                // The save runs only after the expanded broadcast and sends its own SAVED or error
                // broadcast.
                if (saveAfterExpanding) {
                    savePlaylist(result, savePath);
                }
                
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            
        } else if (ACTION_SAVE.equals(action)) {
            // A null current playlist makes savePlaylist report ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            
            Playlist playlist = currentPlaylist;
            String savePath = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, savePath);
            
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
            ;
        }
        
    }

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // This runs on the main thread before the intent is queued, so a cancel reaches the
        // running task at once instead of waiting behind it in the queue.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service runs onDestroy, which cancels the loader and expander as
                // well.
                stopSelf();
            }
        }
        
        // The super call still queues the intent, so CANCEL also reaches onHandleIntent, where
        // nothing is done.
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendExpandedSuccess(Playlist playlist) {
        if (playlist == null) {
            return;
        }
        
        Intent successIntent = new Intent();
        successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // The current playlist is set before broadcasting, so receivers calling getCurrentPlaylist
        // see the new one.
        setCurrentPlaylist(playlist);
        successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        
        broadcastManager.sendBroadcast(successIntent);
    }

    private void sendLoadedBad(String filename) {
        
        Intent badIntent = new Intent();
        badIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        badIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING.
        badIntent.putExtra(EXTRA_STATUS, status.name());
        badIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(badIntent);
    }

    private void sendLoadedSuccess(String filename, Playlist playlist) {
        if (playlist == null) {
            return;
        }
        
        Intent successIntent = new Intent();
        successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // The current playlist is set before broadcasting, so receivers see the loaded one.
        setCurrentPlaylist(playlist);
        successIntent.putExtra(EXTRA_FILENAME, filename);
        successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        
        broadcastManager.sendBroadcast(successIntent);
    }

    /**
     * @return the prefix shared by this service's actions and broadcasts
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These read the stored value, which survives the process; EXPANDING counts as both loading
     * and saving.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    private static final String PREFS_NAME = "com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app1199512.Audioplayer_1613937325_cf523747e3.PlaylistManager.";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * This prefix differs from ACTION_PREFIX, so senders must use these constants rather than
     * building keys themselves.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    private static Playlist currentPlaylist;
    
}
