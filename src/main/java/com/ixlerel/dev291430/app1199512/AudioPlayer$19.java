/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class AudioPlayer$19 implements Runnable {
	AudioPlayer$19(AudioPlayer player) {
		this.outer = player;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final AudioPlayer outer;
}
