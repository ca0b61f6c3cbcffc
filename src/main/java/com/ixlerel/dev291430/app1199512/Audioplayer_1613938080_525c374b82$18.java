/*
 * Runnable that shows the track-info dialog for an item with only its title and description, after
 * removing dialog 3.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938080_525c374b82$18 implements Runnable
{
	Audioplayer_1613938080_525c374b82$18(Audioplayer_1613938080_525c374b82 _wthis, AudioItem paramAudioItem)
	{
		player = _wthis;
		item = paramAudioItem;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		Audioplayer_1613938080_525c374b82.access$5300(player);
		Audioplayer_1613938080_525c374b82.access$5500(player);
		player.trackInfoTitle = item.title;
		// Clears every other field so nothing left over from a previous item appears in the
		// dialog.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		Audioplayer_1613938080_525c374b82.access$5100(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}

	private final Audioplayer_1613938080_525c374b82 player;
	private final AudioItem item;
}
