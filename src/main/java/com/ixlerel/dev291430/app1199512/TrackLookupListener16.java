/*
 * Listener for one AudioItem's stream metadata lookup: a resolved ShoutcastInfo is passed with the
 * item to an outer method, and an error message is kept on the outer player.
 */
package com.ixlerel.dev291430.app1199512;

final class TrackLookupListener16 implements StreamMetadataTask.Listener {
    final Audioplayer_1613938365_f83d9d72cb outer;
    final AudioItem item;

    TrackLookupListener16(final Audioplayer_1613938365_f83d9d72cb outer,
                          final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackResolved(final ShoutcastInfo trackInfo) {
        Audioplayer_1613938365_f83d9d72cb.access$3300(outer, item, trackInfo);
    }

    @Override
    public final void onTrackError(final String message,
                                   final int reason) {
        // Only reason codes -3 and -1 store the message; any other code leaves errorMessage
        // unchanged.
        if (reason == -3 || reason == -1) {
            outer.errorMessage = message;
        }
    }
}
