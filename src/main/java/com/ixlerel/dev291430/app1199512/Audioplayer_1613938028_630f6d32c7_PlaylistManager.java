/*
 * Runs playlist work off the main thread as an IntentService: each queued intent names one action
 * (load a file, expand the loaded playlist from string-array resources, or save it), and the
 * worker handles them one at a time. Results go back as local broadcasts carrying the file name,
 * playlist id or status name. The current playlist lives in a static field shared by all three
 * actions and by the static accessors, so an expand or save only acts after a load or a
 * setLoadedPlaylist call. Each status change is also written to SharedPreferences, so other
 * components can poll it through isLoading, isSaving and isExpanding.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1613938028_630f6d32c7_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name starts with this, and putStatus and readStatus build the
	 * preferences file name from it by dropping the final dot.
	 */
	protected static final String PREFIX = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938028_630f6d32c7.PlaylistManager.";
	protected static final String ACTION_LOAD = PREFIX + "action.LOAD";
	protected static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	protected static final String ACTION_SAVE = PREFIX + "action.SAVE";
	protected static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	protected static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	protected static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	protected static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	protected static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	protected static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	protected static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
	protected static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
	protected static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";
	protected static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
	protected static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	protected static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";
	private static final String STATUS = "STATUS";
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, one day; used only when a load intent carries no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 3600 * 1000;
	/**
	 * Set from onStartCommand on the main thread and read on the worker thread, hence volatile;
	 * once set it stays set for the life of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value given to setStatus; broadcastError and the not-loaded broadcast send
	 * its name, so setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	/**
	 * Holds whichever loader the last load or save created, so cancelling and onDestroy can reach
	 * the operation in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static so it outlives a single service instance and is visible to getLoadedPlaylist and
	 * setLoadedPlaylist; replaced on each successful load or expand.
	 */
	private static Playlist loadedPlaylist;

	public static String getActionPrefix() {
		return PREFIX;
	}

	public Audioplayer_1613938028_630f6d32c7_PlaylistManager() {
		super("Audioplayer_1613938028_630f6d32c7_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a load started through this
	 * intent accepts a file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1613938028_630f6d32c7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			// A missing or empty name fails at once with ERROR_LOADING, and no loader is created.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			final Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation is checked after the load returns, so a cancel that arrives mid-load
			// wins even if a playlist was read, and that result is dropped.
			if (cancelled ||
					loader != null && loader.isCancelled() ||
					expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (loaded != null) {
				final Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				loadedPlaylist = loaded;
				i.putExtra(EXTRA_FILENAME, filename);
				i.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
				broadcaster.sendBroadcast(i);
			} else {
				final Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(i);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			final Playlist original = loadedPlaylist; // The current playlist we want to expand
			// Nothing to expand until a load succeeds or setLoadedPlaylist has been called.
			if (original == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String origPlaylistId = original.id;
			// Figure out which lists (list of resource ids) we need to expand
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
					    0);
			final int titlesResId = intent.getIntExtra(
					EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving needs both the extra flag and a file name other than the empty string.
			final boolean saveAfterExpanding = !"".equals(filename) &&
					intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist expanded = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, original.id);
			} else if (original != null) {
				// Get resources from which we will expand
				final Resources r = getResources();
				if (r != null) {
					// Stored in the field before expanding, so a cancel from onStartCommand or
					// onDestroy can reach it while expand runs.
					expander = new Playlist.PlaylistExpander(original.id, original.folder);
					if (expander != null) {
						final String[] files = r.getStringArray(filesResId);
						final String[] titles = r.getStringArray(titlesResId);
						final String[] descriptions = r.getStringArray(
								descriptionsResId);
						final String[] trackTypes = r.getStringArray(
								trackTypesResId);

						// The expander starts from the original's id and folder only; these four
						// fields are copied so the expanded playlist keeps the same metadata.
						expander.description = original.description;
						expander.imageUrl = original.imageUrl;
						expander.author = original.author;
						expander.category = original.category;
						expanded = expander.expand(
							files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// Checked before the result, so a cancelled expansion is reported as cancelled even if
			// build returned a playlist, and loadedPlaylist keeps the original.
			if (expander != null && expander.isCancelled()) {
				// Expansion process cancelled already
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, origPlaylistId);
				return;
			} else if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// Receives the playlist as it was before expansion; the expanded one becomes
				// loadedPlaylist just below.
				AudioService.onPlaylistExpanded(original);
				// Broadcast update data
				if (expanded != null) {
					final Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_EXPANDED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					loadedPlaylist = expanded;
					i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcaster.sendBroadcast(i);
				}
				if (saveAfterExpanding) {
					// Save current (expanded) playlist
					savePlaylist(expanded, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, origPlaylistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves the shared current playlist; the intent supplies only the target file name.
			final Playlist playlist = loadedPlaylist;
			final String filename = intent.getStringExtra(
        			EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the intent arrives, before it is queued, so a cancel
		// reaches a running load or expand at once instead of waiting behind it; the cancel intent
		// still reaches onHandleIntent later, where it does nothing.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress (status SAVING) is not cancelled when the service is destroyed; loads
		// and expansions still running or pending are.
		if (status != PlaylistStatus.SAVING && loader != null &&
				(loader.isRunning() || loader.isPending())) {
			loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns the playlist only when the file loads and is fresh; every other outcome returns
	 * null, with status set to the reason or left at LOADING when the loader reports a cancel or
	 * failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		Playlist playlist = null;
		try {
			// Time of the check; the age is measured from here back to the timestamp the loader
			// read.
			final long oldestTimestamp = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.isFailed()) {
				// cancelled or failed
			} else {
				final long age = oldestTimestamp - loader.timestamp;
				// Example: with the default 86,400,000 ms, a file stamped 90,000,000 ms ago is
				// STALE, and a stamp in the future gives a negative age and is also STALE. A max
				// age of 0 or less skips the check.
				if (maxAgeMillisecs > 0 &&
								    (age < 0 || age > maxAgeMillisecs)) {
					// too old
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			}
		} catch (FileNotFoundException e) {
			// Caught before IOException, its superclass, so a missing file is told apart from
			// other read errors.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}


	/**
	 * Checks its input, then writes through a new loader built from the playlist. It ends either
	 * with SAVED and a saved broadcast or with ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null ||
				filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Set here too, because the expand path calls this without passing through ACTION_SAVE,
		// and onDestroy relies on SAVING to spare this loader.
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field, so a later cancel or onDestroy sees this save loader.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/**
	 * Updates memory and the preferences file together: the in-memory copy feeds broadcasts, and
	 * the stored copy feeds the static readers.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus(STATUS, newStatus);
	}


	private void broadcastSaved(String filename) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}


	private void putStatus(String pref, PlaylistStatus  newStatus) {
		// The file name is PREFIX without its trailing dot. readStatus
		// must use the same name.
		SharedPreferences prefs = getSharedPreferences(
				PREFIX.substring(
						0, PREFIX.length() - 1),
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(pref, newStatus.name());
				// commit writes synchronously, so the status is in the file before the worker
				// moves on.
				editor.commit();
			}
		}
	}


	/**
	 * Falls back to UNKNOWN when no status was ever stored. The stored name must match a
	 * PlaylistStatus constant, since valueOf throws for any other string.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFIX.substring(
						0, PREFIX.length() - 1),
				MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			final String statusString = prefs.getString(
					STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}


	/**
	 * Always carries the current status name, and adds the file name and the original playlist id
	 * only when they are given, so receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String origPlaylistId) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (origPlaylistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, origPlaylistId);
		}
		broadcaster.sendBroadcast(i);
	}


	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}


	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}


	static boolean isLoading(ContextWrapper context)
	{
		final PlaylistStatus loading = readStatus(context);
		// Counts EXPANDING as loading as well.
		return loading == PlaylistStatus.LOADING ||
		       loading == PlaylistStatus.EXPANDING;
	}


	static boolean isSaving(ContextWrapper context)
	{
		final PlaylistStatus saving = readStatus(context);
		// Also counts EXPANDING, so a stored EXPANDING makes isLoading, isSaving and isExpanding
		// all true.
		return saving == PlaylistStatus.SAVING ||
		       saving == PlaylistStatus.EXPANDING;
	}
}
