/*
 * Fills the activity's track-info fields for one AudioItem, then shows dialog 2 after removing
 * dialog 3. Title and description always come from the item. Artist, album and year come from the
 * TrackInfo, or become empty strings when it is null, and the Shoutcast field is always cleared.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938401_84338af3f7$17
implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1613938401_84338af3f7 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1613938401_84338af3f7$17(Audioplayer_1613938401_84338af3f7 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1613938401_84338af3f7.access$5300(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1613938401_84338af3f7.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        // Here access$5500 runs after showingTrackInfo is set to true, whereas the Runnable
        // version calls it before the fields are filled.
        Audioplayer_1613938401_84338af3f7.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
