/*
 * Track-info callback for one AudioItem. It removes dialog 3, fills the owner's trackInfo fields
 * from the item and the loaded info, sets showingTrackInfo, and then shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938464_89eb69a890$17 implements TrackInfoCallback {
    final Audioplayer_1613938464_89eb69a890 owner;
    final AudioItem item;

    Audioplayer_1613938464_89eb69a890$17(final Audioplayer_1613938464_89eb69a890 PlainPlayer,
                                     final AudioItem item) {
        this.owner = PlainPlayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo info) {
        owner.removeDialog(3);
        Audioplayer_1613938464_89eb69a890.access$5300(owner);
        owner.trackInfoTitle = item.title;

        // With no info, artist, album and year become empty strings, so values from an earlier
        // track are not kept.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        // Always cleared, even when info is present; title and description always come from the
        // item.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        Audioplayer_1613938464_89eb69a890.access$5100(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1613938464_89eb69a890.access$5500(owner);
        // Shown last, after every field and flag above is set.
        owner.showDialog(2);
    }
}
