/*
 * Callback tied to one AudioItem. It passes a loaded result, together with that item, to
 * access$3300 on the activity, and stores the HTML of certain errors on the activity.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938401_84338af3f7$16
implements AudioLoader.LoadCallback {
    final /* synthetic */ Audioplayer_1613938401_84338af3f7 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1613938401_84338af3f7$16(Audioplayer_1613938401_84338af3f7 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onItemLoaded(ItemResult itemResult) {
        Audioplayer_1613938401_84338af3f7.access$3300(this.this$0, this.val$item, itemResult);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Only error codes -3 and -1 store the HTML in lastBadHtml, and a later matching error
        // overwrites it. Other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.this$0.lastBadHtml = html;
        }
    }
}
