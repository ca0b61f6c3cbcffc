package com.ixlerel.dev291430.app1199512;

/**
 * Callback that fills the outer object's track info fields from a TrackInfo result for one item,
 * marks them ready, clears pending track info and shows dialog 2.
 */
final class Audioplayer_1613938028_630f6d32c7TrackInfoCallbackImpl implements TrackInfoCallback {

	final Audioplayer_1613938028_630f6d32c7 outer;
	final AudioItem          item;

	Audioplayer_1613938028_630f6d32c7TrackInfoCallbackImpl(final Audioplayer_1613938028_630f6d32c7 browser1, final AudioItem item2){ outer = browser1; item = item2; }

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.resetProgressDialog();

		//
		// Set the track info shown in the dialog:
		//
		outer.trackInfoName = item.name;
		// A null result still shows the dialog, with title, artist and album left empty and only
		// the item's name and image filled.
		if (trackInfo != null) {
			outer.trackInfoTitle = trackInfo.title;
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
		}
		else {
			outer.trackInfoTitle = "";
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
		}
		outer.trackInfoComment = "";
		outer.trackInfoImage = item.image;

		outer.setTrackInfoItem();

		outer.trackInfoReady = true;

		// Pending track info is cleared here after the fields are set, whereas ShowDialogTask
		// clears it before setting them.
		outer.clearPendingTrackInfo();
		// Show the track info dialog.
		outer.showDialog(2);
	}
}
