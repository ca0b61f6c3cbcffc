package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, instead of
 * the track-info dialog.
 */
final class Audioplayer_1613937300_a908cc9760$19
  implements Runnable
{
  final Audioplayer_1613937300_a908cc9760 outer;

  Audioplayer_1613937300_a908cc9760$19(Audioplayer_1613937300_a908cc9760 paramAudioplayer_1613937300_a908cc)
  {
    outer = paramAudioplayer_1613937300_a908cc;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
  }
}
