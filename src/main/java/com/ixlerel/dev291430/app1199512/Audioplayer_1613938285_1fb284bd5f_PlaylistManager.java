/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus in a volatile
 * field and also, synchronously, in private shared preferences, which the static isLoading,
 * isSaving and isExpanding read through any context. The newest loaded or expanded playlist sits
 * in a static field shared by all instances, and EXPAND and SAVE work on it, so a successful LOAD
 * or a setCurrentPlaylist call must come first. CANCEL acts in onStartCommand on the main thread
 * and stops the service.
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

public class Audioplayer_1613938285_1fb284bd5f_PlaylistManager extends IntentService {
    /**
     * Request actions dispatched by onHandleIntent; CANCEL is acted on earlier, in onStartCommand,
     * and does nothing once it reaches the worker thread.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions are sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only
     * receivers registered in this process see the results.
     */
    private static final String PLAYLIST_LOADED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the action strings, so they do not start with
     * getActionPrefix.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";
    /**
     * Maximum playlist age in milliseconds; zero or a negative value turns the staleness check in
     * loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Private preferences file where setStatus stores the current status as its enum name under
     * PREF_STATUS.
     */
    private static final String SHARED_PREFS = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Loader and expander fields are volatile because onStartCommand and onDestroy read them on
     * the main thread while onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a CANCEL intent; once true, each later LOAD with a filename in this instance reports
     * CANCELLED_LOADING, and each EXPAND with a current playlist skips expanding.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the current playlist outlives any one service instance and is shared with the
     * static getters.
     */
    private static Playlist lastPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Starts as UNKNOWN in every new instance, while the copy in preferences keeps the last value
     * written by any instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1613938285_1fb284bd5f_PlaylistManager() {
        super("Audioplayer_1613938285_1fb284bd5f_PlaylistManager");
    }

