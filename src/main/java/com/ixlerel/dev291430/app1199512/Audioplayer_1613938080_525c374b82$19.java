/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613938080_525c374b82$19 implements Runnable 
{
  Audioplayer_1613938080_525c374b82$19 (Audioplayer_1613938080_525c374b82 paramAudioPlayerService)
  {
    player = paramAudioPlayerService;
  }
  
  public void run()
  {
    player.removeDialog(3);
    // The player serves as the Context for the toast.
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  private final Audioplayer_1613938080_525c374b82 player;
}
