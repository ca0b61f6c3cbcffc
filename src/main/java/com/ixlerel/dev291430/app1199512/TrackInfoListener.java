package com.ixlerel.dev291430.app1199512;

/**
 * Receives the result of a track-info task, on the main thread.
 */
interface TrackInfoListener {

    /** The info was read: a stream's server status, or a file's tags. */
    void onTrackInfo(ShoutcastInfo info);

    /** Nothing could be read (server or file not reachable, or not readable). */
    void onTrackInfoError();
}
