/*
 * Runnable that shows the info dialog with only the item's title and location, blanking artist,
 * album, genre and comment. Unlike the TrackInfo callback, updateDisplay runs before these fields
 * are filled and before trackInfoShown is set.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938285_1fb284bd5f$18 implements Runnable {
    final Audioplayer_1613938285_1fb284bd5f activity;
    final AudioItem item;

    Audioplayer_1613938285_1fb284bd5f$18(final Audioplayer_1613938285_1fb284bd5f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1613938285_1fb284bd5f.clearTrackState(this.activity);
        Audioplayer_1613938285_1fb284bd5f.updateDisplay(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        Audioplayer_1613938285_1fb284bd5f.refreshTrackView(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
