package com.ixlerel.dev291430.app1199512;

/**
 * Ties a load request to the item it was made for, so results reach prepareTrackInfo with that item.
 */
final class AudioPlayerTrackCallback implements TrackInfoListener {
    final Audioplayer_1613937325_cf523747e3 audioPlayer;
    final AudioItem item;

    AudioPlayerTrackCallback(Audioplayer_1613937325_cf523747e3 audioplayer, AudioItem audioItem) {
        audioPlayer = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(ShoutcastInfo itemResult) {
        audioPlayer.prepareTrackInfo(item, itemResult);
    }

    @Override
    public final void onTrackInfoError() {
        // The stream's status page could not be read: its uri is kept, so it is not asked again,
        // and the info shows without the Shoutcast details.
        audioPlayer.lastBadHtml = item.uri;
        audioPlayer.prepareTrackInfo(item, ShoutcastInfo.empty());
    }
}
