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
        // Duration 1 is Toast.LENGTH_LONG; the wait dialog is removed before showing.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
    }
}
