/*
 * Callback bound to one AudioItem that hands the load result back to the outer object's
 * onItemLoaded and stores failing URLs in its failedUrl field.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938028_630f6d32c7LoadCallbackImpl implements ItemLoader.LoadCallback {

	final Audioplayer_1613938028_630f6d32c7 outer;
	final AudioItem          item;

	Audioplayer_1613938028_630f6d32c7LoadCallbackImpl(final Audioplayer_1613938028_630f6d32c7 browser1, final AudioItem item2){ outer = browser1; item = item2; }

	@Override
	public final void onResult(final ItemResult res) {
		// Passes along the item captured at construction, so the outer object knows which request
		// this result belongs to.
		outer.onItemLoaded(item, res);
	}

	/**
	 * Remembers the URL when it is reported with the result code -3 or -1.
	 */
	@Override
	public final void onUrlStatus(final String _url, final int resultCode) {
		if (resultCode == -3 || resultCode == -1) {
			outer.failedUrl = _url;
		}
	}
}
