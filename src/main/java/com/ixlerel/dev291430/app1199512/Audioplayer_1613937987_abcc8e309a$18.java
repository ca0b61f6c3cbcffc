/*
 * Shows track info for an item using only its title and description, after removing dialog 3.
 * Artist, album, year and the shoutcast text are cleared, and dialog 2 is shown.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937987_abcc8e309a$18 implements Runnable {
    final Audioplayer_1613937987_abcc8e309a this$0;
    final AudioItem val$item;
    
    Audioplayer_1613937987_abcc8e309a$18(final Audioplayer_1613937987_abcc8e309a mediaPlayer, AudioItem item) {
        this.this$0 = mediaPlayer;
        this.val$item = item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1613937987_abcc8e309a.access$5300(this.this$0);
        // Unlike the callback with TrackInfo, both of these access calls run before the fields are
        // filled.
        Audioplayer_1613937987_abcc8e309a.access$5500(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1613937987_abcc8e309a.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
