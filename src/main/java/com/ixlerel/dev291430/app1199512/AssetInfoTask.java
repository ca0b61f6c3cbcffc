/*
 * Points a MediaMetadataRetriever at the caller's asset descriptor and turns what it reads into a
 * ShoutcastInfo through readTags.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of an audio file shipped in the app's assets. The descriptor is closed after.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {

    AssetInfoTask(TrackInfoListener listener) {
        super(listener);
    }

    @Override
    ShoutcastInfo read(AssetFileDescriptor afd) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Offset and length are passed because an asset descriptor points into the packed app
            // file, not at a file of its own.
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return readTags(retriever);
        } finally {
            // Both are freed in finally, so a failing read still releases the retriever and closes
            // the descriptor.
            retriever.release();
            afd.close();
        }
    }
}
