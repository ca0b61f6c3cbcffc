/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info message,
 * using the owner as context.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613938464_89eb69a890$19 implements Runnable {

    final Audioplayer_1613938464_89eb69a890 owner;

    Audioplayer_1613938464_89eb69a890$19(final Audioplayer_1613938464_89eb69a890 PlainPlayer) {
        this.owner = PlainPlayer;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast
                .makeText(owner, R.string.unable_to_get_track_info,
                        Toast.LENGTH_LONG).show();
    }

}
