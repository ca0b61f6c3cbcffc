/*
 * Fills ScreenTest's hooks for Audioplayer_1613938080_525c374b82: the screen class, the
 * playlist_12 folder under id(), a load intent for a file name, the manager's current playlist,
 * and two flags taken from screen fields.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613938080_525c374b82Test extends ScreenTest<Audioplayer_1613938080_525c374b82> {

    @Override
    Class<Audioplayer_1613938080_525c374b82> screenClass() {
        return Audioplayer_1613938080_525c374b82.class;
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_12";
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613938080_525c374b82_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613938080_525c374b82_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613938080_525c374b82 screen) {
        // Here the running work is held in infoLoader; it or a pending item, if either is
        // non-null, counts as fetching.
        return screen.infoLoader != null || screen.pendingInfoItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613938080_525c374b82 screen) {
        return screen.showingTrackInfo;
    }
}
