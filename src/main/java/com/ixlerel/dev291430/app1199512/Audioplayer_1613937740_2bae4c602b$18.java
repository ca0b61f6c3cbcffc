/*
 * Does the same field setup as the TrackInfo callback for one AudioItem, but without track data:
 * title, artist, album and comment are blank, and only source and description come from the item.
 * Unlike that callback, access$5500 runs here before the fields are filled.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937740_2bae4c602b$18 implements Runnable {
    final Audioplayer_1613937740_2bae4c602b this$0;
    final AudioItem item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1613937740_2bae4c602b.access$5300(this$0);
        Audioplayer_1613937740_2bae4c602b.access$5500(this$0);
        this$0.infoSource = item.source;
        this$0.infoTitle = "";
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer_1613937740_2bae4c602b.access$5100(this$0);
        this$0.infoReady = true;
        this$0.showDialog(2);
    }

    Audioplayer_1613937740_2bae4c602b$18(Audioplayer_1613937740_2bae4c602b audioplayer_1613937740_2bae4c602b, AudioItem audioitem)
    {
        this$0 = audioplayer_1613937740_2bae4c602b;
        item = audioitem;
    }
}
