package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

/**
 * Handles showing an error toast and removing the
 * 'getting track info' progress dialog
 *
 */
final class ToastTrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1613937344_c3d03c11fb player;

    ToastTrackInfoErrorRunnable(final Audioplayer_1613937344_c3d03c11fb player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first. Toast.makeText needs a thread with a Looper, so this must run
        // on the UI thread.
        player.removeDialog(3);
        Toast.makeText(player,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }

}
