/*
 * Connects Audioplayer_1613938464_89eb69a890 to ScreenTest: the screen class, the playlist_18
 * folder under id(), a load intent from the manager's buildLoadIntent for the given file, its
 * current playlist, and two flags from screen fields.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613938464_89eb69a890Test extends ScreenTest<Audioplayer_1613938464_89eb69a890> {

    @Override
    Class<Audioplayer_1613938464_89eb69a890> screenClass() {
        return Audioplayer_1613938464_89eb69a890.class;
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_18";
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613938464_89eb69a890_PlaylistManager.buildLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613938464_89eb69a890_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613938464_89eb69a890 screen) {
        // Counts as fetching while either trackInfoTask or trackInfoItem is non-null, not only
        // while the task runs.
        return screen.trackInfoTask != null || screen.trackInfoItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613938464_89eb69a890 screen) {
        return screen.showingTrackInfo;
    }
}
