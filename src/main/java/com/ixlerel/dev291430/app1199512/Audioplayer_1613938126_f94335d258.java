/*
 * Presents a playlist of audio tracks in a RecyclerView and drives a bound AudioService by sending
 * it play, pause, stop, previous and next intents. The service's state is mirrored back into a
 * seek bar, time labels, a title line and play/pause buttons, partly by a self-rescheduling
 * progress runnable and partly by local broadcasts handled in AudioServiceReceiver. The playlist
 * is either built at once from resource arrays or loaded and expanded by the playlist manager
 * service, whose results arrive as broadcasts in PlaylistManagerReceiver. onStart binds the
 * services and registers receivers, and onStop undoes both, so audioService, audioCacheService and
 * the receivers are live only between those calls. Shuffle and repeat modes are stored in shared
 * preferences and read back before the playlist or service is consulted.
 */
package com.ixlerel.dev291430.app1199512;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the control buttons and as the playlist adapter's listener
 * for row clicks and per-track context menus.
 */
public class Audioplayer_1613938126_f94335d258 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.OnTrackMenuListener {
	/**
	 * Last text passed to setTrackTitle. It is saved as "StatusText" across recreation and
	 * compared against the no_track string to decide whether a real title is showing.
	 */
	private String mstatusText;
	/**
	 * The activity's own playlist. It is null until built in onCreate or loaded by the manager,
	 * and it is replaced by the service's instance when isSameAs reports that both hold the same
	 * playlist.
	 */
	private Playlist playlist;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private TextView trackTitleView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;
	private Toast toast = null;
	// App label id, see onCreate()
	int labelId = -1;
	/**
	 * Request code (1 ringtone, 2 notification, 3 alarm) held during the write-settings and
	 * storage permission round trips. The value -1 means nothing is pending.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Track position that goes with pendingRequestCode. It is set and cleared together with it and
	 * read back in onRequestPermissionsResult.
	 */
	private int pendingItemIndex = -1;
	/**
	 * Track index taken from the launch intent's "AutoPlayTrack" extra, or -1 for none. Whichever
	 * of onServiceConnected or refreshPlaylistView first has both a playlist and a service plays
	 * it and resets it.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Set on a fresh launch that did not come from a notification. It makes track 0 play once the
	 * playlist and the service are both available, and is then cleared.
	 */
	private boolean autoPlayPending;
	private int themeColor;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private static boolean sFirstLaunch = true;

	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	private LocalBroadcastManager localBroadcastManager;

	private MenuItem refreshMenuItem;

	/**
	 * True when refresh progress was requested before the refresh menu item existed.
	 * onCreateOptionsMenu then expands the item, and the flag is saved across recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps or removes the refresh item. It is set when the
	 * playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the playlist comes from the manager's load/expand path rather than directly from
	 * resource arrays. It gates saving in onStop and ad reloading in onRestart.
	 */
	private boolean playlistExpandable;

	private boolean retainingInstance;

	private SetRingtoneReceiver setRingtoneReceiver;

	private PlaylistManagerReceiver playlistManagerReceiver;

	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheService audioCacheService;
	private CacheSyncTask cacheTask;
	private CacheConnection pendingTask;

	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. It is captured in onSaveInstanceState and reapplied
	 * in onPrepareDialog after layout.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * Item whose info the progress dialog (id 3) is fetching. It is set before showDialog(3), read
	 * by onPrepareDialog, cleared when a result arrives or the dialog is canceled, and saved as a
	 * parcelable across recreation.
	 */
	AudioItem pendingItem;
	/**
	 * Running info task, kept so that canceling the progress dialog or destroying the activity can
	 * cancel it.
	 */
	TrackInfoTask infoTask;
	/**
	 * URI of the live stream whose metadata fetch last failed. Reopening info for the same URI
	 * skips the network fetch and shows empty stream info at once.
	 */
	volatile String lastBadHtml;

	/**
	 * Tint for active controls. It is overwritten by applyThemeColors before the icons are drawn.
	 */
	private int activeColor = 0xDFFFFFFF;
	private int inactiveColor = 0xDFFFFFFF;

	/**
	 * serviceBound becomes true only in onServiceConnected. serviceBindRequested is set as soon as
	 * bindService is called, so onStart does not bind twice while a connection is still pending.
	 * Both are cleared in onStop.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	// Options shown in the track context menu and the action bar
	private boolean showRingtoneOption = true;
	private boolean showNotificationOption = true;
	private boolean showAlarmOption = true;
	private boolean showShareMenu = true;
	private boolean showActionShare = true;

	/**
	 * Flipped on every blink tick, so consecutive ticks alternate between showing and hiding the
	 * current time.
	 */
	private boolean blinkVisible = false;

