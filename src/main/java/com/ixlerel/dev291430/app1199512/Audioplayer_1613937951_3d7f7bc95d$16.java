/*
 * Callback for one AudioItem's load request. A loaded result goes to the owner's showTrackInfo
 * together with that item. The HTML from a response with code -3 or -1 is kept in lastBadHtml.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937951_3d7f7bc95d$16 implements AudioLoader.LoadCallback {
	final Audioplayer_1613937951_3d7f7bc95d owner;
	final AudioItem item;
	
	Audioplayer_1613937951_3d7f7bc95d$16(Audioplayer_1613937951_3d7f7bc95d activity,
	                                     AudioItem theItem) {
		owner = activity;
		item = theItem;
	}
	
	@Override
	public final void onLoaded(ItemResult theResult) {
      owner.showTrackInfo(item, theResult);
    }
    
	@Override
	public final void onResponse(String theHtml, int theResponseCode) {
      // Any other response code leaves lastBadHtml unchanged.
      if (theResponseCode == -3 ||
          theResponseCode == -1) {
        owner.lastBadHtml = theHtml;
      }
    }
}
