/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	final AudioplayerActivity this$0;
	
	AudioplayerActivity$19(AudioplayerActivity this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
	
}
