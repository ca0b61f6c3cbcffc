/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info message as a toast instead.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613938285_1fb284bd5f$19 implements Runnable {
    final Audioplayer_1613938285_1fb284bd5f activity;

    Audioplayer_1613938285_1fb284bd5f$19(final Audioplayer_1613938285_1fb284bd5f activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
