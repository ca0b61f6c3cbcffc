/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-process receivers through LocalBroadcastManager. Cancel requests
 * are caught in onStartCommand on the main thread, so they can flag the active loader or expander
 * while a queued request is still running. Every status change is written both to the status field
 * and to shared preferences, which lets the static isLoading, isSaving and isExpanding checks read
 * it without a service instance. The static currentPlaylist links the actions: a successful load
 * or expand stores its result there, and expand and save then work on whatever is stored.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1613937391_394d1e5723_PlaylistManager extends IntentService {
    /**
     * NAME goes into every action and broadcast string and into the preferences file name, so
     * changing it changes the strings that senders and receivers must match.
     */
    private static final String NAME = "Audioplayer_1613937391_394d1e5723.PlaylistManager";
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand reads and writes them on the main thread
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * The status field holds the last value passed to setStatus, and broadcastError and the
	 * not-loaded broadcast copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The playlist is static so it outlives this service instance, which stops once its queue is
	 * empty, and a later load, expand or save on a new instance still finds it.
	 */
	private static Playlist currentPlaylist;
	
	public static String getPrefix() {
        return "com.ixlerel.dev291430.app1199512." + NAME + ".";
    }

    public Audioplayer_1613937391_394d1e5723_PlaylistManager() {
        super("Audioplayer_1613937391_394d1e5723_PlaylistManager");
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses broadcastManager, so none of them can run before onCreate.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is left running while the status is SAVING, so a save in progress is not cut
		// short when the service is destroyed.
		if (status != PlaylistStatus.SAVING && loader != null
			&& (loader.isRunning() || loader.isPending())) {
			loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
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
				stopSelf();
			}
		}
		// A cancel intent is still queued by super, and onHandleIntent ignores it when it reaches
		// the front.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Default age limit is one day. A value of 0 or less turns the age check off.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			Playlist result = null;
			// A null or empty file name sends BROADCAST_ERROR with ERROR_LOADING and returns
			// without sending PLAYLIST_NOT_LOADED.
			if (fileName != null && ! "".equals(fileName)) {
			    result = loadPlaylist(fileName, maxAgeMillisecs);
			} else {
			    setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
			}

			// Cancellation is checked before the result, so a cancelled load is reported as
			// CANCELLED_LOADING through BROADCAST_ERROR even if a playlist was built.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
			} else if (loader != null && loader.isCancelled()) {
			    setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
            } else if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
			} else {
				if (result != null) {
					// the loading operation was completed successfully
					if (result != null) {
						final Intent resultIntent = new Intent();
						resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced only when a load succeeds, so a failed or
						// stale load leaves the previous playlist in place.
						currentPlaylist = result;
						resultIntent.putExtra(EXTRA_FILENAME, fileName);
						resultIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(resultIntent);
					}
				} else {
					// the loading failed, no file was found or the playlist was stale
					final Intent resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is whatever loadPlaylist set: STALE, NOT_FOUND or
					// ERROR_LOADING. If the loader reports failure without throwing, the status is
					// still LOADING.
					resultIntent.putExtra(EXTRA_STATUS, status.name());
					resultIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastManager.sendBroadcast(resultIntent);
				}
			}

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist result = null;
			// Taking a local copy of the static field means that if currentPlaylist is reassigned
			// during the expand, the work still applies to the same playlist.
			final Playlist playlist = currentPlaylist;
			String playlistId = null;
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A save follows only if the flag is set and the name is not empty. A null name passes
			// this check, but savePlaylist rejects it and reports ERROR_SAVING.
			final boolean saveAfterExpanding = ! "".equals(fileName) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (playlist != null) {
			    playlistId = playlist.id;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
				} else if (playlist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						// The expander is stored in the field so that onStartCommand and onDestroy
						// can cancel it mid-expand. The playlist's metadata is copied onto it
						// before the expand starts.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);
						if (expander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypeNames = resources.getStringArray(trackTypesResId);
							expander.imageUrl = playlist.imageUrl;
							expander.author = playlist.author;
							expander.description = playlist.description;
							expander.category = playlist.category;
							// The four string arrays come from resource ids supplied by the
							// caller, and build produces a new Playlist rather than changing the
							// current one.
							result = expander.expand(files, titles, descriptions, trackTypeNames).build();
						}
					}
				}
				// A cancelled expander overrides a built result: the result is dropped and
				// CANCELLED_EXPANDING is broadcast.
				if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
				    if (result != null) {
				        // the expanding operation was completed successfully
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is notified with the playlist as it was before expanding,
						// while currentPlaylist and the broadcast id come from the new result.
						AudioService.onPlaylistExpanded(playlist);

						if (result != null) {
							final Intent resultIntent = new Intent();
							resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = result;
							resultIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
							broadcastManager.sendBroadcast(resultIntent);
						}

						// The save runs on the same worker thread after the EXPANDED broadcast, so
						// the status moves from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(result, fileName);
						}
				    } else {
				        setStatus(PlaylistStatus.ERROR_EXPANDING);
				        broadcastError(null, playlistId);
				    }
				}
			} else {
			    // With no current playlist, the error broadcast carries neither a file name nor a
			    // playlist id.
			    setStatus(PlaylistStatus.ERROR_EXPANDING);
			    broadcastError(null, null);
			}

		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// This saves whatever currentPlaylist holds, and if it is null, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, fileName);

		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	/**
	 * This returns a playlist only when the load completes and passes the age check. For example,
	 * with a one-day limit of 86400000 ms and a file saved two days earlier, the age is 172800000
	 * ms, which exceeds the limit, so the status is STALE and the result is null. A timestamp in
	 * the future gives a negative age and is also stale.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The current time is read before the load, so the time spent loading does not
				// count toward the playlist's age.
				final long nowMillisecs = System.currentTimeMillis();
				loader.load(this, fileName);
				if (! loader.isCancelled() && ! loader.isFailed()) {
                    final long ageMillisecs = nowMillisecs - loader.timestamp;
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
                    }
                }
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String fileName) {
		// The save is rejected if the playlist is null or the file name is null or empty, and this
		// falls through to the ERROR_SAVING broadcast.
		if (playlist != null && fileName != null && ! "".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// The saving loader replaces the field, and onDestroy leaves it alone because the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(fileName);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// This is reached either on invalid input or after an IOException, because the success
		// path returns early.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * commit writes synchronously, so the stored status is current before any broadcast that
	 * follows. The broadcasts read the field, so setStatus must come first.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}
	
	private void broadcastError(String fileName, String playlistId) {
		final Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_ERROR);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			resultIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
		    resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(resultIntent);
	}
	
	private void broadcastSaved(String fileName) {
		final Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(resultIntent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The result is UNKNOWN when no status has been stored. Otherwise the stored text must be a
	 * PlaylistStatus name, which saveStatus guarantees.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving, since an expand can end in a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Setting the maximum age to 0 turns off the staleness check for loads started from this
	 * intent.
	 */
	static Intent buildLoadIntent(Context context, String fileName) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1613937391_394d1e5723_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}
	
	public static final String BROADCAST_PLAYLIST_LOADED= getPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR		= getPrefix() + "broadcast.ERROR";
	private static final String EXTRA_PLAYLIST_ID	= "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS		= "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME 		= "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID 	= "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS_KEY = "STATUS";
	private static final String ACTION_LOAD 		= getPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND 		= getPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE 		= getPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL 		= getPrefix() + "action.CANCEL";
	/**
	 * Status is stored in this private preferences file under STATUS_KEY.
	 */
	private static final String PREF_FILE			= "com.ixlerel.dev291430.app1199512." + NAME;
}
