/*
 * Runnable that shows dialog 2 for an item with no track info. It closes dialog 3, takes the title
 * and URL from the item and blanks artist, album, genre and comment. Unlike the callback in $17,
 * it calls access$5500 before setting the fields.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity audioPlayer;
	final AudioItem item;
	@Override
	public final void run() {
		audioPlayer.removeDialog(3);
		AudioplayerActivity.access$5300(audioPlayer);
		AudioplayerActivity.access$5500(audioPlayer);
		audioPlayer.infoTitle = this.item.title;
		audioPlayer.infoArtist = "";
		audioPlayer.infoAlbum = "";
		audioPlayer.infoGenre = "";
		audioPlayer.infoComment = "";
		audioPlayer.infoUrl = this.item.url;
		AudioplayerActivity.access$5100(audioPlayer);
		audioPlayer.infoDialogShown = true;
		audioPlayer.showDialog(2);
	}
	AudioplayerActivity$18(AudioplayerActivity audioPlayer, AudioItem item){
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
}
