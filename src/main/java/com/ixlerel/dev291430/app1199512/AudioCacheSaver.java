/*
 * Looks up the map registered under the file name, writes it to the app's private file of that
 * name, and broadcasts SAVED or ERROR with the request's extras copied in. On API 26 and up, each
 * start first puts the service in the foreground, and the notification is removed once the intent
 * has been handled.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the cache map registered under the FILENAME extra ({@link AudioCacheService#getCache}) to
 * that file and reports SAVED or ERROR. Started as a foreground service, so it shows a notification
 * while saving.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AudioCacheService starts this with startForegroundService; the channel is its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build();
            // onStartCommand runs on the main thread before the intent reaches the worker thread,
            // so the notification is up before saving starts, as a service started with
            // startForegroundService must do.
            startForeground(R.id.audio_cache_save_notification, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.getCache(fileName);
        // Stays ERROR when getCache returns null, e.g. when nothing is registered under that name,
        // or when save throws.
        String result = "ERROR";
        if (map != null) {
            try {
                map.save(this, fileName, null);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent("com.ixlerel.dev291430.app1199512.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
        // Runs after every handled intent, removing the notification along with the foreground
        // state.
        stopForeground(true);
    }
}
