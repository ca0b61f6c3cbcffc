/*
 * Callback that applies looked-up TrackInfo for one AudioItem to the outer player: the title and
 * path come from the item, while artist, album and genre come from the info. Year is blanked, and
 * after the outer helper calls it marks infoLoaded and shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class TrackInfoListener17 implements TrackInfoCallback {
    final Audioplayer_1613938365_f83d9d72cb outer;
    final AudioItem item;

    TrackInfoListener17(final Audioplayer_1613938365_f83d9d72cb outer,
                        final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1613938365_f83d9d72cb.access$5300(outer);
        outer.title = item.title;
        // A null TrackInfo is accepted, and the three fields become empty strings instead.
        if (trackInfo != null) {
            outer.artist = trackInfo.artist;
            outer.album = trackInfo.album;
            outer.genre = trackInfo.genre;
        } else {
            outer.artist = "";
            outer.album = "";
            outer.genre = "";
        }
        outer.year = "";
        outer.path = item.path;
        Audioplayer_1613938365_f83d9d72cb.access$5100(outer);
        outer.infoLoaded = true;
        Audioplayer_1613938365_f83d9d72cb.access$5500(outer);
        outer.showDialog(2);
    }
}
