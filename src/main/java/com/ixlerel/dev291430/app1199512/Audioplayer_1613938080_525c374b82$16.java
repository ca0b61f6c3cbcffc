/*
 * Listener for a stream metadata task that hands Shoutcast info for the captured item to the
 * player for display.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938080_525c374b82$16 implements StreamMetadataTask.Listener {
	Audioplayer_1613938080_525c374b82$16(Audioplayer_1613938080_525c374b82 _wthis, AudioItem paramAudioItem)
	{
		player = _wthis;
		item = paramAudioItem;
	}

	@Override
	public final void onShoutcastInfo(ShoutcastInfo info){
		player.showTrackInfo(item, info);
	}

	@Override
	public final void onFailure(String html, int statusCode)
	{
		// Only status codes -3 and -1 keep the returned HTML in the player's lastBadHtml; any
		// other failure is ignored.
		if ((statusCode == -3) ||
		    (statusCode == -1)) {
			player.lastBadHtml = html;
		}
	}

	private final Audioplayer_1613938080_525c374b82 player;
	private final AudioItem item;
}
