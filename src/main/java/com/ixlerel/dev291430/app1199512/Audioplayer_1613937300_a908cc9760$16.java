/*
 * Listens to an audio loader for one item: onError stores the message on the player for codes -3
 * and -1, and onInfo passes streamed info with that item to the player's showTrackInfo.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937300_a908cc9760$16
  implements AudioLoader.Listener
{
  final Audioplayer_1613937300_a908cc9760 outer;
  final AudioItem item;

  Audioplayer_1613937300_a908cc9760$16(Audioplayer_1613937300_a908cc9760 paramAudioplayer_1613937300_a908cc, AudioItem paramAudioItem)
  {
    outer = paramAudioplayer_1613937300_a908cc;
    item = paramAudioItem;
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Any other error code is dropped without a trace.
    if ((paramInt == -3) || (paramInt == -1)) {
      outer.lastBadHtml = paramString;
    }
  }
  
  @Override
  public final void onInfo(ShoutcastInfo paramShoutcastInfo)
  {
    outer.showTrackInfo(item, paramShoutcastInfo);
  }
}
