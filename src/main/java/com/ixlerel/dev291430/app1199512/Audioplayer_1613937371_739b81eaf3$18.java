/*
 * Shows the track-info dialog for the captured audio item with only the title and description
 * filled. Artist, album, year and shoutcast are set to empty strings, and dialog 3 is removed
 * before dialog 2 is shown.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937371_739b81eaf3$18
  implements Runnable
{
  final Audioplayer_1613937371_739b81eaf3 this$0;
  final AudioItem val$audioItem;
  
  Audioplayer_1613937371_739b81eaf3$18(Audioplayer_1613937371_739b81eaf3 paramAudioplayer_1613937371_739b81eaf3, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1613937371_739b81eaf3;
    this.val$audioItem = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1613937371_739b81eaf3.resetTrackInfo(this.this$0);
    // Here prepareTrackInfoDialog runs before the fields are assigned and the views updated, while
    // the TrackInfoCallback runs it after both.
    Audioplayer_1613937371_739b81eaf3.prepareTrackInfoDialog(this.this$0);
    this.this$0.trackInfoTitle = this.val$audioItem.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$audioItem.description;
    Audioplayer_1613937371_739b81eaf3.updateTrackInfoViews(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
