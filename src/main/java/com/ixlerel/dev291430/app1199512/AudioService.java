package com.ixlerel.dev291430.app1199512;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service. Issue 3 holds only what the playlist managers call: the static hand-over of
 * playlists they load or expand. Playback itself is issue 4.
 */
public class AudioService extends Service {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    /** The playlist a playlist manager loaded or expanded last, for the service to pick up. */
    static volatile Playlist handedOverPlaylist;

    /** Called by a playlist manager with each playlist it has loaded from its saved file. */
    static void onPlaylistLoaded(Playlist playlist) {
        handedOverPlaylist = playlist;
    }

    /**
     * Called by a playlist manager with the playlist it has just expanded into a new one; a
     * handed-over copy of the old playlist is dropped.
     */
    static void onPlaylistExpanded(Playlist oldPlaylist) {
        if (handedOverPlaylist == oldPlaylist) {
            handedOverPlaylist = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
