/*
 * Ties Audioplayer_1613938252_509064c8ac to the shared ScreenTest checks through the screen class,
 * the manager's load intent and current playlist, two flags from screen fields, and the
 * playlist_14 folder under id(), declared last.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public class Audioplayer_1613938252_509064c8acTest extends ScreenTest<Audioplayer_1613938252_509064c8ac> {

    @Override
    Class<Audioplayer_1613938252_509064c8ac> screenClass() {
        return Audioplayer_1613938252_509064c8ac.class;
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1613938252_509064c8ac_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1613938252_509064c8ac_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    boolean fetchingTrackInfo(Audioplayer_1613938252_509064c8ac screen) {
        // Either the task or trackInfoAudioItem being non-null counts as fetching, so the flag
        // covers the whole time either is held.
        return screen.trackInfoTask != null || screen.trackInfoAudioItem != null;
    }

    @Override
    boolean showingTrackInfo(Audioplayer_1613938252_509064c8ac screen) {
        return screen.showingTrackInfo;
    }

    @Override
    String assetFolder() {
        return id() + "/playlist_14";
    }
}
