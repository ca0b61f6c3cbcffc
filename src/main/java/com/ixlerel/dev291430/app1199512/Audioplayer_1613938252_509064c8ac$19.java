/*
 * Runnable that removes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613938252_509064c8ac$19 implements Runnable {
	final Audioplayer_1613938252_509064c8ac activity;
	Audioplayer_1613938252_509064c8ac$19(final Audioplayer_1613938252_509064c8ac activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
