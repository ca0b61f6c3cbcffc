/*
 * Callback that fills the player's track-info fields for the captured item, then removes dialog 3
 * and shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613938080_525c374b82$17 implements TrackInfoCallback {
	Audioplayer_1613938080_525c374b82$17(Audioplayer_1613938080_525c374b82 _wthis, AudioItem paramAnonymousAudioItem)
	{
		player = _wthis;
		item = paramAnonymousAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		player.removeDialog(3);
		Audioplayer_1613938080_525c374b82.access$5300(player);
		player.trackInfoTitle = item.title;
		// A null trackInfo still opens the dialog, with artist, album and year blanked so values
		// from an earlier item don't carry over.
		if (trackInfo != null) {
			player.trackInfoArtist = trackInfo.artist;
			player.trackInfoAlbum = trackInfo.album;
			player.trackInfoYear = trackInfo.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		// Always cleared here, since this path has no Shoutcast data.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		Audioplayer_1613938080_525c374b82.access$5100(player);
		player.showingTrackInfo = true;
		Audioplayer_1613938080_525c374b82.access$5500(player);
		player.showDialog(2);
	}

	private final Audioplayer_1613938080_525c374b82 player;
	private final AudioItem item;
}
