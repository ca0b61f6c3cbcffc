/*
 * Metadata listener bound to one activity and audio item: received Shoutcast info is passed with
 * that item to access$3300. Status results -1 and -3 store their message in metadataError.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioplayerActivity$16 implements StreamMetadataTask.Listener {
	final AudioplayerActivity audioPlayer;
	final AudioItem item;
	@Override
	public final void onInfoReceived(ShoutcastInfo shoutcastinfo) {
		AudioplayerActivity.access$3300(this.audioPlayer, this.item, shoutcastinfo);
	}
	AudioplayerActivity$16(AudioplayerActivity audioPlayer, AudioItem item){
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	@Override
	public final void onStatus(String msg, int result) {
		// Any other result code leaves the previous metadataError unchanged.
		if (result == -3 || result == -1)
			this.audioPlayer.metadataError = msg;
	}
}
