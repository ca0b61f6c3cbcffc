/*
 * Runs playlist jobs (load, expand with resource string arrays, save) one at a time on the
 * IntentService worker thread, and reports each result through local broadcasts. A load reads a
 * file through a Playlist.PlaylistLoader and may reject it as too old; an expand builds a new
 * Playlist from the current one with a Playlist.PlaylistExpander and can save it afterwards. The
 * result is kept in the static currentPlaylist, so callers read it through the static getters
 * without a service instance. Each status change is stored in a field and in private
 * SharedPreferences, so the static is* helpers can read it from any ContextWrapper. A CANCEL
 * intent is handled in onStartCommand on the main thread, where it flags and stops the job that is
 * running.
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
 * An {@link IntentService} subclass for loading, expanding and saving playlists.
 */
public class Audioplayer_1613938503_5879bacba8_PlaylistManager extends IntentService {
    // Triggers
    private static final String ACTION_LOAD = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.action.LOAD";
	/**
	 * Every action and broadcast name starts with the string from getPackagePrefix; the extra keys
	 * below use a shorter prefix.
	 */
	private static final String ACTION_EXPAND = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.action.CANCEL";
    
    // Parameters
	private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    // Results
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";
    
    // Broadcasts
    private static final String BROADCAST_ERROR = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Gives receivers the common prefix of the action and broadcast names declared above.
	 */
	public static String getPackagePrefix() {
		return "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager.";
	}

	private static final String PREFS = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938503_5879bacba8.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    
    
    
    /**
     * Static, so it is shared by every instance and by the static accessors, and it outlives a
     * destroyed service within the process.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * In-memory copy of the last status; setStatus also persists it, and the broadcasts send its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private volatile boolean cancelled;
    
    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;
   
    

    
    /**
     * Creates an intent to load a playlist with the given filename.
     * @param context The application context.
     * @param filename The filename of the playlist to load.
     * @return The intent.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(context, Audioplayer_1613938503_5879bacba8_PlaylistManager.class);
        intent.setAction(ACTION_LOAD);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns off the staleness check in loadPlaylist; the one-day default in
        // onHandleIntent applies only when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    
    /**
     * Sets the currently loaded playlist.
     * @param playlist The new current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    
    /**
     * Returns true if it is currently expanding a playlist
     * @param cw The application context.
     * @return If currently in the expansion status.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }
    
    
    /**
     * Returns the currently loaded playlist.
     * @return Current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    
    /**
     * Returns true if it is currently loading or expanding a playlist
     * @param cw The application context.
     * @return If currently in the loading status.
     */
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
    	// EXPANDING counts as loading here and as saving in isSaving, so both return true during
    	// an expand.
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    
    /**
     * Returns true if it is currently saving or expanding a playlist
     * @param cw The application context.
     * @return If currently in the saving status.
     */
    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    
    /**
     * Returns the current status of the playlist manager service.
     * @see PlaylistStatus
     * @param cw The application context.
     * @return The current status of the service.
     */
    private static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = cw.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(PREF_STATUS)) {
            // The stored string is written by saveStatus as an enum name, so valueOf maps it back
            // to the same constant; with no stored value the result is UNKNOWN.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        
        return status;
    }


   
    
    
    public Audioplayer_1613938503_5879bacba8_PlaylistManager() {
        super("Audioplayer_1613938503_5879bacba8_PlaylistManager");
    }




    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    
    
    
    @Override
    public void onDestroy() {
        // A save in progress is left alone on destroy; otherwise a running or pending loader is
        // switched to cancel mode.
        if (status != PlaylistStatus.SAVING && loader != null) {
        	if (loader.isRunning() || loader.isPending()) {
        		loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        	}
        }
        if (expander != null) {
        	if (expander.isPending() || expander.isRunning()) {
            	expander.cancel();
            }
        }
        super.onDestroy();
    }
    

    
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: with no extra a file stamped two days ago is older than DAY_IN_MILLIS
                // and comes back STALE; createLoadIntent passes 0, which accepts any age.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist p = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked after the load returns, because onStartCommand can
                    // set the flag or cancel the loader or expander while loadPlaylist runs.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (p != null) {
                        	broadcastLoadSuccess(p, filename);
                        } else {
                            // A null playlist here leaves the status that loadPlaylist set (STALE,
                            // NOT_FOUND or ERROR_LOADING, or still LOADING if the loader failed),
                            // and that name goes out in the broadcast.
                            broadcastLoadError(filename);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = currentPlaylist;
                
                if (p != null) {
                	String id = p.id;
                    // Each missing extra defaults to 0 and is passed unchanged to getStringArray
                    // below.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);                
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this check, because "".equals(null) is false;
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    
                    Playlist result = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            // Seeded with the current playlist's id and folder, and with its
                            // author, description, image URL and category just below, so the
                            // expanded playlist keeps that metadata.
                            expander = new Playlist.PlaylistExpander(p.id, p.folder);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.author = p.author;
                                expander.description = p.description;
                                expander.imageUrl = p.imageUrl;
                                expander.category = p.category;
                                result = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The expander's cancel flag is checked first, so a cancel that arrives during
                    // expand wins even when a result was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (result != null) {
                        // The status is stored before the broadcast, so receivers calling
                        // isExpanding or isLoading already see that the expand has finished.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(p);
                        broadcastExpandSuccess(result);
                        // Saves the expanded result, which broadcastExpandSuccess has just made
                        // current, not the playlist the expand started from.
                        if (saveAfter) {
                        	savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is current right now; a null current playlist or filename makes
                // savePlaylist report ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancelling is handled in onStartCommand
            }
        }
    }
    
    
    private void savePlaylist(Playlist p, String filename) {
        if (p == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING must be set before the loader is replaced, because onDestroy skips cancelling
            // the loader only in this status.
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loader left over from a load, so a later CANCEL acts on this save.
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null) {
            	return;
            }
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


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread as soon as the intent arrives, while
            // onHandleIntent would only reach it after the running job, so cancelling here stops
            // that job right away.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super below and queued; onHandleIntent does
                // nothing for it.
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    
    
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, value.name());
                // commit writes synchronously, so the stored status is up to date before the
                // caller goes on to broadcast.
                prefsEditor.commit();
            }
        }
    }
    
    
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Updates memory and storage together, so the broadcasts and the static getStatus report
        // the same value.
        saveStatus(PREF_STATUS, status);
    }
    
    
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the load, so the time the load takes is not counted in
                // the age.
                long now = System.currentTimeMillis();
            	loader.load(this, filename);
                if (loader.isCancelled() || loader.isFailed()) {
                    // Returns null without changing the status, which stays LOADING.
                    return result;
                }
                long age = now - loader.timestamp;
                // Example: with maxAge 86,400,000 and a timestamp 172,800,000 ms ago, age exceeds
                // the limit and the result is STALE; a negative age, from a timestamp in the
                // future, is also stale; maxAge 0 accepts any age.
                if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                	result = loader.createPlaylist(this);
                	setStatus(PlaylistStatus.FRESH);
                	AudioService.onPlaylistLoaded(result);
                }
            } catch (FileNotFoundException fnf) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be reported as NOT_FOUND and not as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    
    
    
    
    
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers get the failing status by name, plus the filename and playlist id where the
        // caller knows them.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    
    private void broadcastExpandSuccess(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is replaced before sending, so receivers calling
            // getCurrentPlaylist get the expanded result.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }


    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    
    private void broadcastLoadError(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    
    private void broadcastLoadSuccess(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before the broadcast so receivers can read the loaded playlist through
            // getCurrentPlaylist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }


}