	/**
	 * Created with the activity, so posted runnables run on its thread. Dialog work from task
	 * callbacks is routed through it.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;

	/**
	 * Reconciles the activity and the service once the binder arrives. The steps are: show state,
	 * adopt or hand over the playlist, run any pending auto-play, then redraw the mode icons from
	 * the now-reachable service.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder holds the service through serviceRef, and get() can yield null. That is
			// why the later blocks test audioService before use.
			ServiceBinder serviceBinder = (ServiceBinder)service;
			audioService = (AudioService)serviceBinder.serviceRef.get();

			serviceBound = true;
			// Runs before the playlist reconciliation, so the seek bar reflects whatever the
			// service is already doing.
			updateSeekBar();

			// A service paused on this playlist starts the current time blinking, matching the
			// Paused handling in AudioServiceReceiver.
			if (audioService != null && isPlayingCurrentPlaylist()) {
				AudioService.PlaybackState state = audioService.getState();
				if (state == AudioService.PlaybackState.Paused) {
					if (blinkTask != null) {
						blinkTask.start();
					}
				}
			}

			// Three cases. If another playlist is playing, it is left alone. If the same playlist
			// is playing, the service's instance is adopted so both share one object. If the
			// service has no or an empty playlist, it is given ours.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (!playlist.isSameAs(servicePlaylist)) {
						// Playlist not playing, but other playlist is playing
					} else {
						// The service is playing the playlist
						playlist = servicePlaylist;
						// Resets the service's start position and turns off auto-resume, so
						// adopting the playlist does not seek or resume on its own.
						audioService.startPosition = 0;
						audioService.setAutoResume(false);

						PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// Service not playing
					audioService.setPlaylist(playlist);
					// The same reset applies after handing over our playlist.
					audioService.startPosition = 0;
					audioService.setAutoResume(false);
				}

				// An explicit track wins over the generic first-track request, and both flags are
				// cleared after one play. Unlike refreshPlaylistView, this path plays without
				// checking whether the service is stopped or paused.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			// Redrawn after binding because getShuffleMode and getRepeatMode can fall back to the
			// service's modes when no preference or playlist is available.
			Playlist.ShuffleMode shuffleMode = getShuffleMode();
			updateShuffleIcon(shuffleMode);

			Playlist.RepeatMode repeatMode = getRepeatMode();
			updateRepeatIcon(repeatMode);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	private AudioService audioService;

	/**
	 * When the cache service connects, the connection records the binder and marks it bound, then
	 * sets the current item and requests a load of the cache file named for this player.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder serviceBinder = (ServiceBinder)service;
			audioCacheService = (AudioCacheService)serviceBinder.serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentItem("audio_cache.dat");
			audioCacheService.requestLoad("Audioplayer_1613938126_f94335d258_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// pendingTask is dropped with the connection because it belongs to that binding.
			pendingTask = null;
		}
	};

	private boolean cacheBound;

	/**
	 * Each tick toggles the current time between visible and invisible. stopBlinking stops the
	 * timer and forces the view visible again, so a pause never leaves the time hidden.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Reads the service position once per run. A position of -1 means none is known, so 0:00 is
	 * shown. The runnable reposts itself every 1000 ms only while the service reports playing, so
	 * updateSeekBar must post it again after playback resumes.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						String time = TimeFormatter.format(position);
						setCurrentTime(time);
					} else {
						seekBar.setProgress(position);
						String time = "0:00";
						setCurrentTime(time);
					}

					boolean playing = audioService.isPlaying();
					if (playing) {
						seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	/**
	 * Shows pause only when the service is playing this activity's playlist; otherwise play is
	 * shown. The buttons are found lazily because they live in the music controls inflated from a
	 * ViewStub.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean play = playing && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (play) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (play) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position < 0) {
			return;
		}

		playTrack(position);

		String eventName = getEventName();
		String eventParam = getActivityTitleForAnalytics();
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1613938126_f94335d258_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * Each menu entry's group id encodes the action (1 ringtone, 2 notification, 3 alarm, 4 share,
	 * 6 track info), and its item id carries the track position. onContextItemSelected decodes
	 * both. Track info is offered only when the item exists.
	 */
	@Override
	public final void onCreateTrackMenu(ContextMenu menu, int position) {
		if (playlist == null) {
			return;
		}

		if (!playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);

			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also needs a phone radio; see hasTelephony.
		if (showRingtoneOption && hasTelephony()) {
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}

		if (showNotificationOption) {
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}

		if (showAlarmOption) {
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}

		if (showShareMenu) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Returns false for a null URI, so only a real URI that differs from the last failed one
	 * counts as new.
	 */
	private boolean isNewBadHtml(String html) {
		boolean isNew = html != null && !html.equals(lastBadHtml);
		return isNew;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Request code 50 returns from the system write-settings screen. If access was granted, the
	 * remembered action continues with the storage permission check. Otherwise the pending request
	 * is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 50:
				// Write settings

				boolean canWrite = canWriteSettings();
				if (canWrite) {
					if (pendingRequestCode != -1 && pendingItemIndex != -1) {
						checkStoragePermission(pendingRequestCode, pendingItemIndex);
					}
				} else {
					pendingRequestCode = -1;
					pendingItemIndex = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Control-bar clicks. Play hands the playlist to the service and starts the current track, or
	 * track 0 when there is no playlist. Prev and next ask the service when it holds this
	 * playlist; otherwise they only move the local cursor.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
			// The PLAYER_TYPE extra is always 0 on this path.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
					startService(intent);

					String eventName = getEventName();
					String eventParam = getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					// Without the service, the local playlist's index moves and the list is
					// redrawn so the highlighted row follows.
					if (playlist != null) {
						playlist.previous();

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						int messageRes = R.string.error_no_playlist;
						Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						int messageRes = R.string.error_no_playlist;
						Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Toggles between the two shuffle modes. Any mode other than SEQUENTIAL switches to
			// SEQUENTIAL.
			case R.id.indicator_shuffle:
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					String message = getString(R.string.audio_shuffle_is_on);
					setShuffleMode(shuffleMode, message);
				} else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					String message = getString(R.string.audio_shuffle_is_off);
					setShuffleMode(shuffleMode, message);
				}
				break;
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
			// step.
			case R.id.indicator_repeat:
				Playlist.RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						repeatMode = Playlist.RepeatMode.ONE_TRACK;
						String message = getString(R.string.repeating_current_song);
						setRepeatMode(repeatMode, message);
						break;
					case ONE_TRACK:
						repeatMode = Playlist.RepeatMode.ALL_TRACKS;
						message = getString(R.string.repeating_all_songs);
						setRepeatMode(repeatMode, message);
						break;
					case ALL_TRACKS:
						repeatMode = Playlist.RepeatMode.OFF;
						message = getString(R.string.repeat_is_off);
						setRepeatMode(repeatMode, message);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony. Otherwise PHONE_TYPE_NONE means no
	 * phone radio, as on Wi-Fi-only devices.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return true;
		}
		int phoneType = telephonyManager.getPhoneType();
		boolean hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The group id selects the action and the item id is the track position. Groups 1 to 3 go
	 * through the permission chain: write settings first, then storage. Both paths end in
	 * setTrackAsSound.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the track position set in onCreateTrackMenu; -1 marks an item that
		// is not a track row.
		int trackNumber = item.getItemId();
		if (trackNumber == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				if (showRingtoneOption) {
					if (canWriteSettings()) {
						checkStoragePermission(1, trackNumber);
					} else {
						requestWriteSettingsPermission(1, trackNumber);
					}
				}
				break;
			case 2:
				if (showNotificationOption) {
					if (canWriteSettings()) {
						checkStoragePermission(2, trackNumber);
					} else {
						requestWriteSettingsPermission(2, trackNumber);
					}
				}
				break;
			case 3:
				if (showAlarmOption) {
					if (canWriteSettings()) {
						checkStoragePermission(3, trackNumber);
					} else {
						requestWriteSettingsPermission(3, trackNumber);
					}
				}
				break;

			case 4:
				if (showShareMenu) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackNumber);
						if (audioItem != null) {
							String artistText = buildNowPlayingText(audioItem);
							// An empty share text falls back to "listening to" plus the app name.
							if (artistText.length() == 0) {
								final String unknownArtistText = AppUtils.getAppName(this, labelId);
								artistText = getString(R.string.listening_to, unknownArtistText);
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, artistText);
						} else {
							int messageRes = R.string.error_could_not_get_selected_item;
							Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
						}
					} else {
						int messageRes = R.string.error_no_playlist;
						Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}

				}
				break;
			// Stores the item and shows the progress dialog. onPrepareDialog(3) starts the fetch
			// for pendingItem.
			case 6:
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(trackNumber);
					if (audioItem != null) {
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Builds a service PendingIntent that plays this track, carrying the playlist id, the
			// manager prefix, the title and a nested PendingIntent that reloads the saved playlist
			// file. It is handed to the cache service with the download request, either through
			// the bound service or through a DOWNLOAD intent when not bound.
			case 11: // Download
				if (playlist != null) {
					audioItem = playlist.getItem(trackNumber);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						final Playlist localPlaylist = playlist;
						final String localTitle = audioItem.title;

						// Each PendingIntent takes a fresh request code from RequestCodes.next().
						// Pending intents that differ only in extras are otherwise treated as the
						// same by the system.
						int requestCode = RequestCodes.next();
						{
							Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null, this, AudioService.class);
							intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", trackNumber);
							intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
							if (localPlaylist != null) {
								intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", localPlaylist.id);
							}

							final String playlistManagerPrefix = Audioplayer_1613938126_f94335d258_PlaylistManager.getActionPrefix();
							intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX", playlistManagerPrefix);

							if (localTitle != null && !localTitle.isEmpty()) {
								intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", localTitle);
							}

							final Intent loadIntent = Audioplayer_1613938126_f94335d258_PlaylistManager.createLoadIntent(this, "Audioplayer_1613938126_f94335d258_playlist.json");
							PendingIntent loadTrackIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);

							intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT", loadTrackIntent);
							PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);

							if (pendingIntent != null) {
								if (audioCacheService != null) {
									audioCacheService.downloadItem(audioItem.uri, false, true, pendingIntent);
								} else {
									Intent cacheItemIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheItemIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
									cacheItemIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
									cacheItemIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(cacheItemIntent);
								}

								String eventName = getEventName();
								String eventParam = getActivityTitleForAnalytics();
							} else {
								int messageRes = R.string.error_unable_to_start_audio_service;
								Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
							}
						}
					}
				}

				break;
			// Queues a download only, with AUTOPLAY false, for downloadable items that are not
			// live streams.
			case 12: // Download without playing
				if (playlist != null) {
					audioItem = playlist.getItem(trackNumber);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.uri);
						} else {
							Intent cacheItemIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheItemIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
							cacheItemIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
							startService(cacheItemIntent);
						}
					}
				}
				break;
			// Canceling needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(trackNumber);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;

			case 14: // Play
			case 15:
				playTrack(trackNumber);
				{
					String eventName = getEventName();
					String eventParam = getActivityTitleForAnalytics();
				}
				break;
			// Pause and stop act only when the service holds this playlist and the chosen row is
			// its current track. Other rows are ignored.
			case 16: // Pause
			case 17: // Stop
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					final boolean isActivePlaylist = playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(trackNumber);
					if (isActivePlaylist) {
						audioService.startPosition = 0;
						audioService.setAutoResume(false);

						if (item.getGroupId() == 16) {
							// Pause
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						} else {
							// Stop
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			// Resets the track's stored progress to 0. If it is the playing track, the service
			// also seeks to 0. The list is redrawn only when something was reset.
			case 18:
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean deleted = false;
					final boolean isActivePlaylist = playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(trackNumber);
					if (isActivePlaylist) {
						audioService.startPosition = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getUri(trackNumber), 0);
						}

						deleted = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getUri(trackNumber), 0);

							deleted = true;
						}
					}

					if (deleted) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Removes the cached copy through the bound service, or through a DELETE intent to the
			// cache service when not bound.
			case 19: // Remove from cache
				if (playlist != null) {
					audioItem = playlist.getItem(trackNumber);
					if (audioItem != null) {
						if (audioCacheService == null) {
							Intent cacheItemIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheItemIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
							startService(cacheItemIntent);
						} else {
							audioCacheService.deleteItem(audioItem.uri);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Wires the controls and list, restores saved state, reads auto-play extras, then either asks
	 * the playlist manager to load the playlist or builds it directly from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1613938126_f94335d258_activity_title);

		{ // Inflate music controls, or hide if not defined
			// The music controls are inflated into the stub. If inflation yields no view, the stub
			// is hidden.
			ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
			if (stub != null) {
				stub.setLayoutResource(R.layout.music_controls);
				// NO_ID leaves the inflated root with the id it has in its own layout instead of
				// assigning a new one.
				stub.setInflatedId(View.NO_ID);
				View content = stub.inflate();
				if (content == null) {
					stub.setVisibility(View.GONE);
				}
			}
		}

		// These lookups run after the stub is inflated, since the buttons belong to the inflated
		// layout.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// The list uses a vertical LinearLayoutManager, which saveListPosition and
		// restoreListPosition rely on.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);
		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// labelId stays -1 until it is looked up once.
		if (labelId == -1) {
			// AppUtils supplies the label used for the app name in share texts.
			labelId = AppUtils.getAppLabelId(this);
		}

		boolean gettingTrackInfo = false;
		// Restores track-info dialog data, the title line and the refresh flags written by
		// onSaveInstanceState. The key "LastBad7Html" must match the key used there.
		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedState.getString("LastBad7Html");

			// A saved pending item means an info fetch was in progress. gettingTrackInfo then
			// forces a fresh playlist load below.
			pendingItem = savedState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingItem != null;
			trackInfoTitle= savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);

			mstatusText = savedState.getString("StatusText");
			if (mstatusText != null) {
				setTrackTitle(mstatusText);
			}

			refreshInProgress = savedState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}

		// Launch extras are read only on a fresh creation, so recreating after rotation does not
		// replay auto-play.
		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null && savedState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// A notification launch leaves the current playback alone instead of starting track 0.
		if (savedState == null && !fromNotification) {
			autoPlayPending = true;
		}

		// If the manager is idle: an expandable playlist is requested asynchronously and arrives
		// in PlaylistManagerReceiver; otherwise it is built here from resource arrays. If the
		// manager is busy, only the flags are recomputed on a fresh start, and the refresh spinner
		// is shown while it expands.
		if (!Audioplayer_1613938126_f94335d258_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613938126_f94335d258_track_types, R.array.Audioplayer_1613938126_f94335d258_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// While track info is shown or being fetched, 0 is passed
				// instead.
				long maxAgeMillis = showingTrackInfo || gettingTrackInfo ? 0 : AlarmManager.INTERVAL_DAY;
				// The LOAD request names the saved JSON file and a maximum age: 0 while track info
				// is involved, otherwise AlarmManager.INTERVAL_DAY, which is 86,400,000 ms.
				Intent loadIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.action.LOAD", null, this, Audioplayer_1613938126_f94335d258_PlaylistManager.class);
				loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938126_f94335d258_playlist.json");
				loadIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(loadIntent);
			} else {
				Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
				playlistBuilder.folder = "Audioplayer_1613938126_f94335d258/playlist_13";
				Playlist.PlaylistExpander trackBuilder = playlistBuilder.fromResources(this, R.array.Audioplayer_1613938126_f94335d258_track_files, R.array.Audioplayer_1613938126_f94335d258_track_titles, R.array.Audioplayer_1613938126_f94335d258_track_descriptions, R.array.Audioplayer_1613938126_f94335d258_track_types);
				// The id is the class name, which isSameAs comparisons with the service's playlist
				// depend on.
				trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				trackBuilder.shuffleMode = getShuffleMode();
				trackBuilder.repeatMode = getRepeatMode();
				trackBuilder.id = getClass().getName();
				playlist = trackBuilder.build();

				// Creates the adapter and may run pending auto-play if the service is already
				// bound.
				refreshPlaylistView();
			}
		} else {
			if (savedState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613938126_f94335d258_track_types, R.array.Audioplayer_1613938126_f94335d258_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audioplayer_1613938126_f94335d258_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		// Set the volume to correspond to media volume
		// Hardware volume keys adjust media volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.load();

		// Records the display rotation at creation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
				getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// Passing -1 makes applyThemeColors read the active color from the toolbar theme.
		applyThemeColors(-1);
	}

	/**
	 * Build a friendly-formatted description of an audio song. "Once Upon A Time (Hornblower)"
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Worked examples. Title "A", album "B", year "1999": "A (B, 1999)". Artist "C" only: "A
		// (C)". Artist and year: "A (C, 1999)". No album, artist or year: "A". Remote items get a
		// space and the URI appended. An item without a title gives only its URI.
		String artistText = "";
		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				final String songTitle = item.title;
				final String albumTitle = item.album;
				final String artistName = item.artist;
				final String yearText = item.year;
				final boolean hasAlbumTitle = albumTitle != null && albumTitle.length() > 0;
				final boolean hasArtistName = artistName != null && artistName.length() > 0;
				final boolean hasYearText = yearText != null && yearText.length() > 0;

				if (!hasAlbumTitle && !hasArtistName && !hasYearText) {
					artistText = songTitle;
				} else {
					artistText = songTitle + " ";
					String separator = "(";
					if (hasAlbumTitle) {
						artistText += separator + albumTitle;
						separator = ", ";
						if (hasArtistName) {
							artistText += separator + artistName;
						}
						if (hasYearText) {
							artistText += separator + yearText;
						}
					} else {
						if (hasArtistName) {
							artistText += separator + artistName;
							separator = ", ";
						}
						if (hasYearText) {
							artistText += separator + yearText;
						}
					}
					separator = ")";
					artistText += separator;
				}

				if (item.isRemote()) {
					artistText = artistText.length() > 0 ? artistText + " " : artistText;
					artistText += item.uri;
				}
			} else {
				if (item.uri != null && item.uri.length() > 0) {
					artistText = item.uri;
				}
			}
		}

		// The result is always wrapped in the listening_to string, even when the text built above
		// is empty.
		String nowPlayingMessage = getString(R.string.listening_to, artistText);

		return nowPlayingMessage;
	}

    /**
     * Managed dialogs: id 2 shows track info and id 3 is the indeterminate progress dialog shown
     * during a fetch. onPrepareDialog fills them each time they are shown.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2: // Track Info
			{
				LayoutInflater factory = LayoutInflater.from(this);
				int contentViewId = R.layout.audio_track_info;
				// Kept in a field so onPrepareDialog can fill the views and onSaveInstanceState
				// can read the scroll offset.
				trackInfoView = factory.inflate(contentViewId, null);

				AlertDialog.Builder  dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder = dialogBuilder.setTitle(R.string.track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public final void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						});
				dialog = dialogBuilder.create();
			}

			break;

			case 3: // Getting track info
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Canceling the progress dialog cancels the fetch and removes the dialog, so the
				// next showDialog(3) builds a new one and starts a new fetch.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(3); // Getting track info
						}
					}
				});
				dialog = progressDialog;
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share item is forced into the action bar when enabled. The refresh item is kept only
	 * when needRefreshAction is set, and a refresh requested before the menu existed starts its
	 * progress now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showActionShare) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Calls the base class's three-argument overload with the same inflater and menu.
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);
		AdManager.load();
	}

	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		audioService = null;

		super.onDestroy();
	}

	/**
	 * With a refresh item present, its action view is expanded as progress and the flag is
	 * cleared. Without one, the flag stays true so onCreateOptionsMenu expands it later.
	 */
	private void startRefreshProgress() {
		boolean startProgress = true;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgress = false;
		}
		refreshInProgress = startProgress;
	}

	/**
	 * Collapses the action view if present, and always clears the deferred flag.
	 */
	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		refreshInProgress = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int itemId = item.getItemId();
		Playlist.ShuffleMode shuffleMode;
		Playlist.RepeatMode repeatMode;
		switch (itemId) {
			case R.id.shuffle_mode_on:
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.shuffle_mode_off:
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			// Only shows a toast saying there is no current track.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			// Saves the scroll position before expansion replaces the list, so refreshPlaylistView
			// can restore it.
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				String eventName = getEventName();
				String eventParam = getActivityTitleForAnalytics();
				handled = true;
				break;
			}

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			// Prefers the service's now-playing text when the service is prepared and the text is
			// not the no_track placeholder, appending the URI for remote items. Otherwise it
			// describes the playlist's current item, and finally falls back to the app name.
			case R.id.share:
				String artistText = "";
				if (audioService != null && audioService.isPrepared()) {
					String songTitle = audioService.getNowPlayingText();
					if (songTitle != null && songTitle.length() > 0 && !songTitle.equals(getString(R.string.no_track))) {
						artistText = getString(R.string.listening_to, songTitle);
					}

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						artistText = artistText.length() > 0 ? artistText + " " : artistText;
						artistText += currentItem.uri;
					}

				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					artistText = buildNowPlayingText(currentItem);
				}

				if (artistText.length() == 0) {
					final String unknownArtistText = AppUtils.getAppName(this, labelId);
					artistText = getString(R.string.listening_to, unknownArtistText);
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, artistText);
				startActivity(shareIntent);

				handled = true;
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu shuffleModeSubMenu = shuffleModeMenu.getSubMenu();
			if (shuffleModeSubMenu != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// Checks the submenu entry that matches the current mode. The repeat switch below
				// maps unknown modes to off.
				int menuItem = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleMenuItem = shuffleModeSubMenu.findItem(menuItem);
				if (shuffleMenuItem != null) {
					shuffleMenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
			if (repeatModeSubMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int menuItem;
				switch (repeatMode) {
					case OFF:
						menuItem = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuItem = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuItem = R.id.repeat_mode_all;
						break;
					default:
						menuItem = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatMenuItem = repeatModeSubMenu.findItem(menuItem);
				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the first fully visible row together with playback state, so the list reopens at
		// the same place.
		saveListPosition();

		// Note when we get ready to destroy this activity
		retainingInstance = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Ads are reloaded on restart only for expandable playlists.
		if (playlistExpandable) {
			AdManager.reload();
		}
	}

	@Override
	// This is called only after Activity's onStart but before onResume
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * A swatch of -1 means none was found, so only the title color is applied. Otherwise the music
	 * controls take the swatch as background.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchRgb, int swatchTitleRgb) {
		if (swatchRgb != -1) {
			themeColor = swatchRgb;

			LinearLayout controlView = (LinearLayout)findViewById(R.id.music_controls);
			if (controlView != null) {
				controlView.setBackgroundColor(themeColor);
			}
		}
		applyThemeColors(swatchTitleRgb);
	}

	/**
	 * Binds the audio service with a START intent and PLAYER_TYPE 0 unless a bind is bound or
	 * pending. Binds the cache service and registers the three local receivers, each only if not
	 * already registered, all undone in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service binding is requested on every start. onStop unbinds it only after
		// onServiceConnected has set cacheBound.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null) {
			// Register receivers
			IntentFilter playbackFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
			playbackFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
			playbackFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
			playbackFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
			playbackFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
			playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// This receiver handles state, position, track, text and error broadcasts from the
			// audio service.
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, playbackFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Draws the seek bar from the current service reference, which may still be null before
		// the connection arrives.
		updateSeekBar();
	}

	/**
	 * Saves what onCreate reads back. The dialog scroll offset is captured only while the info
	 * dialog is showing and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			int scrollViewId = R.id.scrollview;
			View scrollView = trackInfoView.findViewById(scrollViewId);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Keeps a refresh spinner that had to be deferred, so it can be restarted after
		// recreation.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", mstatusText);
	}

	/**
	 * Saves an expandable playlist unless the manager is saving or expanding, cancels cache work,
	 * unbinds both services, unregisters receivers and drops cached views.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Skipping the save while the manager is busy avoids racing its own write of the same
		// file.
		if (playlistExpandable) {
			if (!Audioplayer_1613938126_f94335d258_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Clearing serviceBindRequested lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Both views are found again lazily, and updateSeekBar always looks up the seek bar
		// afresh.
		trackTitleView = null;
		seekBar = null;

		stopRefreshProgress();
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * With -1 the active color comes from the toolbar theme's text color; otherwise the given
	 * color is used. The inactive color is a secondary text color derived from the active one, and
	 * falls back to the active color when no toolbar theme exists.
	 */
	private void applyThemeColors(int primaryColor) {
		if (primaryColor == -1) {
			// Get the primary color from the theme
			int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				Context toolbarContext = ThemeUtils.createThemedContext(this, toolbarTheme);

				// Get a contrasting primary color
				primaryColor = ThemeUtils.getTextColor(toolbarContext);
				activeColor = primaryColor;
			}
		} else {
			activeColor = primaryColor;
		}

		// If the theme lookup fails, inactiveColor still gets the previous active value instead of
		// staying stale.
		inactiveColor = activeColor;

		int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			Context toolbarContext = ThemeUtils.createThemedContext(this, toolbarTheme);

			// Get a contrasting primary color from the background color
			inactiveColor = ThemeUtils.getSecondaryTextColor(toolbarContext, activeColor);
		}

		ImageView playImageView = (ImageView)findViewById(R.id.play);
		if (playImageView != null) {
			playImageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImageView = (ImageView)findViewById(R.id.pause);
		if (pauseImageView != null) {
			pauseImageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}

		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}

		ImageView imageView = (ImageView)findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		// Shuffle and repeat start with the inactive tint. updateShuffleIcon and updateRepeatIcon
		// switch to the active tint per mode.
		imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Setting a sound needs mounted external storage, a valid track, a track that is not a live
	 * stream, and, for ringtones, a phone radio. The work is done by SetRingtoneService, given the
	 * item, the playlist folder and the RingtoneManager type.
	 */
	private void setTrackAsSound(int position, int ringtoneType) {
		final boolean externalStorageAvailable = isExternalStorageMounted();
		if (externalStorageAvailable) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// A live stream has no fixed file, so the toast names which sound type could
					// not be set.
					if (item.type.isLiveStream()) {
						final String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
						return;
					}

					if (!hasTelephony()) {
						if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							return;
						}
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts. Read-only and other states report unavailable.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		final boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);
		return externalStorageAvailable;
	}

	/**
	 * Both time labels are looked up lazily and ignored when the controls layout lacks them.
	 */
	private void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Maps only RingtoneManager's ringtone, notification and alarm types. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int typeResId;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeResId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeResId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				typeResId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		String ringtoneTypeName = getString(typeResId);
		return ringtoneTypeName;
	}

	/**
	 * "Audio" lowercased plus "_event" gives "audio_event".
	 */
	private static String getEventName() {
		final String activityType = "Audio";
		String eventName = activityType.toLowerCase() + "_event";
		return eventName;
	}

	/**
	 * mstatusText is updated even when no title view exists, so later comparisons and saved state
	 * still see the last title.
	 */
	private void setTrackTitle(String title) {
		mstatusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Updates the local playlist and the service's playlist, redraws the icon, persists the mode
	 * and optionally shows a toast. Only switching to SHUFFLE reorders tracks; SEQUENTIAL just
	 * records the mode.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		// Set both loaded playlist on this end and playlist on service end.

		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				// Only shuffle the service's list if not the same as ours
				if (playlist == null || servicePlaylist.hasSameOrder(playlist) != true) {
					// Shuffled when there is no local playlist or hasSameOrder reports a different
					// order from ours.
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(shuffleMode);

		SharedPreferences sp = getPlayerPrefs();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				// Stored by enum name, which getSavedShuffleMode turns back with valueOf. Renaming
				// an enum constant would make the stored value throw on read.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit writes synchronously, so the mode is on disk before the method returns.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Set the repeat mode. Set both loaded playlist on this end and playlist on service end.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// Unlike shuffle, repeat is set on the service itself rather than on its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences sp = getPlayerPrefs();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * SEQUENTIAL resets the drawable and uses the inactive tint. SHUFFLE keeps the current
	 * drawable and uses the active tint.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton == null) {
			return;
		}

		int colorFilter;
		switch (shuffleMode) {
			case SEQUENTIAL:
				Drawable drawable = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
				shuffleButton.setImageDrawable(drawable);
				colorFilter = inactiveColor;
				break;
			case SHUFFLE:
				colorFilter = activeColor;
				break;
			default:
				drawable = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
				shuffleButton.setImageDrawable(drawable);
				shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
		}

		shuffleButton.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * OFF shows the plain repeat icon in the inactive color. ONE_TRACK shows the repeat-one icon.
	 * ALL_TRACKS shows the plain icon. Unknown modes fall back to the inactive plain icon.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		int colorFilter;
		ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatButton == null) {
			return;
		}

		Drawable drawable;
		switch (repeatMode) {
			case OFF:
				drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
				repeatButton.setImageDrawable(drawable);
				colorFilter = inactiveColor;
				break;
			case ONE_TRACK:
				drawable = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
				repeatButton.setImageDrawable(drawable);
				colorFilter = activeColor;
				break;
			case ALL_TRACKS:
				drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
				repeatButton.setImageDrawable(drawable);
				colorFilter = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
				repeatButton.setColorFilter(colorFilter);
				colorFilter = activeColor;
				break;
			default:
				drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
				repeatButton.setImageDrawable(drawable);
				repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
		}

		repeatButton.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * One Toast is reused, so rapid mode toggles replace its text instead of queueing several
	 * toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * For id 2, fills the info view from the trackInfo fields and hides each section whose text is
	 * empty. For id 3, starts the fetch for pendingItem that ends in showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Track Info
			if (showingTrackInfo && trackInfoView != null) {
				// The title
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					String titleString;
					// An empty or missing title shows the track_has_no_title string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleString = trackInfoTitle;
					} else {
						titleString = getString(R.string.track_has_no_title);
					}
					titleTextView.setText(titleString);
				}

				// Artist
				View artistHeadingTextView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each section has a heading, a divider line and a text view that are shown or
				// hidden together.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingTextView != null) {
						artistHeadingTextView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingTextView != null) {
						artistHeadingTextView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				// Album
				View albumHeadingTextView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingTextView != null) {
						albumHeadingTextView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingTextView != null) {
						albumHeadingTextView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				// Year
				View yearHeadingTextView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingTextView != null) {
						yearHeadingTextView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingTextView != null) {
						yearHeadingTextView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				// Shoutcast info
				View shoutcastHeadingTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingTextView != null) {
						shoutcastHeadingTextView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingTextView != null) {
						shoutcastHeadingTextView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				// Description
				View descriptionHeadingTextView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingTextView != null) {
						descriptionHeadingTextView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						int scrollViewId = R.id.scrollview;
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(scrollViewId);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog lays out its content;
							// scrolling before layout would have no height to scroll into.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
						// Returns after restoring the scroll, since the description is the last
						// section.
						return;
					}
				} else {
					if (descriptionHeadingTextView != null) {
						descriptionHeadingTextView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
			return;
		} else if (id == 3) { // Getting track info
			// A null pending item, as when the dialog is reshown with nothing to fetch, removes
			// the progress dialog through a posted call.
			final AudioItem item = pendingItem;
			if (item != null) {
				// Live streams fetch stream metadata unless this URI failed last time. A failure
				// records the URI in lastBadHtml and shows empty info.
				if (item.type.isLiveStream()) {
					if (isNewBadHtml(item.uri)) {
						pendingItem = item;
						TrackInfoListener callback = new TrackInfoListener() {
							@Override
							public void onTrackInfo(ShoutcastInfo result) {
								showTrackInfo(item, result);
							}

							@Override
							public void onTrackInfoError() {
								lastBadHtml = item.uri;
								showTrackInfo(item, ShoutcastInfo.empty());
							}
						};
						StreamMetadataTask streamTrackInfoTask = new StreamMetadataTask(callback);
						infoTask = streamTrackInfoTask;
						streamTrackInfoTask.execute(item.uri);
					} else {
						ShoutcastInfo info = ShoutcastInfo.empty();
						showTrackInfo(item, info);
					}
				} else {
					// Files use AssetInfoTask for bundled assets and StreamInfoTask otherwise.
					// Errors show the info dialog with null info, which leaves artist, album and
					// year empty.
					pendingItem = item;
					TrackInfoListener callback = new TrackInfoListener() {
						@Override
						public void onTrackInfo(ShoutcastInfo result) {
							showTrackInfo(item, result);
						}

						@Override
						public void onTrackInfoError() {
							showTrackInfo(item, null);
						}
					};
					if (item.isAsset()) {
						AssetInfoTask assetTrackInfoTask = new AssetInfoTask(callback);
						infoTask = assetTrackInfoTask;

						try {
							String assetFile = item.uri;
							// Without a playlist the fixed asset folder is used. A non-empty
							// folder is prefixed, so "a.mp3" becomes "folder/a.mp3".
							String folder = playlist != null ? playlist.folder : "Audioplayer_1613938126_f94335d258/playlist_13";
							String assetFileName = assetFile;
							boolean inFolder = folder != null && !"".equals(folder);
							if (inFolder) {
								assetFileName = folder + "/" + assetFile;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetFileName);
							assetTrackInfoTask.execute(afd);

						} catch (IOException e) {
							// An asset that cannot be opened still ends in the info dialog, posted
							// so it runs after this preparation returns.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;

							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										showTrackInfo(item, null);
									}
								});
							}
						}

					} else {
						StreamInfoTask streamTrackInfoTask = new StreamInfoTask(callback);
						infoTask = streamTrackInfoTask;
						streamTrackInfoTask.execute(item.uri);
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3); // Getting track info
						}
					});
				}
			}
		}
	}

	/**
	 * Clears the fetch state at once, then posts the UI work: remove the progress dialog, build
	 * the texts and show the info dialog.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
		infoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3); // Getting track info

					// Null info, or the ShoutcastInfo.empty() instance compared by reference,
					// shows only the item title with no stream summary.
					if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
						// Title
						String newLine = System.getProperty("line.separator");
						// With a song title from the stream, the dialog title is the item title, a
						// blank line, then the song title.
						trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0 ? item.title + newLine + newLine + shoutcastInfo.getSongTitle() : item.title;

						// Simple listener summary
						trackInfoShoutcast = getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						// The summary lists, on separate lines: online or offline status (nonzero
						// status counts as online), current and unique listeners, peak listeners,
						// maximum listeners and bitrate.
						trackInfoShoutcast += newLine;
						trackInfoShoutcast += getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners);
						trackInfoShoutcast += newLine;
						trackInfoShoutcast += getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners);
						trackInfoShoutcast += newLine;
						trackInfoShoutcast += getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners);
						trackInfoShoutcast += newLine;
						trackInfoShoutcast += getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
						if (shoutcastInfo.status == ShoutcastInfo.NOT_A_STREAM) {
							// A file's tags: no stream status; artist, album and year are shown instead
							trackInfoShoutcast = "";
						}

					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}

					// Null info gives empty strings, which hide these sections in onPrepareDialog.
					trackInfoArtist = shoutcastInfo != null ? shoutcastInfo.artist : "";
					trackInfoAlbum = shoutcastInfo != null ? shoutcastInfo.album : "";
					trackInfoYear = shoutcastInfo != null ? shoutcastInfo.year : "";
					trackInfoDescription = item.description;

					// A fresh dialog starts scrolled to the top.
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(2); // Track Info
					boolean isNewBadHtml = isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Looks up the seek bar afresh on every call. Without a service on this playlist, everything
	 * resets to 0:00 and the no_track title.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}

		if (audioService == null || !isPlayingCurrentPlaylist()) {
			seekBar.setEnabled(false);
			seekBar.setProgress(0);

			boolean isPlaying = false;
			updatePlayPauseButtons(isPlaying);

			String time = "0:00";
			setCurrentTime(time);

			time = "0:00";
			setTotalTime(time);

			String title = getString(R.string.no_track);
			setTrackTitle(title);
			stopBlinking();

			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			// With the service on this playlist, the bar is enabled. Once the service is prepared,
			// max is set to the duration and position, times and title are synced.
			seekBar.setEnabled(true);

			if (audioService.isPrepared()) {
				seekBar.setMax(audioService.getDuration());

				// A null title view counts as needing a title. playTrack nulls it so that the
				// now-playing text is pulled here after a new track starts.
				if (trackTitleView == null || (mstatusText == null || mstatusText.equals(getString(R.string.no_track)))) {
					String title = audioService.getNowPlayingText();
					setTrackTitle(title);
				}

				int trackPosition = audioService.getCurrentPosition();
				// A position of -1 means unknown and shows as 0:00. A duration of -1 does the same
				// for the total time.
				if (trackPosition != -1) {
					seekBar.setProgress(trackPosition);

					String time = TimeFormatter.format(trackPosition);
					setCurrentTime(time);

				} else {
					int position = 0;
					seekBar.setProgress(position);

					String time = "0:00";
					setCurrentTime(time);
				}

				int trackDuration = audioService.getDuration();
				{
					String time = trackDuration != -1 ? TimeFormatter.format(trackDuration) : "0:00";
					setTotalTime(time);
				}

				// Restarts the one-second progress loop, which stops itself once playback ends.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				int position = 0;
				seekBar.setProgress(position);
			}

			// User drags always update the time label, but seek the service only when it holds
			// this playlist. Changes made in code arrive with fromUser false and are ignored.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						if (audioService != null) {
							if (isPlayingCurrentPlaylist()) {
								audioService.seekTo(progress);
							}

							String time = TimeFormatter.format(progress);
							setCurrentTime(time);
						}
					}
				}

				@Override
				public final void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public final void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			boolean isPlaying = audioService == null ? false : audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}
	}

	/**
	 * Creates the adapter on first use or swaps in the current playlist, restores the scroll
	 * position, then runs any pending auto-play if the service is bound.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1613938126_f94335d258);
			recyclerView.setAdapter(playlistAdapter);
		} else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean currentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Auto-play starts only when the service is stopped, or paused on another
				// playlist, so a paused session of this playlist is not restarted.
				if (audioService.isStopped() || (audioService.isPaused() && !currentPlaylist)) {
					playTrack(autoPlayTrack);
				}
				// autoPlayTrack is cleared even when nothing was played.
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean currentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !currentPlaylist)) {
					playTrack(0);
				}
			} else {
				// Without pending auto-play there is nothing more to clear.
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * The manager reads the playlist from its static loaded-playlist slot rather than from the
	 * intent, so setLoadedPlaylist must come before the SAVE request.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.action.SAVE", null, this, Audioplayer_1613938126_f94335d258_PlaylistManager.class);
		saveIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938126_f94335d258_playlist.json");
		Audioplayer_1613938126_f94335d258_PlaylistManager.setLoadedPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Seeds the manager with a playlist configured with the folder, modes and id, then asks it to
	 * expand the resource arrays and save the result. The outcome arrives as PLAYLIST_EXPANDED or
	 * ERROR in PlaylistManagerReceiver.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1613938126_f94335d258_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.folder = "Audioplayer_1613938126_f94335d258/playlist_13";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = this.getClass().getName();
		Audioplayer_1613938126_f94335d258_PlaylistManager.setLoadedPlaylist(expander.build());
		expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613938126_f94335d258_track_files);
		expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613938126_f94335d258_track_titles);
		expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613938126_f94335d258_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613938126_f94335d258_track_types);
		expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613938126_f94335d258_playlist.json");
		expandIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);

		startRefreshProgress();
	}

	private SharedPreferences getPlayerPrefs() {
		// Shared by getPlayerPrefs callers for the PLAYLIST_MODE and REPEAT_MODE keys.
		SharedPreferences playerPrefs = getSharedPreferences("com.ixlerel.dev291430.app1199512.AudioActivity", Context.MODE_PRIVATE);
		return playerPrefs;
	}

	/**
	 * The saved value comes first, with OFF as its default. The playlist, service and OFF
	 * fallbacks apply only if getPlayerPrefs yields null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = getSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private Playlist.RepeatMode getSavedRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences sp = getPlayerPrefs();
		if (sp != null) {
			String repeatModeName = sp.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			// valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
			// constant.
			repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode getSavedShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences sp = getPlayerPrefs();
		if (sp != null) {
			String shuffleModeName = sp.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
		}
		return shuffleMode;
	}

	private void restoreListPosition() {
		// getPreferences uses a file private to this activity, separate from the player
		// preferences.
		SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
		if (sp != null) {
			int index = sp.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			// -1 means no row is fully visible, for example an empty list, and is stored as 0.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}

			SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					// Playback state is stored by enum name along with the current index.
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Moves the local cursor, then plays the adapter's item at that index through the service.
	 * Nothing is sent when the adapter or item is missing, or the service is not yet bound.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem playItem = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(index) : null;
		if (playItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", index);
				startService(intent);
				// Forces updateSeekBar to fetch the new now-playing title.
				trackTitleView = null;

				// If not bound yet, binds using the same play intent; otherwise the seek bar is
				// refreshed directly.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * True if this activity is playing the same playlist as the service. False, if the service
	 * isn't even instantiated, or if they're playing different playlists.
	 */
	private boolean isPlayingCurrentPlaylist() {
		// Both a service and a playlist are needed. Comparison uses Playlist.isSameAs.
		if (audioService != null && playlist != null) {
			boolean currentPlaylist = playlist.isSameAs(audioService.getPlaylist());
			return currentPlaylist;
		}
		return false;
	}

	/**
	 * Does nothing if the time view was never found.
	 */
	private void stopBlinking() {
		if (blinkTask != null && currentTimeView != null) {
			blinkTask.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean canWriteSettings() {
		boolean canWriteSettings = true;
		int sdkVersion = Build.VERSION.SDK_INT;
		// Before API 23, WRITE_SETTINGS is granted at install, so true is returned.
		if (sdkVersion >= 23) {
			canWriteSettings = Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}

	/**
	 * Remembers the request, then explains the need. Allow opens the system write-settings screen
	 * for this package with request code 50, and the result comes back in onActivityResult. Deny
	 * or cancel drops the request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int position) {
		pendingRequestCode = requestCode;
		pendingItemIndex = position;

		String message = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener permissionsListener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
						startActivityForResult(intent, 50); // Write settings
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestCode = -1;
						pendingItemIndex = -1;
				}
			}
		};

		showPermissionDialog(message, permissionsListener, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingItemIndex = -1;
			}
		});
	}

	/**
	 * If storage permission is granted, the sound is set and the request cleared. If a rationale
	 * is due, a dialog comes first. Otherwise the system prompt is shown directly, and its answer
	 * returns to onRequestPermissionsResult with the same code.
	 */
	private void checkStoragePermission(int requestCode, int position) {
		pendingRequestCode = requestCode;
		pendingItemIndex = position;

		int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasPermission == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 2:
					setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 1:
					setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 3:
					setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingRequestCode = -1;
			pendingItemIndex = -1;
		}
		else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			String message = getString(R.string.file_save_permission_request);
			DialogInterface.OnClickListener permissionsListener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							// The stored pendingRequestCode (1 to 3) becomes the permission
							// request code, routing the answer to the matching case.
							ActivityCompat.requestPermissions(Audioplayer_1613938126_f94335d258.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingItemIndex = -1;
					}
				}
			};

			showPermissionDialog(message, permissionsListener, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingRequestCode = -1;
					pendingItemIndex = -1;
				}
			});
		} else if (!(hasPermission == PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
		}
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener permListener, DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.allow_access, permListener)
				.setNegativeButton(R.string.deny_access, permListener)
				.setOnCancelListener(onCancelListener)
				.create()
				.show();
	}

	/**
	 * An empty grantResults, as from an interrupted request, counts as denied. The pending request
	 * is cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingItemIndex = -1;
	}

	// Hands the newly loaded playlist to the service, keeping the service's current track selected
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Both shown callers set playlist to the new list first, so matches compares the service's
		// list with the new one. The service's current track is found by its index when that item
		// is the service's current item, otherwise by item, then by URI.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.matches(playlist)) {
					// A service playing a different playlist keeps it.
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state onto the new list before handing it over.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	/**
	 * Applies playlist manager results. LOADED and EXPANDED replace the local playlist, reapply
	 * the stored modes, sync the service and redraw. NOT_LOADED triggers an expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the local playlist is replaced. It is true when the service
				// exists and has no playlist or the same one as the old local list.
				boolean replaceServicePlaylist = true;
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))) {
					replaceServicePlaylist = false;
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Audioplayer_1613938126_f94335d258_PlaylistManager.getLoadedPlaylist();

				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					// The loaded playlist is written back through the manager.
					savePlaylist();

					if (replaceServicePlaylist) {
						// The service is playing the playlist
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					updateSeekBar();

					// Restarts blinking if the service is paused on the new playlist.
					if (audioService != null && isPlayingCurrentPlaylist()) {
						AudioService.PlaybackState state = audioService.getState();
						if (state == AudioService.PlaybackState.Paused) {
							if (blinkTask != null) {
								blinkTask.start();
							}
						}
					}
				}
			} else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do
			} else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist, so it is rebuilt from resources by expansion.
				expandPlaylist();
			} else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean replaceServicePlaylist = true;
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))) {
					replaceServicePlaylist = false;
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Audioplayer_1613938126_f94335d258_PlaylistManager.getLoadedPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					// Expansion already saves (SAVE_AFTER_EXPANDING), so only the service is
					// updated here.
					if (replaceServicePlaylist) {
						// The service is playing the playlist
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}

				stopRefreshProgress();
			} else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938126_f94335d258.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING stops the refresh spinner. valueOf throws for a status name
				// that is not a PlaylistStatus constant.
				String statusName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Receives both ringtone results, but neither branch does anything.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Mirrors audio service broadcasts into the controls. Every broadcast is ignored unless the
	 * service holds this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Don't handle events if not requesting current playlist
			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
				final int playerType = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
				// The STATE extra is parsed by enum name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state) {
					// Playing refreshes the seek bar, which also restarts the progress loop, and
					// stops blinking. Paused starts blinking.
					case Playing:
						updateSeekBar();
						boolean isPlaying = true;
						updatePlayPauseButtons(isPlaying);
						stopBlinking();
						break;

					case Paused:
						isPlaying = false;
						updatePlayPauseButtons(isPlaying);
						if (blinkTask != null) {
							blinkTask.start();
						}
						break;

					// Stopped resets the bar and time. A real title is blanked, while the no_track
					// placeholder is left as is.
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						String time = "0:00";
						setCurrentTime(time);

						isPlaying = false;
						updatePlayPauseButtons(isPlaying);
						stopBlinking();

						if (mstatusText != null) {
							if (!mstatusText.equals(getString(R.string.no_track))) {
								String title = "";
								setTrackTitle(title);
							}
						}
						break;

					// Preparing shows the pause button and a zeroed bar while the track loads.
					case Preparing:
						if (audioService != null) {
							String title = audioService.getNowPlayingText();
							setTrackTitle(title);
						}

						isPlaying = true;
						updatePlayPauseButtons(isPlaying);
						stopBlinking();

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						time = "0:00";
						setCurrentTime(time);
						break;

					default:
						break;
				}
				// The list is redrawn after every state change so the row icons follow playback.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
				// The new position defaults to 0 when the extra is missing.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);

					String time = TimeFormatter.format(position);
					setCurrentTime(time);
				}
			} else if ("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text becomes the no_track placeholder. While stopped, a real title already
				// showing is blanked instead of replaced.
				String title = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
				if (title != null && title.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (mstatusText != null && !mstatusText.equals(getString(R.string.no_track))) {
							title = "";
						}
					}
				} else {
					title = getString(R.string.no_track);
				}
				setTrackTitle(title);
			} else if ("com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
				// Errors replace the title line with the service's message.
				String message = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Reconciles the cache service's records for every track with the files on disk and with
	 * playback, on a background thread. It returns true when any record changed, and the list is
	 * then redrawn.
	 */
	final class CacheSyncTask extends AsyncTask<Object,Object,Object> {
		@Override
		protected final Object doInBackground(Object[] params) {
			boolean updated = false;
			// Without a playlist or cache service, false is returned.
			if (playlist == null || audioCacheService == null) {
				if (playlist != null) {
					updated = audioCacheService != null;
				}
				return updated;
			}

			// When CacheSettings.isCachingEnabled() is false, keepExisting is false. Every cached
			// entry is then unmarked and every DOWNLOADED one is reset to NONE, whether its file
			// exists or not.
			boolean keepExisting = CacheSettings.isCachingEnabled();
			// When enabled, queued items are downloaded during the sync.
			boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
			if (audioService != null) {
				// Only the current item of a service that holds this playlist is compared with
				// playback. Otherwise an empty item is used, so no track matches.
				boolean serviceIsCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				AudioItem cacheItemAudio;
				if (serviceIsCurrentPlaylist) {
					cacheItemAudio = audioService.getCurrentItem();
				} else {
					cacheItemAudio = AudioItem.empty();
				}

				int itemCount = playlist.size();
				// Each pass checks isCancelled so onStop's cancel ends the loop early.
				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					final AudioItem item = playlist.getItem(i);
					if (item == null) {
						continue;
					}
					final String uri = item.uri;
					final boolean itemIsCurrentPlaylist = serviceIsCurrentPlaylist;
					final boolean currentItem = item.isSameAs(cacheItemAudio);
					// A downloaded item whose file is gone is unmarked. A DOWNLOADED item keeps
					// its mark only if the file still exists; otherwise it falls back to NONE.
					if (audioCacheService.containsItem(uri)) {
						CacheItem cacheItem = audioCacheService.getItem(uri);

						if (cacheItem.downloaded) {
							boolean cacheExists = keepExisting && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
									new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
							if (!cacheExists) {
								boolean removeState = false;
								audioCacheService.setItemDownloaded(uri, removeState);
								updated = true;
							}
						} else {
							CacheItem.CacheState state = cacheItem.state;
							if (state == CacheItem.CacheState.DOWNLOADED) {
								boolean cacheExists = keepExisting && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
										new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
								if (cacheExists) {
									boolean keepState = true;
									audioCacheService.setItemDownloaded(uri, keepState);
								} else {
									// Does not exist, so assume not downloaded
									audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
								}
								updated = true;
							}
						}

						CacheItem.CacheState state = cacheItem.state;
						// Auto-download applies only to QUEUED items that are downloadable and not
						// live streams.
						if (autoDownload && state == CacheItem.CacheState.QUEUED) {
							if (item.isDownloadable()) {
								if (!item.type.isLiveStream()) {
									audioCacheService.download(item.uri);
								}
							}
						} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
							// PLAYING or STREAMING on any track other than the service's current
							// one becomes STOPPED.
							if (!itemIsCurrentPlaylist || !currentItem) {
								audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
								updated = true;
							}
						}
					}

					// The current track gets STREAMING or PLAYING while playing, depending on
					// isStreaming, and PAUSED while paused. Any other service state leaves its
					// record unchanged.
					if (itemIsCurrentPlaylist && currentItem) {
						CacheItem.CacheState state;
						if (audioService.isPlaying()) {
							boolean needsBuffering = audioService.isStreaming();
							if (needsBuffering) {
								state = CacheItem.CacheState.STREAMING;
							} else {
								state = CacheItem.CacheState.PLAYING;
							}
							audioCacheService.setItemState(uri, state);
							updated = true;
						} else if (audioService.isPaused()) {
							state = CacheItem.CacheState.PAUSED;
							audioCacheService.setItemState(uri, state);
							updated = true;
						}
					}
				}
			} else {
				// No service, so just file-sync
				int itemCount = playlist.size();
				// Without the audio service only file existence is checked; playback states are
				// left as they are.
				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					final AudioItem item = playlist.getItem(i);
					if (item == null) {
						continue;
					}
					final String uri = item.uri;
					if (audioCacheService.containsItem(uri)) {
						CacheItem cacheItem = audioCacheService.getItem(uri);

						if (cacheItem.downloaded) {
							boolean cacheExists = keepExisting && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
									new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
							if (!cacheExists) {
								boolean removeState = false;
								audioCacheService.setItemDownloaded(uri, removeState);
								updated = true;
							}
						} else {
							CacheItem.CacheState state = cacheItem.state;
							if (state == CacheItem.CacheState.DOWNLOADED) {
								boolean cacheExists = keepExisting && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
										new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
								if (cacheExists) {
									boolean keepState = true;
									audioCacheService.setItemDownloaded(uri, keepState);
								} else {
									// Does not exist, so assume not downloaded
									audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
								}
								updated = true;
							}
						}
					}
				}
			}
			return updated;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// A canceled task skips the redraw.
			if (!isCancelled()) {
				if ((Boolean)result) {
					if (recyclerView != null) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}
}
