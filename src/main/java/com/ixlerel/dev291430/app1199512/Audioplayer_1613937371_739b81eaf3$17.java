/*
 * A track-info callback that fills the owning instance's track-info fields from the captured audio
 * item and the received TrackInfo. It then refreshes the views, marks track info as showing,
 * prepares the dialog, removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937371_739b81eaf3$17
  implements TrackInfoCallback
{
  final Audioplayer_1613937371_739b81eaf3 this$0;
  final AudioItem val$audioItem;
  
  Audioplayer_1613937371_739b81eaf3$17(Audioplayer_1613937371_739b81eaf3 paramAudioplayer_1613937371_739b81eaf3, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1613937371_739b81eaf3;
    this.val$audioItem = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1613937371_739b81eaf3.resetTrackInfo(this.this$0);
    this.this$0.trackInfoTitle = this.val$audioItem.title;
    // A null TrackInfo still shows the dialog, with artist, album and year set to empty strings.
    // The title and description always come from the audio item, and the shoutcast field is always
    // cleared.
    if (paramTrackInfo != null)
    {
      this.this$0.trackInfoArtist = paramTrackInfo.artist;
      this.this$0.trackInfoAlbum = paramTrackInfo.album;
      this.this$0.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$audioItem.description;
    Audioplayer_1613937371_739b81eaf3.updateTrackInfoViews(this.this$0);
    this.this$0.showingTrackInfo = true;
    Audioplayer_1613937371_739b81eaf3.prepareTrackInfoDialog(this.this$0);
    this.this$0.showDialog(2);
  }
}
