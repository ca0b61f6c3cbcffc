/*
 * Broadcast receiver whose onReceive ignores every intent and does no work.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
