/*
 * Track-info callback that closes dialog 3, resets the activity's track state, fills its info
 * fields from the item and from the returned TrackInfo, then redraws and shows dialog 2. Title and
 * location always come from the item; artist, album and genre come from the info.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938285_1fb284bd5f$17 implements TrackInfoCallback {
    final Audioplayer_1613938285_1fb284bd5f activity;
    final AudioItem item;

    Audioplayer_1613938285_1fb284bd5f$17(final Audioplayer_1613938285_1fb284bd5f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.activity.removeDialog(3);
        Audioplayer_1613938285_1fb284bd5f.clearTrackState(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null info gives empty strings rather than nulls, so later display code never meets
        // null fields.
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
            this.activity.infoGenre = info.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment field is cleared in both cases; TrackInfo supplies no comment here.
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        Audioplayer_1613938285_1fb284bd5f.refreshTrackView(this.activity);
        // Set after refreshTrackView and before updateDisplay, so the display pass sees the info
        // as shown.
        this.activity.trackInfoShown = true;
        Audioplayer_1613938285_1fb284bd5f.updateDisplay(this.activity);
        this.activity.showDialog(2);
    }
}
