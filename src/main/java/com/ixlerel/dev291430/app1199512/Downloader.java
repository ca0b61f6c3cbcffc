/*
 * Streams an HTTP response into a sibling file named after the target plus ".part", which is
 * renamed onto the target only when the whole body arrives uncancelled. The listener gets the
 * content length first and then progress reports, and any report can stop the copy. The response
 * status and content type are checked before any bytes are written.
 */
package com.ixlerel.dev291430.app1199512;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads a URL into a file over HTTP, reporting progress to a listener that can cancel it.
 */
public class Downloader {

    public interface ProgressListener {
        /** Number of bytes read between two progress reports. */
        int getBufferSize();

        /** Reports the bytes read so far; returning true cancels the download. */
        boolean reportProgress(long progress);

        void setTotalBytes(long totalBytes);
    }

    /**
     * Downloads fromUri into target through a temporary file that replaces target only when the
     * download is complete. A refused MIME type or a non-2xx response throws IOException; a
     * cancelled download leaves target untouched.
     */
    public static void download(String fromUri, File target, String acceptHeader,
                                Collection<String> unacceptableMimeTypes,
                                ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        // 15 s to connect and 30 s for each read; a timeout surfaces as an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        File temp = new File(target.getPath() + ".part");
        try {
            int code = connection.getResponseCode();
            // Integer division keeps the first digit: 204 gives 2 and passes, while 304 gives 3
            // and 404 gives 4 and throw.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String mimeType = connection.getContentType();
            if (mimeType != null && unacceptableMimeTypes != null) {
                // Drops parameters before comparing, so "audio/mpeg; charset=x" is matched as
                // "audio/mpeg", ignoring case.
                mimeType = mimeType.split(";")[0].trim();
                for (String refused : unacceptableMimeTypes) {
                    if (refused.equalsIgnoreCase(mimeType)) {
                        throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
                    }
                }
            }
            if (listener != null) {
                // getContentLength returns -1 when the server sends no length, and the listener
                // receives that value as is.
                listener.setTotalBytes(connection.getContentLength());
            }
            // Made absolute first so a relative target still has a parent directory to create.
            File dir = target.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long total = 0, reported = 0;
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    // Reports once at least getBufferSize bytes have arrived since the last
                    // report; with 65,536 and 8,192-byte reads, reports fall at 65,536 and
                    // 131,072. A size of 0 or less reports after every read.
                    if (listener != null && total - reported >= listener.getBufferSize()) {
                        reported = total;
                        cancelled = listener.reportProgress(total);
                    }
                }
                // Reports the tail once the stream ends: a 100,000-byte body with a 65,536 step
                // gets a last report at 100,000.
                if (!cancelled && listener != null && reported != total) {
                    cancelled = listener.reportProgress(total);
                }
            } finally {
                out.close();
                in.close();
            }
            // After a cancel the target is left untouched; renameTo fails, for example, where the
            // target cannot be replaced.
            if (!cancelled && !temp.renameTo(target)) {
                throw new IOException("Unable to write " + target);
            }
        } finally {
            // Runs on every path: after a successful rename the ".part" file is gone and this does
            // nothing, otherwise it removes the partial copy.
            temp.delete();
            connection.disconnect();
        }
    }
}
