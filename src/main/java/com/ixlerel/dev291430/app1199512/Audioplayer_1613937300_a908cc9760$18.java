/*
 * Shows the track-info dialog for one item with only its title and description and blank artist,
 * album, year and extra info. It closes dialog 3 first, then fills and shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937300_a908cc9760$18
  implements Runnable
{
  final Audioplayer_1613937300_a908cc9760 outer;
  final AudioItem item;

  Audioplayer_1613937300_a908cc9760$18(Audioplayer_1613937300_a908cc9760 paramAudioplayer_1613937300_a908cc, AudioItem paramAudioItem)
  {
    outer = paramAudioplayer_1613937300_a908cc;
    item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    outer.clearTrackInfo();
    // Called right after clearTrackInfo and before the fields are filled, so it works on cleared
    // values.
    outer.prepareTrackInfo();
    outer.trackTitle = item.title;
    outer.trackArtist = "";
    outer.trackAlbum = "";
    outer.trackYear = "";
    outer.trackExtraInfo = "";
    outer.trackDescription = item.description;
    outer.updateTrackInfoText();
    outer.trackInfoVisible = true;
    outer.showDialog(2);
  }
}
