/*
 * Wires Audioplayer_1613938028_630f6d32c7 into the shared ScreenTest checks, giving the screen
 * class, the playlist_11 folder under id(), the manager's load intent, the playlist from
 * getLoadedPlaylist, and two flags read from the screen.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613938028_630f6d32c7Test extends ScreenTest<Audioplayer_1613938028_630f6d32c7> {

    @Override
    Class<Audioplayer_1613938028_630f6d32c7> screenClass() {
        return Audioplayer_1613938028_630f6d32c7.class;
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_11";
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613938028_630f6d32c7_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613938028_630f6d32c7_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613938028_630f6d32c7 screen) {
        // Fetching while either the task or the pending item is non-null; both must be cleared
        // before this reads false.
        return screen.trackInfoTask != null || screen.pendingTrackInfoItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613938028_630f6d32c7 screen) {
        return screen.showingTrackInfo;
    }
}
