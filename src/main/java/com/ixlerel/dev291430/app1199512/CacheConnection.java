/*
 * Declares the callback through which cache clients learn, by file name, that an item changed
 * state.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * The audio cache as its clients see it (implemented by {@link AudioCacheService}).
 */
public interface CacheConnection {

    /** Told each time an item of the current cache changes its state. */
    interface StatusListener {
        void onStatusChanged(String fileName, CacheItem.CacheState state);
    }
}
