/*
 * Holds what a track-info task learned. fromStatusPage fills it from a Shoutcast status page and
 * fromTags from a file's tags, and status tells the two apart. The fields are package-private and
 * mutable, but only the two factories fill them; songTitle can only be read through getSongTitle.
 * empty() hands out one shared instance that callers compare by reference. Changing its fields
 * would therefore change the result every caller sees.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * What a track-info task found out about a track: a Shoutcast server's status (its status page
 * "7.html" lists current listeners, stream status, peak listeners, max listeners, unique
 * listeners, bitrate and song title, comma separated), or an audio file's tags.
 */
final class ShoutcastInfo {

    /** status of a result that came from a file's tags, not from a server. */
    static final int NOT_A_STREAM = -1;

    /**
     * All numbers are 0 and all texts are empty, so status is 0 rather than NOT_A_STREAM.
     */
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo();

    /** 1 while the server's stream is up, 0 when it is down, NOT_A_STREAM for file tags. */
    int status;
    int currentListeners;
    int uniqueListeners;
    int peakListeners;
    int maxListeners;
    /** kbit/s */
    int bitrate;
    /** The song on air, or the title tag of a file. */
    private String songTitle = "";
    /** Tags of a file; empty for a stream. */
    String artist = "";
    String album = "";
    String year = "";

    /**
     * The shared "nothing known" result. Callers compare it by reference to tell that no info
     * could be had.
     */
    static ShoutcastInfo empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return songTitle;
    }

    /**
     * Reads a Shoutcast status page. Returns null when the page is not one (fewer than seven
     * fields, or a field that should be a number is not).
     */
    static ShoutcastInfo fromStatusPage(String html) {
        // Without a body tag the whole text is parsed. A body tag with no closing tag keeps
        // everything after it.
        String body = html;
        int start = indexOfIgnoreCase(html, "<body>");
        if (start >= 0) {
            body = html.substring(start + "<body>".length());
            int end = indexOfIgnoreCase(body, "</body>");
            if (end >= 0) {
                body = body.substring(0, end);
            }
        }
        // The song title is last and may itself hold commas.
        String[] fields = body.trim().split(",", 7);
        // For example "<html><body>3,1,10,100,5,128,Band - Song, Live</body></html>" gives seven
        // fields, the last being "Band - Song, Live". An empty page splits into one field and
        // returns null.
        if (fields.length < 7) {
            return null;
        }
        ShoutcastInfo info = new ShoutcastInfo();
        try {
            // The page order is not the field order: the second value is status and the fifth is
            // unique listeners. Spaces around the numbers are allowed because each field is
            // trimmed.
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.status = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // The title is trimmed and may be empty.
        info.songTitle = fields[6].trim();
        return info;
    }

    /** A result made from a file's tags; null tags become empty text. */
    static ShoutcastInfo fromTags(String title, String artist, String album, String year, int bitrate) {
        ShoutcastInfo info = new ShoutcastInfo();
        // The listener counts stay 0 for a tags result.
        info.status = NOT_A_STREAM;
        info.bitrate = bitrate;
        info.songTitle = title != null ? title : "";
        info.artist = artist != null ? artist : "";
        info.album = album != null ? album : "";
        info.year = year != null ? year : "";
        return info;
    }

    /**
     * Only text is lowered, so part must already be lower case, as "<body>" and "</body>" are.
     * This way "<BODY>" is found too.
     */
    private static int indexOfIgnoreCase(String text, String part) {
        return text.toLowerCase(java.util.Locale.US).indexOf(part);
    }
}
