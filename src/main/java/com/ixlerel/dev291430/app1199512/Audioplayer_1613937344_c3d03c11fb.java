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
 * The activity is its own click listener, row click listener and track menu listener;
 * refreshPlaylistView passes it three times to the PlaylistAdapter constructor, so row taps arrive
 * in onItemClick and row menus in onCreateTrackMenu.
 */
public class Audioplayer_1613937344_c3d03c11fb extends AndromoActivity
  implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.OnTrackMenuListener
{
  /**
   * -1 means the label has not been looked up yet; onCreate fills it once from
   * AppUtils.getAppLabelId, and the share actions use it to name the app when there is no track
   * text.
   */
  int labelId = -1;

  /**
   * Last text given to setTrackTitleText, kept even when the title view can't be found. It is
   * saved under "StatusText", and several paths compare it with the no_track string to decide
   * whether the title should be overwritten or blanked.
   */
  private String statusText;
  /**
   * Set only in onServiceConnected and cleared in onDestroy; most methods check it for null
   * because the binding may not have completed yet.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * True from onServiceConnected until onServiceDisconnected or onStop; playTrackAt and onStart
   * read it to decide whether to bind.
   */
  private boolean serviceBound = false;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private boolean ringtoneAllowed = true;
  /**
   * Request code of a sound-setting flow that is waiting on a permission: 1 for the ringtone, 2
   * for the notification sound and 3 for the alarm sound; the flow maps code 3 to ringtone type 4
   * when it resumes.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;
  private boolean notificationSoundAllowed = true;
  private boolean alarmSoundAllowed = true;
  private boolean shareAllowed = true;
  /**
   * True when Playlist.isExpandable says the track arrays must be expanded by the PlaylistManager
   * service; it decides whether onStop saves the list to file and whether onRestart reloads ads,
   * and it survives recreation in the saved state.
   */
  private boolean playlistExpandable;
  private LocalBroadcastManager localBroadcastManager;
  TrackInfoTask trackInfoTask;
  private CacheSyncTask cacheSyncTask;
  private CacheConnection cacheConnectionHandle;
  AudioItem pendingInfoItem;
  /**
   * True only on a fresh launch that did not come from a notification; the first of
   * onServiceConnected or refreshPlaylistView to have both a playlist and a service consumes it
   * and sets it back to false.
   */
  private boolean autoPlayOnStart;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent; it takes
   * precedence over autoPlayOnStart and is reset to -1 once used.
   */
  private int autoPlayTrackIndex = -1;
  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  private View trackInfoView;
  /**
   * Holds the shown constant until applyThemeColors replaces it; play, pause, prev, next and the
   * time and title texts are tinted with it.
   */
  private int accentColor = -536870913;
  /**
   * Tint for the shuffle and repeat indicators when their mode is off; applyThemeColors derives it
   * from the accent color.
   */
  private int indicatorColor = -536870913;
  private int toolbarColor;
  /**
   * Set when a bind to the audio service has been asked for, so onStart and playTrackAt don't bind
   * twice; onStop resets it together with serviceBound.
   */
  private boolean bindRequested = false;
  private boolean cacheBound;
  private TextView trackTitleView;
  private SeekBar seekBar;
  private TextView timeCurrentView;
  /**
   * Visibility the blinker applies on its next tick; each tick flips it.
   */
  private boolean timeBlinkOn = false;
  private TextView timeTotalView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private boolean shareMenuEnabled = true;
  private MenuItem refreshMenuItem;
  /**
   * Uri of the last live stream whose metadata fetch failed, written from the fetch's error
   * callback and read by isNewHtml; it is saved and restored under "LastBad7Html".
   */
  volatile String lastBadHtml;
  /**
   * True from when showTrackInfo opens the info dialog until its OK button or a cancel;
   * onPrepareDialog only fills the dialog while this is set.
   */
  boolean showingTrackInfo;
  /**
   * A spinner request made before the refresh menu item existed; onCreateOptionsMenu shows the
   * spinner once the item is found.
   */
  private boolean progressPending;
  /**
   * Whether the options menu keeps its refresh item; set when the playlist is expandable and saved
   * across recreation.
   */
  private boolean needRefreshAction;
  /**
   * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
   */
  private boolean retainingConfig;
  private static boolean autoPlayEnabled = true;
  /**
   * Static, so one checker serves every instance; isParentReachable is its only caller here.
   */
  private static ParentChecker parentChecker = new ParentChecker();
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * The activity's own list; it is replaced by the manager's list on load or expansion, and by the
   * service's instance when onServiceConnected finds the two are the same playlist.
   */
  private Playlist playlist;
  /**
   * Created with the activity, so posted work runs on the main thread; info fetch callbacks use it
   * to touch dialogs.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation read in onCreate.
   */
  private int lastRotation = -1;
  /**
   * Each tick toggles the current-time text between visible and invisible. Invisible keeps
   * the view's space, so the layout doesn't shift. The blinker starts on pause and stopTimeBlink
   * ends it.
   */
  private BlinkTimer timeBlinker = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      // The view is looked up lazily by setCurrentTimeText, so a tick before the first time update
      // finds null and does nothing.
      if (Audioplayer_1613937344_c3d03c11fb.this.timeCurrentView != null) {
        Audioplayer_1613937344_c3d03c11fb.this.timeCurrentView.setVisibility(Audioplayer_1613937344_c3d03c11fb.this.timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
        Audioplayer_1613937344_c3d03c11fb.this.timeBlinkOn = (!Audioplayer_1613937344_c3d03c11fb.this.timeBlinkOn);
      }
    }
  });
  /**
   * Binding to the audio service: on connection it reconciles the service's playlist with this
   * activity's list and performs any pending auto-play.
   */
  private ServiceConnection audioConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      // The binder exposes the service through serviceRef; the result can be null, which the later
      // checks allow for.
      ServiceBinder localBinder = (ServiceBinder)service;
      Audioplayer_1613937344_c3d03c11fb.this.audioService = (AudioService)localBinder.serviceRef.get();
      Audioplayer_1613937344_c3d03c11fb.this.serviceBound = true;
      // Drawn before the playlist reconciliation below, so if the service does not yet hold this
      // list the controls show the idle state until the next refresh.
      Audioplayer_1613937344_c3d03c11fb.this.refreshPlaybackUi();
      // Reconnecting to a paused track of this list starts the blink, as a Paused state broadcast
      // would.
      if ((Audioplayer_1613937344_c3d03c11fb.this.audioService != null) && (Audioplayer_1613937344_c3d03c11fb.this.isCurrentPlaylistPlaying()) && (Audioplayer_1613937344_c3d03c11fb.this.audioService.getState() == AudioService.PlaybackState.Paused)) {
        if (Audioplayer_1613937344_c3d03c11fb.this.timeBlinker != null) {
          Audioplayer_1613937344_c3d03c11fb.this.timeBlinker.start();
        }
      }
      if ((Audioplayer_1613937344_c3d03c11fb.this.playlist != null) && (Audioplayer_1613937344_c3d03c11fb.this.audioService != null))
      {
        Playlist localPlaylist = Audioplayer_1613937344_c3d03c11fb.this.audioService.getPlaylist();
        // An empty service takes this activity's list from the start, with no auto-resume.
        if ((localPlaylist == null) || (localPlaylist.size() == 0))
        {
          Audioplayer_1613937344_c3d03c11fb.this.audioService.setPlaylist(Audioplayer_1613937344_c3d03c11fb.this.playlist);
          Audioplayer_1613937344_c3d03c11fb.this.audioService.startPosition = 0;
          Audioplayer_1613937344_c3d03c11fb.this.audioService.setAutoResume(false);
        }
        else if (Audioplayer_1613937344_c3d03c11fb.this.playlist.isSameAs(localPlaylist))
        {
          Audioplayer_1613937344_c3d03c11fb.this.playlist = localPlaylist;
          Audioplayer_1613937344_c3d03c11fb.this.audioService.startPosition = 0;
          Audioplayer_1613937344_c3d03c11fb.this.audioService.setAutoResume(false);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)Audioplayer_1613937344_c3d03c11fb.this.recyclerView.getAdapter();
          if (localPlaylistAdapter != null) {
            localPlaylistAdapter.setPlaylist(localPlaylist);
          }
        }
        // An explicit index plays without checking the service state; for example AutoPlayTrack=2
        // calls playTrackAt(2) and clears both flags, so refreshPlaylistView won't start it again.
        if (Audioplayer_1613937344_c3d03c11fb.this.autoPlayTrackIndex >= 0)
        {
          Audioplayer_1613937344_c3d03c11fb.this.playTrackAt(Audioplayer_1613937344_c3d03c11fb.this.autoPlayTrackIndex);
          Audioplayer_1613937344_c3d03c11fb.this.autoPlayTrackIndex = -1;
          Audioplayer_1613937344_c3d03c11fb.this.autoPlayOnStart = false;
        }
        else if (Audioplayer_1613937344_c3d03c11fb.this.autoPlayOnStart)
        {
          Audioplayer_1613937344_c3d03c11fb.this.playTrackAt(0);
          Audioplayer_1613937344_c3d03c11fb.this.autoPlayOnStart = false;
        }
      }
      // The mode icons are redrawn here because this runs after the views and the service both
      // exist.
      Audioplayer_1613937344_c3d03c11fb.this.updateShuffleIcon(Audioplayer_1613937344_c3d03c11fb.this.getShuffleMode());
      Audioplayer_1613937344_c3d03c11fb.this.updateRepeatIcon(Audioplayer_1613937344_c3d03c11fb.this.getRepeatMode());
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      Audioplayer_1613937344_c3d03c11fb.this.serviceBound = false;
    }
  };
  
  /**
   * Scroll offset of the info dialog's ScrollView, saved from the live view in onSaveInstanceState
   * and applied in onPrepareDialog.
   */
  int trackInfoScrollY;
  /**
   * These texts are what the info dialog shows; fillTrackInfo writes them, the saved state keeps
   * them, and onPrepareDialog reads them, so the dialog can be rebuilt without fetching again.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Binding to the cache service; each connection loads this activity's cache data file.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      ServiceBinder localBinder = (ServiceBinder)service;
      Audioplayer_1613937344_c3d03c11fb.this.audioCacheService = (AudioCacheService)localBinder.serviceRef.get();
      Audioplayer_1613937344_c3d03c11fb.this.cacheBound = true;
      // Runs on every connection, and onStart binds each time, so the load request repeats on each
      // start.
      Audioplayer_1613937344_c3d03c11fb.this.audioCacheService.setCurrentItem("audio_cache.dat");
      Audioplayer_1613937344_c3d03c11fb.this.audioCacheService.requestLoad("Audioplayer_1613937344_c3d03c11fb_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      Audioplayer_1613937344_c3d03c11fb.this.cacheBound = false;
      // The handle is dropped along with the flag so nothing holds the lost connection.
      Audioplayer_1613937344_c3d03c11fb.this.cacheConnectionHandle = null;
    }
  };
  
  /**
   * Updates the seek bar and current time once a second while audio plays; it reschedules itself
   * through the seek bar only while isPlaying is true, so pause or stop ends the loop and
   * refreshPlaybackUi starts it again.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if ((Audioplayer_1613937344_c3d03c11fb.this.audioService == null) || (Audioplayer_1613937344_c3d03c11fb.this.seekBar == null)) {
        return;
      }
      // -1 means the service has no position; the else branch still passes -1 to the bar, which
      // the SeekBar clamps to its minimum, and shows "0:00".
      int position = Audioplayer_1613937344_c3d03c11fb.this.audioService.getCurrentPosition();
      if (position != -1)
      {
        Audioplayer_1613937344_c3d03c11fb.this.seekBar.setProgress(position);
        Audioplayer_1613937344_c3d03c11fb.this.setCurrentTimeText(TimeFormatter.format(position));
      }
      else
      {
        Audioplayer_1613937344_c3d03c11fb.this.seekBar.setProgress(position);
        Audioplayer_1613937344_c3d03c11fb.this.setCurrentTimeText("0:00");
      }
      if (Audioplayer_1613937344_c3d03c11fb.this.audioService.isPlaying()) {
        Audioplayer_1613937344_c3d03c11fb.this.seekBar.postDelayed(Audioplayer_1613937344_c3d03c11fb.this.progressUpdater, 1000L);
      }
    }
  };
  
  /**
   * Builds "title (artist, album, year)" with only the present parts and wraps it in the
   * listening_to string. For title "Song", artist "Band", album "LP" and no year the text is "Song
   * (Band, LP)"; with no title the item's uri is used instead.
   */
  private String describeNowPlaying(AudioItem paramAudioItem)
  {
    String text = "";
    if (paramAudioItem != null)
    {
      if ((paramAudioItem.title == null) || (paramAudioItem.title.length() <= 0))
      {
        if ((paramAudioItem.uri != null) && (paramAudioItem.uri.length() > 0)) {
          text = paramAudioItem.uri;
        }
      }
      else
      {
        text = paramAudioItem.title;
        String artist = paramAudioItem.artist;
        String album = paramAudioItem.album;
        String year = paramAudioItem.year;
        // 1 or 0 flags; a part counts as present only when non-null and non-empty.
        int hasArtist = (artist != null) && (artist.length() > 0) ? 1 : 0;
        int hasAlbum = (album != null) && (album.length() > 0) ? 1 : 0;
        int hasYear = (year != null) && (year.length() > 0) ? 1 : 0;
        // Brackets appear only when at least one part is present, so a bare title stays "Song".
        if ((hasArtist != 0) || (hasAlbum != 0) || (hasYear != 0))
        {
          text = text + " (";
          if (hasArtist != 0)
          {
            text = text + artist;
            if (hasAlbum != 0) {
              text = text + ", " + album;
            }
            if (hasYear != 0) {
              text = text + ", " + year;
            }
          }
          else if (hasAlbum != 0)
          {
            text = text + album;
            if (hasYear != 0) {
              text = text + ", " + year;
            }
          }
          else if (hasYear != 0)
          {
            text = text + year;
          }
          text = text + ")";
        }
        // A remote item also gets its uri, after a space; this happens only in the titled branch,
        // because the untitled branch already shows the uri.
        if (paramAudioItem.isRemote()) {
          text = (text.length() > 0 ? text + " " : text) + paramAudioItem.uri;
        }
      }
    }
    return getString(R.string.listening_to, new Object[] { text });
  }
  
  private void setRingtoneOrRequestPermission(int requestCode, int trackIndex)
  {
    // pendingTrackIndex holds the playlist index of the chosen track (the second argument), not
    // a ringtone type; the type is derived from the request code when the flow resumes. Both
    // fields go back to -1 once the flow ends, so -1 means nothing is pending.
    this.pendingRequestCode = requestCode;
    // The pair is stored before any branch, so the rationale dialog and the permission result can
    // both read it.
    this.pendingTrackIndex = trackIndex;
    // Any result other than PERMISSION_GRANTED means storage access is missing. The request
    // code doubles as the permission request code, so onRequestPermissionsResult can tell which
    // sound type was asked for.
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // The explanation dialog is shown only when the system says a rationale is due; otherwise
      // the request goes straight to the system prompt.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
            // Any other button, such as a neutral one, ends the flow by clearing the pending pair.
            default: 
              Audioplayer_1613937344_c3d03c11fb.this.pendingRequestCode = -1;
              Audioplayer_1613937344_c3d03c11fb.this.pendingTrackIndex = -1;
              break;
            // The positive button asks for the permission with the stored request code. The
            // pending pair stays set until the result arrives.
            case DialogInterface.BUTTON_POSITIVE: 
              ActivityCompat.requestPermissions(Audioplayer_1613937344_c3d03c11fb.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audioplayer_1613937344_c3d03c11fb.this.pendingRequestCode);
              break;
            case DialogInterface.BUTTON_NEGATIVE: 
              Audioplayer_1613937344_c3d03c11fb.this.pendingRequestCode = -1;
              Audioplayer_1613937344_c3d03c11fb.this.pendingTrackIndex = -1;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            Audioplayer_1613937344_c3d03c11fb.this.pendingRequestCode = -1;
            Audioplayer_1613937344_c3d03c11fb.this.pendingTrackIndex = -1;
          }
        });
      }
      else
      {
        // The pending pair stays set until onRequestPermissionsResult, which clears it in every
        // case.
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
      }
    }
    else
    {
      // Storage access is already granted: request codes 1 and 2 pass through as ringtone types 1
      // and 2, and code 3 becomes type 4, the same mapping onRequestPermissionsResult uses.
      switch (requestCode)
      {
      case 2: 
        setRingtoneFromTrack(trackIndex, 2);
        break;
      case 1: 
        setRingtoneFromTrack(trackIndex, 1);
        break;
      case 3: 
        setRingtoneFromTrack(trackIndex, 4);
      }
      this.pendingRequestCode = -1;
      this.pendingTrackIndex = -1;
    }
  }
  
  /**
   * Called from the info fetch callbacks; the task and pending item are cleared at once, and the
   * dialog work is posted to the main handler so it runs on the UI thread.
   */
  private void showTrackInfo(final AudioItem paramAudioItem, final ShoutcastInfo paramShoutcastInfo)
  {
    this.trackInfoTask = null;
    this.pendingInfoItem = null;
    if (this.handler != null) {
      this.handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // The order matters: the progress dialog goes first, the fields are filled and the
          // scroll is reset, and showingTrackInfo is set before showDialog(2) so onPrepareDialog
          // fills the dialog from the fresh values.
          Audioplayer_1613937344_c3d03c11fb.this.removeDialog(3);
          Audioplayer_1613937344_c3d03c11fb.this.fillTrackInfo(paramAudioItem, paramShoutcastInfo);
          Audioplayer_1613937344_c3d03c11fb.this.trackInfoScrollY = 0;
          Audioplayer_1613937344_c3d03c11fb.this.showingTrackInfo = true;
          Audioplayer_1613937344_c3d03c11fb.this.showDialog(2);
          Audioplayer_1613937344_c3d03c11fb.this.isNewHtml(paramAudioItem.uri);
        }
      });
    }
  }
  
  /**
   * Artist, album and year come from a file's tags; they are empty for a stream or without info, so
   * their sections stay hidden in the info dialog. The no-metadata check compares against
   * ShoutcastInfo.empty() by reference.
   */
  private void fillTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo)
  {
    String shoutcastText;
    if ((shoutcastInfo != null) && (shoutcastInfo != ShoutcastInfo.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // When the stream reports a song title, it follows the item title after two line separators;
      // otherwise the item title stands alone.
      this.trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0 ? audioItem.title + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle() : audioItem.title;
      // NOT_A_STREAM gives an empty section, which onPrepareDialog hides; otherwise a non-zero
      // status reads online, zero reads offline, and the lines for listeners, peak, maximum and
      // bitrate follow.
      shoutcastText = shoutcastInfo.status == ShoutcastInfo.NOT_A_STREAM ? "" : getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
        + getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners) }) + lineSeparator
        + getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(shoutcastInfo.peakListeners) }) + lineSeparator
        + getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(shoutcastInfo.maxListeners) }) + lineSeparator
        + getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(shoutcastInfo.bitrate) });
    }
    else
    {
      this.trackInfoTitle = audioItem.title;
      shoutcastText = "";
    }
    this.trackInfoShoutcast = shoutcastText;
    // Only a null info gives empty strings; the shared empty() instance is non-null, so its own
    // field values are used.
    this.trackInfoArtist = shoutcastInfo != null ? shoutcastInfo.artist : "";
    this.trackInfoAlbum = shoutcastInfo != null ? shoutcastInfo.album : "";
    this.trackInfoYear = shoutcastInfo != null ? shoutcastInfo.year : "";
    this.trackInfoDescription = audioItem.description;
  }
  
  /**
   * SEQUENTIAL sets the shuffle drawable with the indicator tint, SHUFFLE keeps the current
   * drawable with the accent tint, and any other value resets both and returns before the shared
   * tint step below.
   */
  private void updateShuffleIcon(Playlist.ShuffleMode paramShuffleMode)
  {
    ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null)
    {
      int color;
      switch (paramShuffleMode)
      {
      case SEQUENTIAL: 
        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        color = this.indicatorColor;
        break;
      case SHUFFLE: 
        color = this.accentColor;
        break;
      default: 
        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        shuffleButton.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        return;
      }
      shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }
  
  /**
   * Applies the mode to the activity's list and to the service's list, saves it under
   * PLAYLIST_MODE, and shows the message when one is given; the options menu passes null, so it
   * shows no toast.
   */
  private void applyShuffleMode(Playlist.ShuffleMode paramShuffleMode, String message)
  {
    if (this.playlist != null)
    {
      this.playlist.shuffleMode = paramShuffleMode;
      if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        this.playlist.shuffle();
      }
    }
    Playlist servicePlaylist = null;
    if (this.audioService != null) {
      servicePlaylist = this.audioService.getPlaylist();
    }
    if (servicePlaylist != null)
    {
      servicePlaylist.shuffleMode = paramShuffleMode;
      // After the activity's list is shuffled above, a service list for which hasSameOrder reports
      // a match is left alone, so when both fields hold one instance it is not shuffled twice; a
      // service list in another order is shuffled on its own.
      if ((paramShuffleMode == Playlist.ShuffleMode.SHUFFLE) && ((this.playlist == null) || (!servicePlaylist.hasSameOrder(this.playlist)))) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIcon(paramShuffleMode);
    SharedPreferences prefs = getPlaybackPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", paramShuffleMode.name());
        // commit writes synchronously, so a getShuffleMode call straight after reads the new
        // value.
        editor.commit();
      }
    }
    if ((message != null) && (!message.isEmpty())) {
      showToast(message);
    }
  }
  
  /**
   * OFF uses the plain repeat icon with the indicator tint, ONE_TRACK the repeat-one icon with the
   * accent tint, and ALL_TRACKS the plain icon with the accent tint, because the filter set after
   * the switch replaces the colorPrimary one.
   */
  private void updateRepeatIcon(Playlist.RepeatMode paramRepeatMode)
  {
    ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatView != null)
    {
      int color;
      switch (paramRepeatMode)
      {
      case OFF: 
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        color = this.indicatorColor;
        break;
      case ONE_TRACK: 
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        color = this.accentColor;
        break;
      case ALL_TRACKS: 
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
        color = this.accentColor;
        break;
      default: 
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        repeatView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        return;
      }
      repeatView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }
  
  /**
   * The service gets the mode first, then the local list, the icon and the REPEAT_MODE preference;
   * a null message from the options menu skips the toast.
   */
  private void applyRepeatMode(Playlist.RepeatMode paramRepeatMode, String message)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(paramRepeatMode);
    }
    if (this.playlist != null) {
      this.playlist.repeatMode = paramRepeatMode;
    }
    updateRepeatIcon(paramRepeatMode);
    SharedPreferences prefs = getPlaybackPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", paramRepeatMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (!message.isEmpty())) {
      showToast(message);
    }
  }
  
  private void showPermissionDialog(String message, DialogInterface.OnClickListener paramOnClickListener, DialogInterface.OnCancelListener paramOnCancelListener)
  {
    // One click listener serves both buttons and tells them apart by the which argument.
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.allow_access, paramOnClickListener).setNegativeButton(R.string.deny_access, paramOnClickListener).setOnCancelListener(paramOnCancelListener).create().show();
  }
  
  private void updatePlayPauseButtons(boolean playing)
  {
    // Pause is shown only while playing and while the service holds this activity's playlist.
    // Exactly one of the two buttons is visible.
    int showPause = (playing) && (isCurrentPlaylistPlaying()) ? 1 : 0;
    // The button is looked up lazily and cached; onStop does not clear it.
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      if (showPause != 0) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      if (showPause != 0) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * False without a bound cache service or with a null or empty name; otherwise it checks that the
   * file exists at the path the cache service reports.
   */
  private boolean isCachedFilePresent(String fileName)
  {
    return (this.audioCacheService != null) && (fileName != null) && (fileName.length() > 0) && (new File(this.audioCacheService.getFilePath(fileName)).exists());
  }
  
  private boolean isNewHtml(String newHtml)
  {
    // A null lastBadHtml makes every non-null uri new; a null uri is never new.
    return (newHtml != null) && (!newHtml.equals(this.lastBadHtml));
  }
  
  /**
   * Opens the system screen that manages this app's write-settings access; the result returns to
   * onActivityResult with request code 50, which resumes the flow from the stored pair.
   */
  private void requestWriteSettingsPermission(int requestCode, int trackIndex)
  {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        default: 
          Audioplayer_1613937344_c3d03c11fb.this.pendingRequestCode = -1;
          Audioplayer_1613937344_c3d03c11fb.this.pendingTrackIndex = -1;
          break;
        case DialogInterface.BUTTON_POSITIVE: 
          Intent writeSettingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          writeSettingsIntent.setData(Uri.parse("package:com.ixlerel.dev291430.app1199512"));
          Audioplayer_1613937344_c3d03c11fb.this.startActivityForResult(writeSettingsIntent, 50);
          break;
        case DialogInterface.BUTTON_NEGATIVE: 
          Audioplayer_1613937344_c3d03c11fb.this.pendingRequestCode = -1;
          Audioplayer_1613937344_c3d03c11fb.this.pendingTrackIndex = -1;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        Audioplayer_1613937344_c3d03c11fb.this.pendingRequestCode = -1;
        Audioplayer_1613937344_c3d03c11fb.this.pendingTrackIndex = -1;
      }
    });
  }
  
  /**
   * Hands a newly loaded list to the service while keeping its current track. The receivers assign
   * the new list to this.playlist before calling, so the matches test compares the service's list
   * with the new one; a service list that neither matches nor isSameAs it is left in place.
   */
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    if ((this.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.ensureInitialized();
        if (!servicePlaylist.matches(this.playlist))
        {
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          // The service's index is trusted only if the item there is still the service's current
          // item; otherwise the current item is looked up in the new list, first as an item and
          // then by uri. For example, if the current item sits at 5 in the new list, index 5
          // becomes current.
          int newIndex = servicePlaylist.getCurrentIndex();
          if ((newIndex == -1) || (!AudioItem.areSame(servicePlaylist.getItem(newIndex), this.audioService.getCurrentItem())))
          {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null)
            {
              newIndex = newPlaylist.indexOf(currentItem);
              if (newIndex == -1) {
                newIndex = newPlaylist.indexOfUri(currentItem.uri);
              }
            }
            else
            {
              newIndex = -1;
            }
          }
          // An index of -1 or out of range leaves the new list's current index unchanged.
          if (newPlaylist.isValidIndex(newIndex)) {
            newPlaylist.setCurrentIndex(newIndex);
          }
        }
        // The new list takes the service's state, so play and pause buttons keep matching once the
        // service holds it.
        newPlaylist.playbackState = this.audioService.getState();
      }
      // Reached both after reconciliation and when the service has no list, so the service always
      // ends up holding the new list.
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.startPosition = 0;
    }
  }
  
  /**
   * A single Toast is reused, so a new message replaces the shown text instead of queueing behind
   * it.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }
  
  /**
   * A color of -1 takes the accent from the toolbar theme's text color, keeping the previous
   * accent if the theme attribute is missing; the indicator color is then the theme's secondary
   * text color derived from the accent, or the accent itself without a theme.
   */
  private void applyThemeColors(int color)
  {
    if (color == -1)
    {
      int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0)
      {
        color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
        this.accentColor = color;
      }
    }
    else
    {
      this.accentColor = color;
    }
    this.indicatorColor = this.accentColor;
    int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      this.indicatorColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme), this.accentColor);
    }
    ImageView playView = (ImageView)findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseView = (ImageView)findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    }
    TextView titleView = (TextView)findViewById(R.id.track_title);
    if (titleView != null) {
      titleView.setTextColor(this.accentColor);
    }
    TextView currentTimeView = (TextView)findViewById(R.id.time_current);
    if (currentTimeView != null) {
      currentTimeView.setTextColor(this.accentColor);
    }
    ImageView prevView = (ImageView)findViewById(R.id.prev);
    if (prevView != null) {
      prevView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView nextView = (ImageView)findViewById(R.id.next);
    if (nextView != null) {
      nextView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleView != null) {
      shuffleView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatView != null) {
      repeatView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
    }
    TextView totalTimeView = (TextView)findViewById(R.id.time_total);
    if (totalTimeView != null) {
      totalTimeView.setTextColor(this.accentColor);
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // 50 is the code requestWriteSettingsPermission uses. Access is checked again rather than
    // taken from resultCode, and with access the flow goes on to the storage step; without it the
    // pending pair is dropped.
    if (requestCode == 50)
    {
      if (canWriteSystemSettings())
      {
        if ((this.pendingRequestCode != -1) && (this.pendingTrackIndex != -1)) {
          setRingtoneOrRequestPermission(this.pendingRequestCode, this.pendingTrackIndex);
        }
      }
      else
      {
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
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
   * trackIndex is the playlist index and ringtoneType the ringtone type (1, 2 or 4). Live streams are
   * refused, and type 1 is refused on devices without a phone. The sound itself is set by
   * SetRingtoneService.
   */
  private void setRingtoneFromTrack(int trackIndex, int ringtoneType)
  {
    // The checks run in order, storage, playlist, valid item, live stream, phone capability, and
    // each failure shows a long toast; the 1 passed to makeText is LENGTH_LONG.
    if (isExternalStorageMounted()) {
      if (this.playlist != null)
      {
        AudioItem audioItem = null;
        // An out-of-range index leaves the item null, which reports the selected-item error.
        if (this.playlist.isValidIndex(trackIndex)) {
          audioItem = this.playlist.getItem(trackIndex);
        }
        if (audioItem != null)
        {
          if (audioItem.type.isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(ringtoneType) }), 1).show();
          }
          else if ((!isPhoneCapable()) && (ringtoneType == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
          }
          else
          {
            Intent localIntent = new Intent(this, SetRingtoneService.class);
            // The service gets the item, the playlist's asset folder and the type; any reply comes
            // back as a local broadcast to SetRingtoneReceiver.
            localIntent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM", audioItem);
            localIntent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
            localIntent.putExtra("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(localIntent);
          }
        }
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(ringtoneType) }), 1).show();
    }
  }
  
  private void setTotalTimeText(String text)
  {
    if (this.timeTotalView == null) {
      this.timeTotalView = ((TextView)findViewById(R.id.time_total));
    }
    if (this.timeTotalView != null) {
      this.timeTotalView.setText(text);
    }
  }
  
  /**
   * Makes index current in the local list, then plays it only when the adapter has an item there
   * and the service is known; otherwise just the index moves.
   */
  private void playTrackAt(int index)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(index);
    }
    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
    AudioItem localAudioItem = localPlaylistAdapter != null ? (AudioItem)localPlaylistAdapter.getItem(index) : null;
    if ((localAudioItem != null) && (this.audioService != null))
    {
      // The service gets this list again on each play, so playing a row also takes the service
      // over from any other playlist it held.
      this.audioService.setPlaylist(this.playlist);
      this.audioService.startPosition = 0;
      this.audioService.setAutoResume(false);
      Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      localIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", index);
      // Sent as a started-service request, so playback goes on after the activity unbinds in
      // onStop.
      startService(localIntent);
      // Clearing the cached view makes refreshPlaybackUi treat the title as unset and rewrite it
      // from the service's now-playing text.
      this.trackTitleView = null;
      if (!this.serviceBound)
      {
        this.bindRequested = true;
        // bindRequested stops onStart from binding a second time.
        bindService(localIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        refreshPlaybackUi();
      }
    }
  }
  
  private void setCurrentTimeText(String text)
  {
    if (this.timeCurrentView == null) {
      this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.timeCurrentView != null) {
      this.timeCurrentView.setText(text);
    }
  }
  
  private static String getEventName()
  {
    // Always yields "audio_event".
    return "Audio".toLowerCase() + "_event";
  }
  
  private String getRingtoneTypeName(int ringtoneType)
  {
    // Maps ringtone types, not request codes: 2, 1 and 4 have names and any other value, including
    // request code 3, throws IllegalArgumentException.
    switch (ringtoneType)
    {
    case 2: 
      return getString(R.string.notification_sound);
    case 1: 
      return getString(R.string.ringtone);
    case 4: 
      return getString(R.string.alarm_sound);
    }
    throw new IllegalArgumentException("Invalid type: " + ringtoneType);
  }
  
  private void setTrackTitleText(String text)
  {
    // Stored first, so the text survives in statusText and the saved state even when the view is
    // missing.
    this.statusText = text;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(text);
    }
  }
  
  /**
   * Asks the PlaylistManager service to expand the track arrays into a full list: a builder list
   * carrying the folder, current modes and this class name as id is placed in the manager's static
   * slot, and the intent names the four resource arrays and the playlist file. The reply arrives
   * as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver, which hides the spinner shown here.
   */
  private void startPlaylistExpansion()
  {
    Intent localIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1613937344_c3d03c11fb_PlaylistManager.class);
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.folder = "Audioplayer_1613937344_c3d03c11fb/playlist_4";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.id = getClass().getName();
    Audioplayer_1613937344_c3d03c11fb_PlaylistManager.setPlaylist(builder.build());
    localIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613937344_c3d03c11fb_track_files);
    localIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613937344_c3d03c11fb_track_titles);
    localIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613937344_c3d03c11fb_track_descriptions);
    localIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613937344_c3d03c11fb_track_types);
    localIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937344_c3d03c11fb_playlist.json");
    // Saving after expansion lets the next LOAD read the expanded list from the file.
    localIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(localIntent);
    showRefreshSpinner();
  }
  
  private void refreshPlaylistView()
  {
    if (this.recyclerView == null) {
      return;
    }
    // The adapter is created once and later only given the new list, so row state tied to the
    // adapter object lasts across reloads.
    if (this.recyclerView.getAdapter() == null)
    {
      PlaylistAdapter localPlaylistAdapter = new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1613937344_c3d03c11fb);
      this.recyclerView.setAdapter(localPlaylistAdapter);
    }
    else
    {
      PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
      if (localPlaylistAdapter != null) {
        localPlaylistAdapter.setPlaylist(this.playlist);
      }
    }
    // Scrolls to the row saveListPosition stored, 0 when nothing was stored.
    restoreListPosition();
    if ((this.playlist != null) && (this.audioService != null))
    {
      if (this.autoPlayTrackIndex >= 0)
      {
        Playlist localPlaylist = this.audioService.getPlaylist();
        boolean sameAsService = this.playlist.isSameAs(localPlaylist);
        // Auto-play starts only when the service is stopped, or paused on a different playlist, so
        // a list the service is playing or pausing is not restarted. For example, AutoPlayTrack=2
        // while the service is paused on this same list plays nothing, and the index is still
        // cleared.
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!sameAsService))) {
          playTrackAt(this.autoPlayTrackIndex);
        }
        this.autoPlayTrackIndex = -1;
      }
      else
      {
        if (!this.autoPlayOnStart) {
          return;
        }
        Playlist localPlaylist = this.audioService.getPlaylist();
        boolean sameAsService = this.playlist.isSameAs(localPlaylist);
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!sameAsService))) {
          playTrackAt(0);
        }
      }
      // Reached after either branch runs, so auto-play is tried at most once; without a service or
      // playlist both flags stay for onServiceConnected.
      this.autoPlayOnStart = false;
    }
  }
  
  private SharedPreferences getPlaybackPrefs()
  {
    // The file name is not tied to this class, so any code that uses the same name shares these
    // modes.
    return getSharedPreferences("com.ixlerel.dev291430.app1199512.AudioActivity", Context.MODE_PRIVATE);
  }
  
  /**
   * The saved mode comes first; because readSavedRepeatMode returns OFF when nothing is stored,
   * the playlist, service and OFF fallbacks are reached only when getSharedPreferences returns
   * null.
   */
  private Playlist.RepeatMode getRepeatMode()
  {
    Playlist.RepeatMode repeatMode = readSavedRepeatMode();
    if (repeatMode == null)
    {
      if (this.playlist != null) {
        repeatMode = this.playlist.repeatMode;
      } else if (this.audioService != null) {
        repeatMode = this.audioService.getRepeatMode();
      } else {
        repeatMode = Playlist.RepeatMode.OFF;
      }
    }
    return repeatMode;
  }
  
  /**
   * Same order as getRepeatMode, with SEQUENTIAL as the stored default, so in practice the result
   * is the saved preference.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
    if (shuffleMode == null)
    {
      if (this.playlist != null) {
        shuffleMode = this.playlist.shuffleMode;
      } else if (this.audioService != null) {
        shuffleMode = this.audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }
  
  private Playlist.RepeatMode readSavedRepeatMode()
  {
    Playlist.RepeatMode repeatMode = null;
    SharedPreferences localSharedPreferences = getPlaybackPrefs();
    if (localSharedPreferences != null)
    {
      String storedMode = localSharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      // valueOf throws IllegalArgumentException when the stored string is not the name of a
      // RepeatMode constant.
      repeatMode = Playlist.RepeatMode.valueOf(storedMode);
    }
    return repeatMode;
  }
  
  private Playlist.ShuffleMode readSavedShuffleMode()
  {
    Playlist.ShuffleMode shuffleMode = null;
    SharedPreferences localSharedPreferences = getPlaybackPrefs();
    if (localSharedPreferences != null)
    {
      String storedMode = localSharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
      // valueOf throws IllegalArgumentException when the stored string is not the name of a
      // ShuffleMode constant.
      shuffleMode = Playlist.ShuffleMode.valueOf(storedMode);
    }
    return shuffleMode;
  }
  
  private void restoreListPosition()
  {
    // getPreferences uses a file private to this activity class, separate from the playback prefs
    // file.
    SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      int listIndex = localSharedPreferences.getInt("listIndex", 0);
      if (this.layoutManager != null) {
        this.layoutManager.scrollToPosition(listIndex);
      }
    }
  }
  
  private void saveListPosition()
  {
    if (this.layoutManager != null)
    {
      // -1 means no row is fully visible, which is stored as 0 so restoreListPosition always gets
      // a valid start.
      int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (position == -1) {
        position = 0;
      }
      SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
      if (localSharedPreferences != null)
      {
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        if (localEditor != null)
        {
          localEditor.putInt("listIndex", position);
          if (this.playlist != null)
          {
            // The playback state name and current index are stored with the scroll position, under
            // keys of their own.
            localEditor.putString("playerState", this.playlist.playbackState.name());
            localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }
          localEditor.commit();
        }
      }
    }
  }
  
  /**
   * True whenever the service's list isSameAs this activity's, whether audio is playing, paused or
   * stopped; false with no service or no playlist. Code that sees true can rely on audioService
   * being non-null.
   */
  private boolean isCurrentPlaylistPlaying()
  {
    boolean samePlaylist = false;
    if ((this.audioService != null) && (this.playlist != null))
    {
      Playlist playlist = this.audioService.getPlaylist();
      if (this.playlist.isSameAs(playlist)) {
        samePlaylist = true;
      }
    }
    return samePlaylist;
  }
  
  private boolean canWriteSystemSettings()
  {
    // Before API 23 the write-settings permission is granted at install, so the answer is always
    // true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(this);
    }
    return true;
  }
  
  private boolean isPhoneCapable()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService("phone");
    // A missing TelephonyManager counts as capable. Only PHONE_TYPE_NONE rules out ringtones.
    return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  
  private static boolean isExternalStorageMounted()
  {
    // "mounted" is the value of Environment.MEDIA_MOUNTED; a read-only or missing card fails.
    return "mounted".equals(Environment.getExternalStorageState());
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Managed dialogs: 3 is the progress dialog shown while track info is fetched, 2 is the info
    // dialog itself, and every other id goes to the base class; onPrepareDialog fills them each
    // time they are shown.
    switch (id)
    {
    default: 
      return super.onCreateDialog(id);
    case 3: 
      ProgressDialog trackInfoProgressDialog = new ProgressDialog(this);
      trackInfoProgressDialog.setMessage(getString(R.string.getting_track_info));
      trackInfoProgressDialog.setIndeterminate(true);
      trackInfoProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialog)
        {
          // Cancelling the progress dialog interrupts the fetch and removes the dialog, so the
          // next showDialog(3) builds a fresh one.
          if (Audioplayer_1613937344_c3d03c11fb.this.trackInfoTask != null)
          {
            Audioplayer_1613937344_c3d03c11fb.this.trackInfoTask.cancel(true);
            Audioplayer_1613937344_c3d03c11fb.this.trackInfoTask = null;
            Audioplayer_1613937344_c3d03c11fb.this.pendingInfoItem = null;
            Audioplayer_1613937344_c3d03c11fb.this.removeDialog(3);
          }
        }
      });
      return trackInfoProgressDialog;
    case 2: 
      // The inflated view is kept in a field, because onPrepareDialog fills it and
      // onSaveInstanceState reads its scroll offset.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      Dialog trackInfoDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          // Both OK and cancel clear the flag, so a recreated activity doesn't reopen the dialog.
          Audioplayer_1613937344_c3d03c11fb.this.showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialog)
        {
          Audioplayer_1613937344_c3d03c11fb.this.showingTrackInfo = false;
        }
      }).create();
      return trackInfoDialog;
    }
  }
  
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }
  
  /**
   * Sets up the controls and list, restores saved state, reads the launch extras on a fresh start,
   * then starts loading the playlist either through the PlaylistManager service or directly from
   * resources, and finally applies theme colors.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1613937344_c3d03c11fb_activity_title);
    ViewStub musicControlsViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (musicControlsViewStub != null)
    {
      musicControlsViewStub.setLayoutResource(R.layout.music_controls);
      // With NO_ID the inflated view keeps the id from its own layout instead of taking one from
      // the stub.
      musicControlsViewStub.setInflatedId(View.NO_ID);
      View musicControlsView = musicControlsViewStub.inflate();
      if (musicControlsView == null) {
        musicControlsViewStub.setVisibility(View.GONE);
      }
    }
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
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
    this.recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    // The adapter's changes do not resize the RecyclerView itself, so notifyDataSetChanged needs
    // no new layout pass of the parent.
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    if (this.labelId == -1) {
      this.labelId = AppUtils.getAppLabelId(this);
    }
    // true while track info is shown or still being fetched
    boolean restoringTrackInfo = false;
    if (savedInstanceState != null)
    {
      // A pending fetch in the saved state also counts as restoring track info, so the playlist
      // load below can use a zero max age for either case.
      restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = restoringTrackInfo;
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      this.pendingInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (this.pendingInfoItem != null) {
        restoringTrackInfo = true;
      }
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        // The title is restored before the service connects, and refreshPlaybackUi later keeps it
        // unless it still reads no_track.
        setTrackTitleText(this.statusText);
      }
      this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    boolean fromNotification = false;
    Intent activityIntent = getIntent();
    // Extras are read only on a fresh creation, so recreating the activity does not auto-play the
    // same track again.
    if (activityIntent != null && savedInstanceState == null)
    {
      this.autoPlayTrackIndex = activityIntent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = activityIntent.getBooleanExtra("fromNotification", false);
    }
    this.autoPlayOnStart = ((savedInstanceState == null) && (!fromNotification));
    // When a load is already running, only the flags are restored and the spinner shown, and the
    // running load's broadcast delivers the list.
    if (!Audioplayer_1613937344_c3d03c11fb_PlaylistManager.isLoading(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937344_c3d03c11fb_track_types, R.array.Audioplayer_1613937344_c3d03c11fb_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // Zero while track info is shown or being fetched, otherwise one day.
        long maxPlaylistAge = (!this.showingTrackInfo) && (!restoringTrackInfo) ? AlarmManager.INTERVAL_DAY : 0L;
        // Asks the manager to load the saved playlist file if it is younger than the max age; a
        // PLAYLIST_NOT_LOADED reply makes the receiver start an expansion.
        Intent localIntent2 = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.action.LOAD", null, this, Audioplayer_1613937344_c3d03c11fb_PlaylistManager.class);
        localIntent2.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937344_c3d03c11fb_playlist.json");
        localIntent2.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
        startService(localIntent2);
      }
      else
      {
        // A list that needs no expansion is built at once from the four track arrays and shown
        // right away, with no service round trip.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.folder = "Audioplayer_1613937344_c3d03c11fb/playlist_4";
        Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1613937344_c3d03c11fb_track_files, R.array.Audioplayer_1613937344_c3d03c11fb_track_titles, R.array.Audioplayer_1613937344_c3d03c11fb_track_descriptions, R.array.Audioplayer_1613937344_c3d03c11fb_track_types);
        resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = getRepeatMode();
        resourceBuilder.id = getClass().getName();
        this.playlist = resourceBuilder.build();
        refreshPlaylistView();
      }
    }
    else
    {
      if (savedInstanceState == null)
      {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613937344_c3d03c11fb_track_types, R.array.Audioplayer_1613937344_c3d03c11fb_track_files);
        this.needRefreshAction = this.playlistExpandable;
      }
      if (Audioplayer_1613937344_c3d03c11fb_PlaylistManager.isExpanding(this)) {
        showRefreshSpinner();
      }
    }
    // The hardware volume keys adjust media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    findViewById(R.id.contentAdLayout);
    AdManager.load();
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) {
      // Recorded at creation; it stays -1 if the display is not available.
      this.lastRotation = display.getRotation();
    }
    // -1 selects the theme-derived accent until onToolbarSwatchReady supplies a real color.
    applyThemeColors(-1);
  }
  
  @Override
  public void onClick(View v)
  {
    if (v != null) {
      switch (v.getId())
      {
      case R.id.play: 
        if (this.audioService != null)
        {
          // Play hands this list to the service each time and plays its current index, or index 0
          // without a list, with player type 0.
          this.audioService.setPlaylist(this.playlist);
          this.audioService.startPosition = 0;
          Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
          startService(playIntent);
          getEventName();
          getActivityTitleForAnalytics();
        }
        break;
      case R.id.pause: 
        if (this.audioService != null)
        {
          Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(pauseIntent);
        }
        break;
      case R.id.stop: 
        if (this.audioService != null)
        {
          Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(stopIntent);
        }
        break;
      case R.id.prev: 
        // When the service holds this list, the service moves to the previous track; otherwise
        // only the local index moves and the rows are redrawn, without playing.
        if (isCurrentPlaylistPlaying())
        {
          Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
          startService(prevIntent);
        }
        else
        {
          if (this.playlist != null)
          {
            this.playlist.previous();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
            // Returns instead of breaking, so the no-playlist toast below is shown only when there
            // is no list.
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
        break;
      case R.id.next: 
        // Same split as prev: the service advances its own list, or the local list advances with a
        // MANUAL reason and nothing plays.
        if (isCurrentPlaylistPlaying())
        {
          Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
          startService(nextIntent);
        }
        else
        {
          if (this.playlist != null)
          {
            this.playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
        break;
      case R.id.indicator_shuffle: 
        // The button toggles between the two shuffle modes, each with its own toast.
        if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
        {
          applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        break;
      case R.id.indicator_repeat: 
        // Each press cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
        switch (getRepeatMode())
        {
        case OFF: 
          applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK: 
          applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS: 
          applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default: 
          break;
        }
        break;
      }
    }
  }
  
  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audioplayer_1613937344_c3d03c11fb_activity_title);
  }
  
  @Override
  public final void onItemClick(int position)
  {
    // Negative positions, such as RecyclerView's -1 for no position, are ignored.
    if (position < 0) {
      return;
    }
    playTrackAt(position);
    getEventName();
    getActivityTitleForAnalytics();
  }
  
  @Override
  public final void onCreateTrackMenu(ContextMenu menu, int index)
  {
    // The group id of each added item names the action, and the item id is the row index, which
    // onContextItemSelected reads back. The info item is added only when the row has an item, and
    // the ringtone item also needs a phone-capable device.
    if ((this.playlist != null) && (this.playlist.isValidIndex(index)))
    {
      AudioItem audioItem = this.playlist.getItem(index);
      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.title);
        menu.add(6, index, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneAllowed) && (isPhoneCapable())) {
        menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationSoundAllowed) {
        menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmSoundAllowed) {
        menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareAllowed) {
        menu.add(4, index, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // -1 is not a row index, so such items go to the base class unhandled.
    int audioItemIndex = item.getItemId();
    if (audioItemIndex != -1)
    {
      int groupId = item.getGroupId();
      AudioItem audioItem = null;
      Intent menuIntent = null;
      Intent menuIntent2;
      switch (groupId)
      {
      default: 
        return super.onContextItemSelected(item);
      // The group id selects the action, and the item id carries the playlist index the menu was
      // opened for (see onCreateTrackMenu). Groups 1-3 need write-settings access first, then storage
      // access.
      case 1: 
        if (this.ringtoneAllowed) {
          if (canWriteSystemSettings()) {
            setRingtoneOrRequestPermission(1, audioItemIndex);
          } else {
            requestWriteSettingsPermission(1, audioItemIndex);
          }
        }
        break;
      case 2: 
        if (this.notificationSoundAllowed) {
          if (canWriteSystemSettings()) {
            setRingtoneOrRequestPermission(2, audioItemIndex);
          } else {
            requestWriteSettingsPermission(2, audioItemIndex);
          }
        }
        break;
      case 3: 
        if (this.alarmSoundAllowed) {
          if (canWriteSystemSettings()) {
            setRingtoneOrRequestPermission(3, audioItemIndex);
          } else {
            requestWriteSettingsPermission(3, audioItemIndex);
          }
        }
        break;
      case 4: 
        String audioDescription = null;
        if (this.shareAllowed) {
          if (this.playlist == null)
          {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
          }
          else
          {
            // describeNowPlaying builds the share text, with the app name as the fallback when it
            // is empty.
            audioItem = this.playlist.getItem(audioItemIndex);
            if (audioItem != null)
            {
              audioDescription = describeNowPlaying(audioItem);
              if (audioDescription.length() == 0)
              {
                String appName = AppUtils.getAppName(this, this.labelId);
                audioDescription = getString(R.string.listening_to, new Object[] { appName });
              }
              Intent intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", audioDescription);
              menuIntent = intent;
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
          }
          if (menuIntent != null) {
            startActivity(menuIntent);
          }
        }
        break;
      case 11: 
        if (this.playlist != null)
        {
          audioItem = this.playlist.getItem(audioItemIndex);
          if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream()))
          {
            // Two calls to RequestCodes.next give the play and load PendingIntents different
            // request codes, so neither replaces the other.
            int requestCode = RequestCodes.next();
            Playlist currentPlaylist = this.playlist;
            String trackTitle = audioItem.title;
            Intent playIntent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.PLAY", null, this, AudioService.class);
            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX", audioItemIndex);
            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
            if (currentPlaylist != null) {
              playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID", currentPlaylist.id);
            }
            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613937344_c3d03c11fb_PlaylistManager.getActionPrefix());
            if ((trackTitle != null) && (!trackTitle.isEmpty())) {
              playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TITLE", trackTitle);
            }
            // The load intent travels inside the play intent, for use once the download has
            // finished.
            Intent loadIntent = Audioplayer_1613937344_c3d03c11fb_PlaylistManager.createLoadIntent(this, "Audioplayer_1613937344_c3d03c11fb_playlist.json");
            playIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
            if (playPendingIntent != null)
            {
              // A bound cache service gets the download directly; otherwise a DOWNLOAD intent
              // starts it with the same autoplay request.
              if (this.audioCacheService != null)
              {
                this.audioCacheService.downloadItem(audioItem.uri, false, true, playPendingIntent);
              }
              else
              {
                Intent downloadIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", playPendingIntent);
                startService(downloadIntent);
              }
              getEventName();
              getActivityTitleForAnalytics();
            }
            else
            {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
            }
          }
        }
        break;
      case 12: 
        if (this.playlist != null)
        {
          audioItem = this.playlist.getItem(audioItemIndex);
          if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream()))
          {
            // The same split as above, without autoplay: a direct call when bound, an intent
            // otherwise.
            if (this.audioCacheService != null) {
              this.audioCacheService.download(audioItem.uri);
            } else {
              menuIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              menuIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
              menuIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
              startService(menuIntent);
            }
          }
        }
        break;
      case 15: 
      case 14: 
        playTrackAt(audioItemIndex);
        getEventName();
        getActivityTitleForAnalytics();
        break;
      case 19: 
        if (this.playlist != null)
        {
          audioItem = this.playlist.getItem(audioItemIndex);
          if (audioItem != null) {
            if (this.audioCacheService != null) {
              this.audioCacheService.deleteItem(audioItem.uri);
            } else {
              menuIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              menuIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", audioItem.uri);
              startService(menuIntent);
            }
          }
        }
        break;
      case 6: 
        if (this.playlist != null)
        {
          audioItem = this.playlist.getItem(audioItemIndex);
          if (audioItem != null)
          {
            // Storing the item before showDialog(3) matters, because onPrepareDialog for the
            // progress dialog starts the fetch from pendingInfoItem.
            this.pendingInfoItem = audioItem;
            showDialog(3);
          }
        }
        break;
      case 13: 
        // Cancelling a download needs the bound service; there is no intent fallback.
        if ((this.playlist != null) && (this.audioCacheService != null))
        {
          audioItem = this.playlist.getItem(audioItemIndex);
          if (audioItem != null) {
            this.audioCacheService.cancelDownload(audioItem.uri);
          }
        }
        break;
      case 16: 
        if ((this.audioService != null) && (this.playlist != null))
        {
          // Pause acts only when the chosen row is the current track of this list inside the
          // service; on any other row it does nothing.
          boolean trackIsPlaying = (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(audioItemIndex));
          if (trackIsPlaying)
          {
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            menuIntent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
            startService(menuIntent2);
          }
        }
        break;
      case 17: 
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean trackIsPlaying = (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(audioItemIndex));
          if (trackIsPlaying)
          {
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            menuIntent2 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            startService(menuIntent2);
          }
        }
        break;
      case 18: 
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean progressReset = false;
          // The current track is also sought back to 0; any other row only has its stored cache
          // progress reset, which needs the bound cache service. The rows are redrawn when either
          // reset happened.
          if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(audioItemIndex)))
          {
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            this.audioService.seekTo(0);
            if (this.audioCacheService != null) {
              this.audioCacheService.setItemProgress(this.playlist.getUri(audioItemIndex), 0);
            }
            progressReset = true;
          }
          else if (this.audioCacheService != null)
          {
            this.audioCacheService.setItemProgress(this.playlist.getUri(audioItemIndex), 0);
            progressReset = true;
          }
          if (progressReset)
          {
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      }
      // Every group handled above reports the item as consumed, even when a check skipped its
      // action.
      return true;
    }
    return super.onContextItemSelected(item);
  }
  
  @Override
  protected void onToolbarSwatchReady(int titleColor, int bodyColor)
  {
    // -1 leaves the controls background unchanged; the body color goes to applyThemeColors, where
    // -1 again means theme-derived.
    if (titleColor != -1)
    {
      this.toolbarColor = titleColor;
      LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
      if (musicControlsLayout != null) {
        musicControlsLayout.setBackgroundColor(this.toolbarColor);
      }
    }
    applyThemeColors(bodyColor);
  }
  
  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  @Override
  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }
  
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share item is kept as an always-shown action; otherwise it is removed.
    if (this.shareMenuEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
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
    // The refresh item is kept only for expandable lists; a spinner request made before the menu
    // existed is applied now.
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.progressPending) {
        showRefreshSpinner();
      }
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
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
    // The fetch is cancelled and the service reference dropped; the service itself was already
    // unbound in onStop.
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.pendingInfoItem = null;
    this.audioService = null;
    super.onDestroy();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    boolean success = false;
    switch (itemId)
    {
    case R.id.refresh: 
      // The scroll position is saved first so the reloaded list scrolls back to it.
      saveListPosition();
      startPlaylistExpansion();
      getEventName();
      getActivityTitleForAnalytics();
      success = true;
      break;
    case R.id.share: 
      String textToShare = "";
      // A prepared service supplies the text: its now-playing text unless empty or no_track, plus
      // the uri of a remote item. Otherwise the list's current item is described, and the app name
      // is the last fallback.
      if ((this.audioService != null) && (this.audioService.isPrepared()))
      {
        String trackTitle = this.audioService.getNowPlayingText();
        if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
          textToShare = getString(R.string.listening_to, new Object[] { trackTitle });
        }
        AudioItem shoutcastItem = this.audioService.getCurrentItem();
        if ((shoutcastItem != null) && (shoutcastItem.isRemote()))
        {
          if (textToShare.length() > 0) {
            textToShare = textToShare + " ";
          }
          textToShare = textToShare + shoutcastItem.uri;
        }
      }
      else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
      {
        AudioItem currentItem = this.playlist.getCurrentItem();
        textToShare = describeNowPlaying(currentItem);
      }
      if (textToShare.length() == 0)
      {
        String appName = AppUtils.getAppName(this, this.labelId);
        textToShare = getString(R.string.listening_to, new Object[] { appName });
      }
      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("text/plain");
      shareIntent.putExtra("android.intent.extra.TEXT", textToShare);
      startActivity(shareIntent);
      success = true;
      break;
    case R.id.repeat_mode_single: 
      if (this.playlist != null)
      {
        applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        success = true;
      }
      break;
    case R.id.repeat_mode_all: 
      if (this.playlist != null)
      {
        applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        success = true;
      }
      break;
    case R.id.repeat_mode_off: 
      if (this.playlist != null)
      {
        applyRepeatMode(Playlist.RepeatMode.OFF, null);
        success = true;
      }
      break;
    // The shuffle entries leave success false, so the base class also gets these items.
    case R.id.shuffle_mode_on: 
      applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off: 
      applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      break;
    case R.id.stop: 
      if (this.audioService != null)
      {
        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        startService(stopIntent);
      }
      success = true;
      break;
    case R.id.goto_current_track: 
      success = true;
      Toast.makeText(this, R.string.no_current_track, 1).show();
      break;
    default: 
      break;
    }
    return (success) || (super.onOptionsItemSelected(item));
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null)
      {
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        // The checked radio item follows the saved shuffle mode.
        MenuItem shuffleModeItem = shuffleMenu.findItem((shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (shuffleModeItem != null) {
          shuffleModeItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null)
      {
        Playlist.RepeatMode repeatMode = getRepeatMode();
        int repeatItemId = R.id.repeat_mode_off;
        // Modes other than ONE_TRACK and ALL_TRACKS check the off item.
        switch (repeatMode)
        {
        case ONE_TRACK: 
          repeatItemId = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS: 
          repeatItemId = R.id.repeat_mode_all;
          break;
        default: 
          break;
        }
        MenuItem repeatModeItem = repeatMenu.findItem(repeatItemId);
        if (repeatModeItem != null) {
          repeatModeItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // For the info dialog, each section's heading, divider and text are shown with 0 (VISIBLE)
    // when its field has text and hidden with 8 (GONE) otherwise.
    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleView != null)
        {
          // An empty or null title shows the no-title string instead.
          String trackTitle = (this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title);
          titleView.setText(trackTitle);
        }
        View headerView = this.trackInfoView.findViewById(R.id.artist_heading);
        View lineView = this.trackInfoView.findViewById(R.id.artist_line);
        TextView contentView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (headerView != null) {
            headerView.setVisibility(0);
          }
          if (lineView != null) {
            lineView.setVisibility(0);
          }
          if (contentView != null)
          {
            contentView.setText(this.trackInfoArtist);
            contentView.setVisibility(0);
          }
        }
        else
        {
          if (headerView != null) {
            headerView.setVisibility(8);
          }
          if (lineView != null) {
            lineView.setVisibility(8);
          }
          if (contentView != null) {
            contentView.setVisibility(8);
          }
        }
        headerView = this.trackInfoView.findViewById(R.id.album_heading);
        lineView = this.trackInfoView.findViewById(R.id.album_line);
        contentView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (headerView != null) {
            headerView.setVisibility(0);
          }
          if (lineView != null) {
            lineView.setVisibility(0);
          }
          if (contentView != null)
          {
            contentView.setText(this.trackInfoAlbum);
            contentView.setVisibility(0);
          }
        }
        else
        {
          if (headerView != null) {
            headerView.setVisibility(8);
          }
          if (lineView != null) {
            lineView.setVisibility(8);
          }
          if (contentView != null) {
            contentView.setVisibility(8);
          }
        }
        headerView = this.trackInfoView.findViewById(R.id.year_heading);
        lineView = this.trackInfoView.findViewById(R.id.year_line);
        contentView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (headerView != null) {
            headerView.setVisibility(0);
          }
          if (lineView != null) {
            lineView.setVisibility(0);
          }
          if (contentView != null)
          {
            contentView.setText(this.trackInfoYear);
            contentView.setVisibility(0);
          }
        }
        else
        {
          if (headerView != null) {
            headerView.setVisibility(8);
          }
          if (lineView != null) {
            lineView.setVisibility(8);
          }
          if (contentView != null) {
            contentView.setVisibility(8);
          }
        }
        headerView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
        contentView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (headerView != null) {
            headerView.setVisibility(0);
          }
          if (lineView != null) {
            lineView.setVisibility(0);
          }
          if (contentView != null)
          {
            contentView.setText(this.trackInfoShoutcast);
            contentView.setVisibility(0);
          }
        }
        else
        {
          if (headerView != null) {
            headerView.setVisibility(8);
          }
          if (lineView != null) {
            lineView.setVisibility(8);
          }
          if (contentView != null) {
            contentView.setVisibility(8);
          }
        }
        headerView = this.trackInfoView.findViewById(R.id.description_heading);
        lineView = this.trackInfoView.findViewById(R.id.description_line);
        contentView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (headerView != null) {
            headerView.setVisibility(0);
          }
          if (lineView != null) {
            lineView.setVisibility(0);
          }
          if (contentView != null)
          {
            contentView.setText(this.trackInfoDescription);
            contentView.setVisibility(0);
            final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the scroll runs after the dialog has laid out the new text; scrolling
              // now would be clamped to the old content height.
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, Audioplayer_1613937344_c3d03c11fb.this.trackInfoScrollY);
                }
              });
            }
          }
        }
        else
        {
          if (headerView != null) {
            headerView.setVisibility(8);
          }
          if (lineView != null) {
            lineView.setVisibility(8);
          }
          if (contentView != null) {
            contentView.setVisibility(8);
          }
        }
      }
    }
    else if (id == 3)
    {
      // For the progress dialog, the fetch for pendingInfoItem starts here, and each path ends in
      // showTrackInfo or in a posted removal with a toast.
      final AudioItem audioItem = this.pendingInfoItem;
      if (audioItem != null)
      {
        if (audioItem.type.isLiveStream())
        {
          // A live stream whose uri last failed skips the fetch and shows empty info at once.
          if (isNewHtml(audioItem.uri))
          {
            this.pendingInfoItem = audioItem;
            TrackInfoListener handler = new TrackInfoListener()
            {
              @Override
              public final void onTrackInfo(ShoutcastInfo metadata)
              {
                Audioplayer_1613937344_c3d03c11fb.this.showTrackInfo(audioItem, metadata);
              }

              @Override
              public final void onTrackInfoError()
              {
                // A station whose status page can't be read is not asked again (see isNewHtml).
                Audioplayer_1613937344_c3d03c11fb.this.lastBadHtml = audioItem.uri;
                Audioplayer_1613937344_c3d03c11fb.this.showTrackInfo(audioItem, ShoutcastInfo.empty());
              }
            };
            StreamMetadataTask metadataTask = new StreamMetadataTask(handler);
            this.trackInfoTask = metadataTask;
            metadataTask.execute(new String[] { audioItem.uri });
            return;
          }
          showTrackInfo(audioItem, ShoutcastInfo.empty());
          return;
        }
        this.pendingInfoItem = audioItem;
        TrackInfoListener infoHandler = new TrackInfoListener()
        {
          @Override
          public final void onTrackInfo(ShoutcastInfo metadata)
          {
            Audioplayer_1613937344_c3d03c11fb.this.showTrackInfo(audioItem, metadata);
          }

          @Override
          public final void onTrackInfoError()
          {
            Audioplayer_1613937344_c3d03c11fb.this.showTrackInfo(audioItem, ShoutcastInfo.empty());
          }
        };
        // Assets are read through a file descriptor, other items through a stream fetch of their
        // uri.
        if (audioItem.isAsset())
        {
          AssetInfoTask assetInfoTask = new AssetInfoTask(infoHandler);
          this.trackInfoTask = assetInfoTask;
          try
          {
            String trackUri = audioItem.uri;
            String assetFilesPath = this.playlist != null ? this.playlist.folder : "Audioplayer_1613937344_c3d03c11fb/playlist_4";
            // The folder is prefixed when non-empty: folder "f" and uri "a.mp3" give "f/a.mp3",
            // while an empty or null folder leaves "a.mp3".
            String assetPath = (assetFilesPath != null) && (!"".equals(assetFilesPath)) ? assetFilesPath + "/" + trackUri : trackUri;
            // openFd throws IOException when the asset can't be opened as a descriptor, which the
            // catch turns into the error toast.
            assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
            return;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            this.trackInfoTask = null;
            this.pendingInfoItem = null;
            if (this.handler != null) {
              this.handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  Audioplayer_1613937344_c3d03c11fb.this.removeDialog(3);
                  Toast.makeText(Audioplayer_1613937344_c3d03c11fb.this, R.string.error_could_not_get_selected_item, 1).show();
                }
              });
            }
            return;
          }
        }
        StreamInfoTask streamInfoTask = new StreamInfoTask(infoHandler);
        this.trackInfoTask = streamInfoTask;
        streamInfoTask.execute(new String[] { audioItem.uri });
        return;
      }
      // With no pending item, the progress dialog is removed and the error shown.
      if (this.handler != null) {
        this.handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            Audioplayer_1613937344_c3d03c11fb.this.removeDialog(3);
            Toast.makeText(Audioplayer_1613937344_c3d03c11fb.this, R.string.error_could_not_get_selected_item, 1).show();
          }
        });
      }
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4, as in
    // setRingtoneOrRequestPermission. An empty grantResults, as for an interrupted request, counts
    // as a denial.
    switch (requestCode)
    {
    case 2: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setRingtoneFromTrack(this.pendingTrackIndex, 2);
      }
      break;
    case 1: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setRingtoneFromTrack(this.pendingTrackIndex, 1);
      }
      break;
    case 3: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setRingtoneFromTrack(this.pendingTrackIndex, 4);
      }
      break;
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    // Cleared on every result, including codes meant for the base class, so a new flow starts
    // clean.
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }
  
  @Override
  protected void onUserLeaveHint() {}
  
  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    this.retainingConfig = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    saveListPosition();
    this.retainingConfig = false;
  }
  
  @Override
  protected void onRestart()
  {
    super.onRestart();
    // Ads reload on restart only for expandable lists.
    if (this.playlistExpandable) {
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
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    // The pending item is saved only while a fetch is running, so onCreate can tell a fetch in
    // progress from an open dialog.
    if (this.pendingInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", this.pendingInfoItem);
    }
    savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The scroll offset is read from the live dialog view only while it is showing; otherwise no
    // offset is saved and onCreate restores 0.
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View infoTrackScrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (infoTrackScrollView != null)
      {
        this.trackInfoScrollY = infoTrackScrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);
    savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    savedInstanceState.putString("StatusText", this.statusText);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // Reads the player type again on each start.
    this.playerType = PodcastPreferences.getPlayerType(this);
    // Bind only once per start: playTrackAt may already have bound and set bindRequested.
    if ((!this.serviceBound) && (!this.bindRequested))
    {
      this.bindRequested = true;
      Intent startIntent = new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, this, AudioService.class);
      startIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
      bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache binding is made on each start; cacheBound guards the unbind in onStop.
    bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
    // Each receiver is registered only when its field is null, and onStop nulls them, so each
    // start registers a receiver once.
    if (this.audioServiceReceiver == null)
    {
      IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.ixlerel.dev291430.app1199512.broadcast.ERROR");
      audioFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioFilter);
      }
    }
    if (this.setRingtoneReceiver == null)
    {
      IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new SetRingtoneReceiver();
      if (this.setRingtoneReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
      }
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new PlaylistManagerReceiver();
      if (this.playlistManagerReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, playlistFilter);
      }
    }
    // Runs before the service connection completes, so the controls first show the idle state and
    // onServiceConnected redraws them.
    refreshPlaybackUi();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    // Saves the list to file unless the manager is already saving.
    if ((this.playlistExpandable) && (!Audioplayer_1613937344_c3d03c11fb_PlaylistManager.isSaving(this))) {
      savePlaylistToFile();
    }
    if (this.cacheSyncTask != null)
    {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }
    if (this.serviceBound)
    {
      unbindService(this.audioConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }
    if (this.cacheBound)
    {
      unbindService(this.cacheConnection);
      this.cacheBound = false;
    }
    if (this.audioServiceReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.setRingtoneReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    // The cached views are dropped so the next refreshPlaybackUi looks them up again and rewrites
    // the title.
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshSpinner();
  }
  
  private void showRefreshSpinner()
  {
    // Without the menu item the request is remembered in progressPending, and onCreateOptionsMenu
    // shows the spinner later.
    if (this.refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(this.refreshMenuItem);
      this.progressPending = false;
    }
    else
    {
      this.progressPending = true;
    }
  }
  
  private void hideRefreshSpinner()
  {
    if (this.refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(this.refreshMenuItem);
    }
    this.progressPending = false;
  }
  
  private void refreshPlaybackUi()
  {
    // The seek bar is looked up again on every call because onStop clears it.
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null) {
      if ((this.audioService != null) && (isCurrentPlaylistPlaying()))
      {
        this.seekBar.setEnabled(true);
        if (this.audioService.isPrepared())
        {
          this.seekBar.setMax(this.audioService.getDuration());
          // The title is taken from the service only when unset or still showing no_track, so an
          // error message set by the receiver stays.
          if ((this.trackTitleView == null) || (this.statusText == null) || (this.statusText.equals(getString(R.string.no_track)))) {
            setTrackTitleText(this.audioService.getNowPlayingText());
          }
          int currentPos = this.audioService.getCurrentPosition();
          if (currentPos != -1)
          {
            this.seekBar.setProgress(currentPos);
            setCurrentTimeText(TimeFormatter.format(currentPos));
          }
          else
          {
            this.seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int endPos = this.audioService.getDuration();
          if (endPos != -1) {
            setTotalTimeText(TimeFormatter.format(endPos));
          } else {
            setTotalTimeText("0:00");
          }
          // Starts the one-second update loop; paused or stopped audio leaves the bar where it is.
          if (this.audioService.isPlaying()) {
            this.seekBar.postDelayed(this.progressUpdater, 1000L);
          }
        }
        else
        {
          this.seekBar.setProgress(0);
        }
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          @Override
          public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
          {
            // Only user drags count; a drag seeks the service only when it holds this list, but
            // the time text follows the thumb in either case.
            if ((fromUser) && (Audioplayer_1613937344_c3d03c11fb.this.audioService != null))
            {
              if (Audioplayer_1613937344_c3d03c11fb.this.isCurrentPlaylistPlaying()) {
                Audioplayer_1613937344_c3d03c11fb.this.audioService.seekTo(progress);
              }
              Audioplayer_1613937344_c3d03c11fb.this.setCurrentTimeText(TimeFormatter.format(progress));
            }
          }
          
          @Override
          public final void onStartTrackingTouch(SeekBar seekBar) {}
          
          @Override
          public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
        updatePlayPauseButtons(this.audioService.isPlaying());
      }
      else
      {
        // When the service doesn't hold this list, every control returns to idle and the rows are
        // redrawn to drop playing marks.
        this.seekBar.setEnabled(false);
        this.seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTimeText("0:00");
        setTotalTimeText("0:00");
        setTrackTitleText(getString(R.string.no_track));
        stopTimeBlink();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
  
  private void savePlaylistToFile()
  {
    // The list goes into the manager's static slot before the SAVE request, because the manager
    // saves whatever list that slot holds, to the same file name that LOAD and EXPAND use.
    Intent localIntent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.action.SAVE", null, this, Audioplayer_1613937344_c3d03c11fb_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", "Audioplayer_1613937344_c3d03c11fb_playlist.json");
    Audioplayer_1613937344_c3d03c11fb_PlaylistManager.setPlaylist(this.playlist);
    startService(localIntent);
  }
  
  private void stopTimeBlink()
  {
    // Stops only when the view exists, then forces it visible so a stopped blink never leaves the
    // time hidden.
    if ((this.timeBlinker != null) && (this.timeCurrentView != null))
    {
      this.timeBlinker.stop();
      this.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Reconciles the cache service's records with the playlist and the files on disk in the
   * background, and reports whether anything changed so onPostExecute can redraw the rows.
   * Everything is read through the activity field, so it has to be set before execute.
   */
  final class CacheSyncTask
    extends AsyncTask
  {
    Audioplayer_1613937344_c3d03c11fb activity;
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
      Playlist playlist = this.activity.playlist;
      boolean changed = false;
      if ((playlist != null) && (this.activity.audioCacheService != null))
      {
        boolean cacheEnabled = CacheSettings.isCachingEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        if (this.activity.audioService != null)
        {
          boolean isCurrent = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
          // When the service holds another list, AudioItem.empty() serves as the current item, so
          // no row here is taken as current.
          AudioItem currentItem = isCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = this.activity.playlist.size();
          for (int i = 0; (i < count) && (!isCancelled()); i++)
          {
            AudioItem item = this.activity.playlist.getItem(i);
            if (item != null)
            {
              String uri = item.uri;
              boolean isCurrentItem = item.isSameAs(currentItem);
              if (this.activity.audioCacheService.containsItem(uri))
              {
                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                boolean fileExists;
                // A record flagged downloaded loses the flag when caching is off or its file is
                // gone.
                if (cacheItem.downloaded)
                {
                  fileExists = (cacheEnabled) && (this.activity.isCachedFilePresent(cacheItem.fileName));
                  if (!fileExists)
                  {
                    this.activity.audioCacheService.setItemDownloaded(uri, false);
                    changed = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  fileExists = (cacheEnabled) && (this.activity.isCachedFilePresent(cacheItem.fileName));
                  if (fileExists) {
                    this.activity.audioCacheService.setItemDownloaded(uri, true);
                  } else {
                    this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState cacheState = cacheItem.state;
                // Queued items start downloading when auto-download is on, except for live streams
                // and items that can't be downloaded.
                if ((autoDownload) && (cacheState == CacheItem.CacheState.QUEUED))
                {
                  if ((item.isDownloadable()) && (!item.type.isLiveStream())) {
                    this.activity.audioCacheService.download(item.uri);
                  }
                }
                else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) && ((!isCurrent) || (!isCurrentItem)))
                {
                  this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The service's current track gets STREAMING or PLAYING while playing, or PAUSED; in
              // any other state it keeps its record and does not count as a change.
              if ((isCurrent) && (isCurrentItem))
              {
                if (this.activity.audioService.isPlaying())
                {
                  if (this.activity.audioService.isStreaming()) {
                    this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STREAMING);
                  } else {
                    this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.PLAYING);
                  }
                }
                else
                {
                  if (!this.activity.audioService.isPaused()) {
                    continue;
                  }
                  this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
                }
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without the audio service only the downloaded flags are reconciled, by the same rules
          // as above.
          int count = this.activity.playlist.size();
          for (int i = 0; (i < count) && (!isCancelled()); i++)
          {
            AudioItem item = this.activity.playlist.getItem(i);
            if (item != null)
            {
              String uri = item.uri;
              if (this.activity.audioCacheService.containsItem(uri))
              {
                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                if (cacheItem.downloaded)
                {
                  if ((cacheEnabled) && (this.activity.isCachedFilePresent(cacheItem.fileName))) {
                    continue;
                  }
                  this.activity.audioCacheService.setItemDownloaded(uri, false);
                }
                else
                {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if ((cacheEnabled) && (this.activity.isCachedFilePresent(cacheItem.fileName))) {
                    this.activity.audioCacheService.setItemDownloaded(uri, true);
                  } else {
                    this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      }
      else if (this.activity.playlist != null)
      {
        AudioCacheService cacheService = this.activity.audioCacheService;
      }
      return changed;
    }
    
    @Override
    protected final void onPostExecute(Object paramObject)
    {
      boolean changed = ((Boolean)paramObject).booleanValue();
      // A cancelled task leaves the list untouched.
      if (isCancelled()) {
        return;
      }
      if ((changed) && (this.activity.recyclerView != null))
      {
        RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
  
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    public AudioCacheServiceReceiver() {}
    
    @Override
    public void onReceive(Context context, Intent intent) {}
  }
  
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    public AudioServiceReceiver() {}
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // Broadcasts are ignored unless the service holds this list, so another screen's playback
      // never changes these controls.
      if (!Audioplayer_1613937344_c3d03c11fb.this.isCurrentPlaylistPlaying()) {
        return;
      }
      if ("com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED".equals(action))
      {
        if (Audioplayer_1613937344_c3d03c11fb.this.seekBar != null)
        {
          int position = intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION", 0);
          Audioplayer_1613937344_c3d03c11fb.this.seekBar.setProgress(position);
          Audioplayer_1613937344_c3d03c11fb.this.setCurrentTimeText(TimeFormatter.format(position));
        }
      }
      else if ("com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT");
        // An empty or null text becomes no_track; while the service is stopped, a real title is
        // blanked instead, matching the Stopped handling below.
        if ((text != null) && (text.length() != 0))
        {
          if ((Audioplayer_1613937344_c3d03c11fb.this.audioService != null) && (Audioplayer_1613937344_c3d03c11fb.this.audioService.getState() == AudioService.PlaybackState.Stopped) && (Audioplayer_1613937344_c3d03c11fb.this.statusText != null) && (!Audioplayer_1613937344_c3d03c11fb.this.statusText.equals(Audioplayer_1613937344_c3d03c11fb.this.getString(R.string.no_track)))) {
            text = "";
          }
        }
        else {
          text = Audioplayer_1613937344_c3d03c11fb.this.getString(R.string.no_track);
        }
        Audioplayer_1613937344_c3d03c11fb.this.setTrackTitleText(text);
      }
      else if ("com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED".equals(action))
      {
        String stateText = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws for a null or unknown state name.
        switch (AudioService.PlaybackState.valueOf(stateText))
        {
        // Paused shows the play button and blinks the time; Playing redraws everything and stops
        // the blink.
        case Paused: 
          Audioplayer_1613937344_c3d03c11fb.this.updatePlayPauseButtons(false);
          if (Audioplayer_1613937344_c3d03c11fb.this.timeBlinker != null) {
            Audioplayer_1613937344_c3d03c11fb.this.timeBlinker.start();
          }
          break;
        case Playing: 
          Audioplayer_1613937344_c3d03c11fb.this.refreshPlaybackUi();
          Audioplayer_1613937344_c3d03c11fb.this.updatePlayPauseButtons(true);
          Audioplayer_1613937344_c3d03c11fb.this.stopTimeBlink();
          break;
        // Preparing shows the new title and the pause button at once and resets the position to 0.
        case Preparing: 
          if (Audioplayer_1613937344_c3d03c11fb.this.audioService != null) {
            Audioplayer_1613937344_c3d03c11fb.this.setTrackTitleText(Audioplayer_1613937344_c3d03c11fb.this.audioService.getNowPlayingText());
          }
          Audioplayer_1613937344_c3d03c11fb.this.updatePlayPauseButtons(true);
          Audioplayer_1613937344_c3d03c11fb.this.stopTimeBlink();
          if (Audioplayer_1613937344_c3d03c11fb.this.seekBar != null) {
            Audioplayer_1613937344_c3d03c11fb.this.seekBar.setProgress(0);
          }
          Audioplayer_1613937344_c3d03c11fb.this.setCurrentTimeText("0:00");
          break;
        case Stopped: 
          // The bar is looked up again here because onStop may have cleared it.
          if (Audioplayer_1613937344_c3d03c11fb.this.seekBar == null) {
            Audioplayer_1613937344_c3d03c11fb.this.seekBar = ((SeekBar)Audioplayer_1613937344_c3d03c11fb.this.findViewById(R.id.seekbar));
          }
          if (Audioplayer_1613937344_c3d03c11fb.this.seekBar != null) {
            Audioplayer_1613937344_c3d03c11fb.this.seekBar.setProgress(0);
          }
          Audioplayer_1613937344_c3d03c11fb.this.setCurrentTimeText("0:00");
          Audioplayer_1613937344_c3d03c11fb.this.updatePlayPauseButtons(false);
          Audioplayer_1613937344_c3d03c11fb.this.stopTimeBlink();
          if ((Audioplayer_1613937344_c3d03c11fb.this.statusText != null) && (!Audioplayer_1613937344_c3d03c11fb.this.statusText.equals(Audioplayer_1613937344_c3d03c11fb.this.getString(R.string.no_track)))) {
            Audioplayer_1613937344_c3d03c11fb.this.setTrackTitleText("");
          }
          break;
        default: 
          break;
        }
        // Every state change redraws the rows so the playing mark follows the service.
        RecyclerView.Adapter adapter = Audioplayer_1613937344_c3d03c11fb.this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ((!"com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED".equals(action)) && ("com.ixlerel.dev291430.app1199512.broadcast.ERROR".equals(action)))
      {
        String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          Audioplayer_1613937344_c3d03c11fb.this.setTrackTitleText(errorMessage);
        }
      }
    }
  }
  
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    public PlaylistManagerReceiver() {}
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Decided before this.playlist is replaced: false with no service or when the service
        // holds another list, true when it holds this list or none.
        boolean needRefreshAudioService = true;
        if ((Audioplayer_1613937344_c3d03c11fb.this.audioService == null) || ((Audioplayer_1613937344_c3d03c11fb.this.audioService.getPlaylist() != null) && (!Audioplayer_1613937344_c3d03c11fb.this.audioService.getPlaylist().isSameAs(Audioplayer_1613937344_c3d03c11fb.this.playlist)))) {
          needRefreshAudioService = false;
        }
        Playlist.RepeatMode repeatMode = Audioplayer_1613937344_c3d03c11fb.this.getRepeatMode();
        Playlist.ShuffleMode shuffleMode = Audioplayer_1613937344_c3d03c11fb.this.getShuffleMode();
        
        Playlist managerPlaylist = Audioplayer_1613937344_c3d03c11fb_PlaylistManager.getPlaylist();
        if (managerPlaylist != null)
        {
          // The loaded list replaces the local one and takes the saved modes, then the service
          // list is reconciled and the rows and icons redrawn.
          Audioplayer_1613937344_c3d03c11fb.this.playlist = managerPlaylist;
          Audioplayer_1613937344_c3d03c11fb.this.playlist.repeatMode = repeatMode;
          Audioplayer_1613937344_c3d03c11fb.this.playlist.shuffleMode = shuffleMode;
          Audioplayer_1613937344_c3d03c11fb.this.syncServicePlaylist(Audioplayer_1613937344_c3d03c11fb.this.playlist);
          Audioplayer_1613937344_c3d03c11fb.this.refreshPlaylistView();
          Audioplayer_1613937344_c3d03c11fb.this.updateShuffleIcon(Audioplayer_1613937344_c3d03c11fb.this.getShuffleMode());
          Audioplayer_1613937344_c3d03c11fb.this.updateRepeatIcon(Audioplayer_1613937344_c3d03c11fb.this.getRepeatMode());
          // The loaded list is written back to the same file.
          Audioplayer_1613937344_c3d03c11fb.this.savePlaylistToFile();
          if (needRefreshAudioService)
          {
            Audioplayer_1613937344_c3d03c11fb.this.audioService.setPlaylist(Audioplayer_1613937344_c3d03c11fb.this.playlist);
            Audioplayer_1613937344_c3d03c11fb.this.audioService.startPosition = 0;
          }
          // The controls are redrawn and a paused track resumes blinking, as in
          // onServiceConnected.
          Audioplayer_1613937344_c3d03c11fb.this.refreshPlaybackUi();
          if ((Audioplayer_1613937344_c3d03c11fb.this.audioService != null) && (Audioplayer_1613937344_c3d03c11fb.this.isCurrentPlaylistPlaying()) && (Audioplayer_1613937344_c3d03c11fb.this.audioService.getState() == AudioService.PlaybackState.Paused))
          {
            if (Audioplayer_1613937344_c3d03c11fb.this.timeBlinker != null) {
              Audioplayer_1613937344_c3d03c11fb.this.timeBlinker.start();
            }
          }
        }
      }
      else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // A missing or too old file makes the manager expand the arrays instead.
        Audioplayer_1613937344_c3d03c11fb.this.startPlaylistExpansion();
      }
      else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // Same handling as PLAYLIST_LOADED, without the save, since EXPAND already saves, and
        // without redrawing the controls; the spinner is hidden even when the manager has no list.
        boolean needRefreshAudioService = true;
        if ((Audioplayer_1613937344_c3d03c11fb.this.audioService == null) || ((Audioplayer_1613937344_c3d03c11fb.this.audioService.getPlaylist() != null) && (!Audioplayer_1613937344_c3d03c11fb.this.audioService.getPlaylist().isSameAs(Audioplayer_1613937344_c3d03c11fb.this.playlist)))) {
          needRefreshAudioService = false;
        }
        Playlist.RepeatMode repeatMode = Audioplayer_1613937344_c3d03c11fb.this.getRepeatMode();
        Playlist.ShuffleMode shuffleMode = Audioplayer_1613937344_c3d03c11fb.this.getShuffleMode();
        
        Playlist managerPlaylist = Audioplayer_1613937344_c3d03c11fb_PlaylistManager.getPlaylist();
        if (managerPlaylist != null)
        {
          Audioplayer_1613937344_c3d03c11fb.this.playlist = managerPlaylist;
          Audioplayer_1613937344_c3d03c11fb.this.playlist.repeatMode = repeatMode;
          Audioplayer_1613937344_c3d03c11fb.this.playlist.shuffleMode = shuffleMode;
          Audioplayer_1613937344_c3d03c11fb.this.syncServicePlaylist(Audioplayer_1613937344_c3d03c11fb.this.playlist);
          Audioplayer_1613937344_c3d03c11fb.this.refreshPlaylistView();
          Audioplayer_1613937344_c3d03c11fb.this.updateShuffleIcon(Audioplayer_1613937344_c3d03c11fb.this.getShuffleMode());
          Audioplayer_1613937344_c3d03c11fb.this.updateRepeatIcon(Audioplayer_1613937344_c3d03c11fb.this.getRepeatMode());
          if (needRefreshAudioService)
          {
            Audioplayer_1613937344_c3d03c11fb.this.audioService.setPlaylist(Audioplayer_1613937344_c3d03c11fb.this.playlist);
            Audioplayer_1613937344_c3d03c11fb.this.audioService.startPosition = 0;
          }
        }
        Audioplayer_1613937344_c3d03c11fb.this.hideRefreshSpinner();
      }
      else if (!"com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
        if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613937344_c3d03c11fb.PlaylistManager.broadcast.ERROR".equals(action))
        {
          String statusString = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS");
          if (statusString != null)
          {
            // valueOf throws IllegalArgumentException for a status that is not a PlaylistStatus
            // name; only ERROR_EXPANDING hides the spinner.
            PlaylistStatus status = PlaylistStatus.valueOf(statusString);
            switch (status)
            {
            case ERROR_EXPANDING: 
              Audioplayer_1613937344_c3d03c11fb.this.hideRefreshSpinner();
              break;
            default: 
              break;
            }
          }
        }
      }
    }
  }
  
  public class SetRingtoneReceiver
    extends BroadcastReceiver
  {
    public SetRingtoneReceiver() {}
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
}
