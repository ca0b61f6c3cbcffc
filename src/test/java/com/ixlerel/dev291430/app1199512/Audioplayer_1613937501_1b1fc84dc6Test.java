/*
 * Supplies ScreenTest's hooks for Audioplayer_1613937501_1b1fc84dc6: the screen class, the
 * manager's load intent and current playlist, the playlist_7 folder under id(), and the screen's
 * track-info fields turned into two flags.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613937501_1b1fc84dc6Test extends ScreenTest<Audioplayer_1613937501_1b1fc84dc6> {

    @Override
    Class<Audioplayer_1613937501_1b1fc84dc6> screenClass() {
        return Audioplayer_1613937501_1b1fc84dc6.class;
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613937501_1b1fc84dc6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_7";
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613937501_1b1fc84dc6 screen) {
        // A non-null task or a non-null pending item each means fetching; the flag is false only
        // when both are null.
        return screen.trackInfoTask != null || screen.pendingTrackInfoItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613937501_1b1fc84dc6 screen) {
        return screen.showingTrackInfo;
    }
}
