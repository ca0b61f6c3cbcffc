/*
 * Runnable that shows the track-info dialog for the captured item without any fetched details:
 * title and description come from the item, and all other fields are empty.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938252_509064c8ac$18 implements Runnable {
	final Audioplayer_1613938252_509064c8ac activity;
	Audioplayer_1613938252_509064c8ac$18(final Audioplayer_1613938252_509064c8ac activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	final AudioItem item;
	
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audioplayer_1613938252_509064c8ac.clearTrackInfoFields(this.activity);
		// Here prepareTrackInfoDialog runs before the fields are assigned, unlike the TrackInfo
		// callback.
		Audioplayer_1613938252_509064c8ac.prepareTrackInfoDialog(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Audioplayer_1613938252_509064c8ac.refreshTrackInfoFields(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
