/*
 * Opens the info dialog for one AudioItem using only its title and description. Artist, album,
 * year and shoutcast are set to empty strings.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937951_3d7f7bc95d$18 implements Runnable {
	final Audioplayer_1613937951_3d7f7bc95d owner;
	final AudioItem item;
	
	Audioplayer_1613937951_3d7f7bc95d$18(Audioplayer_1613937951_3d7f7bc95d activity,
	                                     AudioItem theItem) {
		owner = activity;
		item = theItem;
	}
	
	@Override
	public final void run() {
      owner.removeDialog(3);
      owner.updateIndicator();
      // Unlike the TrackInfo callback, this adds the history entry before the fields are set.
      owner.addItemToTrackInfoHistory();
      owner.trackInfoTitle = item.title;
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      owner.cleanTrackInfo();
      owner.showingTrackInfo = true;
      owner.showDialog(2);
    }
}
