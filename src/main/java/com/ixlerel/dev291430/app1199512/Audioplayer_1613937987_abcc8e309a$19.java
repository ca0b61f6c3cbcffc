/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613937987_abcc8e309a$19 implements Runnable {
    final Audioplayer_1613937987_abcc8e309a this$0;
    
    Audioplayer_1613937987_abcc8e309a$19(final Audioplayer_1613937987_abcc8e309a mediaPlayer) {
        this.this$0 = mediaPlayer;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
