/*
 * Marks one entry of a persisted audio cache map as downloaded and reports the result through
 * local broadcasts. For each SET_DOWNLOADED intent, onHandleIntent runs on the worker thread: it
 * loads the map from the named file, sets the key's path, downloaded flag and DOWNLOADED state,
 * and saves the map back. It then sends SAVED, CANCELLED or ERROR, each carrying the request's
 * extras. The load or save in progress holds a token in the shared task field, which
 * onStartCommand on the main thread cancels when a CANCEL intent arrives. On Android O and later
 * every start moves the service to the foreground, and the foreground flag records whether
 * stopForeground still has to run.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    /**
     * Volatile because the worker thread writes it in onHandleIntent while onStartCommand and
     * onDestroy read and cancel it from the main thread; it is null when no load or save holds a
     * token.
     */
    private volatile Cancellable task;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set only by onStartCommand on O and later, and cleared after each handled intent, on CANCEL
     * and in onDestroy, so stopForeground runs only when the service was made foreground.
     */
    private boolean foreground;
    /**
     * Shared by the channel created in onCreate and the notification built in onStartCommand; the
     * two must match for the notification to post on O and later.
     */
    private static String channelId = "audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Copies the request's extras so receivers can match the CANCELLED broadcast to the entry they
     * asked to update.
     */
    private void sendCancelled(Intent intent) {
        final Intent resultIntent = new Intent();
        resultIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCacheUpdater" + ".broadcast.CANCELLED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            resultIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * Sends ERROR the same way; callers in onHandleIntent reach it on a load failure, a save
     * failure or a missing extra.
     */
    private void sendError(Intent intent) {
        final Intent resultIntent = new Intent();
        resultIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCacheUpdater" + ".broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            resultIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(resultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every outcome is sent through it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        final NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist before startForeground posts to channelId. It is low
        // importance, hidden on the lock screen and has no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling lets a load or save still running on the worker thread stop when the service
        // is torn down.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The label lets each outcome break out early and still reach the shared stopForeground
        // step at the end.
        handle:
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.AUDIO_CACHE_FILENAME");
                // All three extras must be non-empty; if any is missing, control falls to
                // sendError below without touching the file.
                if (fileName != null && fileName.length() > 0) {
                    final String key = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.KEY");
                    if (key != null && key.length() > 0) {
                        final String path = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.PATH");
                        if (path != null && path.length() > 0) {
                            final AudioCacheMap audioCacheMap = new AudioCacheMap();
                            final Cancellable loadTask = new CancellationToken();
                            task = loadTask;
                            try {
                                // The token is published in task before the call, so a CANCEL
                                // arriving during the load can reach it.
                                audioCacheMap.load(this, fileName, loadTask);
                                // Cancellation is checked only after load returns, and a cancelled
                                // load is reported without updating or saving the map.
                                if (loadTask.isCancelled()) {
                                    sendCancelled(intent);
                                    task = null;
                                    break handle;
                                }
                                task = null;
                            } catch (FileNotFoundException e) {
                                // ignore
                            } catch (IOException e) {
                                // Any IOException other than a missing file aborts with ERROR. A
                                // missing file is ignored, so the entry is still recorded into a
                                // map that loaded nothing and is saved as a new file.
                                e.printStackTrace();
                                sendError(intent);
                                task = null;
                                break handle;
                            }
                            // These three setters run together so the entry's path, flag and state
                            // agree before saving.
                            audioCacheMap.setFilePath(key, path);
                            audioCacheMap.setDownloaded(key, true);
                            audioCacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);
                            if (fileName != null && fileName.length() > 0) {
                                final Cancellable saveTask = new CancellationToken();
                                task = saveTask;
                                try {
                                    audioCacheMap.save(this, fileName, saveTask);
                                    // A save cancelled through the token is reported as CANCELLED
                                    // instead of SAVED.
                                    if (saveTask.isCancelled()) {
                                        sendCancelled(intent);
                                        break handle;
                                    }
                                    task = null;
                                    // The success broadcast also carries the original extras so
                                    // the sender can identify the key and path.
                                    final Intent resultIntent = new Intent();
                                    resultIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCacheUpdater" + ".broadcast.SAVED");
                                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    if (intent != null) {
                                        resultIntent.putExtras(intent.getExtras());
                                    }
                                    broadcastManager.sendBroadcast(resultIntent);
                                    break handle;
                                } catch (IOException e) {
                                    // A failed save leaves the labeled block's inner branches and
                                    // reaches sendError below.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Reached when an extra is missing or empty, or when the save threw.
                sendError(intent);
            } else if ("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }

        // Runs after every handled intent so the notification does not remain once the work is
        // finished.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // On O and later each start, including CANCEL, goes to the foreground with the saving
            // notification before the intent is queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                foreground = true;
                startForeground(notificationId, notification);
            }
            final String action = intent.getAction();
            // CANCEL is acted on here because IntentService runs queued intents one at a time, so
            // onHandleIntent would only see it after the current update had finished.
            if (action != null && action.equals("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.action.CANCEL")) {
                if (task != null) {
                    task.cancel();
                }
                stopForeground(true);
                foreground = false;
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent, so CANCEL is also delivered there,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
