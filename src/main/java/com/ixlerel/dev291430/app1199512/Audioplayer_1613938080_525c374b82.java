/*
 * Shows a list of audio tracks with play, pause, previous, next, seek, shuffle and repeat
 * controls, and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. The list is either built synchronously from resource arrays or loaded,
 * expanded and saved by a playlist manager service, whose results come back as local broadcasts to
 * PlaylistManagerReceiver. onStart binds both services and registers the receivers, and onStop
 * undoes all of it, so the service fields are only live in between. Most controls act on the
 * service only when isCurrentPlaylist finds the service playing this screen's list; otherwise they
 * change the local list. Shuffle and repeat modes are stored in shared preferences and applied to
 * both the local and the service's list. Row context-menu actions, chosen by group id, set
 * ringtones through a permission chain, share text, show a track info dialog fed by background
 * tasks, or manage cached downloads.
 */
package com.ixlerel.dev291430.app1199512;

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

import com.ixlerel.dev291430.app1199512.AudioService.PlaybackState;
import com.ixlerel.dev291430.app1199512.CacheItem.CacheState;
import com.ixlerel.dev291430.app1199512.Playlist.RepeatMode;
import com.ixlerel.dev291430.app1199512.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Handles the control buttons itself and passes itself to PlaylistAdapter's constructor, so row
 * clicks arrive in onItemClick and row context menus are built in onCreateTrackMenu.
 */
