/*
 * An audio player screen that shows a playlist of tracks beside play, pause, seek, previous, next,
 * shuffle and repeat controls. It binds to AudioService for playback and to AudioCacheService for
 * cached copies, and it keeps its own Playlist in step with the one the playback service holds.
 * Local broadcasts from the player service and the playlist manager service drive most screen
 * updates after the first bind. A playlist is either built straight from resource arrays or
 * loaded, expanded and saved as JSON by the playlist manager service. Track rows offer context
 * actions: track info, sharing, setting a track as ringtone, notification or alarm sound through a
 * permission flow, and download or cache control.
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
 * Serves as the click listener for the control buttons and as the adapter's row click and row menu
 * callback. Its state spans onCreate (views and playlist), onStart and onStop (service binds and
 * receivers), and the managed dialogs.
 */
public class Audioplayer_1613937248_b05b0d7c59
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.OnTrackMenuListener
{

  /**
   * Name of the preferences file that holds the shuffle mode under "PLAYLIST_MODE" and the repeat
   * mode under "REPEAT_MODE". The list scroll position lives in the activity's own getPreferences
   * file instead, so the two must not be mixed up.
   */
  private static final String AUDIO_ACTIVITY_PREFS = "com.ixlerel.dev291430.app1199512.AudioActivity";

  /**
   * Ids for the platform's managed dialogs. Showing DIALOG_GETTING_TRACK_INFO starts a lookup in
   * onPrepareDialog, and the lookup's result then replaces it with DIALOG_TRACK_INFO.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;
  /**
   * Request code passed when the system write-settings screen is opened, so onActivityResult can
   * resume the pending ringtone request when the user returns.
   */
  private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

  private static boolean enabled = true;

  /**
   * One instance shared by every copy of this activity; isParentReachable asks it whether the
   * parent screen can be reached.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  private int toolbarColor;
  private String statusText;
  /**
   * Set from the binder in onServiceConnected and cleared in onDestroy. Binding is asynchronous,
   * so nearly every caller checks it for null before use.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * Set only in the cache connection callback; onStop reads it to decide whether the cache
   * connection must be unbound.
   */
  private boolean cacheServiceBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Cancelled and dropped in onStop so that no sync runs while the activity is stopped.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Inflated once in onCreateDialog for the track info dialog; onPrepareDialog fills its children
   * and onSaveInstanceState reads its scroll offset.
   */
  private View trackInfoView;

  /**
   * Scroll offset of the track info dialog. It is saved with the other trackInfo fields so a
   * recreated dialog reopens at the same place.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo strings hold what the info dialog shows. applyTrackInfo fills them,
   * onSaveInstanceState stores them and onCreate restores them, so the dialog can be rebuilt after
   * recreation without a new lookup.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched. It is non-null while the progress dialog is up and is saved
   * as "GettingTrackInfo", so onCreate can tell that a lookup was under way.
   */
  AudioItem trackInfoItem;
  /**
   * The running lookup. It is cancelled when the progress dialog is cancelled or the activity is
   * destroyed, and cleared by showTrackInfo when a result arrives.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Uri of the last live stream whose status lookup failed. onPrepareDialog skips the network
   * lookup for that uri, and the value survives recreation under the key "LastBad7Html".
   */
  volatile String lastBadHtml;

  /**
   * True when the track arrays need the playlist manager service to expand them. Only then is the
   * playlist loaded from and saved to JSON, onStop saves it and onRestart reloads ads.
   */
  private boolean playlistExpandable;
  /**
   * True only on a fresh launch that did not come from a notification. Track 0 then plays once
   * both the playlist and the service exist, whichever of onServiceConnected or
   * refreshPlaylistView runs second.
   */
  private boolean autoPlayPending;
  private boolean retainingInstance;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;

  /**
   * The refresh item shows progress by expanding its action view. A request that arrives before
   * the menu exists is recorded in startProgressWhenReady and applied in onCreateOptionsMenu, and
   * needRefreshAction decides whether the item stays in the menu at all.
   */
  private MenuItem refreshMenuItem;
  private boolean startProgressWhenReady;
  private boolean needRefreshAction;
  /**
   * True while the track info dialog should be open. It is cleared by the dialog's OK button or a
   * cancel, and it is saved so the dialog returns after recreation.
   */
  boolean showingTrackInfo;
  /**
   * The screen's own list. After onServiceConnected or a playlist broadcast it may be the very
   * object the service plays from, so changes to its index or modes can reach the service.
   */
  private Playlist playlist;
  private CacheConnection cacheHelper;

  /**
   * View references are looked up lazily with findViewById and then cached. onStop drops seekBar
   * and trackTitleView so they are fetched again next time.
   */
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * -1 until onCreate reads the app label id.
   */
  int labelId = -1;
  /**
   * The pending ringtone request: a request code (1 ringtone, 2 notification, 3 alarm) and a row
   * index, both -1 when none is pending. They carry the request across the permission dialogs and
   * the settings screen.
   */
  private int permissionRequestCode = -1;
  private int permissionItemType = -1;
  /**
   * Refreshed from PodcastPreferences in each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * A single toast is reused so a new message replaces the one on screen rather than queueing
   * behind it.
   */
  private Toast toast = null;
  /**
   * Starting colours. applyThemeColors overwrites both in onCreate and again when the toolbar
   * swatch is ready.
   */
  private int primaryColor = -536870913;
  private int accentColor = -536870913;
  /**
   * bindRequested stops onStart from binding a second time while the first connection is still
   * pending. onStop resets both flags after unbinding.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  private boolean showRingtoneOption = true;
  private boolean showNotificationOption = true;
  private boolean showAlarmOption = true;
  private boolean showShareOption = true;
  private boolean showShareMenuItem = true;
  /**
   * Next visibility the blink runnable applies; it flips on every tick.
   */
  private boolean timeVisible = false;
  /**
   * Created with the activity on its main thread; lookup callbacks post dialog work through it.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation captured in onCreate.
   */
  private int lastRotation = -1;
  /**
   * Row index from the launch extra "AutoPlayTrack", or -1. It is used once, either in
   * onServiceConnected or in refreshPlaylistView, and then reset.
   */
  private int autoPlayTrack = -1;

  /**
   * Connects the screen to the playback service and reconciles the two playlists as soon as the
   * binding is up.
   */
  private ServiceConnection playerServiceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
      // The service instance is taken from the binder's serviceRef, so the binder must be the
      // app's ServiceBinder type.
      final ServiceBinder rawBinder = (ServiceBinder) service;
      audioService = (AudioService) rawBinder.serviceRef.get();

      serviceBound = true;

      // Brings the controls up to date before the lists are compared, so a screen that is not the
      // active player first shows the idle state.
      updatePlaybackUi();

      // When the service is paused on this screen's list, the time display resumes blinking as it
      // would after a Paused broadcast.
      if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused)
      {
        startBlinking();
      }

      // If the service already holds a non-empty list that isSameAs ours, the screen adopts the
      // service's object so both share one current index and state. If the service holds no list
      // or an empty one, ours is handed over. A non-empty list from another source is left alone.
      if (playlist != null && audioService != null)
      {
        final Playlist serviceList = audioService.getPlaylist();

        if (serviceList != null && serviceList.size() != 0)
        {
          if (playlist.isSameAs(serviceList))
          {
            playlist = serviceList;
            audioService.startPosition = 0;
            audioService.setAutoResume(false);

            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
              adapter.setPlaylist(serviceList);
          }
        }
        else
        {
          audioService.setPlaylist(playlist);
          audioService.startPosition = 0;
          audioService.setAutoResume(false);
        }

        // An explicit launch index takes priority over the pending first-track play. Both are
        // cleared so the autoplay happens only once.
        if (autoPlayTrack >= 0)
        {
          playTrackAt(autoPlayTrack);

          autoPlayTrack = -1;
          autoPlayPending = false;
        }
        else if (autoPlayPending)
        {
          playTrackAt(0);
          autoPlayPending = false;
        }
      }

      // The modes may now come from the service when no saved preference is found, so the
      // indicators are redrawn last.
      updateModeIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
      // Only the flag is cleared; audioService keeps its last reference until onDestroy.
      serviceBound = false;
    }
  };

  /**
   * Binds the cache service. Its reference is what CacheSyncTask, the download actions and
   * cachedFileExists use.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
      final ServiceBinder rawBinder = (ServiceBinder) service;
      audioCacheService = (AudioCacheService) rawBinder.serviceRef.get();

      cacheServiceBound = true;

      // Points the cache service at its data item and asks it to load this player's own cache
      // file.
      audioCacheService.setCurrentItem("audio_cache.dat");
      audioCacheService.requestLoad("Audioplayer_1613937248_b05b0d7c59_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
      cacheServiceBound = false;
      // Cleared along with the bound flag when the cache connection drops.
      cacheHelper = null;
    }
  };

  // toggles the current time view to make it blink while paused
  private BlinkTimer titleBlinker = new BlinkTimer(new Runnable()
  {
    // Each tick applies timeVisible and then flips it. For example, with timeVisible false the
    // first tick hides the time and the next tick shows it again, which produces the blink.
    public void run()
    {
      if (currentTimeView != null)
      {
        if (timeVisible)
        {
          currentTimeView.setVisibility(View.VISIBLE);
        }
        else
        {
          currentTimeView.setVisibility(View.INVISIBLE);
        }

        timeVisible = !timeVisible;
      }
    }
  });

  /**
   * Moves the seek bar and the current time text from the service's position. It reposts itself
   * every 1000 ms only while the service reports playing, so a pause or stop ends the loop on its
   * own.
   */
  private Runnable progressUpdater = new Runnable()
  {
    public void run()
    {
      if (audioService == null)
      {
        return;
      }

      if (seekBar == null)
      {
        return;
      }

      final int currentPosition = audioService.getCurrentPosition();

      // A position of -1 from the service shows as "0:00" rather than being formatted.
      if (currentPosition != -1)
      {
        seekBar.setProgress(currentPosition);
        final String timeString = TimeFormatter.format(currentPosition);
        setCurrentTimeText(timeString);
      }
      else
      {
        seekBar.setProgress(currentPosition);
        setCurrentTimeText("0:00");
      }

      if (audioService.isPlaying())
      {
        seekBar.postDelayed(progressUpdater, 1000L);
      }
    }
  };

  /**
   * Builds the sharing text for an item. A titled item gives the title plus any album, artist and
   * year in brackets, joined with commas. For example, title "Song", album "A" and year "1999"
   * give "Song (A, 1999)". Remote items get a space and their uri appended. An untitled item uses
   * just its uri, with no brackets and no remote suffix. The result is wrapped in the listening_to
   * string.
   */
  private String describeTrack(AudioItem trackItem)
  {
    String description = "";

    if (trackItem != null)
    {
      if (trackItem.title == null || trackItem.title.length() == 0)
      {
        if (trackItem.uri != null && trackItem.uri.length() > 0)
        {
          description = trackItem.uri;
        }
      }
      else
      {
        description = trackItem.title;

        final String trackItemAlbum = trackItem.album;
        final String trackItemArtist = trackItem.artist;
        final String trackItemYear = trackItem.year;

        boolean hasTrackItemAlbum = trackItemAlbum != null && trackItemAlbum.length() > 0;
        boolean hasTrackItemArtist = trackItemArtist != null && trackItemArtist.length() > 0;
        boolean hasTrackItemYear = trackItemYear != null && trackItemYear.length() > 0;

        if (hasTrackItemAlbum || hasTrackItemArtist || hasTrackItemYear)
        {
          description += " (";

          if (hasTrackItemAlbum)
          {
            description += trackItemAlbum;

            if (hasTrackItemArtist)
            {
              description += ", " + trackItemArtist;
            }

            if (hasTrackItemYear)
            {
              description += ", " + trackItemYear;
            }
          }
          else
          {
            if (hasTrackItemArtist)
            {
              description += trackItemArtist;

              if (hasTrackItemYear)
              {
                description += ", " + trackItemYear;
              }
            }
            else
            {
              if (hasTrackItemYear)
              {
                description += trackItemYear;
              }
            }
          }

          description += ")";
        }

        if (trackItem.isRemote())
        {
          if (description.length() > 0)
          {
            description += " ";
          }
          description += trackItem.uri;
        }
      }
    }

    return getString(R.string.listening_to, description);
  }

  /**
   * Records the pending request, then makes sure storage write permission is granted. If it is
   * missing, the method shows a rationale dialog or asks directly, and the outcome arrives in
   * onRequestPermissionsResult. With permission it maps the request code to a ringtone type (1 to
   * 1, 2 to 2, 3 to 4) and calls setRingtone.
   */
  private void setRingtoneWithPermission(final int requestCode, final int itemIndex)
  {
    permissionRequestCode = requestCode;
    permissionItemType = itemIndex;

    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
              case DialogInterface.BUTTON_POSITIVE:
              {
                // The request uses the stored permissionRequestCode, so onRequestPermissionsResult
                // gets the same 1, 2 or 3 back.
                ActivityCompat.requestPermissions(Audioplayer_1613937248_b05b0d7c59.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                break;
              }

              case DialogInterface.BUTTON_NEGATIVE:
              default:
              {
                // Denying, or any other button, drops the pending request so a later result cannot
                // act on it.
                permissionRequestCode = -1;
                permissionItemType = -1;
                break;
              }
            }
          }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            permissionRequestCode = -1;
            permissionItemType = -1;
          }
        };

        showPermissionDialog(getString(R.string.file_save_permission_request), clickListener, cancelListener);
        return;
      }

      // When no rationale is needed the system prompt is shown at once; the pending fields stay
      // set for the result callback.
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
      return;
    }

    switch (requestCode)
    {
      case 1:
        setRingtone(itemIndex, 1);
        break;
      case 2:
        setRingtone(itemIndex, 2);
        break;
      case 3:
        setRingtone(itemIndex, 4);
        break;
      default:
        break;
    }

    // The request is done, so the pending fields are reset to -1.
    permissionRequestCode = -1;
    permissionItemType = -1;
  }

  /**
   * Called by the lookup listeners. It clears the lookup state right away, then posts to the main
   * thread handler so the progress dialog is removed and the info dialog shown there.
   */
  private void showTrackInfo(final AudioItem trackItem, final ShoutcastInfo shoutcastInfo)
  {
    trackInfoTask = null;
    trackInfoItem = null;

    if (handler == null)
      return;

    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        removeDialog(DIALOG_GETTING_TRACK_INFO);

        applyTrackInfo(trackItem, shoutcastInfo);

        // A fresh lookup always opens at the top; only a restored dialog uses a saved offset.
        trackInfoScrollY = 0;

        showingTrackInfo = true;
        showDialog(DIALOG_TRACK_INFO);

        differsFromLastBadHtml(trackItem.uri);
      }
    });
  }

  /**
   * Fills the fields onPrepareDialog shows. With stream info, the station's current song follows
   * the item title after a blank line, so "Radio" and "Song" give "Radio", two line separators,
   * then "Song". The status, listener and bitrate lines fill the stream section. Artist, album and
   * year come from a file's tags; they are empty for a stream, so those sections stay hidden.
   */
  private void applyTrackInfo(AudioItem trackItem, ShoutcastInfo shoutcastInfo)
  {
    // The stream text is built here and stored in trackInfoShoutcast; an empty string hides that
    // section in onPrepareDialog.
    String shoutcast;

    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty())
    {
      final String LS = System.getProperty("line.separator");

      if (shoutcastInfo.getSongTitle().length() > 0)
      {
        trackInfoTitle = trackItem.title + LS + LS + shoutcastInfo.getSongTitle();
      }
      else
      {
        trackInfoTitle = trackItem.title;
      }

      int stringRes;
      // A non-zero status counts as online.
      if (shoutcastInfo.status != 0)
      {
        stringRes = R.string.metadata_status_online;
      }
      else
      {
        stringRes = R.string.metadata_status_offline;
      }

      // For a non-stream status the section is blank. Otherwise it has five lines: online or
      // offline, current and unique listeners, peak, max and bitrate, separated by the platform
      // line separator.
      shoutcast = shoutcastInfo.status == ShoutcastInfo.NOT_A_STREAM ? "" : getString(stringRes)
              + LS + getString(R.string.metadata_current_listeners, Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners))
              + LS + getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.peakListeners))
              + LS + getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.maxListeners))
              + LS + getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.bitrate));
    }
    else
    {
      trackInfoTitle = trackItem.title;
      shoutcast = "";
    }

    trackInfoShoutcast = shoutcast;

    // With no info object all three tag fields become empty, so their sections are hidden.
    trackInfoArtist = shoutcastInfo != null ? shoutcastInfo.artist : "";
    trackInfoAlbum = shoutcastInfo != null ? shoutcastInfo.album : "";
    trackInfoYear = shoutcastInfo != null ? shoutcastInfo.year : "";

    trackInfoDescription = trackItem.description;
  }

  /**
   * Tints the shuffle indicator. Sequential gets the accent colour and shuffle the primary colour,
   * so an active mode stands out. Any other value resets the icon and uses the accent colour.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
  {
    final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleButton == null)
      return;

    int color;

    switch (shuffleMode)
    {
      case SEQUENTIAL:
      {
        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        color = accentColor;
        break;
      }

      case SHUFFLE:
      {
        color = primaryColor;
        break;
      }

      default:
      {
        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        return;
      }
    }

    shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Applies the mode to the screen's list and to the service's list, then saves it and redraws the
   * indicator. Switching to SHUFFLE shuffles our list first. The service list is reshuffled only
   * when hasSameOrder says its order differs from ours, so a list already in our shuffled order
   * keeps it. The mode is saved with commit, which writes it before the method returns.
   */
  private void setShuffleMode(Playlist.ShuffleMode newShuffleMode, String toastMessage)
  {
    if (playlist != null)
    {
      playlist.shuffleMode = newShuffleMode;

      if (newShuffleMode == Playlist.ShuffleMode.SHUFFLE)
      {
        playlist.shuffle();
      }
    }

    Playlist serviceList = null;

    if (audioService != null)
    {
      serviceList = audioService.getPlaylist();
    }

    if (serviceList != null)
    {
      serviceList.shuffleMode = newShuffleMode;

      if (newShuffleMode == Playlist.ShuffleMode.SHUFFLE)
      {
        if (playlist != null)
        {
          // When the service list already matches ours it is left in that order, so the screen and
          // the player agree on the sequence.
          if (!serviceList.hasSameOrder(playlist))
          {
            serviceList.shuffle();
          }
        }
        else
        {
          serviceList.shuffle();
        }
      }
    }

    updateShuffleIndicator(newShuffleMode);

    final SharedPreferences prefs = getPrefs();

    if (prefs != null)
    {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", newShuffleMode.name());
        editor.commit();
      }
    }

    // Menu callers pass null, so only the indicator button shows a toast.
    if (toastMessage != null && toastMessage.length() > 0)
    {
      showToast(toastMessage);
    }
  }

  /**
   * Sets the repeat icon and tint: OFF shows the plain icon in the accent colour, ONE_TRACK shows
   * the repeat-one icon and ALL_TRACKS the plain icon, both in the primary colour. Unknown values
   * fall back to the OFF look.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
  {
    final ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatButton == null)
      return;

    int color;

    switch (repeatMode)
    {
      case OFF:
      {
        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        color = accentColor;
        break;
      }

      case ONE_TRACK:
      {
        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        color = primaryColor;
        break;
      }

      case ALL_TRACKS:
      {
        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        repeatButton.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
        color = primaryColor;
        break;
      }

      default:
      {
        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        return;
      }
    }

    repeatButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Updates the service first so playback follows the new mode at once, then our list, the
   * indicator and the saved "REPEAT_MODE" preference.
   */
  private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String toastMessage)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(newRepeatMode);
    }

    if (playlist != null)
    {
      playlist.repeatMode = newRepeatMode;
    }

    updateRepeatIndicator(newRepeatMode);

    final SharedPreferences prefs = getPrefs();

    if (prefs != null)
    {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", newRepeatMode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0)
    {
      showToast(toastMessage);
    }
  }

  /**
   * Both buttons share one click listener, which tells them apart by the which argument; a back
   * press or outside tap goes to the cancel listener.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.allow_access, clickListener).setNegativeButton(R.string.deny_access, clickListener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Play and pause trade places, so when both buttons exist exactly one is visible. Pause shows
   * only when the caller says playing and the service is playing this screen's list; otherwise
   * play shows.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    final boolean isPlaying;
    if (playing && isPlaylistActive())
    {
      isPlaying = true;
    }
    else
    {
      isPlaying = false;
    }

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null)
    {
      if (isPlaying)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null)
    {
      if (isPlaying)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * False when there is no bound cache service or no file name; otherwise checks the file at the
   * path the cache service gives for that name.
   */
  private boolean cachedFileExists(String fileName)
  {
    return audioCacheService != null && fileName != null && fileName.length() > 0
            && new File(audioCacheService.getFilePath(fileName)).exists();
  }

  /**
   * True only for a non-null uri that differs from the last failed stream. A null uri returns
   * false, so no lookup is started for it.
   */
  private boolean differsFromLastBadHtml(String uri)
  {
    return !(uri == null || uri.equals(lastBadHtml));
  }

  /**
   * Records the pending request and asks the user to allow system settings changes. The positive
   * button opens the system screen for this package, and onActivityResult then retries the request
   * if access was granted.
   */
  private void showRequestWriteSettings(final int requestCode, final int itemIndex)
  {
    permissionRequestCode = requestCode;
    permissionItemType = itemIndex;

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
          case DialogInterface.BUTTON_POSITIVE:
          {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
            startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
            break;
          }

          case DialogInterface.BUTTON_NEGATIVE:
          default:
          {
            permissionRequestCode = -1;
            permissionItemType = -1;
            break;
          }
        }
      }
    };

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        permissionRequestCode = -1;
        permissionItemType = -1;
      }
    };

    final String permissionRequest = getString(R.string.write_settings_permission_request);

    showPermissionDialog(permissionRequest, clickListener, cancelListener);
  }

  /**
   * Gives a newly loaded list to the service while keeping the track it is on. If the service
   * holds a list that no longer matches ours and is not the same list as newList, it is playing
   * something else, so the method returns. Otherwise the current index is carried over: first the
   * old index if its item is still the service's current item, then a search of newList by item,
   * then by uri. Playback state is copied as well.
   */
  private void setTrackListPlaylistFrom(Playlist newList)
  {
    if (audioService == null || newList == null)
    {
      return;
    }

    final Playlist existingList = audioService.getPlaylist();
    if (existingList != null)
    {
      // Presumably must run before matches and isSameAs compare lists; its effect is not shown
      // here.
      Playlist.ensureInitialized();

      if (!existingList.matches(playlist))
      {
        // different list
        if (!existingList.isSameAs(newList))
        {
          return;
        }

        int trackIndex = existingList.getCurrentIndex();
        // The old index counts only if the item at that index is still the one the service is
        // playing; otherwise the item is searched for in the new list.
        final boolean trackExists = (trackIndex != -1) && AudioItem.areSame(existingList.getItem(trackIndex), audioService.getCurrentItem());

        if (!trackExists)
        {
          // check the new list to see if has the same track
          final AudioItem trackItem = audioService.getCurrentItem();

          if (trackItem != null)
          {
            trackIndex = newList.indexOf(trackItem);
            if (trackIndex == -1)
            {
              trackIndex = newList.indexOfUri(trackItem.uri);
            }
          }
          else
          {
            trackIndex = -1;
          }
        }

        // An index that is not found (-1) leaves the new list's own current index untouched.
        if (newList.isValidIndex(trackIndex))
        {
          newList.setCurrentIndex(trackIndex);
        }
      }

      newList.playbackState = audioService.getState();
    }

    audioService.setPlaylist(newList);
    audioService.startPosition = 0;
  }

  /**
   * Ignores null or empty messages. The first call creates the toast and later calls replace its
   * text.
   */
  private void showToast(String message)
  {
    if (message != null && message.length() > 0)
    {
      if (toast == null)
      {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * A colour of -1 means the primary colour is derived from the toolbar theme's text colour; if
   * that theme attribute is missing, the previous primary colour stays. The accent colour is the
   * theme's secondary text colour, or equal to primary without a theme. Main controls and time
   * texts get the primary colour and the mode indicators the accent colour.
   */
  private void applyThemeColors(int color)
  {
    if (color == -1)
    {
      final int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
      if (themeResId != 0)
      {
        color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeResId));
        primaryColor = color;
      }
    }
    else
    {
      primaryColor = color;
    }

    accentColor = primaryColor;

    final int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0)
    {
      accentColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme), primaryColor);
    }

    ImageView play = (ImageView) findViewById(R.id.play);
    if (play != null)
    {
      play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView pause = (ImageView) findViewById(R.id.pause);
    if (pause != null)
    {
      pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    TextView trackTitle = (TextView) findViewById(R.id.track_title);
    if (trackTitle != null)
    {
      trackTitle.setTextColor(primaryColor);
    }

    TextView timeCurrent = (TextView) findViewById(R.id.time_current);
    if (timeCurrent != null)
    {
      timeCurrent.setTextColor(primaryColor);
    }

    ImageView prev = (ImageView) findViewById(R.id.prev);
    if (prev != null)
    {
      prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView next = (ImageView) findViewById(R.id.next);
    if (next != null)
    {
      next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffle != null)
    {
      shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeat != null)
    {
      repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    TextView timeTotal = (TextView) findViewById(R.id.time_total);
    if (timeTotal != null)
    {
      timeTotal.setTextColor(primaryColor);
    }
  }

  /**
   * Checks in this order: external storage mounted, a playlist present, a valid row, not a live
   * stream, and for type 1 only, a phone service. Each failure shows a long toast and stops. On
   * success SetRingtoneService does the work with the item, the playlist folder and the type, and
   * it answers through broadcasts.
   */
  private void setRingtone(int index, int ringtoneType)
  {
    if (!isExternalStorageMounted())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      return;
    }

    if (playlist == null)
    {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }

    final AudioItem trackItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
    if (trackItem == null)
    {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      return;
    }

    if (trackItem.type.isLiveStream())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      return;
    }

    if (!hasPhoneService() && ringtoneType == 1)
    {
      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
      return;
    }

    final Intent intent = new Intent(this, SetRingtoneService.class);
    intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", trackItem);
    intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
    intent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    startService(intent);
  }

  private void setTotalTimeText(String time)
  {
    if (totalTimeView == null)
    {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }

    if (totalTimeView != null)
    {
      totalTimeView.setText(time);
    }
  }

  /**
   * Starts playback of a row. The item comes from the adapter, so nothing happens before the
   * adapter is set or the service is bound. The play action goes out through startService so
   * playback is not tied to the binding. If not yet bound, the method binds and leaves the UI
   * refresh to onServiceConnected.
   */
  private void playTrackAt(int index)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(index);
    }

    final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    final AudioItem trackItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;

    if (trackItem != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.startPosition = 0;
      audioService.setAutoResume(false);
      final Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1613937248_b05b0d7c59.this, audioService.getClass());
      intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", index);
      startService(intent);

      // Clearing the cached title view makes updatePlaybackUi take the title from the service
      // rather than keep the old one.
      trackTitleView = null;

      if (!serviceBound)
      {
        bindRequested = true;
        bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
        return;
      }

      updatePlaybackUi();
    }
  }

  private void setCurrentTimeText(String time)
  {
    if (currentTimeView == null)
    {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeView != null)
    {
      currentTimeView.setText(time);
    }
  }

  /**
   * Always returns "audio_event".
   */
  private static String getEventName()
  {
    return ("Audio").toLowerCase() + "_event";
  }

  /**
   * Maps a ringtone type to its display name: 1 ringtone, 2 notification sound, 4 alarm sound. Any
   * other value throws IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    int stringRes;

    if (ringtoneType != 4)
    {
      switch (ringtoneType)
      {
        case 1:
          stringRes = R.string.ringtone;
          break;
        case 2:
          stringRes = R.string.notification_sound;
          break;
        default:
          throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
    }
    else
    {
      stringRes = R.string.alarm_sound;
    }

    return getString(stringRes);
  }

  /**
   * statusText is kept even when the view is missing; the NOW_PLAYING and Stopped handling compare
   * against it, and it is saved across recreation.
   */
  private void setTrackTitle(String title)
  {
    statusText = title;

    if (trackTitleView == null)
    {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }

    if (trackTitleView != null)
    {
      trackTitleView.setText(title);
    }
  }

  /**
   * Asks the playlist manager service to rebuild the playlist from the resource arrays and save it
   * as JSON. The playlist manager first gets a template list with folder, source, modes and id
   * through its static setCurrentPlaylist. The result arrives as a PLAYLIST_EXPANDED or ERROR
   * broadcast, and meanwhile the refresh item shows progress.
   */
  private void expandPlaylist()
  {
    final Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audioplayer_1613937248_b05b0d7c59_PlaylistManager.class);

    final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.folder = "Audioplayer_1613937248_b05b0d7c59/playlist_1";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.id = getClass().getName();
    Audioplayer_1613937248_b05b0d7c59_PlaylistManager.setCurrentPlaylist(builder.build());

    intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audioplayer_1613937248_b05b0d7c59_track_files);
    intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audioplayer_1613937248_b05b0d7c59_track_titles);
    intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1613937248_b05b0d7c59_track_descriptions);
    intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audioplayer_1613937248_b05b0d7c59_track_types);
    intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME",
            "Audioplayer_1613937248_b05b0d7c59_playlist.json");
    intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);

    startProgressFromRefreshMenu();
  }

  /**
   * Installs the adapter on the first call and swaps the list on later ones, then restores the
   * saved scroll position. A pending autoplay runs only when the service is stopped, or paused on
   * a different list. A service paused on this same list keeps its place and is not restarted.
   * autoPlayTrack is cleared even when it was not played.
   */
  private void refreshPlaylistView()
  {
    if (recyclerView == null)
    {
      return;
    }

    if (recyclerView.getAdapter() == null)
    {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1613937248_b05b0d7c59));
    }
    else
    {
      final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null)
        adapter.setPlaylist(playlist);
    }

    restoreListPosition();

    if (playlist == null || audioService == null)
    {
      return;
    }

    if (autoPlayTrack >= 0)
    {
      final Playlist serviceList = audioService.getPlaylist();
      final boolean activePlaylist = playlist.isSameAs(serviceList);

      if (audioService.isStopped() || (audioService.isPaused() && !activePlaylist))
      {
        playTrackAt(autoPlayTrack);
      }

      autoPlayTrack = -1;
    }
    else
    {
      if (!autoPlayPending)
        return;

      final Playlist serviceList = audioService.getPlaylist();
      final boolean activePlaylist = playlist.isSameAs(serviceList);

      if (audioService.isStopped() || (audioService.isPaused() && !activePlaylist))
      {
        playTrackAt(0);
      }
    }

    autoPlayPending = false;
  }

  private SharedPreferences getPrefs()
  {
    return getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
  }

  /**
   * The saved preference wins, and a missing key already yields OFF. The list, service and OFF
   * fallbacks below apply only when getPrefs returns null.
   */
  private Playlist.RepeatMode getRepeatMode()
  {
    Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
    if (repeatMode == null)
    {
      if (playlist != null)
      {
        repeatMode = playlist.repeatMode;
      }
      else if (audioService != null)
      {
        repeatMode = audioService.getRepeatMode();
      }
      else
      {
        repeatMode = Playlist.RepeatMode.OFF;
      }
    }

    return repeatMode;
  }

  /**
   * Resolved the same way as the repeat mode: a saved value first, SEQUENTIAL when the key is
   * missing, and the other fallbacks only when getPrefs returns null.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
    if (shuffleMode == null)
    {
      if (playlist != null)
      {
        shuffleMode = playlist.shuffleMode;
      }
      else if (audioService != null)
      {
        shuffleMode = audioService.getShuffleMode();
      }
      else
      {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }

    return shuffleMode;
  }

  /**
   * valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
   */
  private Playlist.RepeatMode loadSavedRepeatMode()
  {
    final SharedPreferences prefs = getPrefs();

    if (prefs != null)
    {
      final String enumName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      return Playlist.RepeatMode.valueOf(enumName);
    }

    return null;
  }

  private Playlist.ShuffleMode loadSavedShuffleMode()
  {
    final SharedPreferences prefs = getPrefs();

    if (prefs != null)
    {
      final String enumName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
      return Playlist.ShuffleMode.valueOf(enumName);
    }

    return null;
  }

  /**
   * Reads "listIndex" from the activity's own preferences, defaulting to row 0.
   */
  private void restoreListPosition()
  {
    final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs == null)
      return;

    final int listIndex = prefs.getInt("listIndex", 0);

    if (layoutManager != null)
    {
      layoutManager.scrollToPosition(listIndex);
    }
  }

  /**
   * Stores the first fully visible row, or 0 when there is none (NO_POSITION), together with the
   * list's playback state name and current index.
   */
  private void saveListPosition()
  {
    if (layoutManager == null)
      return;

    int completeIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
    if (completeIndex == RecyclerView.NO_POSITION)
      completeIndex = 0;

    final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs == null)
      return;

    final SharedPreferences.Editor editor = prefs.edit();
    if (editor == null)
      return;

    editor.putInt("listIndex", completeIndex);

    if (playlist != null)
    {
      editor.putString("playerState", playlist.playbackState.name());
      editor.putInt("currentTrack", playlist.getCurrentIndex());
    }

    editor.commit();
  }

  /**
   * The seek bar is looked up if onStop dropped it; the time text is reset regardless.
   */
  private void resetProgress()
  {
    if (seekBar == null)
    {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }

    if (seekBar != null)
    {
      seekBar.setProgress(0);
    }

    setCurrentTimeText("0:00");
  }

  /**
   * True only when both exist and the service's list isSameAs this screen's list. Most controls
   * and every AudioServiceReceiver update are gated on this.
   */
  private boolean isPlaylistActive()
  {
    if (audioService == null || playlist == null)
      return false;
    final Playlist serviceList = audioService.getPlaylist();
    return playlist.isSameAs(serviceList);
  }

  /**
   * From API 23 the write-settings right is granted separately and checked here; on earlier
   * releases it comes with the install, so the method returns true.
   */
  private boolean canWriteSettings()
  {
    if (Build.VERSION.SDK_INT >= 23)
    {
      return Settings.System.canWrite(this);
    }
    return true;
  }

  /**
   * A device reporting PHONE_TYPE_NONE cannot take a ringtone, so the ringtone option is hidden
   * and type 1 refused. A missing telephony manager counts as having a phone.
   */
  private boolean hasPhoneService()
  {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private void startBlinking()
  {
    if (titleBlinker != null)
    {
      titleBlinker.start();
    }
  }

  private static boolean isExternalStorageMounted()
  {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Expands the refresh item's action view when the menu already exists. Otherwise it sets
   * startProgressWhenReady so onCreateOptionsMenu starts it later; the flag also survives
   * recreation.
   */
  private void startProgressFromRefreshMenu()
  {
    boolean needProgress = true;

    if (refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(refreshMenuItem);
      needProgress = false;
    }

    startProgressWhenReady = needProgress;
  }

  private void stopProgressFromRefreshMenu()
  {
    if (refreshMenuItem != null)
    {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    startProgressWhenReady = false;
  }

  /**
   * Re-reads the seek bar and shows either the idle state or the service's track. The idle state
   * is shown when not bound or when the service plays another list: controls reset, "no track"
   * title, no blinking. With a prepared track the seek range is the duration and the title is
   * taken from the service only if none is shown. Progress polling starts when playing.
   */
  private void updatePlaybackUi()
  {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar == null)
    {
      return;
    }

    if (audioService == null || !isPlaylistActive())
    {
      seekBar.setEnabled(false);
      seekBar.setProgress(0);
      updatePlayPauseButtons(false);
      setCurrentTimeText("0:00");
      setTotalTimeText("0:00");
      setTrackTitle(getString(R.string.no_track));
      stopBlinking();

      final RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
      return;
    }

    seekBar.setEnabled(true);

    if (audioService.isPrepared())
    {
      seekBar.setMax(audioService.getDuration());

      // The title is replaced only when no view is cached, nothing was set, or it still reads "no
      // track", so a title from a broadcast is not overwritten.
      if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
      {
        setTrackTitle(audioService.getNowPlayingText());
      }

      final int currentPosition = audioService.getCurrentPosition();
      if (currentPosition != -1)
      {
        seekBar.setProgress(currentPosition);
        final String timeString = TimeFormatter.format(currentPosition);
        setCurrentTimeText(timeString);
      }
      else
      {
        seekBar.setProgress(0);
        setCurrentTimeText("0:00");
      }

      final int duration = audioService.getDuration();
      if (duration != -1)
      {
        final String durationString = TimeFormatter.format(duration);
        setTotalTimeText(durationString);
      }
      else
      {
        setTotalTimeText("0:00");
      }

      if (audioService.isPlaying())
      {
        seekBar.postDelayed(progressUpdater, 1000L);
      }
    }
    else
    {
      seekBar.setProgress(0);
    }

    // A new listener is set on each call. Only user drags seek, and only on the active list; the
    // time text follows the drag either way.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onStopTrackingTouch(SeekBar bar)
      {
      }

      @Override
      public void onStartTrackingTouch(SeekBar bar)
      {
      }

      @Override
      public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
      {
        if (fromUser && audioService != null)
        {
          if (isPlaylistActive())
            audioService.seekTo(progress);
          setCurrentTimeText(TimeFormatter.format(progress));
        }
      }
    });

    updatePlayPauseButtons(audioService.isPlaying());
  }

  /**
   * Hands the current list to the playlist manager through its static setCurrentPlaylist, then
   * asks the service to write it to this player's JSON file.
   */
  private void savePlaylist()
  {
    final Intent saveIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.action.SAVE",
            null, this, Audioplayer_1613937248_b05b0d7c59_PlaylistManager.class);
    saveIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937248_b05b0d7c59_playlist.json");
    Audioplayer_1613937248_b05b0d7c59_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  private void updateModeIndicators()
  {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  /**
   * Does nothing until the time view has been looked up; otherwise it stops the timer and leaves
   * the time visible, since a stop could land on a hidden tick.
   */
  private void stopBlinking()
  {
    if (titleBlinker != null && currentTimeView != null)
    {
      titleBlinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onItemClick(int position)
  {
    // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
    if (position < 0)
      return;

    playTrackAt(position);

    getEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * Each action is encoded as a group id and the row position as the item id, which
   * onContextItemSelected decodes. The groups are 6 info (only for a real item), 1 ringtone (only
   * with a phone service), 2 notification, 3 alarm and 4 share, each gated by its show flag.
   */
  @Override
  public void onCreateTrackMenu(ContextMenu menu, int position)
  {
    if (playlist == null || !playlist.isValidIndex(position))
      return;

    final AudioItem trackItem = playlist.getItem(position);
    if (trackItem != null)
    {
      menu.setHeaderTitle(trackItem.title);
      menu.add(6, position, 0, R.string.audio_context_menu_track_info);
    }
    else
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
    }

    if (showRingtoneOption && hasPhoneService())
    {
      menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
    }

    if (showNotificationOption)
    {
      menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
    }

    if (showAlarmOption)
    {
      menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
    }

    if (showShareOption)
    {
      menu.add(4, position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audioplayer_1613937248_b05b0d7c59_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  /**
   * Parent activity names come from the activity_000_classes array.
   */
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  /**
   * Passes "material" to the shared checker to decide whether up navigation has a parent.
   */
  @Override
  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  /**
   * Returning from the write-settings screen, the pending request is retried if access was
   * granted, which then goes on to the storage permission check. If access was refused, the
   * pending request is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == WRITE_SETTINGS_REQUEST_CODE)
    {
      if (canWriteSettings())
      {
        if (permissionRequestCode != -1 && permissionItemType != -1)
        {
          setRingtoneWithPermission(permissionRequestCode, permissionItemType);
        }
      }
      else
      {
        permissionRequestCode = -1;
        permissionItemType = -1;
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Handles the control buttons by view id. Play first gives the service this screen's list, so
   * this list plays even if another was active. It passes the list's current index, or 0 without a
   * list, and player type 0. Pause and stop simply send the service's action.
   */
  @Override
  public void onClick(View view)
  {
    if (view == null)
      return;

    final int viewId = view.getId();

    if (viewId == R.id.play)
    {
      if (audioService == null)
      {
        return;
      }

      audioService.setPlaylist(playlist);
      audioService.startPosition = 0;

      final Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1613937248_b05b0d7c59.this, audioService.getClass());
      intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
      intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
      startService(intent);

      getEventName();
      getActivityTitleForAnalytics();

      return;
    }

    if (viewId == R.id.pause)
    {
      if (audioService == null)
      {
        return;
      }

      final Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1613937248_b05b0d7c59.this, audioService.getClass());
      startService(intent);

      return;
    }

    if (viewId == R.id.stop)
    {
      if (audioService == null)
      {
        return;
      }

      final Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1613937248_b05b0d7c59.this, audioService.getClass());
      startService(intent);

      return;
    }

    if (viewId == R.id.prev)
    {
      // On the active list the service skips tracks. Otherwise only our list's cursor moves and
      // the rows redraw, so the highlighted row changes without starting playback.
      if (isPlaylistActive())
      {
        final Intent intent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1613937248_b05b0d7c59.this, audioService.getClass());
        startService(intent);
      }
      else if (playlist != null)
      {
        playlist.previous();

        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }

      return;
    }

    if (viewId == R.id.next)
    {
      if (isPlaylistActive())
      {
        final Intent intent = new Intent(audioService.getNextAction(), null, Audioplayer_1613937248_b05b0d7c59.this, audioService.getClass());
        startService(intent);
      }
      else if (playlist != null)
      {
        playlist.next(Playlist.AdvanceReason.MANUAL);

        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }

      return;
    }

    // The indicator toggles between SEQUENTIAL and SHUFFLE, starting from the saved mode.
    if (viewId == R.id.indicator_shuffle)
    {
      final Playlist.ShuffleMode shuffleMode = getShuffleMode();

      if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
      {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                getString(R.string.audio_shuffle_is_on));

        return;
      }

      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));

      return;
    }

    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with a toast naming the
    // new mode.
    if (viewId == R.id.indicator_repeat)
    {
      final Playlist.RepeatMode repeatMode = getRepeatMode();

      switch (repeatMode)
      {
        case OFF:
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                  getString(R.string.repeating_current_song));
          break;

        case ONE_TRACK:
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                  getString(R.string.repeating_all_songs));
          break;

        case ALL_TRACKS:
          setRepeatMode(Playlist.RepeatMode.OFF,
                  getString(R.string.repeat_is_off));
          break;

        default:
          break;
      }
    }
  }

  /**
   * Decodes row actions from onCreateTrackMenu: the group id selects the action and the item id is
   * the row index. An item id of -1 or an unknown group goes to the superclass. Groups 11 to 19
   * cover download, cache and playback actions for a row, and every handled group returns true
   * even when a check makes it do nothing.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    final int itemId = item.getItemId();
    if (itemId == -1)
    {
      return super.onContextItemSelected(item);
    }

    final int groupId = item.getGroupId();

    switch (groupId)
    {
      // Stores the item and shows the progress dialog; onPrepareDialog then starts the right
      // lookup for it.
      case 6:  // show_track_info
      {
        if (playlist != null)
        {
          final AudioItem trackItem = playlist.getItem(itemId);
          if (trackItem != null)
          {
            trackInfoItem = trackItem;
            showDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }

        return true;
      }

      // Groups 1 to 3 need two grants: system settings write access first, then storage permission
      // inside setRingtoneWithPermission.
      case 1:  // ringtone
      {
        if (showRingtoneOption)
        {
          if (canWriteSettings())
          {
            setRingtoneWithPermission(1, itemId);
          }
          else
          {
            showRequestWriteSettings(1, itemId);
          }
        }
        return true;
      }

      case 2:  // notification_sound
      {
        if (showNotificationOption)
        {
          if (canWriteSettings())
          {
            setRingtoneWithPermission(2, itemId);
          }
          else
          {
            showRequestWriteSettings(2, itemId);
          }
        }
        return true;
      }

      case 3:  // alarm_sound
      {
        if (showAlarmOption)
        {
          if (canWriteSettings())
          {
            setRingtoneWithPermission(3, itemId);
          }
          else
          {
            showRequestWriteSettings(3, itemId);
          }
        }
        return true;
      }

      case 4:  // share_track
      {
        if (showShareOption)
        {
          Intent shareIntent = null;

          if (playlist == null)
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          else
          {
            final AudioItem trackItem = playlist.getItem(itemId);
            if (trackItem == null)
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
            {
              String shareText = describeTrack(trackItem);
              // If the description comes out empty the share text falls back to the app's name.
              if (shareText.length() == 0)
              {
                final String appName = AppUtils.getAppName(this, labelId);
                shareText = getString(R.string.listening_to, appName);
              }

              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
          }

          if (shareIntent != null)
          {
            startActivity(shareIntent);
          }
        }

        return true;
      }

      // Downloads the track and plays it when done. A PendingIntent for the service's PLAY action
      // carries the row index, player type, playlist id, manager prefix, title and a nested
      // PendingIntent that reloads this player's JSON list. The cache service fires it after the
      // download. Each PendingIntent gets a fresh RequestCodes.next() code because PendingIntent
      // matching ignores extras, so a shared code would make them overwrite each other.
      case 11:  // download and play
      {
        if (playlist != null)
        {
          final AudioItem trackItem = playlist.getItem(itemId);
          if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream())
          {
            final int requestId = RequestCodes.next();
            final Playlist thisPlaylist = playlist;
            final String trackTitle = trackItem.title;

            final Intent playIntent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null, this, AudioService.class);

            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", itemId);
            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);

            if (thisPlaylist != null)
            {
              playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", thisPlaylist.id);
            }

            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613937248_b05b0d7c59_PlaylistManager.getActionPrefix());

            if (trackTitle != null && !trackTitle.isEmpty())
            {
              playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", trackTitle);
            }

            // lets the service reload the playlist when it starts playing
            final Intent loadIntent = Audioplayer_1613937248_b05b0d7c59_PlaylistManager.createLoadIntent(this, "Audioplayer_1613937248_b05b0d7c59_playlist.json");
            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT",
                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

            PendingIntent pendingIntent = PendingIntent.getService(this, requestId, playIntent, 0);
            if (pendingIntent == null)
            {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
            else
            {
              // The bound cache service is called directly; without it a DOWNLOAD intent starts
              // the service with the autoplay PendingIntent attached.
              if (audioCacheService != null)
              {
                audioCacheService.downloadItem(trackItem.uri, false, true, pendingIntent);
              }
              else
              {
                final Intent intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", trackItem.uri);
                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
                intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", pendingIntent);
                startService(intent);
              }

              getEventName();
              getActivityTitleForAnalytics();
            }
          }
        }

        return true;
      }

      // Plain download with no autoplay, only for downloadable items that are not live streams.
      case 12:  // download
      {
        if (playlist != null)
        {
          final AudioItem trackItem = playlist.getItem(itemId);
          if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream())
          {
            if (audioCacheService == null)
            {
              final Intent intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", trackItem.uri);
              intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
              startService(intent);
            }
            else
            {
              audioCacheService.download(trackItem.uri);
            }
          }
        }

        return true;
      }

      // Cancelling needs the bound cache service; without it nothing is sent.
      case 13:  // cancel download
      {
        if (playlist != null && audioCacheService != null)
        {
          final AudioItem trackItem = playlist.getItem(itemId);
          if (trackItem != null)
          {
            audioCacheService.cancelDownload(trackItem.uri);
          }
        }

        return true;
      }

      case 14:
      case 15:  // play track
      {
        playTrackAt(itemId);

        getEventName();
        getActivityTitleForAnalytics();

        return true;
      }

      // Pause and stop act only when this row is the current track of the list the service is
      // playing, so a menu on another row cannot affect the track that is playing.
      case 16:  // pause track
      {
        if (audioService != null && playlist != null)
        {
          if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
          {
            audioService.startPosition = 0;
            audioService.setAutoResume(false);

            final Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1613937248_b05b0d7c59.this, audioService.getClass());
            startService(intent);
          }
        }

        return true;
      }

      case 17:  // stop track
      {
        if (audioService != null && playlist != null)
        {
          if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
          {
            audioService.startPosition = 0;
            audioService.setAutoResume(false);

            final Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1613937248_b05b0d7c59.this, audioService.getClass());
            startService(intent);
          }
        }

        return true;
      }

      // On the track playing now, restart seeks to 0 and clears its saved cache progress. On any
      // other row only the saved progress is cleared, which needs the cache service. Rows redraw
      // when something changed.
      case 18:  // restart track from the beginning
      {
        if (audioService != null && playlist != null)
        {
          boolean changed = false;

          if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
          {
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            audioService.seekTo(0);

            if (audioCacheService != null)
            {
              audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
            }

            changed = true;
          }
          else if (audioCacheService != null)
          {
            audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
            changed = true;
          }

          if (changed)
          {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }

        return true;
      }

      // Deletes the cached copy, through the bound service or by starting it with a DELETE intent.
      case 19:  // delete cached track
      {
        if (playlist != null)
        {
          final AudioItem trackItem = playlist.getItem(itemId);

          if (trackItem != null)
          {
            if (audioCacheService == null)
            {
              final Intent intent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", trackItem.uri);
              startService(intent);
            }
            else
            {
              audioCacheService.deleteItem(trackItem.uri);
            }
          }
        }

        return true;
      }

      default:
        return super.onContextItemSelected(item);
    }
  }

  /**
   * Builds the screen: inflates the controls stub, wires the buttons, sets up the list, restores
   * saved fields, reads launch extras, then builds the playlist or asks the manager to load it,
   * and finally applies theme colours. Binding and receivers wait until onStart.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Audioplayer_1613937248_b05b0d7c59_activity_title);

    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps whatever id the music_controls layout gives its root rather than
      // overriding it.
      controlsStub.setInflatedId(View.NO_ID);

      // If inflation returns nothing the stub is hidden so it takes no space.
      final View inflated = controlsStub.inflate();
      if (inflated == null)
      {
        controlsStub.setVisibility(View.GONE);
      }
    }

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null)
    {
      playButton.setOnClickListener(Audioplayer_1613937248_b05b0d7c59.this);
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(Audioplayer_1613937248_b05b0d7c59.this);
    }

    ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
    if (imageButton != null)
    {
      imageButton.setOnClickListener(Audioplayer_1613937248_b05b0d7c59.this);
    }

    imageButton = (ImageButton) findViewById(R.id.next);
    if (imageButton != null)
    {
      imageButton.setOnClickListener(Audioplayer_1613937248_b05b0d7c59.this);
    }

    imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (imageButton != null)
    {
      imageButton.setOnClickListener(Audioplayer_1613937248_b05b0d7c59.this);
    }

    imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (imageButton != null)
    {
      imageButton.setOnClickListener(Audioplayer_1613937248_b05b0d7c59.this);
    }

    // The layout must contain the recycler; it is used without a null check here and in many
    // methods.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (labelId == -1)
    {
      labelId = AppUtils.getAppLabelId(this);
    }

    boolean gettingTrackInfo = false;

    // Keys match those written in onSaveInstanceState, including "LastBad7Html" and
    // "GettingTrackInfo".
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      lastBadHtml = savedInstanceState.getString("LastBad7Html");

      trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

      if (trackInfoItem != null)
      {
        gettingTrackInfo = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }

      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    boolean fromNotification = false;

    final Intent intent = getIntent();
    // Launch extras are read only on a fresh start, so recreation after rotation does not repeat
    // the autoplay.
    if (intent != null && savedInstanceState == null)
    {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }

    // For example, a launch from the notification, or any recreation, leaves autoPlayPending
    // false, so nothing starts playing on its own.
    autoPlayPending = savedInstanceState == null && !fromNotification;

    // When no load is in progress, the track types and files decide the path. A plain list is
    // built at once from the arrays and shown. An expandable one is requested from the manager,
    // whose answer arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED which triggers an expand.
    if (!Audioplayer_1613937248_b05b0d7c59_PlaylistManager.isLoading(this))
    {
      playlistExpandable = Playlist.isExpandable(Audioplayer_1613937248_b05b0d7c59.this, R.array
              .Audioplayer_1613937248_b05b0d7c59_track_types, R.array
              .Audioplayer_1613937248_b05b0d7c59_track_files);

      if (!playlistExpandable)
      {
        // just build the playlist from string arrays

        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.folder = "Audioplayer_1613937248_b05b0d7c59/playlist_1";
        final Playlist.PlaylistExpander playlistBuilder = builder.fromResources(this, R.array
                .Audioplayer_1613937248_b05b0d7c59_track_files, R.array
                .Audioplayer_1613937248_b05b0d7c59_track_titles, R.array
                .Audioplayer_1613937248_b05b0d7c59_track_descriptions, R.array
                .Audioplayer_1613937248_b05b0d7c59_track_types);
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.id = getClass().getName();
        playlist = playlistBuilder.build();

        refreshPlaylistView();
      }
      else
      {
        // load the saved playlist, expanding it when missing or too old
        needRefreshAction = true;

        // A saved playlist may be up to a day old. While the track info dialog
        // is being restored, the age passed is 0 instead.
        final long maxAge = (showingTrackInfo || gettingTrackInfo) ? 0L : AlarmManager.INTERVAL_DAY;

        // Asks the manager to read this player's JSON file no older than maxAge;
        // PlaylistManagerReceiver handles the reply once onStart registers it.
        final Intent listIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1613937248_b05b0d7c59_PlaylistManager.class);
        listIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937248_b05b0d7c59_playlist.json");
        listIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(listIntent);
      }
    }
    else
    {
      // A load is already under way, as after a rotation, so no new request is sent. A fresh start
      // still works out whether the refresh action is needed, and a running expand shows progress.
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(Audioplayer_1613937248_b05b0d7c59.this, R.array
                .Audioplayer_1613937248_b05b0d7c59_track_types, R.array
                .Audioplayer_1613937248_b05b0d7c59_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Audioplayer_1613937248_b05b0d7c59_PlaylistManager.isExpanding(this))
        startProgressFromRefreshMenu();
    }

    // Volume keys on this screen adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    findViewById(R.id.contentAdLayout);
    AdManager.load();

    final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
    {
      lastRotation = display.getRotation();
    }

    // -1 asks applyThemeColors to derive colours from the toolbar theme until the swatch callback
    // supplies real ones.
    applyThemeColors(-1);
  }

  /**
   * Managed dialogs are created once per id and reused; onPrepareDialog fills them each time they
   * are shown.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;

    switch (id)
    {
      case DIALOG_TRACK_INFO:
      {
        final LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                    // OK or cancel clears the flag so a recreated activity does not reopen the
                    // dialog.
                    showingTrackInfo = false;
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                  @Override
                  public void onCancel(DialogInterface dialog)
                  {
                    showingTrackInfo = false;
                  }
                })
                .create();

        break;
      }

      case DIALOG_GETTING_TRACK_INFO:
      {
        String msg = getString(R.string.getting_track_info);
        final ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);

        // Cancelling the progress dialog cancels the lookup and forgets the item, so a late result
        // has nothing to show.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            if (trackInfoTask != null)
            {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              trackInfoItem = null;

              removeDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
        });

        dialog = progressDialog;

        break;
      }

      default:
      {
        dialog = super.onCreateDialog(id);
        break;
      }
    }

    return dialog;
  }

  /**
   * Inflates the options menu. Share is pinned as an action with its icon when enabled and removed
   * otherwise. The refresh item is kept only when needRefreshAction is set, and a deferred
   * progress request is applied once it exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    final MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);

    if (showShareMenuItem)
    {
      final MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }

    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady)
      {
        startProgressFromRefreshMenu();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    // Hands the inflater to the base class's three-argument variant.
    return super.onCreateOptionsMenu(menuInflater, menu, true);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();

    findViewById(R.id.contentAdLayout);
    AdManager.load();
  }

  @Override
  public void onDestroy()
  {
    // Cancels any lookup so its callback does not post dialogs for a destroyed activity.
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;

    audioService = null;

    super.onDestroy();
  }

  /**
   * Returning handled as false lets super.onOptionsItemSelected also see the item, which is what
   * happens for the shuffle items and the repeat items without a playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;

    switch (item.getItemId())
    {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;

      // The scroll position is saved before the list is rebuilt, so refreshPlaylistView can
      // restore it afterwards.
      case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        getEventName();
        getActivityTitleForAnalytics();
        handled = true;
        break;

      case R.id.repeat_mode_all:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;

      case R.id.repeat_mode_off:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;

      case R.id.repeat_mode_single:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;

      // The service's now-playing text is preferred when a track is prepared, with the uri added
      // for remote items. Otherwise the list's current item is described. With neither, the text
      // falls back to the app's name.
      case R.id.share:
      {
        String text = "";

        if (audioService != null && audioService.isPrepared())
        {
          final String nowPlaying = audioService.getNowPlayingText();
          if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
          {
            text = getString(R.string.listening_to, nowPlaying);
          }

          final AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null && currentItem.isRemote())
          {
            if (text.length() > 0)
            {
              text = text + " ";
            }
            text = text + currentItem.uri;
          }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
          text = describeTrack(playlist.getCurrentItem());
        }

        final String shareText = text.length() == 0
                ? getString(R.string.listening_to, AppUtils.getAppName(this, labelId)) : text;

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(intent);

        handled = true;
        break;
      }

      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;

      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;

      case R.id.stop:
        if (audioService != null)
        {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;

      default:
        handled = false;
        break;
    }

    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    super.onPause();

    // Saved on every pause, so the list reopens at the same row.
    saveListPosition();
    retainingInstance = false;
  }

  /**
   * Fills the managed dialogs before they show. For track info, each of artist, album, year,
   * stream and description shows its heading, line and text only when non-empty, and an empty
   * title becomes track_has_no_title.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    switch (id)
    {
      case DIALOG_TRACK_INFO:
      {
        if (showingTrackInfo && trackInfoView != null)
        {
          TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (titleText != null)
          {
            String text = getString(R.string.track_has_no_title);
            if (trackInfoTitle != null)
            {
              if (trackInfoTitle.length() > 0)
              {
                text = trackInfoTitle;
              }
            }

            titleText.setText(text);
          }

          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

          if (trackInfoArtist != null && trackInfoArtist.length() > 0)
          {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (artistText != null)
            {
              artistText.setText(trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (artistText != null) artistText.setVisibility(View.GONE);
          }

          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
          {
            if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
            if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
            if (albumText != null)
            {
              albumText.setText(trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (albumHeading != null) albumHeading.setVisibility(View.GONE);
            if (albumLine != null) albumLine.setVisibility(View.GONE);
            if (albumText != null) albumText.setVisibility(View.GONE);
          }

          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

          if (trackInfoYear != null && trackInfoYear.length() > 0)
          {
            if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
            if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
            if (yearText != null)
            {
              yearText.setText(trackInfoYear);
              yearText.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (yearHeading != null) yearHeading.setVisibility(View.GONE);
            if (yearLine != null) yearLine.setVisibility(View.GONE);
            if (yearText != null) yearText.setVisibility(View.GONE);
          }

          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
          {
            if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
            if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
            if (shoutcastText != null)
            {
              shoutcastText.setText(trackInfoShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
            if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
            if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
          }

          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

          if (trackInfoDescription != null && trackInfoDescription.length() > 0)
          {
            if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
            if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
            if (descriptionText != null)
            {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);

              final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

              if (scrollView != null)
              {
                // restore the scroll position once the dialog is laid out
                scrollView.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    scrollView.scrollTo(0, trackInfoScrollY);
                  }
                });
              }
            }
          }
          else
          {
            if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
            if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
            if (descriptionText != null) descriptionText.setVisibility(View.GONE);
          }
        }

        break;
      }

      // Starts the lookup that fits the item. A live stream gets StreamMetadataTask unless its uri
      // failed last time, an asset gets AssetInfoTask on a file descriptor from the app assets,
      // and anything else gets StreamInfoTask. Every outcome ends in showTrackInfo, with an empty
      // info object on error.
      case DIALOG_GETTING_TRACK_INFO:
      {
        final AudioItem trackItem = trackInfoItem;
        if (trackItem != null)
        {
          if (trackItem.type.isLiveStream())
          {
            if (differsFromLastBadHtml(trackItem.uri))
            {
              trackInfoItem = trackItem;
              final TrackInfoListener listener = new TrackInfoListener()
              {
                @Override
                public void onTrackInfo(ShoutcastInfo shoutcastInfo)
                {
                  showTrackInfo(trackItem, shoutcastInfo);
                }

                @Override
                public void onTrackInfoError()
                {
                  // a station without a readable status page is not asked again
                  lastBadHtml = trackItem.uri;
                  showTrackInfo(trackItem, ShoutcastInfo.empty());
                }
              };

              final StreamMetadataTask task = new StreamMetadataTask(listener);
              trackInfoTask = task;
              task.execute(new String[]{trackItem.uri});
              return;
            }

            // same bad stream as last time, so show what is known
            showTrackInfo(trackItem, ShoutcastInfo.empty());
            return;
          }

          trackInfoItem = trackItem;
          final TrackInfoListener listener = new TrackInfoListener()
          {
            @Override
            public void onTrackInfo(ShoutcastInfo shoutcastInfo)
            {
              showTrackInfo(trackItem, shoutcastInfo);
            }

            @Override
            public void onTrackInfoError()
            {
              showTrackInfo(trackItem, ShoutcastInfo.empty());
            }
          };

          if (trackItem.isAsset())
          {
            final AssetInfoTask task = new AssetInfoTask(listener);
            trackInfoTask = task;
            try
            {
              String fileUri = trackItem.uri;
              String albumSubPath = playlist != null ? playlist.folder : "Audioplayer_1613937248_b05b0d7c59/playlist_1";
              // The asset path is the folder and the uri joined by "/"; for example
              // "Audioplayer_1613937248_b05b0d7c59/playlist_1" and "a.mp3" give
              // "Audioplayer_1613937248_b05b0d7c59/playlist_1/a.mp3". An empty folder leaves the
              // uri alone.
              String path = albumSubPath != null && !"".equals(albumSubPath) ? albumSubPath + "/" + fileUri : fileUri;
              task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
              return;
            }
            catch (IOException e)
            {
              // If the asset cannot be opened, the dialog still shows whatever the item itself
              // holds.
              e.printStackTrace();

              trackInfoTask = null;
              trackInfoItem = null;

              if (handler != null)
              {
                handler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    showTrackInfo(trackItem, ShoutcastInfo.empty());
                  }
                });
              }
              return;
            }
          }

          // Items that are neither live streams nor assets go to StreamInfoTask.
          final StreamInfoTask task = new StreamInfoTask(listener);
          trackInfoTask = task;
          task.execute(new String[]{trackItem.uri});
          return;
        }

        // Without an item, such as after a restore with nothing pending, the progress dialog is
        // closed and an error toast shown.
        if (handler != null)
        {
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              removeDialog(DIALOG_GETTING_TRACK_INFO);
              Toast.makeText(Audioplayer_1613937248_b05b0d7c59.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          });
        }

        break;
      }

      default:
        break;
    }
  }

  /**
   * Ticks the submenu entries matching the current shuffle and repeat modes each time the menu
   * opens; an unexpected repeat value ticks "off".
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      final SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null)
      {
        final MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                ? R.id.shuffle_mode_off
                : R.id.shuffle_mode_on);
        if (checkedItem != null)
        {
          checkedItem.setChecked(true);
        }
      }
    }

    final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      final SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null)
      {
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        int checkedId = R.id.repeat_mode_off;
        switch (repeatMode)
        {
          case ONE_TRACK:
            checkedId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            checkedId = R.id.repeat_mode_all;
            break;
          default:
            break;
        }

        final MenuItem checkedItem = subMenu.findItem(checkedId);
        if (checkedItem != null)
        {
          checkedItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Codes 1, 2 and 3 map to ringtone types 1, 2 and 4 when permission was granted. The pending
   * fields are cleared whatever the code or outcome, including codes passed on to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setRingtone(permissionItemType, 1);
        }
        break;

      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setRingtone(permissionItemType, 2);
        }
        break;

      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setRingtone(permissionItemType, 4);
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }

    permissionRequestCode = -1;
    permissionItemType = -1;
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();

    // Only screens with an expandable playlist reload ads on restart.
    if (playlistExpandable)
    {
      AdManager.reload();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Marks that the instance is being kept across a configuration change; onPause clears the
    // mark.
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Saves the dialog and title state read back in onCreate. The scroll offset is taken from the
   * live view only while the info dialog is showing; otherwise the last value is not written.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    if (trackInfoItem != null)
    {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }

    outState.putString("LastBad7Html", lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    if (showingTrackInfo && trackInfoView != null)
    {
      final View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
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

    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  /**
   * Binds the player service unless a bind is already pending, and the cache service each time.
   * Binding uses BIND_AUTO_CREATE, so the service is created if needed. Three local receivers are
   * registered, each only if not already present, so repeated starts do not register twice. The UI
   * is refreshed last.
   */
  @Override
  public void onStart()
  {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);

    if (!serviceBound && !bindRequested)
    {
      bindRequested = true;

      final Intent intent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, this, AudioService.class);

      intent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);

      bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
    }
    bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
      filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
      filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
      filter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new AudioServiceReceiver();

      if (audioServiceReceiver != null)
        localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
    }

    if (ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      ringtoneReceiver = new SetRingtoneReceiver();

      if (ringtoneReceiver != null)
        localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
    }

    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new PlaylistManagerReceiver();

      if (playlistManagerReceiver != null)
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
    }

    updatePlaybackUi();
  }

  @Override
  public void onStop()
  {
    super.onStop();

    // An expandable list is saved on stop unless a save is already running.
    if (playlistExpandable && !Audioplayer_1613937248_b05b0d7c59_PlaylistManager.isSaving(this))
    {
      savePlaylist();
    }

    if (cacheSyncTask != null)
    {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // Unbinding resets both player flags, so the next onStart binds again.
    if (serviceBound)
    {
      unbindService(playerServiceConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (cacheServiceBound)
    {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
    }

    if (audioServiceReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistManagerReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Cached views are dropped so the next screen start looks them up fresh.
    trackTitleView = null;
    seekBar = null;

    stopProgressFromRefreshMenu();
  }

  /**
   * Called with the toolbar colours; a swatch of -1 leaves the controls background unchanged. The
   * text colour always goes to applyThemeColors, where -1 means derive from the theme.
   */
  @Override
  protected void onToolbarSwatchReady(int swatchColor, int textColor)
  {
    if (swatchColor != -1)
    {
      toolbarColor = swatchColor;
      final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
      if (controls != null)
      {
        controls.setBackgroundColor(toolbarColor);
      }
    }

    applyThemeColors(textColor);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  @Override
  protected void setContentView()
  {
    // Uses audio_main, which must hold the controls stub, the recycler and the ad layout that
    // onCreate looks up.
    setContentView(R.layout.audio_main);
  }

  /**
   * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
   * unregistered in onStop.
   */
  public class SetRingtoneReceiver
          extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();

      if (!"com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action))
      {
        "com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Handles the playlist manager's replies. PLAYLIST_LOADED and PLAYLIST_EXPANDED install the new
   * list, PLAYLIST_NOT_LOADED starts an expand, and ERROR stops the progress on a failed expand.
   */
  public class PlaylistManagerReceiver
          extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();

      if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Decided before the list is replaced: the service should take the new list if it has none
        // or is playing this screen's previous list.
        boolean activePlaylist = false;
        if (audioService != null)
        {
          Playlist serviceList = audioService.getPlaylist();
          if (serviceList == null)
          {
            activePlaylist = true;
          }
          else
          {
            activePlaylist = serviceList.isSameAs(playlist);
          }
        }

        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();

        Playlist newPlaylist = Audioplayer_1613937248_b05b0d7c59_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null)
        {
          // The new list gets the saved modes, is synced with the service while keeping its track,
          // shown (which may run a pending autoplay) and saved back to JSON.
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          setTrackListPlaylistFrom(playlist);
          refreshPlaylistView();
          updateModeIndicators();
          savePlaylist();

          if (activePlaylist)
          {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }

          updatePlaybackUi();

          if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused)
          {
            startBlinking();
          }
        }

        return;
      }

      if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // No saved file, or one older than the max age, so the list is expanded from the resource
        // arrays.
        expandPlaylist();
        return;
      }

      if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        boolean activePlaylist = false;
        if (audioService != null)
        {
          Playlist serviceList = audioService.getPlaylist();
          if (serviceList == null)
          {
            activePlaylist = true;
          }
          else
          {
            activePlaylist = serviceList.isSameAs(playlist);
          }
        }

        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();

        Playlist newPlaylist = Audioplayer_1613937248_b05b0d7c59_PlaylistManager.getCurrentPlaylist();
        // Same installation as a load, without saving, since the expand request already asked the
        // manager to save afterwards.
        if (newPlaylist != null)
        {
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          setTrackListPlaylistFrom(playlist);
          refreshPlaylistView();
          updateModeIndicators();

          if (activePlaylist)
          {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
        }

        stopProgressFromRefreshMenu();
        return;
      }

      if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
        return;
      }

      if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937248_b05b0d7c59.PlaylistManager.broadcast.ERROR".equals(action))
      {
        final String status = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          // valueOf throws IllegalArgumentException on an unknown status name; only
          // ERROR_EXPANDING is acted on.
          final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

          switch (playlistStatus)
          {
            case ERROR_EXPANDING:
              stopProgressFromRefreshMenu();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver
          extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }

  /**
   * Mirrors the player service's broadcasts onto the controls. Everything is ignored while the
   * service plays another list, so that list's events never change this screen.
   */
  public class AudioServiceReceiver
          extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();

      if (!isPlaylistActive())
        return;

      if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action))
      {
        final String enumName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);

        // valueOf throws if the STATE extra is missing or not a PlaybackState name.
        final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(enumName);

        switch (state)
        {
          // Preparing counts as playing for the buttons, so pause shows at once, and the time
          // restarts at 0:00.
          case Preparing:
          {
            if (audioService != null)
            {
              final String trackTitle = audioService.getNowPlayingText();
              setTrackTitle(trackTitle);
            }

            updatePlayPauseButtons(true);

            stopBlinking();

            if (seekBar != null)
            {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;
          }

          case Stopped:
          {
            resetProgress();

            updatePlayPauseButtons(false);

            stopBlinking();

            // On stop the title is blanked unless it already reads "no track".
            if (statusText != null && !statusText.equals(getString(R.string.no_track)))
            {
              setTrackTitle("");
            }

            break;
          }

          case Playing:
          {
            // updatePlaybackUi picks up the new duration and restarts progress polling.
            updatePlaybackUi();
            updatePlayPauseButtons(true);

            stopBlinking();
            break;
          }

          case Paused:
          {
            updatePlayPauseButtons(false);

            startBlinking();
            break;
          }

          default:
            break;
        }

        // Rows redraw after any state change so each row's play state indicator follows.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();

        return;
      }

      if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action))
      {
        if (seekBar != null)
        {
          final int position = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.format(position));
        }
        return;
      }

      if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        final String text;
        final String rawText = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");

        // Empty text shows "no track". Once stopped, a non-empty text is blanked while a real
        // title is shown, matching the Stopped handling above.
        if (rawText == null || rawText.length() == 0)
        {
          text = getString(R.string.no_track);
        }
        else
        {
          if (audioService != null)
          {
            final AudioService.PlaybackState state = audioService.getState();

            if (state == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
            {
              text = "";
            }
            else
            {
              text = rawText;
            }
          }
          else
          {
            text = rawText;
          }
        }

        setTrackTitle(text);

        return;
      }

      if ("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action))
      {
        return;
      }

      if ("com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action))
      {
        final String error = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
        // A service error message replaces the track title.
        if (error != null)
          setTrackTitle(error);
      }
    }
  }

  // brings the cache states of the playlist items in line with the files and the player
  final class CacheSyncTask
          extends AsyncTask
  {
    /**
     * The task reads everything through this activity reference, so it must be assigned before
     * execute.
     */
    Audioplayer_1613937248_b05b0d7c59 activity;

    /**
     * Reconciles each item's cache record with the files and the player. Records marked downloaded
     * whose file is gone, or with caching off, are unmarked. Records in DOWNLOADED state are
     * marked or reset to NONE. With a service, queued items are auto-downloaded, stale PLAYING or
     * STREAMING records become STOPPED, and the current item is set to STREAMING, PLAYING or
     * PAUSED. The loops stop early on cancel.
     */
    @Override
    protected final Object doInBackground(Object[] params)
    {
      boolean anyChanges = false;

      if (activity.playlist != null && activity.audioCacheService != null)
      {
        final boolean cacheEnabled = CacheSettings.isCachingEnabled();
        final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

        if (activity.audioService != null)
        {
          final boolean syncActivePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          // With another list active, the empty item is the comparison target, and the
          // current-item updates below also require syncActivePlaylist.
          AudioItem currentItem = syncActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

          int mCount = activity.playlist.size();
          for (int i = 0; i < mCount && !isCancelled(); ++i)
          {
            final AudioItem trackItem = activity.playlist.getItem(i);
            if (trackItem == null)
            {
              continue;
            }

            final String trackUri = trackItem.uri;
            final boolean isCurrentItem = trackItem.isSameAs(currentItem);

            if (activity.audioCacheService.containsItem(trackUri))
            {
              final CacheItem item = activity.audioCacheService.getItem(trackUri);

              // For example, an item marked downloaded whose file was deleted gets its flag
              // cleared; an item in DOWNLOADED state with its file present gets the flag set.
              if (item.downloaded)
              {
                if (!(cacheEnabled && activity.cachedFileExists(item.fileName)))
                {
                  activity.audioCacheService.setItemDownloaded(trackUri, false);
                  anyChanges = true;
                }
              }
              else if (item.state == CacheItem.CacheState.DOWNLOADED)
              {
                if (cacheEnabled && activity.cachedFileExists(item.fileName))
                {
                  activity.audioCacheService.setItemDownloaded(trackUri, true);
                }
                else
                {
                  activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.NONE);
                }

                anyChanges = true;
              }

              final CacheItem.CacheState state = item.state;

              // Only queued items that are downloadable and not live streams start a download when
              // auto-download is on.
              if (autoDownload && state == CacheItem.CacheState.QUEUED)
              {
                if (trackItem.isDownloadable() && !trackItem.type.isLiveStream())
                {
                  activity.audioCacheService.download(trackItem.uri);
                }
              }
              else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                      && (!syncActivePlaylist || !isCurrentItem))
              {
                activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.STOPPED);
                anyChanges = true;
              }
            }

            if (syncActivePlaylist && isCurrentItem)
            {
              if (activity.audioService.isPlaying())
              {
                if (activity.audioService.isStreaming())
                {
                  activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.STREAMING);
                }
                else
                {
                  activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.PLAYING);
                }
                anyChanges = true;
              }
              else if (activity.audioService.isPaused())
              {
                activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.PAUSED);
                anyChanges = true;
              }
            }
          }
        }
        else
        {
          // Without a player service only the downloaded flags are reconciled; records that
          // already match skip ahead without counting as a change.
          int mCount = activity.playlist.size();
          for (int i = 0; i < mCount && !isCancelled(); ++i)
          {
            final AudioItem trackItem = activity.playlist.getItem(i);
            if (trackItem == null)
            {
              continue;
            }

            final String trackUri = trackItem.uri;

            if (activity.audioCacheService.containsItem(trackUri))
            {
              CacheItem item = activity.audioCacheService.getItem(trackUri);

              if (item.downloaded)
              {
                if (cacheEnabled && activity.cachedFileExists(item.fileName))
                {
                  continue;
                }

                activity.audioCacheService.setItemDownloaded(trackUri, false);
              }
              else
              {
                if (item.state != CacheItem.CacheState.DOWNLOADED)
                {
                  continue;
                }

                if (cacheEnabled && activity.cachedFileExists(item.fileName))
                {
                  activity.audioCacheService.setItemDownloaded(trackUri, true);
                }
                else
                {
                  activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.NONE);
                }
              }

              anyChanges = true;
            }
          }
        }
      }
      else if (activity.playlist != null)
      {
        AudioCacheService service = activity.audioCacheService;
      }

      return anyChanges;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
      // The result is the Boolean from doInBackground; rows redraw only when something changed and
      // the task was not cancelled.
      final Boolean anyChanges = (Boolean) result;

      if (!isCancelled() && anyChanges && activity.recyclerView != null)
      {
        final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
