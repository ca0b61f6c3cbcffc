/*
 * Track-info callback for one audio item that closes dialog 3, fills the activity's info fields
 * and shows dialog 2. Title and URL come from the item. Artist, album and genre come from the
 * TrackInfo, or are set to empty strings when it is null, and the comment is always cleared.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioplayerActivity$17 implements TrackInfoCallback {
	final AudioplayerActivity audioPlayer;
	final AudioItem item;
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		audioPlayer.removeDialog(3);
		AudioplayerActivity.access$5300(audioPlayer);
		audioPlayer.infoTitle = this.item.title;
		if (trackinfo != null) {
			audioPlayer.infoArtist = trackinfo.artist;
			audioPlayer.infoAlbum = trackinfo.album;
			audioPlayer.infoGenre = trackinfo.genre;
		} else {
			audioPlayer.infoArtist = "";
			audioPlayer.infoAlbum = "";
			audioPlayer.infoGenre = "";
		}
		audioPlayer.infoComment = "";
		audioPlayer.infoUrl = this.item.url;
		AudioplayerActivity.access$5100(audioPlayer);
		// The flag is set before showDialog, so it is already true while dialog 2 is being built.
		audioPlayer.infoDialogShown = true;
		AudioplayerActivity.access$5500(audioPlayer);
		audioPlayer.showDialog(2);
	}
	AudioplayerActivity$17(AudioplayerActivity audioPlayer, AudioItem item){
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
}
