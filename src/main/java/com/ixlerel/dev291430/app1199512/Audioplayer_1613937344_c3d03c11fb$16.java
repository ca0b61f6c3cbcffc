/*
 * Relays a stream metadata request's outcome to the player, paired with the item captured at
 * construction: loaded info goes to showTrackInfo, while errors at most store their HTML.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * Provides a method to handle requesting a shoutcast stream's metadata
 *
 */
final class ShoutcastLoadListener implements StreamMetadataTask.Listener {

    final Audioplayer_1613937344_c3d03c11fb player;
    final AudioItem item;

    ShoutcastLoadListener(final Audioplayer_1613937344_c3d03c11fb player,
            final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * @see com.ixlerel.dev291430.app1199512.StreamMetadataTask.Listener#onMetadataLoaded(ShoutcastInfo)
     */
    @Override
    public final void onMetadataLoaded(final ShoutcastInfo shoutcastInfo) {
        player.showTrackInfo(item, shoutcastInfo);
    }

    /**
     * @see com.ixlerel.dev291430.app1199512.StreamMetadataTask.Listener#onMetadataError(String, int)
     */
    @Override
    public final void onMetadataError(final String html, final int statusCode) {
        // Any other status code leaves lastBadHtml unchanged, so it keeps the HTML from the latest
        // -3 or -1 failure.
        if (statusCode == -3
                || statusCode == -1) {
            player.lastBadHtml = html;
        }
    }

}
