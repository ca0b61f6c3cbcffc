/*
 * Handles each request on the IntentService worker thread. onHandleIntent reads the item, folder
 * and sound type, and setSound does the work: openTrack opens an input stream, the stream is
 * copied into a new media store entry in the folder for the sound type, and the new entry becomes
 * the system default. The result goes out as a local broadcast. The track cache binding is started
 * in onCreate, and its connection callbacks fill cacheService on the main thread. openTrack reads
 * cacheService on the worker thread after waiting on the cacheConnected latch, so remote tracks
 * need that binding to have connected.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sets a track as the ringtone, notification or alarm sound: copies the asset (folder/uri), or the
 * cached copy of a remote track, to the public Ringtones, Notifications or Alarms folder, adds it to
 * the media store and makes it the default sound of that type. Answers with a RINGTONE_SET or an
 * ERROR local broadcast.
 */
public class SetRingtoneService extends IntentService {

    static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.ixlerel.dev291430.app1199512.SetRingtoneService.AUDIO_FOLDER";
    /** RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    static final String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev291430.app1199512.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.ixlerel.dev291430.app1199512.SetRingtoneService.ERROR";

    /**
     * Released by the first connection callback, even when the binder brings no service. It is
     * never reset, so after a later disconnect openTrack does not wait again and finds no service.
     */
    private final CountDownLatch cacheConnected = new CountDownLatch(1);
    /**
     * Volatile because the main thread writes it in the connection callbacks while the worker
     * thread reads it in openTrack.
     */
    private volatile AudioCacheService cacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a ServiceBinder carries the service. Any other binder, or a weak reference that
            // is already cleared, leaves cacheService null, and remote tracks then fail.
            if (binder instanceof ServiceBinder) {
                cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            }
            cacheConnected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cache service knows where the cached copy of a remote track is.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Undoes the bind made in onCreate. The connection must stay the same object for both
        // calls.
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Without the extra, the sound is set as the ringtone.
        final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        final Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // setSound runs only when an item is present; without one, the ERROR broadcast goes out
        // and storage is not touched.
        result.setAction(item != null && setSound(item, folder, type) ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private boolean setSound(AudioItem item, String folder, int type) {
        try {
            final InputStream in = openTrack(item, folder);
            if (in == null) {
                return false;
            }
            // Alarm and notification get their own folders; every other value, unknown ones
            // included, goes to Ringtones.
            final String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            final String name = AudioCacheService.fileNameOf(Uri.parse(item.uri).getPath());
            // The MIME type comes from the file name's extension. An unknown or missing extension
            // gives null, and "audio/mpeg" is used instead.
            final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));

            final ContentValues values = new ContentValues();
            // item.title must not be null, since its length is read. An empty title falls back to
            // the file name.
            values.put(MediaStore.MediaColumns.TITLE, item.title.length() > 0 ? item.title : name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, item.artist);
            // Only the flag for the chosen type is true, so the same file is not also offered as
            // another kind of sound.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            final Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: the media store makes the file in the public folder.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // The input stream is closed here because copy, which would close it, does not
                // run.
                if (uri == null) {
                    in.close();
                    return false;
                }
                // copy closes both the input stream and the media store's output stream, on
                // success and on failure.
                copy(in, getContentResolver().openOutputStream(uri));
            } else {
                // Before Q the file is written straight into the public folder and then registered
                // through its DATA path. If mkdirs fails, FileOutputStream throws
                // FileNotFoundException, which ends in a false return.
                final File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                final File file = new File(dir, name);
                // FileOutputStream truncates a file of the same name, so an earlier copy is
                // overwritten.
                copy(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                // copy has already closed both streams, so there is nothing to close here.
                if (uri == null) {
                    return false;
                }
            }
            // Needs permission to write system settings; without it the SecurityException below
            // turns the call into a false return.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            // No permission to write the system settings.
            e.printStackTrace();
            return false;
        }
    }

    /** The asset, or the cached copy of a remote track; null for a remote track that is not cached. */
    private InputStream openTrack(AudioItem item, String folder) throws IOException {
        // An asset is looked up under the folder when one is given: folder "sounds" and uri
        // "bell.mp3" open "sounds/bell.mp3". A null or empty folder opens item.uri as it is.
        if (item.isAsset()) {
            return getAssets().open(TextUtils.isEmpty(folder) ? item.uri : folder + "/" + item.uri);
        }
        try {
            // Waits up to 10 seconds for the cache binding. The await result is ignored, so after
            // a timeout the code goes on with whatever cacheService holds, which is null unless a
            // connection has arrived.
            cacheConnected.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
        // cacheService is read once into a local so that a disconnect between the check and the
        // use cannot turn it null.
        final AudioCacheService cache = cacheService;
        if (cache == null || !cache.isFileCached(item.uri)) {
            return null;
        }
        return new FileInputStream(cache.getFilePath(item.uri));
    }

    /**
     * Copies in 8 KB chunks until read returns -1. The finally block closes the output first and
     * then the input, so callers must not close either stream themselves.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
