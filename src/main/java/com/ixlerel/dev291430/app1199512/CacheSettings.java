/*
 * Decides from external storage state whether the audio cache and automatic downloads are in use.
 */
package com.ixlerel.dev291430.app1199512;

import android.os.Environment;

/**
 * The audio cache's settings: the cache lives on external storage and is used while that storage
 * is mounted; queued tracks are downloaded automatically.
 */
public class CacheSettings {

    /**
     * Both flags are fixed to true, so every check below comes down to whether external storage is
     * mounted.
     */
    private static final boolean CACHING_ENABLED = true;
    private static final boolean AUTO_DOWNLOAD_ENABLED = true;

    /** True while the external storage that holds the cache is mounted and writable. */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when cached copies are kept and used. */
    public static boolean isCachingEnabled() {
        return CACHING_ENABLED && isAvailable();
    }

    /** True when queued tracks are downloaded without the user asking again. */
    public static boolean isAutoDownloadEnabled() {
        // Auto download implies caching is enabled, so it is false whenever the storage is not
        // mounted.
        return AUTO_DOWNLOAD_ENABLED && isCachingEnabled();
    }
}
