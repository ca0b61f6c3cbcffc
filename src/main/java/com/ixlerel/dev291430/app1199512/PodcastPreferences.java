/*
 * Reads playback settings from the app's default shared preferences.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Playback settings kept in the app's default shared preferences.
 */
public final class PodcastPreferences {
    static final String KEY_PLAYER_TYPE = "player_type";

    private PodcastPreferences() {
    }

    /**
     * The stored player type (by enum name), STREAM when none is stored.
     */
    public static PlayerType getPlayerType(Context context) {
        // The stored text must be the exact name of a PlayerType constant, because Enum.valueOf
        // throws IllegalArgumentException for any other text.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
