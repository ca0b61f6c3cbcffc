/*
 * Shows the same track-info dialog as the lookup callback, but with only the item's title and
 * description. The other fields are blank, as when no lookup result exists.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937391_394d1e5723$18 implements Runnable {

	final com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723 outer;

	final AudioItem item;

	Audioplayer_1613937391_394d1e5723$18(
			com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723 enclosingInst1,
			AudioItem audioItem) {
		outer = enclosingInst1;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723
				.access$5300(outer);
		// Unlike the lookup callback, this calls both outer helpers before the fields are
		// assigned.
		com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723
				.access$5500(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723
				.access$5100(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

}
