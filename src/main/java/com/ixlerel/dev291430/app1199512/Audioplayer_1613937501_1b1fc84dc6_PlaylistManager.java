/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread. It
 * reports each outcome through in-app local broadcasts and through a status that is kept both in
 * memory and in shared preferences. onHandleIntent sends each request to loadPlaylist,
 * expandPlaylist or savePlaylist, which drive a Playlist.PlaylistLoader or
 * Playlist.PlaylistExpander held in volatile fields. The result is kept in the static
 * currentPlaylist, so expand and save need it set first, by a load or by setCurrentPlaylist. A
 * cancel intent is caught in onStartCommand on the main thread and signals the running loader or
 * expander through those shared fields.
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
 * IntentService queues start intents and handles them one after another, so a load, expand and
 * save sent in that order also run in that order.
 */
public class Audioplayer_1613937501_1b1fc84dc6_PlaylistManager extends IntentService {

    private static final String TAG = "Audioplayer_1613937501_1b1fc84dc6_PlaylistManager";
    /**
     * Ends with a dot so that suffixes can be appended directly; it also prefixes every broadcast
     * action and is exposed through getActionPrefix.
     */
    private static final String ACTION_BASE = "com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager.";
    /**
     * Request and reply keys share this base, so RETURNED_FILENAME is the same string as
     * EXTRA_FILENAME.
     */
    private static final String EXTRA_BASE = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.";
    private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
    /**
     * Added to every broadcast; an IntentFilter matches only if it lists all of the intent's
     * categories, so receivers must include CATEGORY_DEFAULT.
     */
    private static final String INTENT_CATEGORY = Intent.CATEGORY_DEFAULT;
    /**
     * The status stored here survives the destruction of the service, and the static isLoading,
     * isExpanding and isSaving queries read it.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev291430.app1199512.Audioplayer_1613937501_1b1fc84dc6.PlaylistManager";
    // actions for Intents received
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    // parameters for Intent extras
    private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME"; // String, name of the playlist file
    /**
     * A value of 0 or less turns off the age check in loadPlaylist; when the extra is absent,
     * onHandleIntent uses one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS"; // long int -- max age of playlist to be loaded
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID"; // int, resource ID of list of files
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID"; // int, resource ID of list of titles
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID"; // int, resource ID of list of descriptions
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID"; // int, resource ID of list of track types
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING"; // bool, whether to save after expanding -- ignored when FILENAME is empty
    // Broadcast Intent action
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    /**
     * Sent when a load finishes without a playlist and was not cancelled, for example because it
     * was stale or not found.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    // Broadcast extra data returned -- all strings
    private static final String RETURNED_STATUS = EXTRA_BASE + "STATUS"; // PlaylistStatus name
    private static final String RETURNED_FILENAME = EXTRA_BASE + "FILENAME";
    private static final String RETURNED_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    // returned in shared preferences
    private static final String PREF_STATUS = "STATUS"; // String -- PlaylistStatus
    /**
     * Set in onCreate, so broadcasting only works after the service has been created.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Written on the worker thread by loadPlaylist and savePlaylist and read on the main thread in
     * onStartCommand and onDestroy; volatile makes the newly assigned object visible to those
     * readers.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent; the load path checks it after loading, and the expand path checks it
     * before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Static, so every instance shares it and it stays set after onDestroy for as long as the
     * process lives.
     */
    private static Playlist currentPlaylist;
    /**
     * The in-memory copy of the persisted status, which is put into the NOT_LOADED and ERROR
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public Audioplayer_1613937501_1b1fc84dc6_PlaylistManager() {
        // TAG becomes the name of the IntentService worker thread.
        super(TAG);
    }
    
    /**
     * Sets the maximum age to 0, which turns off the age check, so a saved playlist is accepted
     * whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);

        return loadIntent;
    }
    
    /**
     * Updates the field first and then preferences; commit writes synchronously, so a readStatus
     * call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor sharedPrefEd = sharedPref.edit();
            if (sharedPrefEd != null) {
                sharedPrefEd.putString(key, newStatus.name());
                sharedPrefEd.commit();
            } 
        }
    }
    
    /**
     * Returns UNKNOWN when nothing is stored; otherwise the stored string is an enum name written
     * by saveStatus and is turned back into the enum.
     */
    static private PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(PREF_STATUS)) {
            String statusStr = sharedPref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // create broadcaster -- sends broadcasts within this app
        broadcaster = LocalBroadcastManager.getInstance(this);   
    }

    /**
     * Runs on the main thread before the intent is queued, which lets a cancel reach a job already
     * running in onHandleIntent instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service triggers onDestroy, and intents still waiting in the
                // IntentService queue are dropped.
                stopSelf();
            }
        }
        
        // A cancel intent is still passed on and queued, but its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    
    // handle load, expand and save requests
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                // Set before the extras are read, so isLoading reports true at once.
                setStatus(PlaylistStatus.LOADING);
                
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMS);
                    
                    // Checked after the load returns, so a cancel that arrives at any point
                    // reports CANCELLED_LOADING, even if a playlist was built.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    
                    if (playlist != null) {
                        if (playlist != null) {
                            // notify any listeners playlist loaded completely
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(INTENT_CATEGORY);
                            // The current playlist is replaced before the broadcast, so receivers
                            // that call getCurrentPlaylist see the new playlist.
                            setCurrentPlaylist(playlist);
                            
                            broadcastIntent.putExtra(RETURNED_FILENAME, fileName);
                            broadcastIntent.putExtra(RETURNED_PLAYLIST_ID, playlist.id); // report ID of the loaded playlist
                            broadcaster.sendBroadcast(broadcastIntent);    
                        }
                    } else { // playlist not loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(INTENT_CATEGORY);
                        // The status is whatever loadPlaylist last set, for example STALE or
                        // NOT_FOUND.
                        broadcastIntent.putExtra(RETURNED_STATUS, status.name()); // report current status of the manager
                        broadcastIntent.putExtra(RETURNED_FILENAME, fileName); // report filename associated with playlist that was not loaded         
                        broadcaster.sendBroadcast(broadcastIntent);           
                    }
                } else {
                    // Reached when the file name extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist playlist = null;
                Playlist origPlaylist = getCurrentPlaylist();
                
                // The id is captured up front so the error broadcasts below can name the playlist
                // that failed.
                String origPlaylistId = !(origPlaylist == null) ? origPlaylist.id : null;
                
                if (origPlaylist != null) { // error, don't bother trying to expand a playlist that does not exist                
                    int resFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // For an empty name the flag is false; for a null name the extra is read, and
                    // if it is true, savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    if (!cancelled) {
                        playlist = origPlaylist != null ? expandPlaylist(resFiles, resTitles, resDescriptions, resTrackTypes, origPlaylist) : null;
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.id);
                    }
                    
                    // If the expander was cancelled while expanding, this returns without
                    // replacing, broadcasting or saving the playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                        return;
                    }
                                        
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        // release the original playlist, which the expanded one replaces
                        AudioService.onPlaylistExpanded(origPlaylist);
                        
                        if (playlist != null) {
                            // notify any listeners playlist expanded completely
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(INTENT_CATEGORY);
                            // Must happen before the save below, because the save works on the
                            // playlist passed to it and the current playlist must already be the
                            // expanded one.
                            setCurrentPlaylist(playlist); // the expanded playlist is now the current one; even if it does not get saved at this point, it is available in memory as the current one
                            
                            broadcastIntent.putExtra(RETURNED_PLAYLIST_ID, playlist.id); // report ID of the expanded playlist
                            broadcaster.sendBroadcast(broadcastIntent);    
                        }
                        
                        // save expanded playlist to disk, if requested
                        if (saveAfterExpanding) {
                            // Runs in the same worker call, so the status goes EXPANDED, then
                            // SAVING, then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                } else {
                    // Reached when there is no current playlist to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                
                // May be null, in which case savePlaylist reports ERROR_SAVING.
                Playlist playlist = getCurrentPlaylist();
                
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancel signal is handled in onStartCommand()
            }
        }
    }

    /**
     * Static, so other components can read the playlist without starting or binding to the
     * service.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.currentPlaylist = playlist;
    }

    // save the playlist to the named file
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist, or a null or empty name, fails at once with ERROR_SAVING and an ERROR
        // broadcast that carries the file name.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
                
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field, so a cancel intent during a save acts on this loader;
        // onDestroy skips it while the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) { // should never happen
            return;
        }
        
        try {
            // FileNotFoundException is a subclass of IOException, so the catch below also handles
            // a missing target.
            loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }
     
    /**
     * Returns null on cancel, failure, staleness or an I/O error. Along the way it sets FRESH,
     * STALE, NOT_FOUND or ERROR_LOADING as each case applies.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMS) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        
        if (loader != null) { 
            try {
                // The time is taken before load(). The age check uses the timestamp that load()
                // read from the file.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.isFailed()) { // don't read the playlist if the loader was stopped
                    // Example: with now at 100,000,000 and a timestamp of 10,000,000, the age is
                    // 90,000,000, which is more than the default 86,400,000, so the playlist is
                    // STALE. A timestamp later than now gives a negative age, which is also stale
                    // unless maxAgeMS is 0 or less.
                    long age = now - loader.timestamp;
                    if (maxAgeMS <= 0 || (age >= 0 && age <= maxAgeMS)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        // AudioService is told about the playlist only when it passed the age
                        // check.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // playlist is stale
                        setStatus(PlaylistStatus.STALE);     
                        playlist = null; 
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
    
    /**
     * Returns null when resources are unavailable. Builds the expander from the original
     * playlist's id and folder, then expands it with the four resource arrays.
     */
    private Playlist expandPlaylist(int resFiles, int resTitles, int resDescriptions, int resTrackTypes, Playlist origPlaylist) {
        Playlist playlist = null;
        Resources res = getResources();
        
        if (res != null) {
            // Kept in the field so that onStartCommand and onDestroy can cancel the expansion
            // while it runs.
            expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.folder);

            if (expander != null) {
                // Each id must name a string-array resource, or getStringArray throws
                // Resources.NotFoundException; an absent extra arrives as 0.
                String[] files = res.getStringArray(resFiles);
                String[] titles = res.getStringArray(resTitles);
                String[] descriptions = res.getStringArray(resDescriptions);
                String[] trackTypes = res.getStringArray(resTrackTypes);
                // carry the original playlist's settings over to the expanded one
                Playlist.PlaylistExpander playlistExpander = expander;
                playlistExpander.author = origPlaylist.author;
                playlistExpander.description = origPlaylist.description;
                playlistExpander.imageUrl = origPlaylist.imageUrl;
                playlistExpander.category = origPlaylist.category;
                // The expanded playlist gets the original's id and folder from the constructor
                // plus the four copied settings above.
                playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
            }
        }
        
        return playlist;
    }
    
    /**
     * Reads preferences rather than the field, so it works from any component without a service
     * instance, and it also returns true while EXPANDING.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING; 
    }
    
    /**
     * Returns true during EXPANDING as well as SAVING.
     */
    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onDestroy() {
        // cancel the loading or expanding operation; a save is left to complete
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    private void broadcastSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(INTENT_CATEGORY);
        
        broadcastIntent.putExtra(RETURNED_FILENAME, fileName);
        broadcaster.sendBroadcast(broadcastIntent);    
    }
    
    // broadcast error along with current status of manager (whatever error occurred)
    private void broadcastError(String fileName, String origPlaylistId) {
        Intent broadcastIntent = new Intent();
        // The action is ACTION_BASE followed by "broadcast.ERROR".
        broadcastIntent.setAction(BROADCAST_BASE + "ERROR");
        broadcastIntent.addCategory(INTENT_CATEGORY);
        // Every caller sets the status just before calling this, so the status names the failed
        // phase, for example ERROR_SAVING or CANCELLED_EXPANDING.
        broadcastIntent.putExtra(RETURNED_STATUS, status.name()); // report current status of the manager
        if (fileName != null) {
            broadcastIntent.putExtra(RETURNED_FILENAME, fileName);
        }
        if (origPlaylistId != null) {
            broadcastIntent.putExtra(RETURNED_PLAYLIST_ID, origPlaylistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);             
    }

    /**
     * Every request action and every broadcast action starts with this prefix, so receivers can
     * filter on it.
     */
    public static String getActionPrefix() {
        return ACTION_BASE;
    }
}
