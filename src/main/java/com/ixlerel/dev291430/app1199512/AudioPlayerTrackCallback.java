package com.ixlerel.dev291430.app1199512;

/**
 * Ties a load request to the item it was made for, so results reach setTracks with that item.
 */
final class AudioPlayerTrackCallback implements AudioLoader.LoadCallback {
    final AudioplayerActivity audioPlayer;
    final AudioItem item;

    AudioPlayerTrackCallback(AudioplayerActivity audioplayer, AudioItem audioItem) {
        audioPlayer = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onLoaded(ItemResult itemResult) {
        audioPlayer.setTracks(item, itemResult);
    }

    @Override
    public final void onError(String html, int errorType) {
        // Only error types -3 and -1 keep the returned html; other errors are ignored.
        if (errorType == -3 || errorType == -1) {
            audioPlayer.lastBadHtml = html;
        }
    }
}
