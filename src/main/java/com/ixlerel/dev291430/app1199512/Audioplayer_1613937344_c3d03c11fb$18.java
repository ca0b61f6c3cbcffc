/*
 * Shows the info dialog for an item with no loaded track data, taking only title and description
 * from the item and blanking artist, album, year and shoutcast; the fields are set before
 * updateTrackInfo, and dialog 2 is shown last.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * Shows the track info dialog with only the item's title and description
 *
 */
final class ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1613937344_c3d03c11fb player;
    final AudioItem item;

    ShowTrackInfoRunnable(final Audioplayer_1613937344_c3d03c11fb player,
            final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.haveTrackInfo();
        player.initTrackInfoButtons();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

}
