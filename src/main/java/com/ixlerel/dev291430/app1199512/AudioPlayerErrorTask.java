/*
 * A Runnable that, when run, removes dialog 3 from the given player and then shows a long toast
 * saying the track info could not be got.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class AudioPlayerErrorTask implements Runnable {
    final Audioplayer_1613937325_cf523747e3 audioPlayer;

    AudioPlayerErrorTask(Audioplayer_1613937325_cf523747e3 audioplayer) {
        audioPlayer = audioplayer;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        // The wait dialog is removed before showing.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
