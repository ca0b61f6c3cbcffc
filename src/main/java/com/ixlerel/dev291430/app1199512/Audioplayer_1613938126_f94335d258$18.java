/*
 * Opens the track-info dialog for one item with only its title and description, and blanks every
 * other field. Unlike the callback, it refreshes the notification before the fields are filled.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity this$0;
	final AudioItem val$item;
	
	AudioplayerActivity$18(AudioplayerActivity this$0, AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.initTrackInfo();
		this$0.updateNotification();
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.processTrackInfo();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
	
}
