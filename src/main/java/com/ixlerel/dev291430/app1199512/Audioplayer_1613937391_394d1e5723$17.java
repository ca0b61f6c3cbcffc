/*
 * Receives a track-info lookup result for one item and shows it in the outer player. It removes
 * dialog 3, calls outer helpers, fills the track-info fields from the item and the result, sets
 * showingTrackInfo and opens dialog 2. Title and description always come from the item, never from
 * the lookup.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937391_394d1e5723$17 implements TrackInfoCallback {

	final com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723 outer;

	final AudioItem item;

	Audioplayer_1613937391_394d1e5723$17(
			com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723 enclosingInst1,
			AudioItem audioItem) {
		outer = enclosingInst1;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723
				.access$5300(outer);
		outer.trackInfoTitle = item.title;
		// A null result blanks artist, album and year, so values from an earlier item are not
		// shown.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723
				.access$5100(outer);
		outer.showingTrackInfo = true;
		com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723
				.access$5500(outer);
		outer.showDialog(2);
	}

}
