/*
 * Receives track info for one item and fills the player's track-info fields before showing dialog
 * 2. The title and description always come from the item. Artist, album and year come from the
 * result when there is one, and are blank otherwise. Extra info is always cleared.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937300_a908cc9760$17
  implements TrackInfoCallback
{
  final Audioplayer_1613937300_a908cc9760 outer;
  final AudioItem item;

  Audioplayer_1613937300_a908cc9760$17(Audioplayer_1613937300_a908cc9760 paramAudioplayer_1613937300_a908cc, AudioItem paramAudioItem)
  {
    outer = paramAudioplayer_1613937300_a908cc;
    item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown, so the two are never shown together.
    outer.removeDialog(3);
    outer.clearTrackInfo();
    outer.trackTitle = item.title;
    if (paramTrackInfo != null)
    {
      outer.trackArtist = paramTrackInfo.artist;
      outer.trackAlbum = paramTrackInfo.album;
      outer.trackYear = paramTrackInfo.year;
    }
    else
    {
      outer.trackArtist = "";
      outer.trackAlbum = "";
      outer.trackYear = "";
    }
    outer.trackExtraInfo = "";
    outer.trackDescription = item.description;
    outer.updateTrackInfoText();
    outer.trackInfoVisible = true;
    // Here prepareTrackInfo runs after the text is updated and the visible flag is set, unlike the
    // run method that shows the item with no metadata, which calls it first.
    outer.prepareTrackInfo();
    outer.showDialog(2);
  }
}
