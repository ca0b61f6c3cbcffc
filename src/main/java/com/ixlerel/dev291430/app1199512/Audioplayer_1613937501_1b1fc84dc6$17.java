/*
 * Turns fetched track metadata into the activity's track info strings and displays them. It
 * removes dialog 3, clears and refills the fields, formats them, marks track info as showing,
 * updates the current favorite's info and then shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937501_1b1fc84dc6$17 implements TrackMetadataListener
{
    final Audioplayer_1613937501_1b1fc84dc6 activity;
    final AudioItem item;

    Audioplayer_1613937501_1b1fc84dc6$17(Audioplayer_1613937501_1b1fc84dc6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(final TrackMetadata metadata) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoStrings();
        this.activity.trackInfoTitle = this.item.title;
        // When metadata is null, artist, album and year are set to empty strings. The title and
        // description always come from the item, and the shoutcast field is always empty.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.artist;
            this.activity.trackInfoAlbum = metadata.album;
            this.activity.trackInfoYear = metadata.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.formatTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.updateCurrentFavoriteTrackInfo();
        this.activity.showDialog(2);
    }
}
