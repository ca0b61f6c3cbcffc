/*
 * Runs playlist load, save and expand jobs in a background service and reports each outcome to the
 * app through local broadcasts. Callers send LOAD, SAVE, EXPAND or CANCEL intents. onStartCommand
 * handles CANCEL at once on the main thread, while onHandleIntent handles the rest one at a time,
 * in arrival order, on the worker thread. Every step records a PlaylistStatus both in a volatile
 * field and in shared preferences, and the static isExpanding, isLoading and isSaving read only
 * the stored copy. A static current playlist links the jobs: a successful load or expand replaces
 * it, and SAVE writes it out.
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

/**
 * Handles load, save and expand requests one at a time on the IntentService worker thread. Status
 * is persisted to shared preferences so other components can query it through the static isX
 * methods.
 */
public class Audioplayer_1613937300_a908cc9760_PlaylistManager extends IntentService {
    /**
     * Obtained in onCreate, so every broadcast helper depends on onCreate having run before any
     * intent is handled.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Fields marked volatile are written on the worker thread and read on the main thread by
     * onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Only the expand path assigns this, and nothing clears it, so after an expansion it keeps
     * pointing at the last expander; onDestroy and the LOAD cancellation check both consult it.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL in onStartCommand and never reset on this instance, so any later LOAD
     * or EXPAND that the same instance handles is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN for each new service instance, while the stored preference keeps the last
     * value written by any earlier instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives this service instance and carries the playlist from LOAD or EXPAND
     * into a later SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * IntentService uses the name passed to super to name its worker thread.
     */
    public Audioplayer_1613937300_a908cc9760_PlaylistManager() {
        super("Audioplayer_1613937300_a908cc9760_PlaylistManager");
    }

    /**
     * The trailing dot lets the action and broadcast names below be built by plain concatenation,
     * so the load action ends in "PlaylistManager.action.LOAD".
     */
    public static String getPackagePrefix(){
        return "com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager.";
    }
    /**
     * readStatus opens this same preferences file, so the static status queries work from any
     * context in the app, even while no service is running.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev291430.app1199512.Audioplayer_1613937300_a908cc9760.PlaylistManager";
    private static final String STATUS_PREFS_KEY = "STATUS";

    /**
     * Broadcast and action names are built from getPackagePrefix(), while the extra keys below use
     * their own prefix; receivers must match these exact strings.
     */
    private static final String PLAYLIST_LOADED_BROADCAST_ACTION = getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_SAVED_BROADCAST_ACTION = getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ERROR_BROADCAST_ACTION = getPackagePrefix() + "broadcast.ERROR";

    private static final String ACTION_EXPAND  = getPackagePrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL  = getPackagePrefix() + "action.CANCEL";
    private static final String ACTION_LOAD    = getPackagePrefix() + "action.LOAD";
    private static final String ACTION_SAVE    = getPackagePrefix() + "action.SAVE";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS   = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";

    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";

    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist. Without this extra, the load
     * defaults to 24 hours.
     */
    static Intent createLoadIntent(Context context, String filename){
        // The explicit component makes the intent reach this service, and the action selects the
        // LOAD branch of onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD,
                null, context, Audioplayer_1613937300_a908cc9760_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Saves playlist to a file
     */
    private void savePlaylist(Playlist newPlaylist, String saveFilename){
        // A null playlist or an empty name reports ERROR_SAVING; the broadcast filename may be
        // null.
        if(newPlaylist == null || saveFilename == null || "".equals(saveFilename)){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
            return;
        }
        // SAVING is stored before the file operation so that onDestroy sees it and leaves the
        // loader alone, and isSaving reports true meanwhile.
        setStatus(PlaylistStatus.SAVING);
        // Overwrites the loader field, so a CANCEL arriving during the save sets its cancelMode on
        // this saving loader rather than on an earlier loading one.
        loader = new Playlist.PlaylistLoader(newPlaylist);
        if(loader == null){
            return;
        }
        try {
            loader.save(this, saveFilename);
            // SAVED is stored before the broadcast, so a receiver that calls isSaving already sees
            // false.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(saveFilename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
        }
    }


    /**
     * Sets the status and immediately persists it in the shared preferences.
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;
        // Writing on every change keeps the stored copy, which the static queries read, in step
        // with the field. Nothing else resets it, so the last value survives the service stopping.
        saveStatus(STATUS_PREFS_KEY, status);
    }

    /**
     * Sends only the filename. Receivers that need the status call the static queries, which
     * already read SAVED.
     */
    private void broadcastSaved(String saveFilename){
        Intent bIntent = new Intent();
        bIntent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(Audioplayer_1613937300_a908cc9760_PlaylistManager.EXTRA_FILENAME, saveFilename);
        broadcastManager.sendBroadcast(bIntent);
    }

    private void saveStatus(String statusPrefsKey ,PlaylistStatus status){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings == null){
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        if (editor == null) {
            return;
        }
        editor.putString(statusPrefsKey, status.name());
        // commit writes synchronously on the calling worker thread, so the status is on disk
        // before the broadcast that usually follows.
        editor.commit();
    }

    /**
     * The status extra is taken from the field, so setStatus must run before this call.
     */
    private void broadcastError(String filename, String playlistId){
        Intent bIntent = new Intent();
        bIntent.setAction(ERROR_BROADCAST_ACTION);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            bIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null){
            bIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bIntent);
    }

