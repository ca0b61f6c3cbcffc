/*
 * Binds Audioplayer_1613937300_a908cc9760 to ScreenTest through overrides for the screen class,
 * the manager's load intent and its current playlist, plus two flags read from screen fields.
 * assetFolder is not overridden, so ScreenTest's own folder is used.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613937300_a908cc9760Test extends ScreenTest<Audioplayer_1613937300_a908cc9760> {

    @Override
    Class<Audioplayer_1613937300_a908cc9760> screenClass() {
        return Audioplayer_1613937300_a908cc9760.class;
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613937300_a908cc9760_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613937300_a908cc9760_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613937300_a908cc9760 screen) {
        // Fetching holds while either the metadata task or the pending item is set.
        return screen.metadataTask != null || screen.pendingTrackItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613937300_a908cc9760 screen) {
        return screen.showingTrackInfo;
    }
}
