/*
 * Runnable that, on the outer player, removes dialog 3 and shows a long toast saying the track
 * info could not be obtained.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class TrackInfoErrorRunnable19 implements Runnable {
    final Audioplayer_1613938365_f83d9d72cb outer;

    TrackInfoErrorRunnable19(final Audioplayer_1613938365_f83d9d72cb outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
