/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. The current playlist lives in a static field, so
 * getPlaylist and setPlaylist work without a running service. Every state change goes through
 * setStatus, which writes both a volatile field and SharedPreferences, so static helpers like
 * isLoading can read progress from any context. Cancel requests are handled in onStartCommand on
 * the main thread. They set flags and cancel the live loader or expander, and the worker checks
 * these after loading and before and after expanding.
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

public class Audioplayer_1613937344_c3d03c11fb_PlaylistManager extends IntentService {
	
    // Actions
    private static final String ACTION_PREFIX =
    		"com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.";
    /**
     * onHandleIntent and onStartCommand match the incoming intent's action against these
     * prefix-built strings with equals.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX+"action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX+"action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";

    // Broadcasts
    private static final String BROADCAST_ERROR =
    		"com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.ERROR"; 
    /**
     * These are sent through LocalBroadcastManager, so only receivers registered in this app's
     * process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = 
    		"com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
    		"com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = 
    		"com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = 
    		"com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // Extra keys
    private static final String EXTRA_PREFIX =
    		"com.ixlerel.dev291430.app1199512.PlaylistManager.extra.";
    /**
     * This key is package-visible, unlike the other extra keys. It names the file in load and save
     * requests and in the loaded, not-loaded, saved and error broadcasts.
     */
    static final String EXTRA_FILENAME = EXTRA_PREFIX+"FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
    /**
     * Value in milliseconds. A value of 0, as createLoadIntent sets, turns off the staleness check
     * in loadPlaylist. If the extra is absent, onHandleIntent uses one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX+"STATUS";
    
    // Shared Preferences
    private static final String PREF_PREFIX = "com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

	/**
	 * These fields are volatile because onStartCommand and onDestroy read or change them on the
	 * main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set to true by a CANCEL action in onStartCommand. The load and expand branches of
	 * onHandleIntent check it.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static so a loaded or expanded playlist outlives this service instance. A later EXPAND or
	 * SAVE intent works on whatever is stored here.
	 */
	private static Playlist playlist;
	
	public Audioplayer_1613937344_c3d03c11fb_PlaylistManager() {
		super("Audioplayer_1613937344_c3d03c11fb_PlaylistManager");
	}

