/*
 * Points a MediaMetadataRetriever at a URL or a device path and leaves reading the tags to
 * readTags in the base task. Any failure throws up to doInBackground, which turns it into an error
 * report.
 */
package com.ixlerel.dev291430.app1199512;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of an audio file that is not shipped with the app: a remote file (http or
 * https URL) or a file on the device (path).
 */
final class StreamInfoTask extends TrackInfoTask<String> {

    StreamInfoTask(TrackInfoListener listener) {
        super(listener);
    }

    @Override
    ShoutcastInfo read(String uri) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return readTags(retriever);
        } finally {
            // The release in finally frees the retriever even when setDataSource or reading the
            // tags throws.
            retriever.release();
        }
    }
}
