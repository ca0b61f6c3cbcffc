/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome through local broadcasts and records a PlaylistStatus in private
 * SharedPreferences, so the static is...() helpers can check progress from any context. A load
 * reads a file through Playlist.PlaylistLoader, checks its age and stores the result in the static
 * loadedPlaylist. Expand and save then work on that stored playlist, so a load or
 * setLoadedPlaylist must come first. Cancel requests are caught in onStartCommand on the main
 * thread, which sets volatile state that the worker checks after each step.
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

public class Audioplayer_1613938126_f94335d258_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app1199512.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	/**
	 * Broadcast actions sent by this service, each through LocalBroadcastManager with
	 * CATEGORY_DEFAULT, so only receivers registered in this app's process get them.
	 */
	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	/**
	 * Age limit for a load in milliseconds: 0 or less turns the check off, and an absent extra
	 * means one day (AlarmManager.INTERVAL_DAY).
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String PREFERENCES_LABEL = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    /**
     * Last status set by this instance; volatile because onDestroy and onStartCommand read it on
     * the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcaster;
    /**
     * Kept in fields, and replaced by each load, save or expand, so a cancel from the main thread
     * can reach the one that is running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request and not reset afterwards, so any later load or expand handled
     * by this same instance is reported as cancelled.
     */
    private volatile boolean cancelled;
	/**
	 * Last playlist loaded or expanded; static, so it outlives a service instance and is shared
	 * with getLoadedPlaylist and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Builds a load request with a max age of 0, which turns the age check off, so any stored
	 * playlist is accepted.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		final Intent out = new Intent(ACTION_LOAD, null, context, Audioplayer_1613938126_f94335d258_PlaylistManager.class);
		out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_FILENAME, playlistFilename);
		out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return out;
	}

    public Audioplayer_1613938126_f94335d258_PlaylistManager() {
        super("Audioplayer_1613938126_f94335d258_PlaylistManager");
    }
    
    /**
     * Returns a playlist only when the loader ends neither cancelled nor failed and its timestamp
     * passes the age check. Otherwise it returns null and the status is STALE, NOT_FOUND or
     * ERROR_LOADING, or stays LOADING when the loader was cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliSecs) {
        Playlist out = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is taken before load, so age counts from the start of the load. With a
                // timestamp 1,000 ms before now and a 500 ms limit, age 1000 is over the limit,
                // giving STALE and no playlist. A timestamp in the future gives a negative age and
                // is also STALE.
                final long now = System.currentTimeMillis();
                loader.load(this, playlistFilename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                        out = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Add the loaded playlist to the audio service.
                        AudioService.onPlaylistLoaded(out);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }
        return out;
    }
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }

    static void setLoadedPlaylist(Playlist playlist) {
    	loadedPlaylist = playlist;
    }
    
    /**
     * Saves only when the playlist is non-null and the filename is non-empty. Success sets SAVED
     * and sends PLAYLIST_SAVED, and the return skips the error path. A rejected argument or an
     * IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String saveFilename) {
    	if (playlist != null && saveFilename != null && !"".equals(saveFilename)) {
			setStatus(PlaylistStatus.SAVING);
    		loader = new Playlist.PlaylistLoader(playlist);
    		if (loader != null) {
        		try {
        			loader.save(this, saveFilename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(saveFilename);
        			return;
        		} catch (IOException e) {
                    e.printStackTrace();
                }
    		}
    	}
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(saveFilename, null);
    }

    /**
     * Updates the in-memory field and the stored preference together, so readStatus in other
     * components sees the same value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent out = new Intent();
        out.setAction(Audioplayer_1613938126_f94335d258_PlaylistManager.ACTION_PLAYLIST_SAVED);
        out.addCategory(Intent.CATEGORY_DEFAULT);
        out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_FILENAME, filename);
        localBroadcaster.sendBroadcast(out);
    }

    /**
     * commit writes synchronously, so the value is stored before setStatus returns and a following
     * readStatus sees it.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_LABEL, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read from the field, so every caller sets its error status just before
     * calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent out = new Intent();
        out.setAction(Audioplayer_1613938126_f94335d258_PlaylistManager.ACTION_ERROR);
        out.addCategory(Intent.CATEGORY_DEFAULT);
        out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null)
            out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_FILENAME, filename);
        if (playlistId != null)
            out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        localBroadcaster.sendBroadcast(out);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. Otherwise it maps the stored name back
     * with valueOf, which throws IllegalArgumentException for a name that is not a PlaylistStatus
     * constant. Because the value persists, the is...() checks reflect the last status written by
     * any instance, even after the service has stopped.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_LABEL, MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            String value = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(value);
        }
        return status;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers and onHandleIntent use this, so it must be set before the first
		// intent is handled.
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
	    // A running or pending loader is told to cancel unless a save is under way, which lets
	    // that save finish. A running or pending expander is cancelled in every case.
	    if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
        	loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			// Ignore.
		} else {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				if (playlistFilename != null && !"".equals(playlistFilename)) {
					final Playlist playlist = loadPlaylist(playlistFilename, maxAgeMilliSecs);
					// Cancellation is checked before the result, so a request cancelled during the
					// load is reported as CANCELLED_LOADING even if a playlist came back.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist != null) {
						// Broadcast to all listeners that the playlist has been loaded.
						if (playlist != null) {
							final Intent out = new Intent();
							out.setAction(Audioplayer_1613938126_f94335d258_PlaylistManager.ACTION_PLAYLIST_LOADED);
							out.addCategory(Intent.CATEGORY_DEFAULT);
							// The stored playlist is replaced only on a successful load; receivers
							// get the filename and the playlist id.
							loadedPlaylist = playlist;
							out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_FILENAME, playlistFilename);
							out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcaster.sendBroadcast(out);
						}
					} else {
						// Broadcast to all listeners that the playlist was not loaded, e.g. because it wasn't found, or an error occurred.
						final Intent out = new Intent();
						out.setAction(Audioplayer_1613938126_f94335d258_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
						out.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader reported failure without
                        // throwing.
                        out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_STATUS, status.name());
						out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_FILENAME, playlistFilename);
						localBroadcaster.sendBroadcast(out);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever playlist the last load or setLoadedPlaylist stored;
				// with none, it goes straight to ERROR_EXPANDING with no id.
				final Playlist bareBonesPlaylist = loadedPlaylist;
				boolean saveAfterExpanding;
				String playlistId;
				if (bareBonesPlaylist != null) {
					playlistId = bareBonesPlaylist.id;
					// An absent resource id falls back to 0, which names no resource, so
					// getStringArray would throw Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, because only the empty string is excluded,
					// and savePlaylist then rejects it with ERROR_SAVING.
					saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist readyPlaylist = null;
					if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, bareBonesPlaylist.id);
                    } else if (bareBonesPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the bare playlist's id and folder, and its
							// metadata is copied across before expand builds the full playlist
							// from the four arrays.
							expander = new Playlist.PlaylistExpander(bareBonesPlaylist.id, bareBonesPlaylist.folder);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.description = bareBonesPlaylist.description;
								expander.imageUrl = bareBonesPlaylist.imageUrl;
								expander.author = bareBonesPlaylist.author;
								expander.category = bareBonesPlaylist.category;
								readyPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// A cancel that arrives during expand wins over any result, and the return
					// skips the expanded broadcast and the save.
					if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
					
					if (readyPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
						// Add the loaded playlist to the audio service
						AudioService.onPlaylistExpanded(bareBonesPlaylist);
					} else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
						return;
					}
					
					// Broadcast to all listeners that the playlist has been expanded.
					if (readyPlaylist != null) {
						final Intent out = new Intent();
						out.setAction(Audioplayer_1613938126_f94335d258_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
						out.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the stored one, so a later ACTION_SAVE
						// writes the expanded version.
						loadedPlaylist = readyPlaylist;
						out.putExtra(Audioplayer_1613938126_f94335d258_PlaylistManager.EXTRA_PLAYLIST_ID, readyPlaylist.id);
						localBroadcaster.sendBroadcast(out);
					}
					// The save runs after the expanded broadcast, so receivers see
					// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the error.
					if (saveAfterExpanding) {
						savePlaylist(readyPlaylist, playlistFilename);
					}
				} else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
			} else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is stored; with none, savePlaylist reports ERROR_SAVING.
				final Playlist bareBonesPlaylist = loadedPlaylist;
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(bareBonesPlaylist, playlistFilename);
			} else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
		}
	}

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so a cancel
     * takes effect while an earlier request is still running on the worker thread. The cancel
     * intent is still passed to super and queued, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
