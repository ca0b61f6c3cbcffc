/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one intent at a time,
 * and reports each outcome as a local broadcast. A load reads a file through
 * Playlist.PlaylistLoader and checks its timestamp against a maximum age; a successful result goes
 * into the static currentPlaylist. An expand builds a new playlist from currentPlaylist and four
 * string-array resources, replaces it, and can be followed by a save. Each status change goes
 * through setStatus, which keeps it in a volatile field and in private SharedPreferences, so the
 * static isLoading, isSaving and isExpanding helpers can read it through any ContextWrapper. A
 * CANCEL intent is handled in onStartCommand on the main thread: it sets flags on the active
 * loader or expander, and onHandleIntent checks those flags after its work returns.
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

public class Audioplayer_1613938080_525c374b82_PlaylistManager extends IntentService {

	// Actions this IntentService can perform, e.g. ACTION_LOAD
	private static final String ACTION_LOAD = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.action.CANCEL";
	
	// Local broadcasts reporting the results of the actions.
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_ERROR = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.ERROR";

	// PlaylistManager intent extras
	private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";

	/**
	 * Name of the private SharedPreferences file that holds the "STATUS" key, and the base of
	 * getActionPrefix.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager";

	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	
	private volatile Playlist.PlaylistExpander playlistExpander;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it outlives any one service instance; a load or expand sets it, and save and
	 * expand read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * In-memory copy of the last status; broadcastError and the not-loaded broadcast send its
	 * name, so it must be set before those are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a CANCEL intent in onStartCommand; LOAD checks it after loading, and EXPAND
	 * checks it before expanding.
	 */
	private volatile boolean cancelled;

	/**
	 * Creates an intent that makes this service load the playlist from the given file,
	 * whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1613938080_525c374b82_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 makes loadPlaylist skip the age check; without this extra,
		// onHandleIntent would default to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	public Audioplayer_1613938080_525c374b82_PlaylistManager() {
		super("Audioplayer_1613938080_525c374b82_PlaylistManager");
	}

	/**
	 * Returns null for a stale, missing or unreadable file and sets a matching status; if the
	 * loader reports cancelled or failed, it returns null and the status stays as it was (LOADING
	 * when called from onHandleIntent).
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
    	if (playlistLoader != null) {
    		try {
        		// The time is taken before reading, so the age is measured from the start of the
        		// load rather than from its end.
        		final long currentMillis = System.currentTimeMillis();
        		playlistLoader.load(this, filename);
        		// read the playlist model unless the loader was cancelled or failed
        		if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
	        		long playlistAge = currentMillis - playlistLoader.timestamp;
	        		// Example: a timestamp 1000 ms before currentMillis with a maximum age of
	        		// 3600000 gives age 1000, which is in range, so FRESH; a timestamp in the
	        		// future gives a negative age, so STALE.
	        		if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
	        			playlist = playlistLoader.createPlaylist(this);
	        			setStatus(PlaylistStatus.FRESH);
	        			// AudioService is notified here, before onHandleIntent stores the playlist
	        			// and broadcasts that it loaded.
	        			AudioService.onPlaylistLoaded(playlist);
	        		} else {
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
    
	public static String getActionPrefix() {
		// The prefix is the preferences name plus a trailing dot.
		return PLAYLIST_MANAGER_PREFS + ".";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename is reported as ERROR_SAVING without touching
		// any file.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// This replaces the field, so onDestroy sees the saving loader; onDestroy leaves it alone
		// while the status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	private void setStatus(PlaylistStatus _status) {
		status = _status;
		// commit writes synchronously, so a getStatus call made right after this reads the new
		// value.
		saveStatus("STATUS", _status);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences sharedPrefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                // Stored by enum name so that getStatus can turn it back with valueOf.
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
	
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status field tells the receiver the reason, so callers set the status before
		// calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status rather than the field, so it works without a running service
		// instance.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Handles the load, expand and save actions.
	 *
	 * @see IntentService
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing, the maximum age defaults to one day.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// cancelled by a CANCEL action, or was the loader or the expander cancelled?
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist changes only on a successful load, and is set before the
						// id is broadcast.
						currentPlaylist = playlist;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(loadedIntent);
					}
				} else {
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells the receiver why nothing loaded: STALE, NOT_FOUND,
					// ERROR_LOADING, or still LOADING when the loader failed or was cancelled
					// without an exception.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist playlist = currentPlaylist;
				final String playlistId = playlist == null ? null : playlist.id;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				Playlist newPlaylist = null;
				// All four ids default to 0, so the sender must supply each one as a string-array
				// resource; getStringArray throws Resources.NotFoundException for an id that does
				// not exist.
				final int trackFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int trackDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns off saving; a null filename still allows it, and
				// savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
				} else if (playlist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						// The expander gets only the id and folder; the metadata copied next
						// carries author, description, image and category over to the built
						// playlist.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);
						if (playlistExpander != null) {
							final String[] trackFiles = resources.getStringArray(trackFilesResId);
							final String[] trackTitles = resources.getStringArray(trackTitlesResId);
							final String[] trackDescriptions = resources.getStringArray(trackDescriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							playlistExpander.author = playlist.author;
							playlistExpander.description = playlist.description;
							playlistExpander.imageUrl = playlist.imageUrl;
							playlistExpander.category = playlist.category;
							// The four arrays are passed together, one entry per track in each.
							newPlaylist = playlistExpander
								.expand(trackFiles, trackTitles, trackDescriptions, trackTypes)
								.build();
						}
					}
				}

				// was the expander cancelled?
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}				
				
				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (newPlaylist != null) {
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced only after a successful build, so a failed
						// expand keeps the old one.
						currentPlaylist = newPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(expandedIntent);
					}
					if (saveAfterExpanding) {
						// The save runs on the same worker thread after the expanded broadcast, so
						// SAVED or ERROR_SAVING always arrives after EXPANDED.
						savePlaylist(newPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds at this point, which can be null;
				// savePlaylist then reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Created before any intent is handled, because every broadcast in this class goes through
    	// it.
    	broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
	@Override
	public void onDestroy() {
		// The loader is not cancelled while a save is in progress, so a write that has already
		// started can finish.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading as well.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as saving, because an expand can end with a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPrefs = context
        	.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        // Returns UNKNOWN if no status has ever been written; valueOf throws
        // IllegalArgumentException if the stored name matches no PlaylistStatus.
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
    		final String statusStr = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        	status = PlaylistStatus.valueOf(statusStr);
        }
		return status;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread when the intent arrives, so a cancel takes effect while
			// the worker thread is still busy. The intent is still passed to super and queued, and
			// onHandleIntent does nothing with it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
	    }
		return super.onStartCommand(intent, flags, startId);
	}

}
