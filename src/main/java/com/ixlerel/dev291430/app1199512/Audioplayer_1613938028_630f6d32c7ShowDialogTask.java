/*
 * Runnable that replaces any pending track info with a bare entry for one item, keeping only its
 * name and image with the text fields emptied, then shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938028_630f6d32c7ShowDialogTask implements Runnable {

		final Audioplayer_1613938028_630f6d32c7 outer;
		final AudioItem item;

		Audioplayer_1613938028_630f6d32c7ShowDialogTask(final Audioplayer_1613938028_630f6d32c7 browser1, final AudioItem item2) {
			outer = browser1; item = item2; 
		}

		@Override
		public final void run() {
			outer.removeDialog(3);
			outer.resetProgressDialog();
			outer.clearPendingTrackInfo();
			outer.trackInfoName = item.name;
			outer.trackInfoTitle = ""; outer.trackInfoArtist = ""; outer.trackInfoAlbum = "";
			outer.trackInfoComment = ""; outer.trackInfoImage = item.image;
			outer.setTrackInfoItem();
			// Ready is set only after every field has been filled, just before the dialog is
			// shown.
			outer.trackInfoReady = true;
			outer.showDialog(2);
		}
	}
