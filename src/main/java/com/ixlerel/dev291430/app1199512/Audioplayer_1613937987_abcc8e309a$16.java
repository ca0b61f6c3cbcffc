/*
 * Receives stream metadata for one audio item and passes it with that item to the player. Error
 * ids -3 and -1 store the given code string in the player's lastBadHtml.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937987_abcc8e309a$16 implements StreamMetadataTask.Listener {
    final Audioplayer_1613937987_abcc8e309a this$0;
    final AudioItem val$item;

    Audioplayer_1613937987_abcc8e309a$16(final Audioplayer_1613937987_abcc8e309a mediaPlayer, AudioItem item) {
        this.this$0 = mediaPlayer;
        this.val$item = item;
    }
    @Override
    public final void onInfo(ShoutcastInfo info) {
        Audioplayer_1613937987_abcc8e309a.access$3300(this.this$0, this.val$item, info);
    }
    @Override
    public final void onError(String code, int id) {
        // Any other error id leaves lastBadHtml unchanged.
        if (id == -3 || id == -1) {
            this.this$0.lastBadHtml = code;
        }
    }
}
