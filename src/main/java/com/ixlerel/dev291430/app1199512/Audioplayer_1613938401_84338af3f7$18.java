/*
 * Runnable for one AudioItem that removes dialog 3 and shows dialog 2 with only the item's title
 * and description. Artist, album, year and Shoutcast are set to empty strings, matching the
 * track-info callback's null-TrackInfo path except that access$5500 runs first.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938401_84338af3f7$18
implements Runnable {
    final /* synthetic */ Audioplayer_1613938401_84338af3f7 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1613938401_84338af3f7$18(Audioplayer_1613938401_84338af3f7 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1613938401_84338af3f7.access$5300(this.this$0);
        Audioplayer_1613938401_84338af3f7.access$5500(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1613938401_84338af3f7.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
