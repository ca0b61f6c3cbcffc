/*
 * Removes dialog 3 and shows a long toast with the unable-to-get-track-info message, leaving the
 * player's track-info fields untouched.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613937248_b05b0d7c59$19 implements Runnable {
    final Audioplayer_1613937248_b05b0d7c59 this$0;

    Audioplayer_1613937248_b05b0d7c59$19(final Audioplayer_1613937248_b05b0d7c59 this$0) {
        this.this$0=this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
