/*
 * Listener that passes an item request's result to the activity's showTrackInfo with the captured
 * item, and on some errors keeps the returned text.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938252_509064c8ac$16 implements ItemRequest.Listener {
	final Audioplayer_1613938252_509064c8ac activity;
	Audioplayer_1613938252_509064c8ac$16(final Audioplayer_1613938252_509064c8ac activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	final AudioItem item;
	
	@Override
	public final void onResult(final ItemResult result) {
		Audioplayer_1613938252_509064c8ac.showTrackInfo(this.activity, this.item, result);
	}
	
	@Override
	public final void onError(final String lastBadHtml, final int code) {
		// Only codes -3 and -1 store the text in lastBadHtml; any other code leaves it unchanged.
		if (code == -3 || code == -1) {
			this.activity.lastBadHtml = lastBadHtml;
		}
	}
}
