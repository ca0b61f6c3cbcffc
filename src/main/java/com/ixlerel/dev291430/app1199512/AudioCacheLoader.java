/*
 * Handles one request at a time on the IntentService worker thread. It builds a fresh map with the
 * default capacity, fills it from the app's private file and publishes it through
 * AudioCacheService.putCache.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the cache map saved as the FILENAME extra, registers it with
 * {@link AudioCacheService#putCache} and reports LOADED, FILE_NOT_FOUND or ERROR. The request's
 * extras (e.g. MERGE_AND_DELETE) are copied into the reply.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");
        // ERROR also covers a missing or empty FILENAME extra and any read error other than a
        // missing file.
        String result = "ERROR";
        if (fileName != null && fileName.length() > 0) {
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
            try {
                map.load(this, fileName, null);
                AudioCacheService.putCache(fileName, map);
                result = "LOADED";
            } catch (FileNotFoundException e) {
                // openFileInput throws FileNotFoundException for a missing file; it is caught
                // ahead of IOException so the two cases are told apart.
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing file, for example, gives an action ending in "broadcast.FILE_NOT_FOUND". The
        // default category is added so filters that list it match.
        Intent reply = new Intent("com.ixlerel.dev291430.app1199512.AudioCacheLoader.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
