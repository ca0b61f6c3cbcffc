/*
 * Load callback bound to one owner and AudioItem: loaded info is passed to access$3300 with both,
 * and some error messages are kept on the owner.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938464_89eb69a890$16 implements AudioLoader.LoadCallback {

	final Audioplayer_1613938464_89eb69a890 owner;
    final AudioItem item;

	Audioplayer_1613938464_89eb69a890$16(final Audioplayer_1613938464_89eb69a890 PlainPlayer,
                                         final AudioItem item) {
		this.owner = PlainPlayer;
        this.item = item;
	}

    @Override
    public final void onInfoLoaded(ShoutcastInfo info) {
        Audioplayer_1613938464_89eb69a890.access$3300(owner, item, info);
    }

    @Override
    public final void onError(final String message, final int err) {
        // Only codes -3 and -1 store the message in owner.lastBadHtml; other codes are ignored.
        switch (err) {
            case -3:
            case -1:
                owner.lastBadHtml = message;
                break;
        }
    }
}
