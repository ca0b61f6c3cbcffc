/*
 * Hooks Audioplayer_1613938126_f94335d258 into ScreenTest with the screen class, the manager's
 * load intent, the playlist from getLoadedPlaylist, two flags from screen fields, and, last, the
 * playlist_13 folder under id().
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613938126_f94335d258Test extends ScreenTest<Audioplayer_1613938126_f94335d258> {

    @Override
    Class<Audioplayer_1613938126_f94335d258> screenClass() {
        return Audioplayer_1613938126_f94335d258.class;
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613938126_f94335d258_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613938126_f94335d258_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613938126_f94335d258 screen) {
        // True while infoTask or pendingItem is set; it turns false only once both fields are
        // null.
        return screen.infoTask != null || screen.pendingItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613938126_f94335d258 screen) {
        return screen.showingTrackInfo;
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_13";
    }
}
