/*
 * Connects Audioplayer_1613937325_cf523747e3 to the shared ScreenTest checks: the screen class,
 * the playlist_3 folder under id(), the manager's load intent and current playlist, and two flags
 * taken from the screen's fields.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613937325_cf523747e3Test extends ScreenTest<Audioplayer_1613937325_cf523747e3> {

    @Override
    Class<Audioplayer_1613937325_cf523747e3> screenClass() {
        return Audioplayer_1613937325_cf523747e3.class;
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_3";
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613937325_cf523747e3_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613937325_cf523747e3_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613937325_cf523747e3 screen) {
        // Either a live task or a pending item counts as fetching, so the flag stays true until
        // both fields are null.
        return screen.trackInfoTask != null || screen.pendingTrackInfoItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613937325_cf523747e3 screen) {
        return screen.showingTrackInfo;
    }
}
