/*
 * Removes dialog 3 and tells the user with a toast that the track info could not be retrieved.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613937501_1b1fc84dc6$19 implements Runnable
{
    final Audioplayer_1613937501_1b1fc84dc6 activity;

    Audioplayer_1613937501_1b1fc84dc6$19(Audioplayer_1613937501_1b1fc84dc6 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
