/*
 * Runnable that removes dialog 3 on the activity and shows the unable_to_get_track_info string in
 * a toast.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613938401_84338af3f7$19
implements Runnable {
    final /* synthetic */ Audioplayer_1613938401_84338af3f7 this$0;

    Audioplayer_1613938401_84338af3f7$19(Audioplayer_1613938401_84338af3f7 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
