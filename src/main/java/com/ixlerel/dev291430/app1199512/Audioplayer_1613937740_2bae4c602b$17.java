/*
 * Fills the owner's info fields for one AudioItem from a TrackInfo result, then removes dialog 3
 * and shows dialog 2. Source and description always come from the item; title, artist and album
 * come from trackinfo, or are blank when it is null, and the comment is always blank.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937740_2bae4c602b$17 implements TrackInfoCallback {
    final Audioplayer_1613937740_2bae4c602b this$0;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1613937740_2bae4c602b.access$5300(this$0);
        this$0.infoSource = item.source;
        if(trackinfo != null)
        {
            this$0.infoTitle = trackinfo.title;
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
        } else
        {
            this$0.infoTitle = "";
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer_1613937740_2bae4c602b.access$5100(this$0);
        // infoReady is set only after every info field is written and access$5100 has run, and
        // just before access$5500 and showDialog.
        this$0.infoReady = true;
        Audioplayer_1613937740_2bae4c602b.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1613937740_2bae4c602b$17(Audioplayer_1613937740_2bae4c602b audioplayer_1613937740_2bae4c602b, AudioItem audioitem)
    {
        this$0 = audioplayer_1613937740_2bae4c602b;
        item = audioitem;
    }
}