    /**
     * Builds a LOAD request with a max age of 0, so the loaded file is accepted however old its
     * timestamp is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1613938285_1fb284bd5f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the loader is cancelled or failed (status left as
     * the caller set it), or when the file is too old (STALE), missing (NOT_FOUND) or unreadable
     * (ERROR_LOADING). Example: with maxAge one day (86400000) and a timestamp two days back, age
     * is 172800000, which exceeds maxAge, so the result is STALE and null.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        // A fresh loader for each call, kept in the field so onStartCommand and onDestroy can set
        // its cancelMode while load runs.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The clock is read before load, so time spent reading the file does not count
                // toward the playlist's age.
                final long checkAgeAt = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    final long age = checkAgeAt - playlistLoader.timestamp;
                    // A positive maxAge rejects playlists that are too old or dated in the future
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = playlistLoader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // Called as soon as the playlist is built, before onHandleIntent checks for
                    // cancellation or sends PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Every ACTION_ and broadcast string above starts with this value; the EXTRA_ keys do not.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev291430.app1199512.Audioplayer_1613938285_1fb284bd5f.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist that EXPAND and SAVE read; onHandleIntent calls it before
     * sending PLAYLIST_LOADED or PLAYLIST_EXPANDED, so receivers already see the new playlist.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast; otherwise it moves through SAVING to SAVED plus PLAYLIST_SAVED, or to
     * ERROR_SAVING if save throws an IOException.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces any load-time loader in the field; with status SAVING, onDestroy leaves this
        // loader's cancelMode untouched, though a CANCEL intent still sets it.
        playlistLoader = new Playlist.PlaylistLoader(playlist);

        if (playlistLoader == null) {
            return;
        }

        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Both copies change together: the field feeds broadcastError and PLAYLIST_NOT_LOADED, and the
     * preference feeds the static isLoading, isSaving and isExpanding checks.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String statusKey,
                            final PlaylistStatus status) {
        // commit() writes synchronously on the calling thread, so a readStatus right after this
        // returns sees the new value.
        final SharedPreferences settings = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read from the field, so each caller sets the status before calling this;
     * filename and playlistId are added only when non-null.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the persisted status, so it needs only a context, not a running service, and reports
     * the last stored value even after the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been stored; a stored string that is not a PlaylistStatus
     * name makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus readStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so every broadcast helper can use this
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is not told to cancel; otherwise a pending or running loader
        // gets CANCEL mode, and a pending or running expander is cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isPending() || playlistLoader.isRunning()) {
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
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so a bad request passes briefly
            // through LOADING before ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The one-day default applies only when the extra is absent;
            // createLoadIntent always puts 0.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAge);

            // Checked only after loadPlaylist returns, so a cancel overrides any status it set,
            // FRESH included, and a playlist built meanwhile is not made current.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                    || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    final Intent local = new Intent();
                    local.setAction(PLAYLIST_LOADED);
                    local.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(playlist);
                    local.putExtra(EXTRA_FILENAME, filename);
                    local.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(local);
                }
            } else {
                // Reached on any null result; EXTRA_STATUS tells why, for example STALE,
                // NOT_FOUND, ERROR_LOADING, or LOADING when the loader reported failure without
                // throwing.
                final Intent local = new Intent();
                local.setAction(PLAYLIST_NOT_LOADED);
                local.addCategory(Intent.CATEGORY_DEFAULT);
                local.putExtra(EXTRA_STATUS, status.name());
                local.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(local);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // EXPAND needs a current playlist; without one it ends at ERROR_EXPANDING with an
            // error broadcast carrying neither filename nor id.
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist loadedPlaylist = getCurrentPlaylist();

            if (loadedPlaylist != null) {
                final String playlistId = loadedPlaylist.id;
                // Each resource id defaults to 0 when its extra is missing; getStringArray cannot
                // resolve 0 and throws Resources.NotFoundException, so all four extras are
                // required.
                final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only the boolean extra requests a save, and an empty filename cancels it. A
                // missing filename gives null, which is not equal to the empty string, so the flag
                // can stay true and savePlaylist then ends at ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;

                // A CANCEL seen here skips reading the resources and building the expander.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.id);
                } else if (loadedPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Kept in the field so a CANCEL or onDestroy on the main thread can cancel
                        // the running expansion.
                        playlistExpander = new Playlist.PlaylistExpander(
                                loadedPlaylist.id, loadedPlaylist.folder);
                        if (playlistExpander != null) {
                            final String[] files = resources.getStringArray(filesArrayId);
                            final String[] titles = resources.getStringArray(titlesArrayId);
                            final String[] descriptions = resources.getStringArray(descriptionsArrayId);
                            final String[] trackTypes = resources.getStringArray(trackTypesArrayId);
                            // Header fields are copied from the loaded playlist before expand,
                            // since the expander is built only from id and folder.
                            playlistExpander.imageUrl = loadedPlaylist.imageUrl;
                            playlistExpander.author = loadedPlaylist.author;
                            playlistExpander.folder = loadedPlaylist.folder;
                            playlistExpander.description = loadedPlaylist.description;
                            expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel during expansion wins over any result: status becomes
                // CANCELLED_EXPANDING and no save follows.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is handed loadedPlaylist, the playlist before expansion, and
                    // hears of it before the PLAYLIST_EXPANDED broadcast.
                    AudioService.onPlaylistExpanded(loadedPlaylist);
                    if (expandedPlaylist != null) {
                        final Intent local = new Intent();
                        local.setAction(PLAYLIST_EXPANDED);
                        local.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expandedPlaylist);
                        local.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(local);
                    }
                    // Saving follows the broadcast, so status goes from EXPANDED to SAVING and
                    // then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVE writes the current playlist; with none, savePlaylist turns SAVING into
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final Playlist loadedPlaylist = getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(loadedPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread for each start request before the intent is queued, so CANCEL takes
     * effect even while the worker thread is busy with another request.
     */
    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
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
                // stopSelf with no start id stops the service at once; the resulting onDestroy
                // cancels any active loader or expander, and IntentService drops the requests
                // still queued.
                stopSelf();
            }
        }
        // CANCEL intents also pass to the superclass and are queued, and onHandleIntent then
        // ignores them.
        return super.onStartCommand(intent, flags, startId);
    }
}
