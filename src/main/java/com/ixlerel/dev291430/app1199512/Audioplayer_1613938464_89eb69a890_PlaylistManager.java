/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each result to the app through local broadcasts. Loading and expanding replace the
 * static currentPlaylist, and saving writes it out, so the requests depend on each other in order:
 * a load or an expand must succeed before a save has anything to write. Each step records a
 * PlaylistStatus in this instance and in a private preferences file, which the static helpers
 * read. Cancel requests skip the worker queue: onStartCommand flags the current loader or expander
 * on the main thread.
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
 * Handles one intent at a time on a worker thread. The status is also written to
 * SharedPreferences, so other components can query it through the static isLoading, isSaving and
 * isExpanding helpers without holding this instance.
 */
public class Audioplayer_1613938464_89eb69a890_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcasts share this prefix; only the extras use the shorter one below.
	 */
	public static final String PREFIX = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager.";
	// Intent extras use a shorter prefix than actions and broadcasts.
	private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app1199512.PlaylistManager.";

	/**
	 * Callers start the service with one of these actions; any other action is ignored by
	 * onHandleIntent.
	 */
	public static final String ACTION_CANCEL_WORKING = PREFIX + "action.CANCEL";
	public static final String ACTION_EXPAND_PLAYLIST = PREFIX + "action.EXPAND";
	public static final String ACTION_LOAD_PLAYLIST = PREFIX + "action.LOAD";
	public static final String ACTION_SAVE_PLAYLIST = PREFIX + "action.SAVE";

	/**
	 * These go out through LocalBroadcastManager, so only receivers registered in this process get
	 * them.
	 */
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * This applies only when a load intent omits EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = AlarmManager.INTERVAL_DAY;
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * The playlist id and status extras are only put on outgoing broadcasts, never read from
     * incoming intents.
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String KEY_STATUS = "STATUS";
	/**
	 * The preferences file name, shared by the writing instance and the static readers, so both
	 * sides must use this same value.
	 */
	private static final String NAME = "com.ixlerel.dev291430.app1199512.Audioplayer_1613938464_89eb69a890.PlaylistManager";
    /**
     * Static, so it outlives any one service instance. Expand and save read it; only a successful
     * load or expand replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent runs on the
     * worker thread. Nothing in this class resets it.
     */
    private volatile boolean cancelled;


    /**
     * Set on the worker thread just before each load, save or expand, and read on the main thread
     * by onStartCommand and onDestroy to cancel the work in progress.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
	private LocalBroadcastManager broadcastManager;
	/**
	 * The in-memory copy of the status; broadcastError and the not-loaded broadcast read this
	 * field, not the preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	public Audioplayer_1613938464_89eb69a890_PlaylistManager() {
		// The string names the worker thread.
		super("Audioplayer_1613938464_89eb69a890_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a snapshot of any age is
	 * accepted.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		// An explicit component intent, so only this service receives it.
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1613938464_89eb69a890_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

    /**
     * Returns null when the snapshot is stale, missing, unreadable, cancelled or failed. A
     * cancelled or failed load without an exception leaves the status at whatever it was before.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        // Stored in the field before loading so that a cancel on the main thread can reach this
        // loader while load() is blocking.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist loadedPlaylist = null;
        try {
            // The time is taken before reading, so the age is measured from the start of the load.
            final long currentTimeMilliSecs = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.isFailed()) {
                final long snapshotAgeMilliSecs = currentTimeMilliSecs - loader.timestamp;
                // A max age of 0 or less accepts any snapshot. Otherwise the age must lie in [0,
                // max]; a snapshot time in the future counts as stale. With a max of 86,400,000, a
                // 7,200,000 ms old snapshot is fresh and a 90,000,000 ms old one is stale.
                if ((maxAgeMilliSecs <= 0) || ((snapshotAgeMilliSecs >= 0) && (snapshotAgeMilliSecs <= maxAgeMilliSecs))) {
                    // AudioService is told here, before onHandleIntent checks for cancellation, so
                    // it can receive a playlist that then never becomes current.
                    loadedPlaylist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(loadedPlaylist);
                }
                else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
            return loadedPlaylist;
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return loadedPlaylist;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // A plain static write with no locking; the worker thread and callers on other threads all
        // see this one field.
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename yields ERROR_SAVING and an error broadcast
     * without touching any file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// onDestroy checks for SAVING and leaves the loader running, so this must be set before
		// the write starts.
		setStatus(PlaylistStatus.SAVING);
		// Each save gets a fresh loader wrapping the playlist, replacing any earlier load's
		// loader, so onDestroy and cancel act on the save.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ioException) {
			ioException.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

    /**
     * commit() writes synchronously, so readStatus in another component sees the new value as soon
     * as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The enum name is stored and later parsed with valueOf, so renaming a PlaylistStatus constant
     * makes an already stored value throw IllegalArgumentException.
     */
    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor ed = sp.edit();
        if (ed == null) {
            return;
        }
        ed.putString(key, status.name());
        ed.commit();
    }

    /**
     * The current status goes in the broadcast so receivers can tell which failure happened.
     * Filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Taken from the status field, so callers must call setStatus before broadcastError.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the stored value rather than the field, so it works without this instance; the value
     * stays until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here, and also as saving below, because an expansion can end in
     * a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

    /**
     * Falls back to UNKNOWN when nothing has been stored yet.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(KEY_STATUS)) {
                // The contains check means the default passed to getString is only a fallback; an
                // unparseable stored name still throws from valueOf.
                status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this, and onCreate always runs before onHandleIntent, so it
		// is set by the time any work starts.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is mid-save is left to finish while the status is SAVING; in any other
		// state, a busy loader is flagged to cancel.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
				}
			}
		}
        if (expander != null) {
            if (expander.isRunning() || expander.isRunning()) {
                expander.cancel();
            }
        }
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD_PLAYLIST.equals(action)) {
			// LOADING is recorded before the filename is checked, so isLoading is already true
			// while the request is being validated.
			setStatus(PlaylistStatus.LOADING);
			Playlist loadedPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// buildLoadIntent always sends 0, so this one-day default only covers intents built
			// elsewhere.
			long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			// A missing or empty filename fails before any loader is created, and the error
			// broadcast then carries no filename extra.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
            loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
            // Cancellation wins over any result. A loaded playlist is discarded without becoming
            // current, and the status set by loadPlaylist is overwritten.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (loadedPlaylist != null) {
                final Intent broadcastIntent = new Intent();
				if (loadedPlaylist != null) {
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // A load changes the current playlist only here, after the cancellation check
                    // has passed.
                    setCurrentPlaylist(loadedPlaylist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
				}
            }
            else {
                // The status lets receivers distinguish STALE, NOT_FOUND, ERROR_LOADING, or
                // LOADING when the loader failed without an exception.
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
		} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
			// EXPANDING makes isLoading and isSaving both report true until expansion ends.
			setStatus(PlaylistStatus.EXPANDING);
            // Work from a local copy so a concurrent setCurrentPlaylist cannot change the input
            // mid-expansion.
            final Playlist inputPlaylist = currentPlaylist;
            if (inputPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Kept so the error broadcasts below can name the input playlist.
            final String inputPlaylistId = inputPlaylist.id;
            // All four array ids must be supplied. A missing extra leaves 0, which is not a
            // resource id.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename disables saving. A null filename still passes this check, and
			// savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename) &&
				intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist outputPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, inputPlaylist.id);
            }
            else if (inputPlaylist != null) {
                Resources res = getResources();
                if (res != null) {
                    // Stored in the field before expand() so that onStartCommand or onDestroy can
                    // cancel this expander while it runs.
                    expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.folder);
                    if (expander != null) {
                        // Resources.getStringArray throws NotFoundException for an id of 0, and
                        // nothing here catches it.
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        // The new tracks inherit how the input playlist resolves files.
                        expander.imageUrl = inputPlaylist.imageUrl;
                        expander.description = inputPlaylist.description;
                        expander.category = inputPlaylist.category;
                        expander.author = inputPlaylist.author;
                        outputPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // If the expander was cancelled during build, the output is dropped and current stays
            // unchanged.
            if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, inputPlaylistId);
                return;
            }
            if (outputPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the input playlist, before current is replaced with the
                // output.
                AudioService.onPlaylistExpanded(inputPlaylist);
                if (outputPlaylist != null) {
                    final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The output replaces the current playlist before the broadcast, so a receiver
					// that calls getCurrentPlaylist sees the expanded playlist.
					setCurrentPlaylist(outputPlaylist);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, outputPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
				}
				// Saving happens after the EXPANDED broadcast, so receivers see EXPANDED before
				// SAVED.
				if (saveAfterExpanding) {
					// savePlaylist moves the status on to SAVED or ERROR_SAVING, so EXPANDED is
					// not the final status when saving follows.
					savePlaylist(outputPlaylist, filename);
				}
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, inputPlaylistId);
            }
		} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
			// With a null current playlist, savePlaylist changes this straight to ERROR_SAVING
			// without writing anything.
			setStatus(PlaylistStatus.SAVING);
			final Playlist inputPlaylist = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(inputPlaylist, filename);
        } else if (ACTION_CANCEL_WORKING.equals(action)) {
            // Cancelling is handled in onStartCommand.
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancelling here on the main thread takes effect immediately; queued in
			// onHandleIntent, it would wait until the running work finished.
			if (ACTION_CANCEL_WORKING.equals(action)) {
				cancelled = true;
				if (loader != null) {
					// Only sets the loader's mode; the loader's own code decides when it stops.
					loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
				}
                if (expander != null) {
                    expander.cancel();
                }
				// stopSelf ends the service, and onDestroy then checks the loader and expander
				// again.
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
