/*
 * Shows track info for an item that has no metadata, following the same steps as the metadata
 * listener. Artist, album, year and shoutcast are set to empty strings, while the title and
 * description come from the item.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937501_1b1fc84dc6$18 implements Runnable
{
    final Audioplayer_1613937501_1b1fc84dc6 activity;
    final AudioItem item;

    Audioplayer_1613937501_1b1fc84dc6$18(Audioplayer_1613937501_1b1fc84dc6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoStrings();
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.formatTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.updateCurrentFavoriteTrackInfo();
        this.activity.showDialog(2);
    }
}
