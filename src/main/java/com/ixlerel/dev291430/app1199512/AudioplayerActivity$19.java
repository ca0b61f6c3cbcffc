/*
 * Runnable that closes dialog 3 and shows a long toast on the activity with the
 * unable_to_get_track_info message.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	final AudioplayerActivity audioPlayer;
	@Override
	public final void run() {
		audioPlayer.removeDialog(3);
		Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	AudioplayerActivity$19(AudioplayerActivity audioPlayer){
		this.audioPlayer = audioPlayer;
	}
}
