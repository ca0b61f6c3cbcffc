/*
 * Moves a loaded track's info into the player's trackInfo fields and shows the info dialog: dialog
 * 3 is removed, the fields are set from the item and the result, updateTrackInfo runs, and dialog
 * 2 is shown last.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * Handles retrieving a music stream's metadata
 *
 */
final class TrackInfoReceiver implements TrackInfoCallback {

    final Audioplayer_1613937344_c3d03c11fb player;
    final AudioItem item;

    TrackInfoReceiver(final Audioplayer_1613937344_c3d03c11fb player,
            final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * @see com.ixlerel.dev291430.app1199512.TrackInfoCallback#onTrackInfoLoaded(TrackInfo)
     */
    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        player.removeDialog(3);
        player.haveTrackInfo();
        player.trackInfoTitle = item.title;
        // A null result still opens the dialog, blanking artist, album and year so that no earlier
        // track's values remain.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.initTrackInfoButtons();
        player.showDialog(2);
    }

}
