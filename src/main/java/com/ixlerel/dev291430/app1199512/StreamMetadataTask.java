/*
 * Turns a stream URL into the server's status page URL and fetches it over HttpURLConnection, with
 * 10-second connect and read timeouts. The body is read up to a size cap, stopping early if the
 * task is cancelled. It is decoded as ISO-8859-1 and parsed by ShoutcastInfo.fromStatusPage. A
 * non-200 answer or a page that does not parse gives null, which the base task reports as an
 * error.
 */
package com.ixlerel.dev291430.app1199512;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Reads a Shoutcast server's status from its status page ("/7.html" on the stream's host and
 * port), given the stream's URL.
 */
final class StreamMetadataTask extends TrackInfoTask<String> {

    private static final int TIMEOUT_MILLIS = 10000;
    /** The page is a few hundred bytes; more means it is not the status page. */
    private static final int MAX_PAGE_BYTES = 16 * 1024;

    StreamMetadataTask(TrackInfoListener listener) {
        super(listener);
    }

    /** The status page's URL: "http://host:8000/;stream.mp3" gives "http://host:8000/7.html". */
    static String statusPageUrl(String streamUrl) throws Exception {
        URI uri = new URI(streamUrl.trim());
        String scheme = uri.getScheme() != null ? uri.getScheme() : "http";
        return new URI(scheme, null, uri.getHost(), uri.getPort(), "/7.html", null, null).toString();
    }

    @Override
    ShoutcastInfo read(String streamUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(statusPageUrl(streamUrl)).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Shoutcast servers send the audio stream instead of the page to other agents.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any status but 200 gives null, which reaches the listener as onTrackInfoError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The size is checked before each read, so the page can pass the cap by up to one
            // buffer: after 16383 bytes one more read of 1024 gives 17407. A cancelled task stops
            // reading, and AsyncTask does not call onPostExecute for it.
            while (!isCancelled() && page.size() < MAX_PAGE_BYTES && (n = in.read(buffer)) != -1) {
                page.write(buffer, 0, n);
            }
            in.close();
            // ISO-8859-1 maps every byte to one character, so decoding never fails on odd bytes.
            return ShoutcastInfo.fromStatusPage(page.toString("ISO-8859-1"));
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            connection.disconnect();
        }
    }
}
