/*
 * Runnable that shows dialog 2 for one AudioItem using only the item's title and description, with
 * artist, album, year and shoutcast set to empty strings.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938464_89eb69a890$18 implements Runnable {

    final Audioplayer_1613938464_89eb69a890 owner;
    final AudioItem item;

    Audioplayer_1613938464_89eb69a890$18(final Audioplayer_1613938464_89eb69a890 PlainPlayer,
                                         final AudioItem item) {
        this.owner = PlainPlayer;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1613938464_89eb69a890.access$5300(owner);
        // Unlike the TrackInfoCallback path, access$5500 is called here before the fields are
        // filled and before showingTrackInfo is set.
        Audioplayer_1613938464_89eb69a890.access$5500(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1613938464_89eb69a890.access$5100(owner);
        owner.showingTrackInfo = true;
        // Called only after all fields and showingTrackInfo are set.
        owner.showDialog(2);
    }

}
