/*
 * Plugs Audioplayer_1613937248_b05b0d7c59 into the shared ScreenTest checks. The overrides name
 * the screen class and its playlist_1 folder under id(), the manager's load intent and current
 * playlist, and read two of the screen's fields as flags.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613937248_b05b0d7c59Test extends ScreenTest<Audioplayer_1613937248_b05b0d7c59> {

    @Override
    Class<Audioplayer_1613937248_b05b0d7c59> screenClass() {
        return Audioplayer_1613937248_b05b0d7c59.class;
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_1";
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613937248_b05b0d7c59_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613937248_b05b0d7c59_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613937248_b05b0d7c59 screen) {
        // Counts as fetching while either field is non-null, not only while the task exists.
        return screen.trackInfoTask != null || screen.trackInfoItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613937248_b05b0d7c59 screen) {
        return screen.showingTrackInfo;
    }
}
