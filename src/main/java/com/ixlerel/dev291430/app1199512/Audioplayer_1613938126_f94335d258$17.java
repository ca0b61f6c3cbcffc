/*
 * Handles a finished track-info lookup for one item: it closes the progress dialog, fills the
 * activity's track-info fields from the tag and the item, and opens the info dialog.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioplayerActivity$17 implements TrackInfoCallback {
	final AudioplayerActivity this$0;
	final AudioItem val$item;
	
	AudioplayerActivity$17(AudioplayerActivity this$0, AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onGetTrackInfoResult(TrackInfo tag) {
		 // dialog 3 shows the retrieval progress, dialog 2 the track info
		 this$0.removeDialog(3);
		 this$0.initTrackInfo();
		 this$0.trackInfoTitle = val$item.title;
		 // A null tag blanks artist, album and year, so the dialog still opens with the item's
		 // title and description.
		 if (tag != null) {
			 this$0.trackInfoArtist = tag.artist;
			 this$0.trackInfoAlbum = tag.album;
			 this$0.trackInfoYear = tag.year;
		 } else {
			 this$0.trackInfoArtist = "";
			 this$0.trackInfoAlbum = "";
			 this$0.trackInfoYear = "";
		 }
		 // The Shoutcast field is always blank on this path.
		 this$0.trackInfoShoutcast = "";
		 this$0.trackInfoDescription = val$item.description;
		 this$0.processTrackInfo();
		 this$0.showingTrackInfo = true;
		 this$0.updateNotification();
		 this$0.showDialog(2);
	}
	
}
