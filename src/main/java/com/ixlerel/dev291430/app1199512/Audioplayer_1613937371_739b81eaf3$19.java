/*
 * Removes dialog 3 on the owning instance and shows a long-duration toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613937371_739b81eaf3$19
  implements Runnable
{
  final Audioplayer_1613937371_739b81eaf3 this$0;
  
  Audioplayer_1613937371_739b81eaf3$19(Audioplayer_1613937371_739b81eaf3 paramAudioplayer_1613937371_739b81eaf3)
  {
    this.this$0 = paramAudioplayer_1613937371_739b81eaf3;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
