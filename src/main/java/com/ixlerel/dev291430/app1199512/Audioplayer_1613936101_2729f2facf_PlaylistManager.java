/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, one intent at a
 * time, and reports each outcome as a local broadcast. The current playlist lives in a static
 * field shared with the rest of the package. The job state is written both to a volatile field and
 * to private shared preferences, so other components can query it through the static is... checks.
 * Cancel requests are caught in onStartCommand, ahead of the queue, and flag the active loader or
 * expander; onDestroy does the same except during a save. An expand job works on the current
 * playlist, which must first come from a load or from setCurrentPlaylist.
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

public class Audioplayer_1613936101_2729f2facf_PlaylistManager extends IntentService {
	/**
	 * Prefix of every action and broadcast name; the extra keys below are spelled out with a
	 * different prefix and are not built from it.
	 */
	private static final String PREFIX = "com.ixlerel.dev291430.app1199512.Audioplayer_1613936101_2729f2facf.PlaylistManager.";
	/**
	 * Private preferences file where setStatus persists the job status under the key STATUS.
	 */
	private static final String PREFERENCES_NAME = "com.ixlerel.dev291430.app1199512.Audioplayer_1613936101_2729f2facf.PlaylistManager";

	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	public static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	/**
	 * Static, so the playlist outlives each service instance (IntentService stops itself once its
	 * queue drains) and stays reachable through the static getter and setter.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent in onStartCommand.
	 */
	private volatile boolean cancelled;
	/**
	 * Loader from the most recent load or save, kept in a field so a cancel arriving on the main
	 * thread can reach it while it runs.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Builds a LOAD intent for this service with a max age of 0, which loadPlaylist treats as no
	 * age limit.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1613936101_2729f2facf_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MS, 0L);
		return i;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	static void setCurrentPlaylist(final Playlist p) {
		currentPlaylist = p;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status, so the answer reflects the last state written by the service
	 * even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper cw) {
		final PlaylistStatus ps = readStatus(cw);
		return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper cw) {
		final PlaylistStatus ps = readStatus(cw);
		return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Falls back to UNKNOWN when the preferences hold no STATUS key, as before the first job.
	 */
	private static PlaylistStatus readStatus(final ContextWrapper cw) {
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = cw.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (pref != null && pref.contains("STATUS")) {
			ps = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return ps;
	}

	/**
	 * Builds a playlist only when the load was neither cancelled nor failed and the file is young
	 * enough. On success it sets FRESH and tells AudioService before returning. Otherwise it
	 * returns null, and the status gives the reason (STALE, NOT_FOUND, ERROR_LOADING) or stays as
	 * the caller set it when the loader reports cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before loading, so time spent reading does not count toward
				// the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = now - loader.timestamp;
					// A limit of 0 or less accepts any age. Otherwise the age must lie in
					// 0..limit. With a one-day limit of 86,400,000 ms, a file stamped two days ago
					// gives an age of 172,800,000 and becomes STALE. So does a stamp in the
					// future, whose age is negative.
					if (maxAgeInMillisecs <= 0 || age >= 0 && age <= maxAgeInMillisecs) {
						result = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						// playlist too old (or clock messed with)
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file gets its own status, so receivers can tell it apart from other
				// read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Writes the playlist through a loader wrapping it, then sets SAVED and broadcasts the
	 * filename. A null playlist, a null or empty filename, or an IOException all end in
	 * ERROR_SAVING and an error broadcast. The return after success keeps the failure steps from
	 * running.
	 */
	private void savePlaylist(final Playlist p, final String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(p);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastSaved(final String filename) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Puts the current status name in the broadcast, so setStatus must run before this call, as
	 * each caller does. The filename and playlist id are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Keeps the in-memory status for this instance's broadcasts and persists it for the static
	 * readers. commit writes synchronously, so a readStatus made after this returns sees the new
	 * value.
	 */
	private void setStatus(final PlaylistStatus ps) {
		this.status = ps;
		saveStatus("STATUS", ps);
	}

	private void saveStatus(final String key, final PlaylistStatus ps) {
		SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString(key, ps.name());
				edit.commit();
			}
		}
	}

	public Audioplayer_1613936101_2729f2facf_PlaylistManager() {
		super("Audioplayer_1613936101_2729f2facf_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs both after the queue drains and after a CANCEL intent calls stopSelf. Any loader or
	 * expander still pending or running is flagged to cancel.
	 */
	@Override
	public void onDestroy() {
		// A running save is never cancelled here.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				//
				// Attempt to load the named playlist file
				//
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is absent. createLoadIntent sends
				// 0 instead.
				final long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MS, DateUtils.DAY_IN_MILLIS);
				// An absent or empty filename skips loading and is reported as ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
					// A cancel that arrived on the main thread during the load is checked here,
					// after the fact, so a loaded playlist is dropped rather than published.
					if (!cancelled && (loader == null || !loader.isCancelled()) &&
						(expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								final Intent i = new Intent();
								i.setAction(BROADCAST_PLAYLIST_LOADED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The new playlist becomes current before the broadcast goes out,
								// so receivers that call getCurrentPlaylist see it.
								currentPlaylist = playlist;
								i.putExtra(EXTRA_FILENAME, filename);
								i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(i);;
							}
						} else {
							// Reached when loadPlaylist returned null without a cancel; the status
							// extra carries the reason, for example STALE or NOT_FOUND.
							final Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(i);;
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so the whole expand works on one playlist even if
				// currentPlaylist is set again meanwhile.
				final Playlist p = currentPlaylist;
				if (p != null) {
					final String playlistId = p.id;
					// Each of the four string-array resource ids comes from the intent and reads
					// as 0 when absent. The arrays go to the expander together with the current
					// playlist's id, folder and metadata.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is skipped for an empty filename. A null filename still reaches
					// savePlaylist, which reports ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(filename) ? false :intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					if (!cancelled) {
						if (p != null) {
							final Resources res = getResources();
							if (res != null) {
								expander = new Playlist.PlaylistExpander(p.id, p.folder);
								if (expander != null) {
									final String[] files = res.getStringArray(filesResId);
									final String[] titles = res.getStringArray(titlesResId);
									final String[] descriptions = res.getStringArray(descsResId);
									final String[] trackTypes = res.getStringArray(trackTypesResId);
									expander.author = p.author;
									expander.description = p.description;
									expander.imageUrl = p.imageUrl;
									expander.category = p.category;
									expanded = expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					} else {
						// After a cancel no expander is built in this run and expanded stays null,
						// so the checks below send a second error broadcast after this one.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
					}
					if (expander == null || (expander == null || !expander.isCancelled())) {
						if (expanded != null) {
							setStatus(PlaylistStatus.EXPANDED);

							// AudioService is told with the playlist as it was before expanding.
							// currentPlaylist is replaced by the expanded one only afterwards,
							// just before the broadcast.
							AudioService.onPlaylistExpanded(p);

							if (expanded != null) {
								final Intent i = new Intent();
								i.setAction(BROADCAST_PLAYLIST_EXPANDED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expanded;
								i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
								broadcastManager.sendBroadcast(i);
							}
							// The save runs on this worker thread right after the expanded
							// broadcast and sends its own SAVED or error broadcast.
							if (saveAfterExpanding) {
								savePlaylist(expanded, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist; a null current playlist ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Caught here on the main thread because onHandleIntent takes intents one by one, so a
		// queued CANCEL would run only after the job it is meant to stop. The intent still goes on
		// to super, which queues it, and onHandleIntent then ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stopping the service leads to onDestroy, which also flags any pending or running
			// loader and expander.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
