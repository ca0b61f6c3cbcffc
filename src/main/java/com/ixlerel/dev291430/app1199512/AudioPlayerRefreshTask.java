/*
 * No lookup result is needed here. The artist, album, year and Shoutcast fields are set to empty
 * strings, so nothing from an earlier item stays in them.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * Shows track info with only title and description, like a null TrackInfo in
 * AudioPlayerInfoCallback, but calls clearPendingTrackInfoItem first.
 */
final class AudioPlayerRefreshTask implements Runnable {
    final Audioplayer_1613937325_cf523747e3 audioPlayer;
    final AudioItem item;

    AudioPlayerRefreshTask(Audioplayer_1613937325_cf523747e3 audioplayer, AudioItem audioItem) {
        audioPlayer = audioplayer;
        item = audioItem;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.clearTrackInfoTask();
        audioPlayer.clearPendingTrackInfoItem();
        audioPlayer.trackInfoTitle = item.title;
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.resetTrackInfoScroll();
        // Every field is set before showingTrackInfo and showDialog(2), so dialog 2 opens with
        // this item's values.
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
