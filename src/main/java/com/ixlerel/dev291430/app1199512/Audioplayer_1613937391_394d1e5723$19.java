/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613937391_394d1e5723$19 implements Runnable {

    final com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723 outer;

    Audioplayer_1613937391_394d1e5723$19(com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723 enclosingInst0) {
        outer = enclosingInst0;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The literal 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer, 
                com.ixlerel.dev291430.app1199512.R.string.unable_to_get_track_info, 1).show();
    }
}