public class Audioplayer_1613938080_525c374b82
  extends AndromoActivity
  implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
     PlaylistAdapter.OnTrackMenuListener {

  private static boolean firstLaunch = true;

  /**
   * Static, so every instance of this activity shares one checker; isParentReachable asks it with
   * the string "material".
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  /**
   * Toolbar colour received in onToolbarSwatchReady; written only when that colour is not -1, and
   * then painted behind the music controls.
   */
  private int swatchColor;

  /**
   * Last text handed to setTrackTitle. Several handlers compare it with the no_track string to
   * decide whether the title may be overwritten or blanked, and it survives recreation under the
   * StatusText key.
   */
  private String statusText;

  /**
   * Set when audioServiceConnection connects and cleared only in onDestroy. onStop unbinds without
   * clearing it, so a non-null value does not prove the binding is live.
   */
  private AudioService audioService;

  /**
   * Registered in onStart and unregistered and nulled in onStop; the null check in onStart keeps a
   * receiver from being registered twice.
   */
  private AudioServiceReceiver audioServiceReceiver;

  /**
   * True from the cache connection callback until onStop unbinds; onStop calls unbindService only
   * when this is set.
   */
  private boolean cacheBound;

  /**
   * Bound cache service, null until cacheServiceConnection connects. Several context-menu actions
   * fall back to starting AudioCacheService with an intent when it is null.
   */
  private AudioCacheService audioCacheService;

  private SetRingtoneReceiver ringtoneReceiver;

  private PlaylistManagerReceiver playlistReceiver;

  /**
   * Obtained in onCreate. All three receivers go through these in-process broadcasts, so onStart
   * relies on onCreate having run first.
   */
  private LocalBroadcastManager broadcastManager;

  /**
   * Cancelled and nulled in onStop. While it runs it reconciles this playlist's cache records in
   * the background.
   */
  private Audioplayer_1613938080_525c374b82.CacheSyncTask cacheSyncTask;

  /**
   * View of dialog 2, inflated once in onCreateDialog and refilled from the trackInfo fields each
   * time onPrepareDialog runs for that dialog.
   */
  private View infoDialogView;

  /**
   * Vertical scroll of the info dialog's ScrollView. Captured in onSaveInstanceState only while
   * the dialog shows, reset to 0 for each new info result, and reapplied by a posted scrollTo in
   * onPrepareDialog.
   */
  int infoScrollY;

  /**
   * The trackInfo fields hold the texts the info dialog shows; a null or empty value hides that
   * whole section. They are saved and restored with the instance state so the dialog can be
   * rebuilt after recreation.
   */
  String trackInfoTitle;

  String trackInfoAlbum;

  String trackInfoArtist;

  String trackInfoYear;

  String trackInfoShoutcast;

  String trackInfoDescription;

  /**
   * Item whose info is being fetched. Setting it and then calling showDialog(3) makes
   * onPrepareDialog start a loader; it is saved as a parcelable so a recreated activity resumes
   * the fetch, and cleared when a result arrives or the progress dialog is cancelled.
   */
  AudioItem pendingInfoItem;

  /**
   * Running info task, kept so cancelling the progress dialog or destroying the activity can
   * cancel it.
   */
  TrackInfoTask infoLoader;

  /**
   * Uri of the live stream whose metadata fetch last produced no result. isNewHtml returns false
   * for it, so the next info request for that stream shows the dialog without fetching. Saved
   * under the LastBad7Html key; volatile, so a write is seen by reads on any thread.
   */
  volatile String lastBadHtml;

  /**
   * True when the resource arrays hold tracks that need expanding. Then the playlist comes from
   * the manager service, is saved in onStop unless a save is already running, and the ad is
   * reloaded in onRestart.
   */
  private boolean playlistExpandable;

  /**
   * Request to play track 0 once both a playlist and the service exist. onCreate sets it only on a
   * fresh start not opened from a notification; whichever of setupRecyclerAdapter or the service
   * connection sees both first consumes it.
   */
  private boolean autoPlayPending;

  /**
   * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
   */
  private boolean retainedInstance;

  protected RecyclerView recyclerView;

  protected LinearLayoutManager layoutManager;

  /**
   * Refresh action of the options menu; null until onCreateOptionsMenu keeps the item, and null
   * again when the menu drops it because needRefresh is false.
   */
  private MenuItem refreshMenuItem;

  /**
   * Records a refresh spin asked for before the menu existed, so onCreateOptionsMenu can start it;
   * saved with the instance state.
   */
  private boolean spinWhenMenuReady;

  /**
   * Whether the options menu keeps the refresh item. onCreate sets it when the playlist is
   * expandable, and it is restored from the saved state.
   */
  private boolean needRefresh;

  /**
   * True while the info dialog is on screen. onCreate uses it to pass a zero max age to the
   * playlist load, and onPrepareDialog fills dialog 2 only when it is set.
   */
  boolean showingTrackInfo;

  /**
   * The list this screen shows. It is replaced by the service's own instance when both describe
   * the same list, and by the manager's result after a load or expansion.
   */
  private Playlist playlist;

  private CacheConnection cacheConnection;

  /**
   * Looked up again on every refreshPlaybackUi and nulled in onStop, which is why the broadcast
   * handlers null-check it.
   */
  private SeekBar seekBar;

  private TextView currentTimeView;

  private TextView totalTimeView;

  private TextView trackTitleView;

  /**
   * Play and pause share one spot: updatePlayPauseButtons always shows exactly one of the two.
   */
  private ImageButton playButton;

  private ImageButton pauseButton;

  /**
   * String resource id of the app label, looked up once in onCreate while still -1 and used for
   * the share fallback text.
   */
  int labelId = -1;

  /**
   * Ringtone type awaiting permission: 1 ringtone, 2 notification sound, 3 alarm, matching the
   * context-menu groups and the permission request codes; -1 means nothing is pending.
   * pendingItemId holds the playlist index of the chosen track.
   */
  private int pendingPermissionRequest = -1;

  private int pendingItemId = -1;

  /**
   * Reloaded from PodcastPreferences on every onStart.
   */
  private PlayerType streamType = PlayerType.STREAM;

  /**
   * One toast reused for all status messages, so a new message replaces the text of the one
   * already showing instead of queuing behind it.
   */
  private Toast toast = null;

  /**
   * Default tint until applyThemeColors overwrites it from the toolbar theme or swatch. The
   * secondary colour marks the shuffle and repeat indicators when they are off.
   */
  private int primaryIconColor = 0xdfffffff;

  private int secondaryIconColor = 0xdfffffff;

  /**
   * serviceBound tracks an established connection and bindRequested a bind in flight; onStart
   * binds only when both are false, and onStop resets both after unbinding.
   */
  private boolean serviceBound = false;

  private boolean bindRequested = false;

  /**
   * These flags gate both the context-menu entries and the handlers behind them, so turning one
   * off hides the entry and ignores the action.
   */
  private boolean ringtoneAllowed = true;

  private boolean notificationAllowed = true;

  private boolean alarmAllowed = true;

  private boolean shareAllowed = true;

  private boolean shareInMenu = true;

  /**
   * Toggled by each blink tick; the time view is made visible when the flag is true before it
   * flips.
   */
  private boolean blinkVisible = false;

  /**
   * Created with the activity, so its posts run on the thread that built the activity; loader
   * callbacks post all dialog changes through it.
   */
  private final Handler handler = new Handler();

  /**
   * Display rotation recorded in onCreate.
   */
  private int lastRotation = -1;

  /**
   * Track index from the AutoPlayTrack extra on a fresh start, -1 meaning none. It takes priority
   * over autoPlayPending and is reset to -1 once acted on.
   */
  private int autoPlayTrack = -1;

  private ServiceConnection audioServiceConnection =
      new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
            IBinder service) {
          // The binder exposes the service through serviceRef; the checks below guard against the
          // result being null.
          ServiceBinder binder = (ServiceBinder) service;
          audioService = (AudioService) binder.serviceRef.get();
          // Marked bound before redrawing; refreshPlaybackUi shows live position and controls only
          // when the service plays this screen's list.
          serviceBound = true;
          refreshPlaybackUi();
          if (audioService != null) {
            // A paused service playing this list makes the elapsed time blink, the same cue the
            // Paused broadcast gives.
            if (isCurrentPlaylist()) {
              if (audioService.getState() == PlaybackState.Paused) {
                startBlinking();
              }
            }
          }

          if (playlist != null) {
            if (audioService != null) {
              // Lists are reconciled: an empty service gets this screen's playlist, while a
              // service already holding the same list keeps its own instance and this screen
              // adopts it, so later index and state changes are seen by both. A different list on
              // the service is left alone.
              Playlist newPlaylist = audioService.getPlaylist();
              if (newPlaylist == null || newPlaylist.size() == 0) {
                // service holds no playlist
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setAutoResume(false);
              } else {
                if (playlist.isSameAs(newPlaylist)) {
                  // the playlists are the same
                  playlist = newPlaylist;

                  // Resets the service's start position to 0 and turns auto resume off, as every
                  // hand-over in this class does.
                  audioService.startPosition = 0;
                  audioService.setAutoResume(false);

                  // update the recycler adapter
                  PlaylistAdapter adapter =
                      (PlaylistAdapter) recyclerView.getAdapter();
                  if (adapter != null) {
                    adapter.setPlaylist(newPlaylist);
                  }
                }
              }

              // start a pending auto-play
              if (autoPlayTrack >= 0) {
                // A specific track from the launching intent wins; e.g. AutoPlayTrack=3 plays
                // index 3 and clears both requests. Otherwise a pending default request plays
                // index 0.
                playTrackAt(autoPlayTrack);
                autoPlayTrack = -1;
                autoPlayPending = false;
              } else if (autoPlayPending) {
                playTrackAt(0);
                autoPlayPending = false;
              }
            }
          }

          // update shuffle and repeat icons
          updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
          // Only the flag is cleared; audioService keeps its reference until onDestroy.
          serviceBound = false;
        }
      };

  private ServiceConnection cacheServiceConnection =
      new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
            IBinder service) {
          ServiceBinder binder = (ServiceBinder) service;
          // Points the cache service at its item file and asks it to load this activity's own
          // cache file by name.
          audioCacheService = (AudioCacheService) binder.serviceRef.get();
          cacheBound = true;
          audioCacheService.setCurrentItem("audio_cache.dat");
          audioCacheService.requestLoad("Audioplayer_1613938080_525c374b82_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
          cacheBound = false;
          cacheConnection = null;
        }
      };

  /**
   * Drives the paused-state blink of the elapsed time; startBlinking and stopBlinking start and
   * stop it.
   */
  private BlinkTimer blinkTask = new BlinkTimer(
      new Runnable() {
        @Override
        public final void run() {
          if (currentTimeView != null) {
            // make the text appear to blink
            currentTimeView.setVisibility(
                blinkVisible ? View.VISIBLE : View.INVISIBLE);
            // Flipped after applying, so consecutive ticks alternate between visible and
            // invisible.
            blinkVisible = !blinkVisible;
          }
        }
      }
  );

  private Runnable progressRunnable =
      new Runnable() {
        @Override
        public final void run() {
          // Updates the seek bar and elapsed time from the service, then reposts itself after 1000
          // ms only while playing, so the loop ends by itself on pause or stop; refreshPlaybackUi
          // restarts it.
          if (audioService != null) {
            if (seekBar != null) {
              int seekPosition = audioService.getCurrentPosition();
              // -1 means the service reports no position; the bar then gets -1 and the text shows
              // 0:00.
              if (seekPosition != -1) {
                seekBar.setProgress(seekPosition);
                String timeDisplayString = TimeFormatter.format(seekPosition);
                setCurrentTimeText(timeDisplayString);
              } else {
                seekBar.setProgress(seekPosition);
                setCurrentTimeText("0:00");
              }

              if (audioService.isPlaying()) {
                // update progress again
                seekBar.postDelayed(progressRunnable, 1000);
              }
            }
          }
        }
      };

  /**
   * Builds the share text for an item: title, then artist, album and year in parentheses, then the
   * uri for remote items. E.g. title Song, artist A, year 1999 and no album gives "Song (A,
   * 1999)"; a remote item adds a space and its uri. With no title only the uri is used. The result
   * always goes through the listening_to string, even when empty.
   */
  private String buildNowPlayingText(AudioItem item) {
    String info = "";
    if (item != null) {
      String name = item.title;
      if (name != null && name.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasArtist || hasAlbum || hasYear) {
          name = name + " (";
          if (hasArtist) {
            name = name + artist;
            if (hasAlbum) {
              name = name + ", " + album;
            }
            if (hasYear) {
              name = name + ", " + year;
            }
          } else if (hasAlbum) {
            name = name + album;
            if (hasYear) {
              name = name + ", " + year;
            }
          } else if (hasYear) {
            name = name + year;
          }
          name += ")";
        }

        if (item.isRemote() && name.length() > 0) {
          name = name + " ";
        }
        if (item.isRemote()) {
          name = name + item.uri;
        }

        info = name;
      } else {
        String uriString = item.uri;
        if (uriString != null && uriString.length() > 0) {
          info = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, info);
  }

  /**
   * Second step of setting a sound: checks WRITE_EXTERNAL_STORAGE. When granted it sets the sound
   * at once; otherwise it asks, showing a rationale dialog first when the platform says one is
   * due. The request code equals the type, so onRequestPermissionsResult maps the answer back, and
   * the pending fields keep type and item until then.
   */
  private void requestRingtonePermission(final int type, final int itemId) {
    // Stored first because the dialog listener and the permission result read them later.
    pendingPermissionRequest = type;
    pendingItemId = itemId;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          "android.permission.WRITE_EXTERNAL_STORAGE")) {
        // Show an explanation to the user before requesting
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                // Both buttons share this listener; only the positive one proceeds, any other
                // button clears the pending request.
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // so now request the permission
                    ActivityCompat.requestPermissions(Audioplayer_1613938080_525c374b82.this,
                        new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE"},
                        pendingPermissionRequest);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                    pendingPermissionRequest = -1;
                    pendingItemId = -1;
                    break;
                }
              }
            };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(final DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingItemId = -1;
              }
            };
        showConfirmDialog(getString(R.string.file_save_permission_request),
            positiveListener, cancelListener);
      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this, new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"}, type);
      }
    } else {
      // permission has been granted, continue as usual
      switch (type) {
        // Types 1, 2 and 3 are the ringtone, notification and alarm groups of the context menu;
        // other values do nothing.
        case 1:
          setRingtoneFromItem(itemId, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setRingtoneFromItem(itemId, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setRingtoneFromItem(itemId, RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }
      // Cleared here because the request finished without waiting for a permission answer.
      pendingPermissionRequest = -1;
      pendingItemId = -1;
    }
  }

  /**
   * Delivers a finished info lookup. Loader and pending item are cleared at once so a save or
   * cancel does not restart it; the dialog swap is posted to the handler, where it removes
   * progress dialog 3, fills the trackInfo fields, resets the scroll and shows dialog 2.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
    infoLoader = null;
    pendingInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public final void run() {
          removeDialog(3);
          fillTrackInfo(item, shoutcastInfo);
          infoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Fills the dialog texts for a stream, or for a file without tags. Stream metadata, when
   * present, adds the song title below the item title after a blank line and builds a status block
   * of online state, listener counts and bitrate; artist, album and year are always cleared here.
   */
  private void fillTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
    String shoutcastText;
    // Compared by reference with ShoutcastInfo.empty(), which callers pass when no metadata
    // exists.
    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0
          ? item.title + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle()
          : item.title;
      shoutcastText = new StringBuilder()
          .append(getString(shoutcastInfo.status != 0
              ? R.string.metadata_status_online
              : R.string.metadata_status_offline)).append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(shoutcastInfo.currentListeners),
              Integer.valueOf(shoutcastInfo.uniqueListeners))).append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(shoutcastInfo.peakListeners))).append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(shoutcastInfo.maxListeners))).append(lineSeparator)
          .append(getString(R.string.metadata_bitrate,
              Integer.valueOf(shoutcastInfo.bitrate))).toString();
    } else {
      trackInfoTitle = item.title;
      shoutcastText = "";
    }
    trackInfoShoutcast = shoutcastText;
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  /**
   * Shows a two-button dialog; the same listener serves allow and deny, so it must switch on the
   * button. The cancel listener covers dismissal without pressing a button.
   */
  private void showConfirmDialog(String message,
      DialogInterface.OnClickListener positiveListener,
      DialogInterface.OnCancelListener cancelListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message)
        .setPositiveButton(R.string.allow_access, positiveListener)
        .setNegativeButton(R.string.deny_access, positiveListener)
        .setOnCancelListener(cancelListener);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * SHUFFLE only retints the current drawable with the primary colour; any other mode resets the
   * shuffle drawable and uses the secondary colour.
   */
  private void updateShuffleIcon(ShuffleMode mode) {
    ImageButton button =
        (ImageButton) findViewById(R.id.indicator_shuffle);
    if (button != null) {
      switch (mode) {
        case SHUFFLE:
          button.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
          break;
        case SEQUENTIAL:
          button.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          button.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          button.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          button.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  /**
   * Applies a shuffle mode to the local list and then to the service's list, updates the icon,
   * stores the mode under PLAYLIST_MODE and shows the message if there is one. Switching to
   * SHUFFLE reorders each list, but a service list already in the local list's order is left as it
   * is.
   */
  private void setShuffleMode(ShuffleMode mode, String message) {
    // service may not be running, so apply mode in any case
    if (playlist != null) {
      playlist.shuffleMode = mode;
      if (mode == ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }

    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = mode;
      if (mode == ShuffleMode.SHUFFLE) {
        if (playlist != null) {
          // When hasSameOrder reports the service list equals this one, it was just shuffled above,
          // and a second shuffle would reorder it again.
          boolean equals = servicePlaylist.hasSameOrder(playlist);
          if (!equals) {
            servicePlaylist.shuffle();
          }
        } else {
          servicePlaylist.shuffle();
        }
      }
    }

    updateShuffleIcon(mode);

    // save session state
    SharedPreferences sp = getPrefs();
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        // Stored by enum name; loadShuffleMode reads it back with valueOf, so renaming a constant
        // makes stored values unreadable.
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    // show status
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Off and unknown modes show the repeat icon in the secondary colour, ALL_TRACKS the same icon
   * in the primary colour, and ONE_TRACK the repeat-one icon in the primary colour.
   */
  private void updateRepeatIcon(RepeatMode mode) {
    ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
    if (imageView != null) {
      switch (mode) {
        default:
          imageView.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          imageView.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
          break;
        case OFF:
          imageView.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          imageView.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
          break;
        case ALL_TRACKS:
          imageView.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          imageView.setColorFilter(
              ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
          imageView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          imageView.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          imageView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  /**
   * Same pattern as setShuffleMode: service first, then the local list, the icon, the REPEAT_MODE
   * preference and an optional toast.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    // service may not be running, so apply mode in any case
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }

    updateRepeatIcon(mode);

    // save session state
    SharedPreferences sp = getPrefs();
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    // show status
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Pause shows only when enable is true and this list is the service's; otherwise play shows.
   * Both buttons are looked up on first use and cached.
   */
  private void updatePlayPauseButtons(boolean enable) {
    boolean playing = enable && isCurrentPlaylist();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playing) {
        // start is invisible, pause is visible
        playButton.setVisibility(View.GONE);
      } else {
        // start is visible, pause is invisible
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only when the cache service is bound, the path is non-empty and the file it maps to
   * exists on disk; CacheSyncTask uses it to check downloads.
   */
  private boolean publicFileExists(String path) {
    return audioCacheService != null && path != null && path.length() > 0
        && new File(audioCacheService.getFilePath(path)).exists();
  }

  /**
   * False for null and for the uri recorded in lastBadHtml, so a stream that gave no metadata is
   * not queried again.
   */
  private boolean isNewHtml(String uri) {
    return uri != null && !uri.equals(lastBadHtml);
  }

  /**
   * First step on API 23 and later when the app cannot write system settings: explains, then opens
   * the system screen for this package with request code 50. onActivityResult resumes with
   * requestRingtonePermission using the pending type and item; deny or cancel clears them.
   */
  private void requestWriteSettingsPermission(final int requestType,
      final int itemId) {
    pendingPermissionRequest = requestType;
    pendingItemId = itemId;
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent =
                    new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
                startActivityForResult(intent, 50);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingPermissionRequest = -1;
                pendingItemId = -1;
                break;
            }
          }
        };
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(final DialogInterface dialog) {
            pendingPermissionRequest = -1;
            pendingItemId = -1;
          }
        };
    showConfirmDialog(getString(R.string.write_settings_permission_request),
        positiveListener, cancelListener);
  }

  /**
   * Hands a freshly loaded playlist to the service while keeping its position. When the service
   * holds a list that neither matches the old local list nor equals the new one, the method
   * returns without touching the service. Otherwise the service's current track is located in the
   * new list, that index is set and the playback state copied before the new list replaces the
   * service's. A service with no list receives the new list directly.
   */
  private void synchronizePlaylistOnLoad(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.ensureInitialized();
        if (!servicePlaylist.matches(playlist)) {
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // If the service's own index no longer points at the item it plays, the item is searched
          // in the new list first with indexOf, then by uri; e.g. a reloaded list whose items are
          // new objects still matches by uri.
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
              audioService.getCurrentItem())) {
            // locate the service's current track in the new playlist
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
          // An index of -1 or out of range leaves the new list's current index unchanged.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        newPlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.startPosition = 0;
    }
  }

  /**
   * Null or empty messages are ignored. The toast is created once with empty text and then reused.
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
   * Computes the tints and applies them to the controls. -1 means take the primary colour from the
   * toolbar theme's text colour, keeping the previous value when that theme attribute is absent;
   * any other value is used directly. The secondary colour starts equal to the primary and is
   * replaced by the theme's secondary text colour when the theme exists.
   */
  private void applyThemeColors(int swatchColor) {
    int themeResId;
    if (swatchColor == -1) {
      themeResId = ThemeUtils.getAttrResourceId(this,
          R.attr.toolbar_theme);
      if (themeResId != 0) {
        primaryIconColor = ThemeUtils.getTextColor(
            ThemeUtils.createThemedContext(this, themeResId));
      }
    } else {
      primaryIconColor = swatchColor;
    }

    secondaryIconColor = primaryIconColor;
    themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
    if (themeResId != 0) {
      secondaryIconColor = ThemeUtils.getSecondaryTextColor(
          ThemeUtils.createThemedContext(this, themeResId), primaryIconColor);
    }

    ImageView playView = (ImageView) findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView pauseView = (ImageView) findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
    }

    TextView trackTitleView = (TextView) findViewById(R.id.track_title);
    if (trackTitleView != null) {
      trackTitleView.setTextColor(primaryIconColor);
    }

    TextView currentTimeView = (TextView) findViewById(R.id.time_current);
    if (currentTimeView != null) {
      currentTimeView.setTextColor(primaryIconColor);
    }

    ImageView prevView = (ImageView) findViewById(R.id.prev);
    if (prevView != null) {
      prevView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView nextView = (ImageView) findViewById(R.id.next);
    if (nextView != null) {
      nextView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView shuffleView =
        (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleView != null) {
      shuffleView.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatView != null) {
      repeatView.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
    }

    TextView totalTimeView = (TextView) findViewById(R.id.time_total);
    if (totalTimeView != null) {
      totalTimeView.setTextColor(primaryIconColor);
    }
  }

  /**
   * Checks, in order: external storage mounted, a playlist, an item at the index, not a live
   * stream, and telephony for the ringtone type only. Each failure shows a long toast; success
   * starts SetRingtoneService with the item, the playlist folder and the type. E.g. a notification
   * sound on a device without telephony passes, a ringtone there fails.
   */
  private void setRingtoneFromItem(int itemId, int type) {
    AudioItem item = null;

    // we can check external storage now
    boolean extStorage = isExternalStorageMounted();

    if (extStorage) {
      if (playlist != null) {
        if (playlist.isValidIndex(itemId)) {
          item = playlist.getItem(itemId);
        }
        if (item == null) {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        } else {
          if (item.type.isLiveStream()) {
            String message = getString(
                R.string.unable_to_set_live_stream,
                getTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          } else {
            if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
              String message = getString(
                  R.string.unable_to_set_ringtone_on_wifi);
              Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            } else {
              Intent intent =
                  new Intent(this, SetRingtoneService.class);
              intent.putExtra(
                  "com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra(
                  "com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
              intent.putExtra(
                  "com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE",
                  type);
              startService(intent);
            }
          }
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist,
            Toast.LENGTH_LONG).show();
      }
    } else {
      String message =
          getString(R.string.unable_to_set_no_external_storage,
              getTypeLabel(type));
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Finds the total-time view on first use and caches it; with no such view the call does nothing.
   */
  private void setTotalTimeText(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * Plays the given index. The local list's index moves first; the item comes from the adapter,
   * and nothing starts when the adapter yields no item or no service is bound. The whole local
   * list is handed to the service before the play intent that carries the index.
   */
  private void playTrackAt(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    // pass the target item
    PlaylistAdapter adapter =
        (PlaylistAdapter) recyclerView.getAdapter();
    AudioItem item = null;
    if (adapter != null) {
      item = (AudioItem) adapter.getItem(position);
    }
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setAutoResume(false);
        Intent intent =
            new Intent(audioService.getPlayAction(), null, this,
                audioService.getClass());
        intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX",
            position);
        startService(intent);
        // Nulling the cached title view makes refreshPlaybackUi rewrite the title from the
        // service's now-playing text.
        trackTitleView = null;
        if (serviceBound) {
          refreshPlaybackUi();
        } else {
          // If unbound, binding with the play intent lets onServiceConnected redraw once the
          // connection arrives.
          bindRequested = true;
          bindService(intent, audioServiceConnection,
              Context.BIND_AUTO_CREATE);
        }
      }
    }
  }

  private void setCurrentTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * Yields "audio_event".
   */
  private static String getEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Maps a RingtoneManager type to its display name; any other type throws
   * IllegalArgumentException, so callers pass only the three supported types.
   */
  private String getTypeLabel(int type) {
    int resId;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        resId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        resId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_ALARM:
        resId = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return getString(resId);
  }

  /**
   * statusText is updated even when the view is missing, so the saved state and later comparisons
   * follow the requested title.
   */
  private void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Rebuilds the playlist from the resource arrays through the manager service. An unexpanded list
   * with the current modes and this class's name as id goes into the manager's static slot, then
   * an EXPAND intent names the arrays and the JSON file to save to. The answer arrives as a
   * PLAYLIST_EXPANDED or ERROR broadcast, and the expanded case ends the refresh spin started
   * here.
   */
  private void expandPlaylist() {
    Intent intent =
        new Intent(
            "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Audioplayer_1613938080_525c374b82_PlaylistManager.class);

    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.folder = "Audioplayer_1613938080_525c374b82/playlist_12";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.id = getClass().getName();

    Audioplayer_1613938080_525c374b82_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra(
        "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audioplayer_1613938080_525c374b82_track_files);
    intent.putExtra(
        "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audioplayer_1613938080_525c374b82_track_titles);
    intent.putExtra(
        "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audioplayer_1613938080_525c374b82_track_descriptions);
    intent.putExtra(
        "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audioplayer_1613938080_525c374b82_track_types);
    intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME",
        "Audioplayer_1613938080_525c374b82_playlist.json");
    intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        true);
    startService(intent);

    startRefreshSpin();
  }

  /**
   * Attaches or updates the adapter, restores the saved scroll, then handles a pending auto-play.
   * Auto-play needs a playlist and a bound service; it plays when the service is stopped, or
   * paused on another list, and never interrupts playback. Once the service exists both requests
   * are cleared, played or not; before that they wait for onServiceConnected.
   */
  private void setupRecyclerAdapter() {
    if (recyclerView == null) {
      return;
    }

    // The adapter is created once; later loads only swap its playlist.
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(
          new PlaylistAdapter(this, this, this, playlist,
              R.layout.audio_list_row_audioplayer_1613938080_525c374b82));
    } else {
      PlaylistAdapter adapter =
          (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    // restore scroll
    restoreListScroll();

    // start a pending auto-play
    boolean autoPlayActive = false;
    boolean matchingPlaylist = false;
    if (playlist != null) {
      if (audioService != null) {
        if (autoPlayTrack >= 0) {
          // check if user is listening to the same list
          matchingPlaylist =
              playlist.isSameAs(audioService.getPlaylist());
          if (audioService.isStopped()) {
            autoPlayActive = true;
          } else if (audioService.isPaused()) {
            if (!matchingPlaylist) {
              autoPlayActive = true;
            }
          }
          if (autoPlayActive) {
            playTrackAt(autoPlayTrack);
          }
          autoPlayTrack = -1;
        } else if (autoPlayPending) {
          // check if user is listening to the same list
          matchingPlaylist =
              playlist.isSameAs(audioService.getPlaylist());
          if (audioService.isStopped()) {
            autoPlayActive = true;
          } else if (audioService.isPaused()) {
            if (!matchingPlaylist) {
              autoPlayActive = true;
            }
          }
          if (autoPlayActive) {
            playTrackAt(0);
          }
        }
        autoPlayPending = false;
      }
    }
  }

  /**
   * Named preferences file holding the PLAYLIST_MODE and REPEAT_MODE entries, separate from the
   * per-activity getPreferences file that stores the scroll position.
   */
  private SharedPreferences getPrefs() {
    return getSharedPreferences(
        "com.ixlerel.dev291430.app1199512.AudioActivity", MODE_PRIVATE);
  }

  /**
   * The stored preference wins. loadRepeatMode returns OFF when nothing is stored, so the
   * playlist, service and OFF fallbacks apply only when no preferences object comes back.
   */
  private RepeatMode getRepeatMode() {
    RepeatMode repeatMode = loadRepeatMode();
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.repeatMode;
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  /**
   * Same order as getRepeatMode, with SEQUENTIAL as the stored default.
   */
  private ShuffleMode getShuffleMode() {
    ShuffleMode mode = loadShuffleMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  private RepeatMode loadRepeatMode() {
    RepeatMode mode = null;
    // restore session state
    SharedPreferences sp = getPrefs();
    if (sp != null) {
      // valueOf throws IllegalArgumentException if the stored text is not a constant name.
      mode = RepeatMode.valueOf(
          sp.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    return mode;
  }

  private ShuffleMode loadShuffleMode() {
    ShuffleMode mode = null;
    // restore session state
    SharedPreferences sp = getPrefs();
    if (sp != null) {
      mode = ShuffleMode.valueOf(
          sp.getString("PLAYLIST_MODE",
              ShuffleMode.SEQUENTIAL.name()));
    }
    return mode;
  }

  /**
   * Scrolls to the row saved by saveListScroll, or to 0 when none was saved.
   */
  private void restoreListScroll() {
    // activity-level (instance) settings
    SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
    if (sp != null) {
      int listIndex = sp.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  /**
   * Records the first fully visible row, plus the list's playback state and current index, in this
   * activity's own preferences. Called from onPause and before a refresh.
   */
  private void saveListScroll() {
    if (layoutManager != null) {
      int listIndex =
          layoutManager.findFirstCompletelyVisibleItemPosition();
      // No fully visible row, e.g. one very tall row or an empty list, stores 0.
      if (listIndex == RecyclerView.NO_POSITION) {
        listIndex = 0;
      }

      // activity-level (instance) settings
      SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
      if (sp != null) {
        SharedPreferences.Editor editor = sp.edit();
        if (editor != null) {
          editor.putInt("listIndex", listIndex);
          if (playlist != null) {
            editor.putString("playerState",
                playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * The central test that this screen's list is the one the service plays; false while there is no
   * service or no list. Most control and broadcast handling depends on it.
   */
  private boolean isCurrentPlaylist() {
    return audioService != null
        && playlist != null
        && playlist.isSameAs(audioService.getPlaylist());
  }

  /**
   * Below API 23 no check is made and the answer is true.
   */
  private boolean canWriteSettings() {
    boolean granted = true;
    if (Build.VERSION.SDK_INT >= 23) {
      granted = Settings.System.canWrite(this);
    }
    return granted;
  }

  /**
   * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as no
   * telephony.
   */
  private boolean hasTelephony() {
    boolean result = true;
    // WiFi-only devices report no phone type
    TelephonyManager tm =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null) {
      if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
        result = false;
      }
    }
    return result;
  }

  /**
   * The state must be exactly MEDIA_MOUNTED, so a read-only mount counts as unavailable.
   */
  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(
        Environment.getExternalStorageState());
  }

  /**
   * Until onCreateOptionsMenu sets refreshMenuItem, the spin is only recorded in spinWhenMenuReady.
   * onCreateOptionsMenu calls back here once the item exists.
   */
  private void startRefreshSpin() {
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      spinWhenMenuReady = false;
    } else {
      // spin once the menu item exists
      spinWhenMenuReady = true;
    }
  }

  /**
   * Collapses the refresh item and clears the deferred flag, so onCreateOptionsMenu will not start
   * a spin later.
   */
  private void stopRefreshSpin() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    spinWhenMenuReady = false;
  }

  /**
   * Redraws seek bar, times, title, play/pause and list from the service. The seek bar is looked
   * up on each call because onStop nulls it. Full details appear only when the service plays this
   * list and is prepared; with another list or no service everything resets to 0:00, the no_track
   * title shows and blinking stops.
   */
  private void refreshPlaybackUi() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null) {
        if (isCurrentPlaylist()) {
          seekBar.setEnabled(true);
          // set the max
          if (audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());
            // set title
            if (trackTitleView == null
                || statusText == null
                || statusText.equals(getString(R.string.no_track))) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            // set position and progress in meter
            int seekPosition = audioService.getCurrentPosition();
            String timeDisplayString;
            if (seekPosition != -1) {
              seekBar.setProgress(seekPosition);
              timeDisplayString = TimeFormatter.format(seekPosition);
            } else {
              seekBar.setProgress(0);
              timeDisplayString = "0:00";
            }
            setCurrentTimeText(timeDisplayString);
            // set total duration time
            int duration = audioService.getDuration();
            // A duration of -1 shows 0:00.
            timeDisplayString = "0:00";
            if (duration != -1) {
              timeDisplayString = TimeFormatter.format(duration);
            }
            setTotalTimeText(timeDisplayString);
            // force an update if playing
            if (audioService.isPlaying()) {
              // Restarts the once-a-second progress loop.
              seekBar.postDelayed(progressRunnable, 1000);
            }
          } else {
            seekBar.setProgress(0);
          }

          // position change updates
          seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar bar,
                int progress, boolean fromUser) {
              if (fromUser && audioService != null) {
                if (isCurrentPlaylist()) {
                  audioService.seekTo(progress);
                }
                String timeDisplayString =
                    TimeFormatter.format(progress);
                setCurrentTimeText(timeDisplayString);
              }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar bar) {
            }
          });

          // isPlaying feeds the enable flag, so a paused service shows the play button.
          updatePlayPauseButtons(audioService.isPlaying());
        } else {
          seekBar.setEnabled(false);
          seekBar.setProgress(0);
          updatePlayPauseButtons(false);
          setCurrentTimeText("0:00");
          setTotalTimeText("0:00");
          setTrackTitle(getString(R.string.no_track));

          stopBlinking();

          // The list is redrawn so no row still shows a playing state.
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      } else {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTimeText("0:00");
        setTotalTimeText("0:00");
        setTrackTitle(getString(R.string.no_track));

        stopBlinking();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Puts this list in the manager's static slot and asks it to write the JSON file; completion
   * comes back as PLAYLIST_SAVED.
   */
  private void savePlaylistFile() {
    Intent intent = new Intent(
        "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.action.SAVE",
        null, this,
        Audioplayer_1613938080_525c374b82_PlaylistManager.class);
    intent.putExtra(
        "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME",
        "Audioplayer_1613938080_525c374b82_playlist.json");
    Audioplayer_1613938080_525c374b82_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  private void updateModeIcons() {
    // Icons follow the stored modes, which getShuffleMode and getRepeatMode read first.
    updateShuffleIcon(getShuffleMode());
    updateRepeatIcon(getRepeatMode());
  }

  private void startBlinking() {
    if (blinkTask != null) {
      blinkTask.start();
    }
  }

  private void stopBlinking() {
    // Stopping also forces the time visible, since the blink may end during an invisible phase.
    if (blinkTask != null && currentTimeView != null) {
      blinkTask.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void onItemClick(final int position) {
    // Negative positions are ignored.
    if (position < 0) {
      return;
    }
    playTrackAt(position);
    getEventName();
    getActivityTitleForAnalytics();
  }

  @Override
  public final void onCreateTrackMenu(ContextMenu menu, final int position) {
    if (playlist == null || !playlist.isValidIndex(position)) {
      return;
    }

    AudioItem item = playlist.getItem(position);
    if (item != null) {
      // set a title for the context menu
      menu.setHeaderTitle(item.title);
      // Track info is offered only when the row has an item.
      menu.add(6, position, 0,
          R.string.audio_context_menu_track_info);
    } else {
      // set a default title
      menu.setHeaderTitle(R.string.audio_context_menu_title);
    }

    if (ringtoneAllowed && hasTelephony()) {
      menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
    }
    if (notificationAllowed) {
      menu.add(2, position, 0,
          R.string.audio_context_menu_notification_sound);
    }
    if (alarmAllowed) {
      menu.add(3, position, 0,
          R.string.audio_context_menu_alarm_sound);
    }
    if (shareAllowed) {
      menu.add(4, position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1613938080_525c374b82_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onActivityResult(final int requestCode,
      final int resultCode, final Intent data) {
    switch (requestCode) {
      // Request 50 is the write-settings screen opened by requestWriteSettingsPermission; its
      // result code is not used, so canWriteSettings is asked again. If writing is now allowed the
      // pending request moves on to the storage permission step, otherwise it is dropped.
      case 50: {
        if (canWriteSettings()) {
          // continue pending operation
          if (pendingPermissionRequest != -1
              && pendingItemId != -1) {
            requestRingtonePermission(pendingPermissionRequest,
                pendingItemId);
          }
        } else {
          pendingPermissionRequest = -1;
          pendingItemId = -1;
        }
        break;
      }
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(final View view) {
    // Routes the control buttons. Play, pause and stop go to the service as intents; prev and next
    // use the service only when it plays this list and otherwise just move the local index; the
    // indicators toggle shuffle and cycle repeat.
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // Play hands the local list over first, then starts at its current index with player
          // type 0.
          audioService.setPlaylist(playlist);
          audioService.startPosition = 0;

          Intent intent =
              new Intent(audioService.getPlayAction(), null, this,
                  audioService.getClass());
          int trackIndex = 0;
          if (playlist != null) {
            trackIndex = playlist.getCurrentIndex();
          }
          intent.putExtra(
              "com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", trackIndex);
          intent.putExtra(
              "com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE",
              0);
          startService(intent);

          getEventName();
          getActivityTitleForAnalytics();
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent =
              new Intent(audioService.getPauseAction(), null, this,
                  audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent =
              new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        if (isCurrentPlaylist()) {
          if (audioService != null) {
            Intent intent =
                new Intent(audioService.getPreviousAction(), null, this,
                    audioService.getClass());
            startService(intent);
          }
        } else {
          // step back locally
          if (playlist != null) {
            // Without the service the move only changes which row is marked, so the adapter is
            // told to redraw.
            playlist.previous();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        if (isCurrentPlaylist()) {
          if (audioService != null) {
            Intent intent =
                new Intent(audioService.getNextAction(), null, this,
                    audioService.getClass());
            startService(intent);
          }
        } else {
          // advance locally
          if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle) {
        ShuffleMode mode = getShuffleMode();
        // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
        if (mode == ShuffleMode.SEQUENTIAL) {
          setShuffleMode(ShuffleMode.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(ShuffleMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat) {
        RepeatMode mode = getRepeatMode();
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its toast.
        switch (mode) {
          default:
            break;
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK,
                getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS,
                getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    Intent intent;
    // The group id picks the action and the item id is the row's playlist index. Item id -1 and
    // unknown groups go to the base class; handled groups return true even when nothing happened.
    int itemId = item.getItemId();
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }

    int groupId = item.getGroupId();
    switch (groupId) {
      case 1: {
        // ringtone
        if (ringtoneAllowed) {
          // Setting a sound is a chain: write-settings grant, then storage permission, then
          // SetRingtoneService. The type number travels through the pending fields between the
          // steps.
          if (canWriteSettings()) {
            requestRingtonePermission(1, itemId);
          } else {
            requestWriteSettingsPermission(1, itemId);
          }
        }
        break;
      }
      case 2: {
        // notification sound
        if (notificationAllowed) {
          if (canWriteSettings()) {
            requestRingtonePermission(2, itemId);
          } else {
            requestWriteSettingsPermission(2, itemId);
          }
        }
        break;
      }
      case 3: {
        // alarm sound
        if (alarmAllowed) {
          if (canWriteSettings()) {
            requestRingtonePermission(3, itemId);
          } else {
            requestWriteSettingsPermission(3, itemId);
          }
        }
        break;
      }
      case 4: {
        // share
        if (!shareAllowed) {
          break;
        }
        intent = null;
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(itemId);
          if (audioItem != null) {
            String info = buildNowPlayingText(audioItem);
            // Same fallback text as the share entry of the options menu.
            if (info.length() == 0) {
              info = AppUtils.getAppName(this, labelId);
              info = getString(R.string.listening_to, info);
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, info);
          } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

        if (intent != null) {
          startActivity(intent);
        }
        break;
      }
      case 6: {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(itemId);
          if (audioItem != null) {
            pendingInfoItem = audioItem;
            showDialog(3);
          }
        }
        break;
      }
      case 11: {
        // download and play
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(itemId);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            // Two fresh request codes keep the play and playlist-load PendingIntents apart. The
            // play intent carries the index, the playlist id, the manager's action prefix, an
            // optional title and a PendingIntent that reloads the saved JSON playlist.
            int requestID = RequestCodes.next();
            Playlist currentPlaylist = playlist;
            String title = audioItem.title;
            Intent playIntent = new Intent(
                "com.ixlerel.dev291430.app1199512.audio.action.PLAY",
                null, this, AudioService.class);
            playIntent.putExtra(
                "com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", itemId);
            playIntent.putExtra(
                "com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            if (currentPlaylist != null) {
              playIntent.putExtra(
                  "com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID",
                  currentPlaylist.id);
            }
            playIntent.putExtra(
                "com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX",
                Audioplayer_1613938080_525c374b82_PlaylistManager.getActionPrefix());
            if (title != null && !title.isEmpty()) {
              playIntent.putExtra(
                  "com.ixlerel.dev291430.app1199512.extra.TITLE", title);
            }
            Intent playlistLoadIntent =
                Audioplayer_1613938080_525c374b82_PlaylistManager.createLoadIntent(this,
                    "Audioplayer_1613938080_525c374b82_playlist.json");
            playIntent.putExtra(
                "com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
            PendingIntent playPendingIntent =
                PendingIntent.getService(this, requestID, playIntent, 0);
            if (playPendingIntent != null) {
              // A bound cache service downloads directly; otherwise a DOWNLOAD intent with
              // AUTOPLAY true and the same PendingIntent starts it.
              if (audioCacheService != null) {
                audioCacheService.downloadItem(audioItem.uri, false,
                    true,
                    playPendingIntent);
              } else {
                intent =
                    new Intent(
                        "com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(),
                        AudioCacheService.class);
                intent.putExtra(
                    "com.ixlerel.dev291430.app1199512.extra.FROM_URI",
                    audioItem.uri);
                // play once the download is complete
                intent.putExtra(
                    "com.ixlerel.dev291430.app1199512.extra.AUTOPLAY",
                    true);
                intent.putExtra(
                    "com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT",
                    playPendingIntent);
                startService(intent);
              }
              getEventName();
              getActivityTitleForAnalytics();
            } else {
              Toast.makeText(
                  this,
                  R.string.error_unable_to_start_audio_service,
                  Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      }
      case 12: {
        intent = null;
        // make sure we have a playlist and an audio item in it
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(itemId);
          if (audioItem != null) {
            // Items that cannot be downloaded and live streams are skipped.
            if (!audioItem.isDownloadable() || audioItem.type.isLiveStream()) {
              break;
            }
            if (audioCacheService == null) {
              intent = new Intent(
                  "com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(),
                  AudioCacheService.class);
              intent.putExtra(
                  "com.ixlerel.dev291430.app1199512.extra.FROM_URI",
                  audioItem.uri);
              // download only, without playing
              intent.putExtra(
                  "com.ixlerel.dev291430.app1199512.extra.AUTOPLAY",
                  false);
              startService(intent);
            } else {
              audioCacheService.download(audioItem.uri);
            }
          }
        }
        break;
      }
      case 13: {
        // make sure we have a playlist and an audio item in it
        if (playlist != null && audioCacheService != null) {
          AudioItem audioItem = playlist.getItem(itemId);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.uri);
          }
        }
        break;
      }
      case 14:
      case 15: {
        // Both groups simply play the row.
        playTrackAt(itemId);
        getEventName();
        getActivityTitleForAnalytics();
        break;
      }
      case 16: { // pause
        // only if the service is bound
        if (audioService != null) {
          // make sure we have an item id
          if (playlist != null) {
            // Acts only when the row is the service's current track on this same list; any other
            // row is ignored.
            boolean listsEqual =
                playlist.isSameAs(audioService.getPlaylist());
            if (!listsEqual || !playlist.isCurrentIndex(itemId)) {
              break;
            }
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            intent =
                new Intent(audioService.getPauseAction(), null, this,
                    audioService.getClass());
            startService(intent);
          }
        }
        break;
      }
      case 17: { // stop
        // only if the service is bound
        if (audioService != null) {
          // make sure we have an item id
          if (playlist != null) {
            boolean listsEqual =
                playlist.isSameAs(audioService.getPlaylist());
            if (listsEqual && playlist.isCurrentIndex(itemId)) {
              audioService.startPosition = 0;
              audioService.setAutoResume(false);
              intent =
                  new Intent(audioService.getStopAction(), null, this,
                      audioService.getClass());
              startService(intent);
            }
          }
        }
        break;
      }
      case 18: { // rewind to start
        // only if the service is bound
        if (audioService != null) {
          // make sure we have an item id
          if (playlist != null) {
            boolean result = false;
            boolean listsEqual =
                playlist.isSameAs(audioService.getPlaylist());
            // On the current track the service seeks to 0 and the stored progress resets; for any
            // other row only the cache's stored progress resets, which needs the cache service.
            // The list is redrawn when either happened.
            if (listsEqual && playlist.isCurrentIndex(itemId)) {
              audioService.startPosition = 0;
              audioService.setAutoResume(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
              }
              result = true;
            } else if (audioCacheService != null) {
              audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
              result = true;
            }
            if (result) {
              RecyclerView.Adapter adapter =
                  recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
        }
        break;
      }
      case 19: {
        // make sure we have a playlist and an audio item in it
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(itemId);
          if (audioItem != null) {
            // Deletion goes to the bound cache service, or through a DELETE intent when it is
            // unbound.
            if (audioCacheService == null) {
              intent = new Intent(
                  "com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE",
                  null, getApplicationContext(),
                  AudioCacheService.class);
              intent.putExtra(
                  "com.ixlerel.dev291430.app1199512.extra.FROM_URI",
                  audioItem.uri);
              startService(intent);
            } else {
              audioCacheService.deleteItem(audioItem.uri);
            }
          }
        }
        break;
      }
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Order matters: views and listeners, then saved state, then the launch intent, then the
    // playlist source. The playlist either loads through the manager service when tracks need
    // expanding, arriving later as a broadcast, or is built synchronously from resource arrays and
    // attached at once; when the manager is already loading, nothing new is started.
    super.onCreate(savedInstanceState);

    // onStart needs this to register its receivers.
    broadcastManager = LocalBroadcastManager.getInstance(this);

    // set toolbar title by title id
    setToolbarTitle(R.string.Audioplayer_1613938080_525c374b82_activity_title);

    // inflate the music controls
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(View.NO_ID);
      View inflatedView = stub.inflate();
      if (inflatedView == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // action handlers
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }

    ImageButton prev = (ImageButton) findViewById(R.id.prev);
    if (prev != null) {
      prev.setOnClickListener(this);
    }
    ImageButton next = (ImageButton) findViewById(R.id.next);
    if (next != null) {
      next.setOnClickListener(this);
    }
    ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      shuffle.setOnClickListener(this);
    }
    ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      repeat.setOnClickListener(this);
    }

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    // The RecyclerView's own size does not depend on its content, so content changes do not
    // relayout it.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (labelId == -1) {
      labelId = AppUtils.getAppLabelId(this);
    }

    // from savedInstanceState
    boolean gettingTrackInfo = false;
    // Restores the info dialog texts and the refresh flags; a saved pendingInfoItem marks an
    // interrupted fetch, and gettingTrackInfo then keeps the playlist load from using the network.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingInfoItem =
          (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingInfoItem != null) {
        gettingTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast =
          savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription =
          savedInstanceState.getString("TrackInfoDescription");
      infoScrollY =
          savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      spinWhenMenuReady =
          savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefresh =
          savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable =
          savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    Intent intent = getIntent();
    boolean fromNotification = false;
    // Launch extras are read only on a fresh start, so recreation does not trigger auto-play
    // again.
    if (intent != null && savedInstanceState == null) {
      autoPlayTrack =
          intent.getIntExtra("AutoPlayTrack", -1);
      fromNotification =
          intent.getBooleanExtra("fromNotification", false);
    }

    // Fresh launches not from the notification ask for track 0; a restored or notification-opened
    // screen does not.
    autoPlayPending =
        savedInstanceState == null && !fromNotification;

    boolean loading = Audioplayer_1613938080_525c374b82_PlaylistManager.isLoading(this);
    // With the manager idle, a load is started or the list built here; otherwise the manager's
    // result will arrive by broadcast.
    if (!loading) {
      // check whether the playlist has tracks to expand
      playlistExpandable =
          Playlist.isExpandable(this,
              R.array.Audioplayer_1613938080_525c374b82_track_types,
              R.array.Audioplayer_1613938080_525c374b82_track_files);
      if (playlistExpandable) {
        // default refresh to show
        needRefresh = true;
        // refresh daily by default
        long maxAge = AlarmManager.INTERVAL_DAY;
        // maxAge drops to 0 while the info dialog is
        // shown or loading.
        if (showingTrackInfo || gettingTrackInfo) {
          // don't hit the web if user is viewing info dialog
          maxAge = 0L;
        }
        intent = new Intent(
            "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.action.LOAD", null, this,
            Audioplayer_1613938080_525c374b82_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME",
            "Audioplayer_1613938080_525c374b82_playlist.json");
        intent.putExtra(
            "com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
      } else {
        // build the playlist synchronously from resources
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.folder = "Audioplayer_1613938080_525c374b82/playlist_12";
        Playlist.PlaylistExpander tracksBuilder = builder.fromResources(this,
            R.array.Audioplayer_1613938080_525c374b82_track_files,
            R.array.Audioplayer_1613938080_525c374b82_track_titles,
            R.array.Audioplayer_1613938080_525c374b82_track_descriptions,
            R.array.Audioplayer_1613938080_525c374b82_track_types);
        tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        tracksBuilder.shuffleMode = getShuffleMode();
        tracksBuilder.repeatMode = getRepeatMode();
        tracksBuilder.id = getClass().getName();
        // Built with the stored modes and this class name as id, then attached right away because
        // no broadcast will follow.
        playlist = tracksBuilder.build();
        setupRecyclerAdapter();
      }
    }
    else {
      // playlist already held by the manager
      if (savedInstanceState == null) {
        playlistExpandable =
            Playlist.isExpandable(this,
                        R.array.Audioplayer_1613938080_525c374b82_track_types,
                        R.array.Audioplayer_1613938080_525c374b82_track_files);
        needRefresh = playlistExpandable;
      }
      // Resumes the spin when an expansion started before recreation is still running.
      if (Audioplayer_1613938080_525c374b82_PlaylistManager.isExpanding(this)) {
        startRefreshSpin();
      }
    }

    // hardware volume buttons control the music stream
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    findViewById(R.id.contentAdLayout);
    AdManager.load();

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
    // -1 makes applyThemeColors use the toolbar theme until onToolbarSwatchReady supplies a
    // swatch.
    applyThemeColors(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    // Dialog 2 is the info dialog and 3 the progress dialog shown while info loads; each is
    // created once and reused until removeDialog.
    switch (id) {
      case 2: {
        LayoutInflater inflater = LayoutInflater.from(this);
        infoDialogView = inflater.inflate(
            R.layout.audio_track_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder
            .setTitle(R.string.track_info)
            .setView(infoDialogView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(
                  DialogInterface dialog, int which) {
                // Closing either way clears the flag, so a later recreation does not reopen the
                // dialog.
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialog) {
                showingTrackInfo = false;
              }
            })
            .create();
        break;
      }
      case 3: {
        ProgressDialog progressDialog =
            new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(
            R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialog) {
                // Cancel aborts the loader and removes the dialog so the next request creates a
                // fresh one; with no loader the dialog just closes.
                if (infoLoader != null) {
                  infoLoader.cancel(true);
                  infoLoader = null;
                  pendingInfoItem = null;
                  removeDialog(3);
                }
              }
            });
        break;
      }
      default: {
        dialog = super.onCreateDialog(id);
      }
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    MenuInflater mi = getMenuInflater();
    mi.inflate(R.menu.audio_list_options_menu, menu);
    // Share is forced onto the action bar when shareInMenu is set; refresh is kept only when
    // needRefresh, and a spin asked for before the menu existed starts now.
    if (shareInMenu) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        item.setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    if (needRefresh) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (spinWhenMenuReady) {
        startRefreshSpin();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(mi, menu, true);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    findViewById(R.id.contentAdLayout);
    AdManager.load();
  }

  @Override
  public void onDestroy() {
    // Cancels a running info task and drops the service reference; the pending item is cleared so
    // nothing resumes the fetch.
    if (infoLoader != null) {
      infoLoader.cancel(true);
      infoLoader = null;
    }
    pendingInfoItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Returns true when handled here, otherwise whatever the base class answers.
    boolean result = false;

    int itemId = item.getItemId();
    switch (itemId) {
      // The scroll is saved before expanding because the new list reaches setupRecyclerAdapter,
      // which restores it.
      case R.id.refresh: {
        // save the list position
        saveListScroll();
        // issue refresh
        expandPlaylist();

        getEventName();
        getActivityTitleForAnalytics();
        result = true;
        break;
      }
      // Share text priority: the service's now-playing text plus the uri of a remote item, when
      // prepared; else the local current item; else the app name. E.g. a prepared remote stream
      // gives listening_to with its title, then a space and its uri.
      case R.id.share: {
        String info = "";
        if (audioService != null && audioService.isPrepared()) {
          // get user visible info
          String streamTitle = audioService.getNowPlayingText();
          // The placeholder text is not shared as a title.
          if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
            info = getString(R.string.listening_to, streamTitle);
          }

          AudioItem serviceItem =
              audioService.getCurrentItem();
          if (serviceItem != null) {
            if (serviceItem.isRemote()) {
              if (info.length() > 0) {
                info = info + " ";
              }
              info = info + serviceItem.uri;
            }
          }
        } else if (playlist != null) {
          int curTrack = playlist.getCurrentIndex();
          if (curTrack != -1) {
            info = buildNowPlayingText(
                playlist.getCurrentItem());
          }
        }
        if (info.length() == 0) {
          info = AppUtils.getAppName(this, labelId);
          info = getString(R.string.listening_to, info);
        }
        Intent intent =
            new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, info);
        startActivity(intent);
        result = true;
        break;
      }
      case R.id.goto_current_track: {
        String message = getString(R.string.no_current_track);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        result = true;
        break;
      }
      case R.id.stop: {
        // Stop goes through the service; the item counts as handled even without one.
        if (audioService != null) {
          Intent intent =
              new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());
          startService(intent);
        }
        result = true;
        break;
      }
      case R.id.shuffle_mode_off: {
        setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        break;
      }
      case R.id.shuffle_mode_on: {
        setShuffleMode(ShuffleMode.SHUFFLE, null);
        break;
      }
      case R.id.repeat_mode_off: {
        // The repeat entries count as handled only when a playlist exists.
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          result = true;
        }
        break;
      }
      case R.id.repeat_mode_single: {
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          result = true;
        }
        break;
      }
      case R.id.repeat_mode_all: {
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          result = true;
        }
        break;
      }
      default:
        break;
    }
    if (result || super.onOptionsItemSelected(item)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The scroll is saved on every pause so a resumed or recreated screen returns to it.
    saveListScroll();
    retainedInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // always call the overridden method first
    super.onPrepareDialog(id, dialog);
    // Dialog 2 is refilled from the trackInfo fields each time it shows; dialog 3 starts the
    // lookup for pendingInfoItem and picks a task by item kind.
    if (id == 2) {
      if (showingTrackInfo) {
        if (infoDialogView != null) {
          TextView titleView = (TextView)
              infoDialogView.findViewById(R.id.title_text);
          if (titleView != null) {
            String titleText =
                trackInfoTitle != null && trackInfoTitle.length() > 0
                    ? trackInfoTitle
                    : getString(R.string.track_has_no_title);
            titleView.setText(titleText);
          }

          View artistHeading =
              infoDialogView.findViewById(R.id.artist_heading);
          View artistLine =
              infoDialogView.findViewById(R.id.artist_line);
          TextView artistText =
              (TextView) infoDialogView.findViewById(R.id.artist_text);
          // Each section hides its heading, separator and text together when its value is null or
          // empty.
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
              artistText.setText(trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
              artistText.setVisibility(View.GONE);
            }
          }

          View albumHeading =
              infoDialogView.findViewById(R.id.album_heading);
          View albumLine =
              infoDialogView.findViewById(R.id.album_line);
          TextView albumText =
              (TextView) infoDialogView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumText != null) {
              albumText.setText(trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          } else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (albumText != null) {
              albumText.setVisibility(View.GONE);
            }
          }

          View yearHeading =
              infoDialogView.findViewById(R.id.year_heading);
          View yearLine =
              infoDialogView.findViewById(R.id.year_line);
          TextView yearText =
              (TextView) infoDialogView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearText != null) {
              yearText.setText(trackInfoYear);
              yearText.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearText != null) {
              yearText.setVisibility(View.GONE);
            }
          }

          View shoutcastHeading =
              infoDialogView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine =
              infoDialogView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText =
              (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastText != null) {
              shoutcastText.setText(trackInfoShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastText != null) {
              shoutcastText.setVisibility(View.GONE);
            }
          }

          View descriptionHeading =
              infoDialogView.findViewById(R.id.description_heading);
          View descriptionLine =
              infoDialogView.findViewById(R.id.description_line);
          TextView descriptionText =
              (TextView) infoDialogView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);

              // Scrolling is posted so it runs after the new text is laid out; done only when a
              // description shows.
              final ScrollView scrollView =
                  (ScrollView) infoDialogView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                scrollView.post(new Runnable() {
                  @Override
                  public void run() {
                    scrollView.scrollTo(0, infoScrollY);
                  }
                });
              }
            }
          } else {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionText != null) {
              descriptionText.setVisibility(View.GONE);
            }
          }
        }
      }
    } else if (id == 3) {
      final AudioItem item = pendingInfoItem;
      // start async task only if we have pending info item
      if (item != null) {
        // Live streams query stream metadata once per uri; a uri recorded as giving none skips the
        // fetch and shows the dialog with empty metadata.
        if (item.type.isLiveStream()) {
          if (isNewHtml(item.uri)) {
            pendingInfoItem = item;
            TrackInfoListener listener =
                new TrackInfoListener() {
                  @Override
                  public void onTrackInfoError() {
                    // An error counts as no metadata, so the uri is recorded as giving none too.
                    onTrackInfo(null);
                  }

                  @Override
                  public void onTrackInfo(final ShoutcastInfo info) {
                    if (info == null) {
                      // remember the stream that gave no metadata
                      lastBadHtml = item.uri;
                    }
                    showTrackInfo(item, info);
                  }
                };
            StreamMetadataTask task =
                new StreamMetadataTask(listener);
            infoLoader = task;
            task.execute(new String[]{item.uri});
          } else {
            showTrackInfo(item, ShoutcastInfo.empty());
          }
        } else {
          // Files and other non-live items read tag metadata; an error gives empty info so the
          // dialog still shows title and description.
          pendingInfoItem = item;
          TrackInfoListener listener = new TrackInfoListener() {
            @Override
            public void onTrackInfoError() {
              onTrackInfo(ShoutcastInfo.empty());
            }

            @Override
            public void onTrackInfo(final ShoutcastInfo info) {
              // Only artist, album and year come from the result; the stream status text is
              // cleared.
              final String artist = info.artist, album = info.album, year = info.year;
              infoLoader = null;
              pendingInfoItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    removeDialog(3);
                    trackInfoTitle = item.title;
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoShoutcast = "";
                    trackInfoDescription = item.description;
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                  }
                });
              }
            }
          };
          // local files are bundled with the apk
          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(
                listener);
            infoLoader = task;
            try {
              String filePath = item.uri;
              // The asset path is the item uri prefixed with the playlist folder, or the default
              // folder when there is no playlist; e.g. folder F and uri a.mp3 open F/a.mp3.
              String folder = playlist != null ? playlist.folder : "Audioplayer_1613938080_525c374b82/playlist_12";
              if (folder != null && !"".equals(folder)) {
                filePath = folder + "/" + filePath;
              }
              AssetFileDescriptor afd =
                  getAssets().openFd(filePath);
              task.execute(new AssetFileDescriptor[]{afd});
            } catch (IOException ioe) {
              ioe.printStackTrace();
              infoLoader = null;
              pendingInfoItem = null;
              // show what is known without the file's tags
              Handler h = handler;
              if (h != null) {
                h.post(new Runnable() {
                  @Override
                  public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, null);
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                  }
                });
              }
            }
          } else {
            // Remote files read their tags from the uri.
            StreamInfoTask task = new StreamInfoTask(
                listener);
            infoLoader = task;
            task.execute(new String[]{item.uri});
          }
        }
      } else {
        // nothing to load, remove the dialog
        Handler h = handler;
        if (h != null) {
          h.post(new Runnable() {
            @Override
            public void run() {
              removeDialog(3);
            }
          });
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    // Checks the radio entries matching the stored modes; an unknown repeat mode checks Off.
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null) {
        ShuffleMode shuffleMode = getShuffleMode();
        int selectedId;
        if (shuffleMode == ShuffleMode.SEQUENTIAL) {
          selectedId = R.id.shuffle_mode_off;
        } else {
          selectedId = R.id.shuffle_mode_on;
        }
        MenuItem selectedItem = submenu.findItem(selectedId);
        if (selectedItem != null) {
          selectedItem.setChecked(true);
        }
      }
    }
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null) {
        RepeatMode repeatMode = getRepeatMode();
        int selectedId;
        switch (repeatMode) {
          default:
          case OFF:
            selectedId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            selectedId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            selectedId = R.id.repeat_mode_all;
            break;
        }
        MenuItem selectedItem = submenu.findItem(selectedId);
        if (selectedItem != null) {
          selectedItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    // Request codes are the ringtone types set in requestRingtonePermission. An empty result
    // array, as on a cancelled request, or a denial sets nothing. The pending fields are cleared
    // for every code, including ones passed to the base class.
    switch (requestCode) {
      case 1:
        // If request is cancelled, the result arrays are empty
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromItem(pendingItemId,
              RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromItem(pendingItemId,
              RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromItem(pendingItemId,
              RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions,
            grantResults);
        break;
    }
    pendingPermissionRequest = -1;
    pendingItemId = -1;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // The ad is reloaded only for expandable playlists.
    if (playlistExpandable) {
      AdManager.reload();
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle inState) {
    super.onRestoreInstanceState(inState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainedInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    // Saves everything onCreate restores. The scroll is read from the live dialog only while it
    // shows; otherwise the key is absent and restores as 0.
    super.onSaveInstanceState(outState);

    if (pendingInfoItem != null) {
      outState.putParcelable("GettingTrackInfo",
          pendingInfoItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo) {
      if (infoDialogView != null) {
        View scrollView = infoDialogView.findViewById(R.id.scrollview);
        if (scrollView != null) {
          infoScrollY = scrollView.getScrollY();
          outState.putInt("TrackInfoScrollY", infoScrollY);
        }
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady",
        spinWhenMenuReady);
    outState.putBoolean("NeedRefreshAction", needRefresh);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  public void onStart() {
    // Binds the audio service unless bound or binding, binds the cache service, registers the
    // three local receivers for service state, ringtone results and playlist manager results, then
    // redraws. onStop removes the same receiver objects.
    super.onStart();

    // always reset stream type
    streamType = PodcastPreferences.getPlayerType(this);

    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      // Bound with a START action and player type 0; BIND_AUTO_CREATE creates the service if it is
      // not running.
      Intent intent =
          new Intent(
              "com.ixlerel.dev291430.app1199512.audio.action.START", null,
              this,
              AudioService.class);
      intent.putExtra(
          "com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE",
          0);
      bindService(intent, audioServiceConnection,
          Context.BIND_AUTO_CREATE);
    }
    bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
        Context.BIND_AUTO_CREATE);
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
      intentFilter
          .addAction(
              "com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction(
          "com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
      intentFilter.addAction(
          "com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
      intentFilter.addAction(
          "com.ixlerel.dev291430.app1199512.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver,
            intentFilter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver,
            intentFilter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter
          .addAction(
              "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter
          .addAction(
              "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter
          .addAction(
              "com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter
          .addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver =
          new Audioplayer_1613938080_525c374b82.PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, intentFilter);
      }
    }
    // Redraws right away, since broadcasts sent while no receiver was registered were never seen.
    refreshPlaybackUi();
  }

  @Override
  public void onStop() {
    // Reverses onStart: saves an expandable list unless a save is running, cancels the sync task,
    // unbinds, unregisters the receivers and drops view references so the next redraw looks them
    // up again.
    super.onStop();

    if (playlistExpandable) {
      if (!Audioplayer_1613938080_525c374b82_PlaylistManager.isSaving(this)) {
        // save playlist
        savePlaylistFile();
      }
    }

    // kill the sync task if it's running
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (cacheBound) {
      unbindService(cacheServiceConnection);
      cacheBound = false;
    }

    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // kill references
    trackTitleView = null;
    seekBar = null;

    stopRefreshSpin();
  }

  @Override
  protected void onToolbarSwatchReady(int toolbarColor,
      int lightColor) {
    // A toolbar colour of -1 leaves the controls' background alone; lightColor goes to
    // applyThemeColors, where -1 means use the theme.
    if (toolbarColor != -1) {
      swatchColor = toolbarColor;
      LinearLayout controls =
          (LinearLayout) findViewById(R.id.music_controls);
      if (controls != null) {
        controls.setBackgroundColor(swatchColor);
      }
    }
    applyThemeColors(lightColor);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      String action = intent.getAction();
      if ("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // LOADED and EXPANDED replace the local list and resync the service; NOT_LOADED starts an
      // expansion; ERROR stops the spin for expansion failures; SAVED needs nothing.
      String action = intent.getAction();
      if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Decided before the list is replaced: the service is updated only when it has no list or
        // holds this screen's old list, so a user listening to another list is not switched.
        boolean updateService =
            audioService != null
            && (audioService.getPlaylist() == null
                || audioService.getPlaylist().isSameAs(playlist));

        // from preferences
        RepeatMode repeatMode = getRepeatMode();
        ShuffleMode shuffleMode = getShuffleMode();

        Playlist newPlaylist =
            Audioplayer_1613938080_525c374b82_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          // reset the current playlist list
          playlist = newPlaylist;
          // apply repeat and shuffle mode right away
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // sync the playlists
          synchronizePlaylistOnLoad(playlist);
          // recreate adapter and swap items
          setupRecyclerAdapter();
          updateModeIcons();
          // save playlist to a file
          savePlaylistFile();
          if (updateService) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
          refreshPlaybackUi();
          if (audioService != null) {
            if (isCurrentPlaylist()) {
              if (audioService.getState() == PlaybackState.Paused) {
                startBlinking();
              }
            }
          }
        }
      } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // no playlist file available
        expandPlaylist();
      } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean updateService =
            audioService != null
            && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

        // from preferences
        RepeatMode repeatMode = getRepeatMode();
        ShuffleMode shuffleMode = getShuffleMode();

        Playlist newPlaylist = Audioplayer_1613938080_525c374b82_PlaylistManager
            .getCurrentPlaylist();
        if (newPlaylist != null) {
          // reset the current playlist list
          playlist = newPlaylist;
          // apply repeat and shuffle mode right away
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // sync the playlists
          synchronizePlaylistOnLoad(playlist);
          // recreate adapter and swap items
          setupRecyclerAdapter();
          updateModeIcons();
          if (updateService) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
        }
        // Ends the spin whether or not a list arrived.
        stopRefreshSpin();
      } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938080_525c374b82.PlaylistManager.broadcast.ERROR".equals(action)) {
        // handle the error
        String value =
            intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
        if (value != null) {
          // valueOf throws if the status text is not a PlaylistStatus constant.
          PlaylistStatus status = PlaylistStatus.valueOf(value);
          switch (status) {
            case ERROR_EXPANDING:
              stopRefreshSpin();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
  }

  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      String action = intent.getAction();
      // isCurrentPlaylist is also false while unbound, so every broadcast is dropped then.
      // refreshPlaybackUi in onStart catches up afterwards.
      if (!isCurrentPlaylist()) {
        return;
      }

      // State changes update the controls for each of the four states, then redraw the list so
      // rows show the new state.
      if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action)) {
        String stateString =
            intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
        intent.getIntExtra(
            "com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
        // A missing or unknown state extra makes valueOf throw.
        PlaybackState state = PlaybackState.valueOf(stateString);
        switch (state) {
          case Preparing: {
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);

            stopBlinking();

            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;
          }
          case Playing: {
            refreshPlaybackUi();
            updatePlayPauseButtons(true);
            stopBlinking();
            break;
          }
          // Paused shows play and starts the blink, matching onServiceConnected.
          case Paused: {
            updatePlayPauseButtons(false);
            startBlinking();
            break;
          }
          case Stopped: {
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            updatePlayPauseButtons(false);
            stopBlinking();
            // Stopped blanks the title unless it already shows the no_track placeholder.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          }
          default:
            break;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action)) {
        // update the playback slider if connected
        if (seekBar != null) {
          // Position defaults to 0 when the extra is missing.
          int seekPosition = intent.getIntExtra(
              "com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
          seekBar.setProgress(seekPosition);
          String timeDisplayString =
              TimeFormatter.format(seekPosition);
          setCurrentTimeText(timeDisplayString);
        }
      } else if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra(
            "com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
        // Empty text shows the placeholder; a real text is blanked while the service is stopped
        // and the title is not the placeholder, keeping a stopped screen empty.
        if (text == null || text.length() == 0) {
          text = getString(R.string.no_track);
        } else {
          if (audioService != null
              && audioService.getState() == PlaybackState.Stopped
              && statusText != null
              && !statusText.equals(getString(R.string.no_track))) {
            text = "";
          }
        }
        setTrackTitle(text);
      } else if ("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action)) {
        // ignored
      } else if ("com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)) {
        // Service error messages replace the title.
        String messageText = intent.getStringExtra(
            "com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
        if (messageText != null) {
          setTrackTitle(messageText);
        }
      }
    }
  }

  /**
   * Background pass that brings this playlist's cache records in line with the files on disk and,
   * when the service is bound, with what it plays. The activity field must be set before execute.
   * It returns true when any record changed, and onPostExecute then redraws the list.
   */
  final class CacheSyncTask extends AsyncTask {
    Audioplayer_1613938080_525c374b82 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
      Playlist currentPlaylist = activity.playlist;
      boolean result = false;
      // Needs both a playlist and a bound cache service; otherwise it returns false.
      if (currentPlaylist != null
          && activity.audioCacheService != null) {
        boolean cachingEnabled = CacheSettings.isCachingEnabled();
        boolean downloadEnabled = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          boolean isCurrent =
              activity.playlist.isSameAs(activity.audioService.getPlaylist());
          AudioItem currentItem;
          if (isCurrent) {
            currentItem = activity.audioService.getCurrentItem();
          } else {
            // When the service plays another list, AudioItem.empty() is used so that isCurrentItem
            // below matches no item.
            currentItem = AudioItem.empty();
          }
          int count = activity.playlist.size();
          result = false;
          for (int index = 0; index < count && !isCancelled(); index++) {
            AudioItem item = activity.playlist.getItem(index);
            if (item == null) {
              continue;
            }
            String uri = item.uri;
            boolean isCurrentItem = item.isSameAs(currentItem);
            // Records are fixed both ways: downloaded but the file is gone or caching is off
            // becomes not downloaded; state DOWNLOADED without the flag gets the flag when the
            // file exists, else NONE.
            if (activity.audioCacheService.containsItem(uri)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(uri);
              if (cacheItem.downloaded) {
                // public copy is gone or caching is disabled
                if (!(cachingEnabled && activity.publicFileExists(cacheItem.fileName))) {
                  activity.audioCacheService.setItemDownloaded(uri, false);
                  result = true;
                }
              } else if (cacheItem.state == CacheState.DOWNLOADED) {
                if (cachingEnabled && activity.publicFileExists(cacheItem.fileName)) {
                  activity.audioCacheService.setItemDownloaded(uri, true);
                } else {
                  activity.audioCacheService.setItemState(uri, CacheState.NONE);
                }
                result = true;
              }

              // fetch queued items if enabled in app settings
              CacheState cacheState = cacheItem.state;
              // Queued items are fetched when auto-download is on; PLAYING or STREAMING marks left
              // on anything but the service's current item become STOPPED.
              if (downloadEnabled
                  && cacheState == CacheState.QUEUED) {
                if (item.isDownloadable() && !item.type.isLiveStream()) {
                  activity.audioCacheService.download(item.uri);
                }
              } else if ((cacheState == CacheState.PLAYING
                  || cacheState == CacheState.STREAMING)
                  && (!isCurrent || !isCurrentItem)) {
                // set to stopped if not playing
                activity.audioCacheService.setItemState(uri, CacheState.STOPPED);
                result = true;
              }
            }
            // The current item takes the service's state: STREAMING or PLAYING while playing,
            // PAUSED while paused; e.g. a streamed current track gets STREAMING.
            if (isCurrent && isCurrentItem) {
              // sync the cache state with the service's playback state
              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  activity.audioCacheService.setItemState(uri, CacheState.STREAMING);
                } else {
                  activity.audioCacheService.setItemState(uri, CacheState.PLAYING);
                }
                result = true;
              } else if (activity.audioService.isPaused()) {
                activity.audioCacheService.setItemState(uri, CacheState.PAUSED);
                result = true;
              }
            }
          }
        } else {
          // Without a service only file consistency is checked; playback states are left alone.
          int count = activity.playlist.size();
          result = false;
          for (int index = 0; index < count && !isCancelled(); index++) {
            AudioItem item = activity.playlist.getItem(index);
            if (item == null) {
              continue;
            }
            String uri = item.uri;
            if (activity.audioCacheService.containsItem(uri)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(uri);
              if (cacheItem.downloaded) {
                if (cachingEnabled && activity.publicFileExists(cacheItem.fileName)) {
                  continue;
                }
                // remove the item from database
                activity.audioCacheService.setItemDownloaded(uri, false);
              } else {
                if (cacheItem.state != CacheState.DOWNLOADED) {
                  continue;
                }
                if (cachingEnabled && activity.publicFileExists(cacheItem.fileName)) {
                  activity.audioCacheService.setItemDownloaded(uri, true);
                } else {
                  activity.audioCacheService.setItemState(uri, CacheState.NONE);
                }
              }
              result = true;
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService cacheService = activity.audioCacheService;
      }
      return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
      // doInBackground always returns a Boolean, so the cast holds; a cancelled run or one with no
      // changes leaves the list as it is.
      boolean result = (Boolean) object;
      if (!isCancelled() && result
          && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
