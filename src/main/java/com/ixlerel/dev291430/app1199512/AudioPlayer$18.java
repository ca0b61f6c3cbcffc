/*
 * Shows dialog 2 for the captured item with only its title and description. Artist, album, genre
 * and comment are set to empty strings.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioPlayer$18 implements Runnable {
	AudioPlayer$18(AudioPlayer player, AudioItem item) {
		this.outer = player;
		this.val$a = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		AudioPlayer.access$5300(this.outer);
		// access$5500 is called here before the info fields are set, whereas the track-info
		// callback calls it after them.
		AudioPlayer.access$5500(this.outer);
		this.outer.infoTitle = this.val$a.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoDescription = this.val$a.description;
		AudioPlayer.access$5100(this.outer);
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}

	final AudioPlayer outer;
	final AudioItem val$a;
}
