/*
 * Gets the result of a track info lookup for one item and copies it into the player's track info
 * fields. The title and description come from the item, and artist, album and year come from the
 * result. When every field is set, it shows dialog 2. An error is handled the same way as a null
 * result.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioPlayerInfoCallback implements TrackInfoListener {
    final Audioplayer_1613937325_cf523747e3 audioPlayer;
    final AudioItem item;

    AudioPlayerInfoCallback(Audioplayer_1613937325_cf523747e3 audioplayer, AudioItem audioItem) {
        audioPlayer = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(ShoutcastInfo trackInfo) {
        audioPlayer.removeDialog(3);
        audioPlayer.clearTrackInfoTask();
        audioPlayer.trackInfoTitle = item.title;
        // A null result sets artist, album and year to empty strings, so values left from an
        // earlier item are not shown.
        if (trackInfo != null) {
            audioPlayer.trackInfoArtist = trackInfo.artist;
            audioPlayer.trackInfoAlbum = trackInfo.album;
            audioPlayer.trackInfoYear = trackInfo.year;
        } else {
            audioPlayer.trackInfoArtist = "";
            audioPlayer.trackInfoAlbum = "";
            audioPlayer.trackInfoYear = "";
        }
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.resetTrackInfoScroll();
        audioPlayer.showingTrackInfo = true;
        audioPlayer.clearPendingTrackInfoItem();
        audioPlayer.showDialog(2);
    }

    @Override
    public final void onTrackInfoError() {
        // No tags could be read: shown like a null TrackInfo.
        onTrackInfo(null);
    }
}
