/*
 * Removes dialog 3 and shows a long Toast with the unable_to_get_track_info string, using the
 * owning Audioplayer_1613937740_2bae4c602b as the context.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613937740_2bae4c602b$19 implements Runnable {
    final Audioplayer_1613937740_2bae4c602b this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1613937740_2bae4c602b$19(Audioplayer_1613937740_2bae4c602b audioplayer_1613937740_2bae4c602b)
    {
        this$0 = audioplayer_1613937740_2bae4c602b;
    }
}
