/*
 * Load callback tied to one activity and one audio item: a successful result goes to the
 * activity's static applyItemResult together with that item, and an error message is stored on the
 * activity only for statuses -3 and -1.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938285_1fb284bd5f$16 implements AudioLoader.LoadCallback {
    final Audioplayer_1613938285_1fb284bd5f activity;
    final AudioItem item;

    Audioplayer_1613938285_1fb284bd5f$16(final Audioplayer_1613938285_1fb284bd5f activity, final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(final ItemResult result) {
        Audioplayer_1613938285_1fb284bd5f.applyItemResult(this.activity, this.item, result);
    }

    @Override
    public final void onError(final String message, final int status) {
        // Any other status is ignored and errorMessage keeps its previous value.
        switch (status) {
            case -3:
            case -1: {
                this.activity.errorMessage = message;
            }
        }
    }
}
