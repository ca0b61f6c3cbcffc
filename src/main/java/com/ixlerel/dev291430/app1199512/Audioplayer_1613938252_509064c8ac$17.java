/*
 * Callback that fills the activity's track-info fields from a TrackInfo and the captured item,
 * then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938252_509064c8ac$17 implements TrackInfoCallback {
	final Audioplayer_1613938252_509064c8ac activity;
	Audioplayer_1613938252_509064c8ac$17(final Audioplayer_1613938252_509064c8ac activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	final AudioItem item;
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed first, before the fields are rebuilt.
		this.activity.removeDialog(3);
		Audioplayer_1613938252_509064c8ac.clearTrackInfoFields(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		// A null TrackInfo leaves artist, album and year empty instead of null. The shoutcast
		// field is cleared in every case.
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoYear = trackInfo.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		// The fields are set before refreshTrackInfoFields and prepareTrackInfoDialog run, so the
		// dialog shown next carries the new values.
		Audioplayer_1613938252_509064c8ac.refreshTrackInfoFields(this.activity);
		this.activity.showingTrackInfo = true;
		Audioplayer_1613938252_509064c8ac.prepareTrackInfoDialog(this.activity);
		this.activity.showDialog(2);
	}
}
