/*
 * Receives the outcome of loading the captured item and passes a successful result to the player
 * with it; some load errors record the filename instead.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioPlayer$16 implements AudioLoader.LoadCallback {
	AudioPlayer$16(AudioPlayer player, AudioItem item) {
		this.outer = player;
		this.val$a = item;
	}

	@Override
	public final void onLoaded(ItemResult result) {
		AudioPlayer.access$3300(this.outer, this.val$a, result);
	}

	@Override
	public final void onLoadError(String filename, int error) {
		// Any other error code leaves errorFilename unchanged.
		if (error == -3 || error == -1) {
			this.outer.errorFilename = filename;
		}

	}

	final AudioPlayer outer;
	final AudioItem val$a;
}
