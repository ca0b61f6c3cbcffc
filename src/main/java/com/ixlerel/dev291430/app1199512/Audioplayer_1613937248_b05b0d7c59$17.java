/*
 * Callback for a track-info lookup on one captured audio item. It removes dialog 3 and calls
 * access$5300. It then fills the player's track-info fields from the item's title and description
 * and from the result's artist, album and year. Next it calls access$5100, marks track info as
 * showing, calls access$5500 and shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937248_b05b0d7c59$17 implements TrackInfoCallback {
    final Audioplayer_1613937248_b05b0d7c59 this$0;
    final AudioItem val$item;

    Audioplayer_1613937248_b05b0d7c59$17(final Audioplayer_1613937248_b05b0d7c59 this$0, final AudioItem val$item) {
        this.this$0=this$0;
        this.val$item=val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1613937248_b05b0d7c59.access$5300(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null result still shows the dialog, with empty artist, album and year rather than
        // values left over from an earlier lookup.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // Always cleared, so no Shoutcast text from a previous stream appears with this item.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1613937248_b05b0d7c59.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer_1613937248_b05b0d7c59.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
