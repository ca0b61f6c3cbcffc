/*
 * Gives subclasses one background method, read, to supply. doInBackground passes it only the first
 * source and turns any exception into null. onPostExecute runs on the main thread and sends a
 * result to onTrackInfo and null to onTrackInfoError. AsyncTask does not call onPostExecute for a
 * cancelled task, so such a task reports nothing. readTags is shared by subclasses that read tags
 * through a MediaMetadataRetriever.
 */
package com.ixlerel.dev291430.app1199512;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads a track's info in the background and hands it to a TrackInfoListener on the main
 * thread. A cancelled task reports nothing.
 *
 * @param <S> what the track is read from (a URL, an asset's file descriptor)
 */
abstract class TrackInfoTask<S> extends AsyncTask<S, Void, ShoutcastInfo> {

    /**
     * May be null; results are then dropped.
     */
    private final TrackInfoListener listener;

    TrackInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /** Reads the info; null or an exception means nothing could be read. */
    abstract ShoutcastInfo read(S source) throws Exception;

    @Override
    @SafeVarargs
    protected final ShoutcastInfo doInBackground(S... sources) {
        try {
            // Any sources after the first are ignored. With no source at all the task reports an
            // error.
            return sources.length > 0 ? read(sources[0]) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ShoutcastInfo info) {
        if (listener == null) {
            return;
        }
        if (info != null) {
            listener.onTrackInfo(info);
        } else {
            listener.onTrackInfoError();
        }
    }

    /** The tags of the source a retriever was set to. */
    static ShoutcastInfo readTags(MediaMetadataRetriever retriever) {
        // The bitrate tag is in bits per second, so 128000 becomes 128 kbit/s by integer division.
        // A missing or non-numeric tag gives 0.
        String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        int kbps = 0;
        if (bitrate != null) {
            try {
                kbps = Integer.parseInt(bitrate.trim()) / 1000;
            } catch (NumberFormatException e) {
                kbps = 0;
            }
        }
        return ShoutcastInfo.fromTags(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR), kbps);
    }
}
