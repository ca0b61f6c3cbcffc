/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the owner
 * as the toast's context.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613937951_3d7f7bc95d$19 implements Runnable {
	final Audioplayer_1613937951_3d7f7bc95d owner;
	
	Audioplayer_1613937951_3d7f7bc95d$19(Audioplayer_1613937951_3d7f7bc95d activity) {
		owner = activity;
	}
	
	@Override
	public final void run() {
      owner.removeDialog(3);
      Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