	/**
	 * Sets max age to 0, so any timestamp passes the age check in loadPlaylist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1613937344_c3d03c11fb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Returns null on cancel, failure, staleness or an I/O exception, and a playlist only when its
	 * status becomes FRESH. Example: with maxAge 86,400,000 and a loader timestamp 90,000,000 ms
	 * before now, timeDiff exceeds maxAge, so the status becomes STALE and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		this.loader = new Playlist.PlaylistLoader();
		
		if (this.loader == null) {
			return null;
		}

		Playlist playlist = null;
		PlaylistStatus erroredStatus = null;
		Exception exception = null;
		try {
			// The time is captured before load runs, so time spent loading does not count toward
			// the playlist's age.
			long timeNowMillis = System.currentTimeMillis();
			this.loader.load(this, filename);
			// This path returns null without changing the status, so it stays at LOADING as set by
			// onHandleIntent.
			if (this.loader.isCancelled() || this.loader.isFailed()) {
				return playlist;
			}
			
			long timeDiff =  timeNowMillis - this.loader.timestamp;
			// A negative difference means the stored timestamp is in the future. That case is also
			// treated as stale.
			if (maxAge > 0 && (timeDiff < 0 || timeDiff > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			
			// AudioService is notified before the caller runs its own cancellation check and
			// broadcast.
			playlist = this.loader.createPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			exception = e;
			erroredStatus = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
			erroredStatus = PlaylistStatus.ERROR_LOADING;
		}
		
		// The exception is only non-null when one of the catch blocks ran.
		if (exception != null) {
			setStatus(erroredStatus);
		}
		
		return playlist;
	}

	static void setPlaylist(Playlist playlist) {
		Audioplayer_1613937344_c3d03c11fb_PlaylistManager.playlist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps
	 * the playlist in a loader and writes it, ending with SAVED plus a saved broadcast, or with
	 * ERROR_SAVING plus an error broadcast on IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		this.loader = new Playlist.PlaylistLoader(playlist);
		if (this.loader == null) {
			return;
		}
		try {
			this.loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			// Returning here skips the error reporting below, which only runs after an
			// IOException.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every status change goes through here, so the field and the stored preference stay the same.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The enum name is stored so readStatus can turn it back with valueOf.
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call after setStatus returns sees
				// the new value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends the current status name as the cause, so every caller sets the status first. The
	 * filename and playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		this.broadcastManager.sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving. Example: while expanding,
	 * isLoading, isSaving and isExpanding all return true.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when the key is missing. valueOf throws IllegalArgumentException if the
	 * stored string is not a PlaylistStatus name.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, because every broadcast method uses it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is not cancelled while the status is SAVING, so a save in progress can
		// finish. A pending or running expander is always cancelled.
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is set before validating the filename, so isLoading is true for the whole
			// request.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
			
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
			// Cancellation is checked after loading. Even if a playlist was returned, it is then
			// reported as CANCELLED_LOADING and not stored.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (loadedPlaylist != null) {
				// Notify loaded OK
				if (loadedPlaylist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced only on a successful, non-cancelled load.
					Audioplayer_1613937344_c3d03c11fb_PlaylistManager.playlist = loadedPlaylist;
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
					this.broadcastManager.sendBroadcast(loadedIntent);
				}
			} else {
				// Notify could not be loaded
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status carries the cause: NOT_FOUND, ERROR_LOADING or STALE. It stays
				// LOADING when the loader failed without an exception.
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
				this.broadcastManager.sendBroadcast(notLoadedIntent);
			}
				
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// The expansion works on the static playlist as it was when this intent started.
			final Playlist originPlaylist = playlist;
			if (originPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			final String originPlaylistID = originPlaylist.id;
			boolean saveExpanded = false;

			// Callers must supply all four string-array resource IDs. A missing extra gives 0,
			// which getStringArray cannot resolve.
			final int itemsFilesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int itemsTitlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int itemsDescriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int itemsTypeResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving after expansion needs both the flag and a filename that is not the empty
			// string.
			saveExpanded = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist expandedPlaylist = null;
			if (cancelled) {
				// 1. If a cancellation was requested before the Playlist could begin to be expanded, report it.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, originPlaylist.id);
			} else {
				if (originPlaylist != null) {
					// 2. Otherwise expand the current Playlist
					final Resources resources = getResources();
					if (resources != null) {
						// The expander reuses the origin's ID and folder, and the lines below copy
						// the origin's author, description, category and image URL.
						this.expander = new Playlist.PlaylistExpander(originPlaylist.id, originPlaylist.folder);
						if (this.expander != null) {
							final String[] itemFiles = resources.getStringArray(itemsFilesResID);
							final String[] itemsTitles = resources.getStringArray(itemsTitlesResID);
							final String[] itemsDescriptions = resources.getStringArray(itemsDescriptionsResID);
							final String[] itemsType = resources.getStringArray(itemsTypeResID);
							
							this.expander.author = originPlaylist.author;
							this.expander.description = originPlaylist.description;
							this.expander.category = originPlaylist.category;
							this.expander.imageUrl = originPlaylist.imageUrl;
							// The four arrays are passed in the same order as the four resource
							// IDs read above.
							expandedPlaylist = this.expander.expand(itemFiles, itemsTitles, itemsDescriptions, itemsType).build();
						}
					}
				}
			}

			// If cancellation was requested, return
			if (this.expander != null && this.expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, originPlaylistID);
				return;
			}

			// Notify expanded
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the original playlist before the static field is replaced with
				// the expanded one.
				AudioService.onPlaylistExpanded(originPlaylist);
				
				if (expandedPlaylist != null) {
					Intent expandedIntent = new Intent();
					expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					Audioplayer_1613937344_c3d03c11fb_PlaylistManager.playlist = expandedPlaylist;
					expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					this.broadcastManager.sendBroadcast(expandedIntent);
				}

				// Saving runs after the expanded broadcast, so the status moves from EXPANDED to
				// SAVING and then to SAVED or ERROR_SAVING.
				if (saveExpanded) {
					// Save the expanded Playlist to the file.
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, originPlaylistID);
			}			
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves the static playlist. If it is null, savePlaylist reports ERROR_SAVING.
			savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand().
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					// Cancel attempts to load the Playlist
					this.loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
				}
				if (this.expander != null) {
					// Cancel attempts to expand the Playlist
					this.expander.cancel();
				}
				this.stopSelf();  // this will eventually call onDestroy()
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
