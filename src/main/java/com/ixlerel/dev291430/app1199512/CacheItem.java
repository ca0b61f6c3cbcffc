/*
 * A mutable record of one cached track's file, download flag, state and progress.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * One entry of the audio cache map: the local copy of a remote track, keyed by its source uri.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, STREAMING, PLAYING, PAUSED, STOPPED
    }

    /** File name of the local copy inside the cache directory; empty when there is none. */
    public String fileName = "";
    /** True once the local copy has been downloaded completely. */
    public boolean downloaded;
    public CacheState state = CacheState.NONE;
    /** Download progress in percent. */
    public int progress;

    /** A new item with no file, not downloaded, in state NONE. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Copies field by field; all fields are primitives, an immutable String or an enum, so the
     * copy does not share state with the original.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.fileName = fileName;
        item.downloaded = downloaded;
        item.state = state;
        item.progress = progress;
        return item;
    }
}
