/*
 * Fills the player's info fields for the captured item once track details arrive. It then removes
 * dialog 3, sets showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioPlayer$17 implements TrackInfoCallback {
	AudioPlayer$17(AudioPlayer player, AudioItem item) {
		this.outer = player;
		this.val$a = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		AudioPlayer.access$5300(this.outer);
		this.outer.infoTitle = this.val$a.title;
		// A null trackInfo sets artist, album and genre to empty strings, so values left from an
		// earlier item are overwritten.
		if (trackInfo != null) {
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
			this.outer.infoGenre = trackInfo.genre;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}

		this.outer.infoComment = "";
		this.outer.infoDescription = this.val$a.description;
		AudioPlayer.access$5100(this.outer);
		this.outer.showingTrackInfo = true;
		AudioPlayer.access$5500(this.outer);
		this.outer.showDialog(2);
	}

	final AudioPlayer outer;
	final AudioItem val$a;
}
