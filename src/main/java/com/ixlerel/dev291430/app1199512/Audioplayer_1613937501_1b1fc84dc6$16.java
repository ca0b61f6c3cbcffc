/*
 * Passes stream info results for one AudioItem back to the activity: on success it shows the
 * item's track info, and on an error with code -3 or -1 it keeps the returned HTML in lastBadHtml.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937501_1b1fc84dc6$16 implements StreamInfoFetcher.Listener
{
    final Audioplayer_1613937501_1b1fc84dc6 activity;
    final AudioItem item;

    Audioplayer_1613937501_1b1fc84dc6$16(Audioplayer_1613937501_1b1fc84dc6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo info) {
        this.activity.showTrackInfo(this.item, info);
    }
    
    @Override
    public final void onError(final String html, final int errorCode) {
        // For any other error code, lastBadHtml keeps its earlier value.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.lastBadHtml = html;
        }
    }
}
