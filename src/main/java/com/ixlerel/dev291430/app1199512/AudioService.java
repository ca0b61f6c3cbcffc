/*
 * Screens drive the service through start intents handled in onStartCommand, and through the
 * getters and setters reached via the ServiceBinder. Every change of playback goes through
 * setState, which copies the state into the playlist, broadcasts it with the player type and
 * rebuilds the notification. A PLAY for another playlist can wait: the service fires the load
 * PendingIntent, listens for the manager's PLAYLIST_LOADED broadcast and takes the playlist parked
 * in handedOverPlaylist. Each track gets a fresh MediaPlayer prepared asynchronously; onPrepared
 * starts it, onCompletion advances through the playlist, and onError stops with an ERROR
 * broadcast.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.IOException;

/**
 * The playback service, bound by the screens and started with PLAY, PAUSE, STOP, NEXT and PREVIOUS
 * intents. It plays the current item of its playlist with a MediaPlayer: an asset (playlist
 * folder/uri), a local file:// uri, the cached copy of a remote file (asked of AudioCacheService),
 * or else the remote file or live stream itself. State, track, now-playing text, seek position and
 * errors go out as local broadcasts; while a track plays, a notification with the transport
 * actions keeps the service in the foreground.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Preparing lasts from prepareAsync until onPrepared; only Playing and Paused have a prepared
     * player.
     */
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    static final String ACTION_PLAY = "com.ixlerel.dev291430.app1199512.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.ixlerel.dev291430.app1199512.audio.action.PAUSE";
    static final String ACTION_STOP = "com.ixlerel.dev291430.app1199512.audio.action.STOP";
    static final String ACTION_NEXT = "com.ixlerel.dev291430.app1199512.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.ixlerel.dev291430.app1199512.audio.action.PREVIOUS";

    static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev291430.app1199512.broadcast.STATE_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev291430.app1199512.broadcast.TRACK_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev291430.app1199512.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev291430.app1199512.broadcast.POSITION_CHANGED";
    static final String BROADCAST_ERROR = "com.ixlerel.dev291430.app1199512.broadcast.ERROR";

    static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev291430.app1199512.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev291430.app1199512.extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1199512.extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.ixlerel.dev291430.app1199512.extra.PLAYLIST_MANAGER_PREFIX";
    static final String EXTRA_TITLE = "com.ixlerel.dev291430.app1199512.extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev291430.app1199512.extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = "com.ixlerel.dev291430.app1199512.extra.STATE";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev291430.app1199512.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev291430.app1199512.extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE";

    /**
     * Created in onCreate on API 26 and up with low importance.
     */
    private static final String NOTIFICATION_CHANNEL = "audio_playback";
    private static final int NOTIFICATION_ID = 1;

    /** The playlist a playlist manager loaded or expanded last, for the service to pick up. */
    static volatile Playlist handedOverPlaylist;

    /** Called by a playlist manager with each playlist it has loaded from its saved file. */
    static void onPlaylistLoaded(Playlist playlist) {
        // handedOverPlaylist is volatile, so a playlist set on one thread is seen by the receiver
        // that reads it; only the last one handed over is kept.
        handedOverPlaylist = playlist;
    }

    /**
     * Called by a playlist manager with the playlist it has just expanded into a new one; a
     * handed-over copy of the old playlist is dropped.
     */
    static void onPlaylistExpanded(Playlist oldPlaylist) {
        // Compared by reference, so only that exact object is dropped.
        if (handedOverPlaylist == oldPlaylist) {
            handedOverPlaylist = null;
        }
    }

    /** Position in ms at which the next prepared track starts; set back to 0 once used. */
    public int startPosition;

    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private MediaPlayer player;
    private boolean streaming;
    /**
     * Echoed in every STATE_CHANGED broadcast.
     */
    private int playerType;
    private String nowPlayingText = "";

    /** A PLAY that waits for its playlist to be reloaded by a playlist manager. */
    private boolean autoResume;
    /**
     * The playlist id and track index that the waiting PLAY asked for.
     */
    private String pendingPlaylistId;
    private int pendingTrackIndex;
    /**
     * Non-null only while a PLAY waits; at most one is registered, because listenForPlaylist
     * removes the old one first.
     */
    private BroadcastReceiver playlistLoadedReceiver;

    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    /**
     * Null until the bind in onCreate connects, so a track played before then streams from its uri
     * even when a cached copy exists.
     */
    private AudioCacheService cacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof ServiceBinder) {
                // Any other kind of binder leaves cacheService null.
                cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.audio_service_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Cached copies of remote tracks are found through the cache service.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind, giving the screens access to this service's public methods.
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // Falls back to the current value, so an intent without the extra keeps the last player
        // type.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        final String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            // A PAUSE while Preparing or Stopped is ignored, so a track still being prepared
            // starts anyway once ready.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // MANUAL lets the playlist pick the following index by its own rules; when next
            // returns false nothing changes.
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                playTrack(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                playTrack(playlist.getCurrentIndex());
            }
        }
        // Not sticky, so the system does not restart the service with a null intent after the
        // process dies.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases everything the service holds: the player, a waiting playlist receiver, the
        // cache binding and the foreground notification.
        releasePlayer();
        stopListeningForPlaylist();
        unbindService(cacheConnection);
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Plays TRACK_INDEX (default: the current index). The track already in the player is resumed.
     * A request for another playlist than the one held, with a PLAYLIST_LOAD_INTENT, fires that
     * intent and plays once the playlist manager has handed the loaded playlist over.
     */
    private void play(Intent intent) {
        // Without TRACK_INDEX the current index is used, or 0 when no playlist is held.
        final int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
        final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        final PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        // Waits only when a load intent comes with the request and the held playlist is missing or
        // has another id: holding "a" and asked for "b" waits, while asked for "a" plays at once.
        if (loadIntent != null && (playlist == null || !TextUtils.equals(playlist.id, playlistId))) {
            pendingPlaylistId = playlistId;
            pendingTrackIndex = index;
            autoResume = true;
            listenForPlaylist(intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX));
            // The TITLE extra is shown as the now-playing text while the playlist loads.
            setNowPlayingText(intent.getStringExtra(EXTRA_TITLE));
            try {
                loadIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent can never deliver the load, so the wait is dropped at
                // once.
                autoResume = false;
                stopListeningForPlaylist();
            }
            return;
        }
        if (playlist == null) {
            return;
        }
        // The same uri and title as the item in the player means the same track, so a repeated
        // PLAY does not restart it.
        if (state != PlaybackState.Stopped && AudioItem.areSame(currentItem, playlist.getItem(index))) {
            // The track is already in the player (maybe still preparing): resume it if paused.
            playlist.setCurrentIndex(index);
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
        } else {
            playTrack(index);
        }
    }

    private void listenForPlaylist(String managerPrefix) {
        stopListeningForPlaylist();
        playlistLoadedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself first, so only the first PLAYLIST_LOADED after
                // the request is acted on.
                stopListeningForPlaylist();
                // The manager hands the playlist over before it sends PLAYLIST_LOADED.
                final Playlist loaded = handedOverPlaylist;
                // A null handover, a playlist with another id, or autoResume cleared by
                // setAutoResume(false) ends the wait without playing.
                if (autoResume && loaded != null && TextUtils.equals(loaded.id, pendingPlaylistId)) {
                    autoResume = false;
                    setPlaylist(loaded);
                    playTrack(pendingTrackIndex);
                }
            }
        };
        // The manager's prefix sets the action: prefix "x." listens for
        // "x.broadcast.PLAYLIST_LOADED". The filter carries the default category so a broadcast
        // that includes it still matches.
        final IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(playlistLoadedReceiver, filter);
    }

    private void stopListeningForPlaylist() {
        if (playlistLoadedReceiver != null) {
            broadcastManager.unregisterReceiver(playlistLoadedReceiver);
            playlistLoadedReceiver = null;
        }
    }

    /** Loads the playlist's track at index into a new player and prepares it; it starts when prepared. */
    private void playTrack(int index) {
        // An out-of-range index is ignored and the current track keeps playing.
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // The old player is released before the new one is created, so two tracks never play at
        // once.
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);

        // TRACK_CHANGED and the title go out before the data source is opened, so listeners see
        // the new track even if it then fails.
        final Intent trackChanged = new Intent(BROADCAST_TRACK_CHANGED);
        trackChanged.putExtra(EXTRA_TRACK_INDEX, index);
        broadcastManager.sendBroadcast(trackChanged);
        setNowPlayingText(currentItem.title.length() > 0 ? currentItem.title : currentItem.uri);

        try {
            setDataSource(currentItem);
        } catch (IOException e) {
            fail();
            return;
        }
        setState(PlaybackState.Preparing);
        // Preparing is broadcast before prepareAsync, so the state is in place before onPrepared
        // or onError can run.
        player.prepareAsync();
    }

    private void setDataSource(AudioItem item) throws IOException {
        streaming = false;
        if (item.isAsset()) {
            // Asset uris are relative to the playlist's folder: folder "audio" with uri "a.mp3"
            // opens "audio/a.mp3", and with no folder the uri is used as is.
            final String path = TextUtils.isEmpty(playlist.folder) ? item.uri : playlist.folder + "/" + item.uri;
            final AssetFileDescriptor descriptor = getAssets().openFd(path);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // Closed once setDataSource has returned; the player no longer needs it.
            descriptor.close();
        } else if (cacheService != null && cacheService.isFileCached(item.uri)) {
            // A cached copy is preferred over the remote uri, but is only looked up while the
            // cache service is bound.
            player.setDataSource(cacheService.getFilePath(item.uri));
        } else if (item.uri.startsWith("file:")) {
            player.setDataSource(Uri.parse(item.uri).getPath());
        } else {
            streaming = true;
            player.setDataSource(item.uri);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A position stored by seekTo before preparation is applied before start, then cleared so
        // the next track starts at 0.
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        startPosition = 0;
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** Moves on as the playlist's repeat mode and play order say, or stops at the end. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // AUTOMATIC tells the playlist the track ended on its own, as opposed to MANUAL from NEXT.
        if (playlist != null && playlist.next(Playlist.AdvanceReason.AUTOMATIC)) {
            playTrack(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        final Intent positionChanged = new Intent(BROADCAST_POSITION_CHANGED);
        // Sent when any seek finishes, including the start position applied in onPrepared.
        positionChanged.putExtra(EXTRA_SEEK_POSITION, mp.getCurrentPosition());
        broadcastManager.sendBroadcast(positionChanged);
    }

    /** Stops on a track that can't be played; ERROR follows the Stopped state, so its text stays shown. */
    private void fail() {
        releasePlayer();
        // Unlike stop, fail does not call stopSelf, so the service stays up for another PLAY.
        setState(PlaybackState.Stopped);
        final Intent error = new Intent(BROADCAST_ERROR);
        error.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_service_unable_to_play, getNowPlayingText()));
        broadcastManager.sendBroadcast(error);
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // The state is copied into the playlist so code holding only the playlist can read it.
            playlist.playbackState = newState;
        }
        final Intent stateChanged = new Intent(BROADCAST_STATE_CHANGED);
        stateChanged.putExtra(EXTRA_STATE, newState.name());
        stateChanged.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcastManager.sendBroadcast(stateChanged);
        updateNotification();
    }

    private void setNowPlayingText(String text) {
        // Null and unchanged texts send nothing, so repeated calls with the same title broadcast
        // once.
        if (text != null && !text.equals(nowPlayingText)) {
            nowPlayingText = text;
            final Intent textChanged = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            textChanged.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
            broadcastManager.sendBroadcast(textChanged);
        }
    }

    /** In the foreground while preparing or playing; a paused track keeps its notification. */
    private void updateNotification() {
        if (state == PlaybackState.Stopped) {
            // stopForeground(true) also removes the notification.
            stopForeground(true);
            return;
        }
        final boolean paused = state == PlaybackState.Paused;
        final Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.audio_service_previous), actionIntent(ACTION_PREVIOUS))
                .addAction(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause,
                        getString(paused ? R.string.audio_service_play : R.string.audio_service_pause),
                        actionIntent(paused ? ACTION_PLAY : ACTION_PAUSE))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.audio_service_stop), actionIntent(ACTION_STOP))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.audio_service_next), actionIntent(ACTION_NEXT))
                .build();
        if (paused) {
            // The service leaves the foreground while its notification stays up, updated to show
            // the play action.
            stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            // Called on every state change while preparing or playing; the same id replaces the
            // notification already shown.
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent actionIntent(String action) {
        // Every button uses request code 0, but the intents differ by action, so each gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes one that already exists.
        return PendingIntent.getService(this, 0, new Intent(action, null, this, AudioService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the playlist to play from; playback goes on until a PLAY asks for another track. */
    public void setPlaylist(Playlist playlist) {
        // The new playlist receives the playback state only at the next setState.
        this.playlist = playlist;
    }

    /** The track in the player, or last in it; null before the first one. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** True while a prepared track is in the player, so its duration and position are known. */
    public boolean isPrepared() {
        // These states are set only while a player exists, so getDuration and getCurrentPosition
        // call it without a null check.
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** True when the track in the player comes from a remote URL rather than a local copy. */
    public boolean isStreaming() {
        return streaming;
    }

    public int getDuration() {
        // 0 while preparing or stopped, as with getCurrentPosition.
        return isPrepared() ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    /** Seeks the prepared track; before that, the position is kept for when it is prepared. */
    public void seekTo(int position) {
        if (isPrepared()) {
            player.seekTo(position);
        } else {
            // Kept until onPrepared: seekTo(30000) during Preparing starts the track at 30 s.
            startPosition = position;
        }
    }

    /** False drops a PLAY that still waits for its playlist to be loaded. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public Playlist.RepeatMode getRepeatMode() {
        // With no playlist held, OFF is returned here, as SEQUENTIAL is by getShuffleMode.
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        // Ignored when no playlist is held.
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /** The title of the current track (its uri when untitled), or the no-track text. */
    public String getNowPlayingText() {
        // Falls back to R.string.no_track when no text has been set.
        return nowPlayingText.length() > 0 ? nowPlayingText : getString(R.string.no_track);
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
