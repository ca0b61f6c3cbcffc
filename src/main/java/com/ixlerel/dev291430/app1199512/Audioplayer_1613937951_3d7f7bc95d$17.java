/*
 * Shows the info dialog for one AudioItem once its track info arrives. It removes dialog 3, fills
 * the owner's trackInfo fields from the item and the TrackInfo, records the item in history, and
 * opens dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937951_3d7f7bc95d$17 implements TrackInfoCallback {
	final Audioplayer_1613937951_3d7f7bc95d owner;
	final AudioItem item;
	
	Audioplayer_1613937951_3d7f7bc95d$17(Audioplayer_1613937951_3d7f7bc95d activity,
	                                     AudioItem theItem) {
		owner = activity;
		item = theItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo theTrackInfo) {
      owner.removeDialog(3);
      owner.updateIndicator();
      owner.trackInfoTitle = item.title;
      // A null TrackInfo sets artist, album and year to empty strings, so the dialog still opens
      // with the item's title and description.
      if (theTrackInfo != null) {
        owner.trackInfoArtist = theTrackInfo.artist;
        owner.trackInfoAlbum = theTrackInfo.album;
        owner.trackInfoYear = theTrackInfo.year;
      } else {
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
      }
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      // cleanTrackInfo runs only after every field is set, and before the history entry and the
      // dialog.
      owner.cleanTrackInfo();
      owner.showingTrackInfo = true;
      owner.addItemToTrackInfoHistory();
      owner.showDialog(2);
    }
}
