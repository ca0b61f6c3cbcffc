/*
 * Fits Audioplayer_1613937951_3d7f7bc95d into ScreenTest: the screen class, the playlist_9 folder
 * under id(), a load intent built by the manager's createIntent for the given file, its current
 * playlist, and two flags read from screen fields.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613937951_3d7f7bc95dTest extends ScreenTest<Audioplayer_1613937951_3d7f7bc95d> {

    @Override
    Class<Audioplayer_1613937951_3d7f7bc95d> screenClass() {
        return Audioplayer_1613937951_3d7f7bc95d.class;
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_9";
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.createIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613937951_3d7f7bc95d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613937951_3d7f7bc95d screen) {
        // Reads as fetching while the task or the item being fetched is set; it is false only when
        // both are null.
        return screen.trackInfoTask != null || screen.gettingTrackItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613937951_3d7f7bc95d screen) {
        return screen.showingTrackInfo;
    }
}