    /**
     * EXPANDING counts as both loading and saving in isLoading and isSaving.
     */
    static boolean isExpanding(ContextWrapper contextWrapper){
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the stored value, not the field, so it reflects the last status written by any
     * instance. After a finished load it returns false, because FRESH, STALE and the error values
     * match neither case.
     */
    static boolean isLoading(ContextWrapper contextWrapper){
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper){
        // Like isLoading, this returns true for a status left in storage by an instance that
        // stopped before writing a final value.
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * A missing key gives UNKNOWN. valueOf throws on a stored name that is not a constant, so
     * renaming PlaylistStatus constants breaks values persisted earlier.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS_PREFS_KEY)) {
            String statusPrefsValue = settings.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusPrefsValue);
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers only within this app's process, so receivers must
        // register with the same local manager to hear these broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish on destroy; loads and expansions are cancelled.
        if(status != PlaylistStatus.SAVING) {
            // The loader field may hold the loader a save created; only the SAVING test above
            // keeps that one from being cancelled.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            }
        }
        // Unlike the loader, the expander is cancelled whatever the current status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading turns true even
                // for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // AlarmManager.INTERVAL_DAY is 86,400,000 ms, used when the extra is absent.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                if(filename == null || "".equals(filename)){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked before the result, so a cancelled load reports
                // CANCELLED_LOADING even if a playlist came back.
                if(this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())){
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if(playlist != null) {
                    if (playlist != null) {
                        Intent bIntent = new Intent();
                        bIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
                        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before broadcasting so receivers calling
                        // getCurrentPlaylist see the new one.
                        setCurrentPlaylist(playlist);
                        bIntent.putExtra(Audioplayer_1613937300_a908cc9760_PlaylistManager.EXTRA_FILENAME, filename);
                        // The loaded broadcast carries no status extra; loadPlaylist has already
                        // stored FRESH.
                        bIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(bIntent);
                        return;
                    }
                }
                // The status extra is whatever loadPlaylist left, e.g. STALE, NOT_FOUND or
                // ERROR_LOADING.
                Intent bIntent = new Intent();
                bIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
                bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // When the loader failed without being cancelled, loadPlaylist changes nothing, so
                // the status sent here is still LOADING.
                bIntent.putExtra(EXTRA_STATUS, status.name());
                bIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(bIntent);
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist; savePlaylist sets SAVING again itself.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist, as when no load or expand has succeeded in this
                // process, makes savePlaylist report ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING makes isLoading and isSaving both true until a final status replaces
                // it.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = getCurrentPlaylist();
                if (oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // The id is captured once, so every error broadcast below names the playlist being
                // expanded.
                final String oldPlaylistId = oldPlaylist.id;
                // All four resource ids are expected. 0 is only the default when an extra is
                // absent, and getStringArray throws Resources.NotFoundException for id 0.
                final int sdUrlsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int sdTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int sdDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int sdTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String newFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still passes this test: with the flag set, the save is attempted
                // and reported as ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(newFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist newPlaylist = null;
                if(this.cancelled){
                    // No return here: with no new playlist, the checks below report an expanding error as well.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                } else if(oldPlaylist != null) {
                    Resources defaultResources = getResources();
                    if (defaultResources != null) {
                        // Stored in the field before expand runs, so a CANCEL handled on the main
                        // thread during expand can reach it through expander.cancel().
                        this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.folder);

                        if (this.expander != null) {
                            String[] defaultFiles = defaultResources.getStringArray(sdUrlsResId);
                            String[] defaultTitles = defaultResources.getStringArray(sdTitlesResId);
                            String[] defaultDescriptions = defaultResources.getStringArray(sdDescriptionsResId);
                            String[] defaultTrackTypes = defaultResources.getStringArray(sdTrackTypesResId);
                            // Only id and folder go through the constructor; the other metadata is
                            // copied here so the expanded playlist keeps it.
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.author = oldPlaylist.author;
                            playlistExpander.imageUrl = oldPlaylist.imageUrl;
                            playlistExpander.description = oldPlaylist.description;
                            playlistExpander.category = oldPlaylist.category;
                            newPlaylist = playlistExpander.expand(
                                    defaultFiles,
                                    defaultTitles,
                                    defaultDescriptions,
                                    defaultTrackTypes
                            ).build();
                        }
                    }
                }

                // Cancellation is checked before the null result, so a cancelled expansion is
                // reported as cancelled, not as an error.
                if(this.expander != null && this.expander.isCancelled()){
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                    return;
                }
                if(newPlaylist == null){
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                    return;
                }
                // EXPANDED is stored before AudioService is told and before the broadcast, so both
                // see it through the static queries.
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the old playlist before the current playlist is replaced.
                AudioService.onPlaylistExpanded(oldPlaylist);
                if(newPlaylist != null) {
                    Intent bIntent = new Intent();
                    bIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
                    bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before sending, so receivers that call getCurrentPlaylist get the
                    // expanded playlist; the broadcast carries only its id.
                    setCurrentPlaylist(newPlaylist);
                    bIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcastManager.sendBroadcast(bIntent);
                }

                // The save runs after EXPANDED has been broadcast, so a failed save sets
                // ERROR_SAVING after a successful expand.
                if(saveAfterExpanding){
                    // savePlaylist replaces the loader field and stores SAVING, then SAVED or
                    // ERROR_SAVING, overwriting EXPANDED.
                    savePlaylist(newPlaylist, newFilename);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread while the worker may be busy in onHandleIntent. The flags set here
     * are polled by the running load or expand.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag covers work that has not yet created a loader or expander; the calls
                // below reach work already in progress.
                this.cancelled = true;
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id asks for the whole service to stop, which leads to
                // onDestroy and its own cancellation checks.
                stopSelf();
            }
        }
        // super queues every intent for onHandleIntent, including CANCEL, which arrives there as a
        // no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads playlist from a file
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis){
        // Kept in a field so onStartCommand and onDestroy can cancel it.
        loader = new Playlist.PlaylistLoader();
        if(loader == null){
            return null;
        }
        try {
            // Taken before load, so the time spent reading the file does not add to the age.
            long startTime = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled or failed loader skips both branches and returns null without changing
            // the status, leaving LOADING in place.
            if(!loader.isCancelled() && !loader.isFailed()) {
                long savedTime = loader.timestamp;
                // Age is the start time minus the saved time. For example, saved 5000 ms before
                // start gives an age of 5000. A negative age, meaning a saved time after start,
                // also counts as stale.
                long playlistAge = startTime - savedTime;
                // With the 24-hour default of 86,400,000 ms, a file saved 90,000,000 ms before
                // start is STALE and returns null, while one saved 3,600,000 ms before is FRESH. A
                // max age of 0 or less skips the test, so every successful read counts as FRESH.
                if(maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)){
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // createPlaylist runs only on the fresh path, so a stale file never builds a
                    // Playlist.
                    Playlist newPlaylist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // This notification comes before onHandleIntent checks for cancellation.
                    AudioService.onPlaylistLoaded(newPlaylist);
                    return newPlaylist;
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException, which it extends.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            // Other read errors are logged and stored as ERROR_LOADING. onHandleIntent then sends
            // the not-loaded broadcast with that status.
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }
}
