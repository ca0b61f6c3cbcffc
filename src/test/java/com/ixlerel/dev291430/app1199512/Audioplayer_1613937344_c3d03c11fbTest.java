/*
 * Adapts ScreenTest to Audioplayer_1613937344_c3d03c11fb. Its overrides give the screen class, the
 * playlist_4 folder under id(), a load intent for a file name, the manager's playlist from
 * getPlaylist, and two flags read straight from the screen.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613937344_c3d03c11fbTest extends ScreenTest<Audioplayer_1613937344_c3d03c11fb> {

    @Override
    Class<Audioplayer_1613937344_c3d03c11fb> screenClass() {
        return Audioplayer_1613937344_c3d03c11fb.class;
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_4";
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613937344_c3d03c11fb_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613937344_c3d03c11fb_PlaylistManager.getPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613937344_c3d03c11fb screen) {
        // True while the task field or the pending item is non-null; both must be cleared for it
        // to read false.
        return screen.trackInfoTask != null || screen.pendingInfoItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613937344_c3d03c11fb screen) {
        return screen.showingTrackInfo;
    }
}
