/*
 * A load callback for one audio item. On success it passes the item and the result to
 * showTrackInfo on the owning instance. On an error with code -3 or -1, it stores the message
 * string in that instance's lastBadHtml field, and other codes are ignored.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937371_739b81eaf3$16
  implements AudioLoader.LoadCallback
{
  final Audioplayer_1613937371_739b81eaf3 this$0;
  final AudioItem val$audioItem;
  
  Audioplayer_1613937371_739b81eaf3$16(Audioplayer_1613937371_739b81eaf3 paramAudioplayer_1613937371_739b81eaf3, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1613937371_739b81eaf3;
    this.val$audioItem = paramAudioItem;
  }
  
  @Override
  public final void onLoaded(ItemResult paramItemResult)
  {
    Audioplayer_1613937371_739b81eaf3.showTrackInfo(this.this$0, this.val$audioItem, paramItemResult);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1)) {
      this.this$0.lastBadHtml = paramString;
    }
  }
}
