/*
 * Listener for a stream metadata lookup on one captured audio item. On success it passes the info,
 * with that item, back to the outer player through access$3300. On error it keeps the returned
 * text on the player only for codes -3 and -1 and drops it for any other code.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937248_b05b0d7c59$16 implements StreamMetadataTask.Listener {
    final Audioplayer_1613937248_b05b0d7c59 this$0;
    final AudioItem val$item;

    Audioplayer_1613937248_b05b0d7c59$16(final Audioplayer_1613937248_b05b0d7c59 this$0, final AudioItem val$item) {
        this.this$0=this$0;
        this.val$item=val$item;
    }
    
    @Override
    public final void onShoutcastInfo(final ShoutcastInfo shoutcastInfo) {
        Audioplayer_1613937248_b05b0d7c59.access$3300(this.this$0, this.val$item, shoutcastInfo);
    }
    
    @Override
    public final void onError(final String lastBadHtml, final int n) {
        // Only these result codes keep the returned text.
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = lastBadHtml;
        }
    }
}
