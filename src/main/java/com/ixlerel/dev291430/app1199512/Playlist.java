/*
 * Holds an ordered list of audio items, a cursor (currentIndex) and a play-order array that add()
 * keeps the same length as the list. next() and previous() walk that order under the shuffle and
 * repeat modes, and return false when nothing is left to play. PlaylistExpander collects items
 * from resource arrays, or from feeds and m3u or pls files fetched over HTTP, and build() turns
 * them into a Playlist. PlaylistLoader round-trips a playlist through a private JSON file. Only
 * the descriptive fields, the source and the items are stored; modes, cursor and order come back
 * as defaults.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A list of audio items with a current position, a shuffle order and the shuffle and repeat
 * modes. Built by {@link PlaylistExpander}, saved and loaded as JSON by {@link PlaylistLoader}.
 */
public class Playlist {

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** Where a playlist comes from: AUTOMATIC lists are built from the screen's resource arrays. */
    public enum PlaylistSource { MANUAL, AUTOMATIC }

    /** Why the playlist moves on: MANUAL (next button) or AUTOMATIC (the track ended). */
    public enum AdvanceReason { MANUAL, AUTOMATIC }

    /**
     * Shared by all playlists and null until ensureInitialized() runs; shuffle() calls it first,
     * so the generator is never used while null.
     */
    private static Random random;

    /** Id of the owner, e.g. the screen's class name; sent as the manager's PLAYLIST_ID extra. */
    public String id;
    /** Asset folder the asset tracks' uris are relative to. */
    public String folder;
    public String author;
    public String description;
    public String imageUrl;
    public String category;
    public PlaylistSource source = PlaylistSource.MANUAL;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    /**
     * items and order always have the same length, because add() is the only way items grows and
     * it extends order too; shuffle() relies on this when it overwrites order in place.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /** Play order as item indices; the identity order until shuffle() is called. */
    private int[] order = new int[0];
    /**
     * -1 while the list is empty; the first add() moves it to 0, and every later change keeps it
     * inside the list, so it never returns to -1.
     */
    private int currentIndex = -1;

    Playlist() {
    }

    /** Creates the shared random generator used by shuffle() once. */
    public static synchronized void ensureInitialized() {
        if (random == null) {
            random = new Random();
        }
    }

    /**
     * True when any track type names an expandable entry (podcast feed or playlist file), so the
     * playlist has to be expanded by the playlist manager.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length; i++) {
            // The files array may be shorter than the types array; a missing file is passed to
            // TrackType.of as null.
            if (AudioItem.TrackType.of(types[i], i < files.length ? files[i] : null).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    private void add(AudioItem item) {
        items.add(item);
        // order is copied into an array one slot longer and the new item's index is appended, so a
        // new item plays last even after a shuffle.
        int[] newOrder = new int[order.length + 1];
        System.arraycopy(order, 0, newOrder, 0, order.length);
        newOrder[order.length] = items.size() - 1;
        order = newOrder;
        // Only the very first item becomes current; later additions leave the cursor where it is.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        // The non-negative check keeps an empty list's -1 cursor from matching a caller's -1 "not
        // found" index.
        return index >= 0 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Linear scan that returns the first item AudioItem.areSame accepts, or -1.
            if (AudioItem.areSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null uri finds the first item
            // without a uri.
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Draws a new random play order that starts with the current track. */
    public void shuffle() {
        ensureInitialized();
        // Every index except the current one is shuffled; when the cursor is -1 none is left out,
        // so the whole list is shuffled.
        List<Integer> rest = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                rest.add(i);
            }
        }
        Collections.shuffle(rest, random);
        int pos = 0;
        // Example: four items with current 2; rest [0, 1, 3] may shuffle to [3, 0, 1], giving
        // order [2, 3, 0, 1], so playback goes on from the current track through a fresh
        // permutation.
        if (isValidIndex(currentIndex)) {
            order[pos++] = currentIndex;
        }
        for (Integer i : rest) {
            order[pos++] = i;
        }
    }

    /**
     * Moves to the next track in play order (the shuffle order in SHUFFLE mode). An AUTOMATIC
     * advance stays on the track with ONE_TRACK, and stops at the end unless ALL_TRACKS is set;
     * a MANUAL one always wraps around. Returns false when there is no next track.
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // ONE_TRACK holds only an automatic advance on a valid track: currentIndex is unchanged
        // and true is returned, so the same track plays again.
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // In SEQUENTIAL mode the position is the index itself; in SHUFFLE mode it is looked up in
        // order, and -1 (not found) turns into position 0, the start of the order.
        int pos = orderPosition() + 1;
        // Example: three items, SEQUENTIAL, current 2: pos 3 reaches the end, so an automatic
        // advance with OFF returns false and stays on 2, while a manual one or ALL_TRACKS wraps to
        // 0.
        if (pos >= items.size()) {
            if (reason == AdvanceReason.AUTOMATIC && repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            pos = 0;
        }
        currentIndex = orderedIndex(pos);
        return true;
    }

    /** Moves to the previous track in play order, wrapping around to the last one. */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        // Repeat modes play no part here. Stepping back from position 0 goes to the last position
        // in play order; for example, order [2, 0, 1] at track 2 moves to track 1.
        int pos = orderPosition() - 1;
        if (pos < 0) {
            pos = items.size() - 1;
        }
        currentIndex = orderedIndex(pos);
        return true;
    }

    /**
     * Finds the cursor's place in play order; in SEQUENTIAL mode play order is list order, so no
     * search is needed.
     */
    private int orderPosition() {
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            for (int i = 0; i < order.length; i++) {
                if (order[i] == currentIndex) {
                    return i;
                }
            }
            return -1;
        }
        return currentIndex;
    }

    private int orderedIndex(int pos) {
        // Inverse of orderPosition: turns a play-order position back into an item index.
        return shuffleMode == ShuffleMode.SHUFFLE ? order[pos] : pos;
    }

    /** True for the very same list: same owner and folder, and the same items in the same order. */
    public boolean matches(Object other) {
        if (other == this) {
            return true;
        }
        // Owner id and folder are checked first, then the items pair by pair with
        // AudioItem.areSame; modes, cursor and play order are not compared.
        if (!(other instanceof Playlist) || !isSameAs((Playlist) other)) {
            return false;
        }
        Playlist playlist = (Playlist) other;
        if (playlist.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.areSame(items.get(i), playlist.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** True for the same logical playlist (same owner id and folder), whatever its items. */
    public boolean isSameAs(Playlist other) {
        return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(folder, other.folder);
    }

    /** True when both lists play their tracks in the same (shuffle) order. */
    public boolean hasSameOrder(Playlist other) {
        // Compares the whole index arrays, so lists of different length never match, and two
        // unshuffled lists of the same size always do.
        return other != null && java.util.Arrays.equals(order, other.order);
    }

    JSONObject toJson() throws JSONException {
        // Modes, cursor, play order and playbackState are not written, so a reloaded playlist
        // starts SEQUENTIAL, OFF and Stopped at its first item. org.json's put drops a key whose
        // value is null, so null fields are left out.
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("folder", folder);
        json.put("author", author);
        json.put("description", description);
        json.put("imageUrl", imageUrl);
        json.put("category", category);
        json.put("source", source.name());
        JSONArray array = new JSONArray();
        for (AudioItem item : items) {
            array.put(item.toJson());
        }
        json.put("items", array);
        return json;
    }

    static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist();
        // optString with a null fallback turns the keys left out for null fields back into null.
        playlist.id = json.optString("id", null);
        playlist.folder = json.optString("folder", null);
        playlist.author = json.optString("author", null);
        playlist.description = json.optString("description", null);
        playlist.imageUrl = json.optString("imageUrl", null);
        playlist.category = json.optString("category", null);
        // A missing source falls back to MANUAL; otherwise the stored name has to match a
        // PlaylistSource constant exactly for valueOf.
        playlist.source = PlaylistSource.valueOf(json.optString("source", PlaylistSource.MANUAL.name()));
        // items is required: getJSONArray throws JSONException when it is missing, and load()
        // turns that into an IOException. Each item goes through add(), which rebuilds order and
        // cursor.
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            playlist.add(AudioItem.fromJson(array.getJSONObject(i)));
        }
        return playlist;
    }

    /** Steps of a loader or expander. */
    private static final int PENDING = 0, RUNNING = 1, FINISHED = 2;

    /**
     * Saves a playlist to, or loads one from, a private JSON file. A load reads the playlist and its
     * save time ({@link #timestamp}); {@link #createPlaylist} then hands the playlist out.
     */
    public static class PlaylistLoader {

        public enum CancelMode { NONE, CANCEL }

        /** Setting a mode other than NONE cancels a running load. */
        public volatile CancelMode cancelMode = CancelMode.NONE;
        /** When the loaded file was saved, in milliseconds since the epoch. */
        public long timestamp;

        private Playlist playlist;
        /**
         * Volatile, so another thread can poll isPending or isRunning while load or save runs.
         */
        private volatile int state = PENDING;
        private boolean failed;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isCancelled() {
            return cancelMode != CancelMode.NONE;
        }

        public boolean isFailed() {
            return failed;
        }

        public boolean isPending() {
            return state == PENDING;
        }

        public boolean isRunning() {
            return state == RUNNING;
        }

        /**
         * Reads the file. A missing file throws FileNotFoundException; unreadable content marks the
         * loader failed and throws IOException.
         */
        public void load(Context context, String filename) throws IOException {
            state = RUNNING;
            try {
                InputStream in = context.openFileInput(filename);
                String text;
                try {
                    // readText checks cancelMode between reads; a null result means the load was
                    // cancelled, and the method returns with timestamp and playlist untouched.
                    text = readText(in, this);
                } finally {
                    in.close();
                }
                if (text == null) {
                    return;
                }
                JSONObject json = new JSONObject(text);
                // savedTime and playlist are both required; a missing key throws JSONException,
                // which is handled below like malformed text.
                timestamp = json.getLong("savedTime");
                playlist = Playlist.fromJson(json.getJSONObject("playlist"));
            } catch (JSONException e) {
                // Only JSON problems set failed; I/O errors such as a missing file pass through
                // with failed still false. FINISHED is set in every case.
                failed = true;
                throw new IOException(e.getMessage(), e);
            } finally {
                state = FINISHED;
            }
        }

        /** The playlist read by {@link #load}; null if nothing was loaded. */
        public Playlist createPlaylist(Context context) {
            // context is not read; this returns the field, which still holds the constructor's
            // playlist if load never replaced it.
            return playlist;
        }

        /** Writes the playlist with the current time as its save time. */
        public void save(Context context, String filename) throws IOException {
            state = RUNNING;
            try {
                JSONObject json = new JSONObject();
                json.put("savedTime", System.currentTimeMillis());
                // Needs a playlist, either passed to the constructor or read by an earlier load().
                json.put("playlist", playlist.toJson());
                // MODE_PRIVATE replaces any file of that name; the JSON goes out as UTF-8 bytes in
                // a single write.
                FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (JSONException e) {
                failed = true;
                throw new IOException(e.getMessage(), e);
            } finally {
                state = FINISHED;
            }
        }
    }

    /** Reads a stream as UTF-8 text; returns null when the loader is cancelled meanwhile. */
    static String readText(InputStream in, PlaylistLoader loader) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are collected and decoded only at the end, so a multi-byte UTF-8 character split
        // across two reads still decodes correctly.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            // The cancel check comes after each read and before its bytes are kept; a null loader,
            // as from fetch, never cancels.
            if (loader != null && loader.isCancelled()) {
                return null;
            }
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Builds a playlist: from the screen's resource arrays ({@link #fromResources}), or from the
     * arrays expanded in the background ({@link #expand}), where podcast feeds (RSS enclosures) and
     * playlist files (m3u, pls) are fetched over HTTP and replaced by their entries.
     */
    public static class PlaylistExpander {

        public String id;
        public String folder;
        public String author;
        public String description;
        public String imageUrl;
        public String category;
        public PlaylistSource source = PlaylistSource.MANUAL;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;

        private final List<AudioItem> items = new ArrayList<AudioItem>();
        /**
         * Volatile, so a cancel() from another thread is seen by the loops in expand and
         * addFeedItems, which test it on every step.
         */
        private volatile boolean cancelled;
        private volatile int state = PENDING;
        private boolean failed;

        /**
         * The context is not stored; id and folder stay null unless they are set through the
         * public fields.
         */
        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String folder) {
            this.id = id;
            this.folder = folder;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return state == PENDING;
        }

        public boolean isRunning() {
            return state == RUNNING;
        }

        /** Adds one item per entry of the four resource arrays, without expanding any entry. */
        public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId,
                                              int descriptionsResId, int trackTypesResId) {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesResId);
            String[] titles = res.getStringArray(titlesResId);
            String[] descriptions = res.getStringArray(descriptionsResId);
            String[] types = res.getStringArray(trackTypesResId);
            // One item per file; shorter titles, descriptions or types arrays give "" through
            // at(). Returns this, so build() can be chained.
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i),
                        AudioItem.TrackType.of(at(types, i), files[i])));
            }
            return this;
        }

        /**
         * Adds the entries, replacing each podcast feed or playlist file by the tracks it lists.
         * A fetch that fails marks the expansion failed, so build() returns null.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // The fetches run on the calling thread and block it, so this belongs on a background
            // thread; Android refuses network access on the main thread.
            state = RUNNING;
            try {
                // Cancellation is checked before each entry; a fetch already under way is not
                // interrupted.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    AudioItem.TrackType type = AudioItem.TrackType.of(at(trackTypes, i), files[i]);
                    if (!type.isExpandable()) {
                        items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), type));
                        continue;
                    }
                    // The first fetch or parse that fails leaves the loop through the catch below,
                    // so later entries are skipped and build() returns null, even though earlier
                    // items were collected.
                    String text = fetch(files[i]);
                    if (type == AudioItem.TrackType.PODCAST) {
                        addFeedItems(text, at(titles, i));
                    } else {
                        addPlaylistEntries(text, at(titles, i), at(descriptions, i));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                failed = true;
            } finally {
                state = FINISHED;
            }
            return this;
        }

        /** The built playlist, or null after a failed or cancelled expansion. */
        public Playlist build() {
            if (failed || cancelled) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.folder = folder;
            playlist.author = author;
            playlist.description = description;
            playlist.imageUrl = imageUrl;
            playlist.category = category;
            playlist.source = source;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            // add() gives identity order and makes the first item current, so shuffling afterwards
            // keeps that first item at the head of the order.
            for (AudioItem item : items) {
                playlist.add(item);
            }
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        private static String at(String[] array, int i) {
            // A null or too-short array gives an empty string, never null.
            return array != null && i < array.length ? array[i] : "";
        }

        private String fetch(String uri) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            // Connect timeout 15 s and read timeout 30 s, both in milliseconds; a timeout surfaces
            // as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try {
                // Integer division keeps only the status class: 200 and 206 pass, while 304 or 404
                // throw with the code and the uri in the message.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
                }
                InputStream in = connection.getInputStream();
                try {
                    return readText(in, null);
                } finally {
                    in.close();
                }
            } finally {
                // disconnect runs whether reading succeeded or threw.
                connection.disconnect();
            }
        }

        /** One track per RSS item with an enclosure; the channel title becomes the album. */
        private void addFeedItems(String rss, String feedTitle) throws XmlPullParserException, IOException {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(rss));
            // album starts as the entry's title from the resource arrays and is replaced by a
            // non-empty channel title; channelAuthor backs up items that have no author of their
            // own.
            String album = feedTitle, channelAuthor = "";
            String title = null, text = null, itemDescription = "", enclosure = null, itemAuthor = "", date = "";
            // inItem separates channel-level tags from item-level tags of the same name, such as
            // title and author.
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(name)) {
                        inItem = true;
                        title = null;
                        itemDescription = "";
                        enclosure = null;
                        itemAuthor = "";
                        date = "";
                    } else if (inItem && "enclosure".equals(name)) {
                        enclosure = parser.getAttributeValue(null, "url");
                    }
                    // Every start tag resets text to empty, so an element without text content
                    // still reads as an empty value at its end tag.
                    text = "";
                } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("item".equals(name)) {
                        inItem = false;
                        // An item without a non-empty enclosure url is dropped; a missing title
                        // falls back to that url.
                        if (enclosure != null && enclosure.length() > 0) {
                            AudioItem item = new AudioItem(enclosure, title != null ? title : enclosure,
                                    itemDescription, AudioItem.TrackType.FILE);
                            item.artist = itemAuthor.length() > 0 ? itemAuthor : channelAuthor;
                            item.album = album;
                            // Takes characters 12 to 15 of pubDate, the four-digit year for a date
                            // written as "Day, DD Mon YYYY ..."; a date shorter than 16 characters
                            // gives an empty year.
                            item.year = date.length() >= 16 ? date.substring(12, 16) : "";
                            items.add(item);
                        }
                    } else if (text != null) {
                        String value = text.trim();
                        if ("title".equals(name)) {
                            if (inItem) {
                                title = value;
                            } else if (value.length() > 0) {
                                album = value;
                            }
                        } else if ("description".equals(name) && inItem) {
                            itemDescription = value;
                        } else if ("author".equals(name) || "itunes:author".equals(name)) {
                            if (inItem) {
                                itemAuthor = value;
                            } else {
                                channelAuthor = value;
                            }
                        } else if ("pubDate".equals(name) && inItem) {
                            date = value;
                        }
                    }
                    // text is cleared after every end tag, so a value never carries over into the
                    // next element.
                    text = null;
                }
            }
        }

        /** One live stream per entry of an m3u or pls playlist. */
        private void addPlaylistEntries(String text, String title, String description) {
            String pendingTitle = null;
            // Splits on LF or CRLF and reads both m3u and pls lines: "#EXTINF:duration,Title"
            // names the next uri, "FileN=uri" adds an entry, and "TitleN=name" renames the item
            // added last.
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                String uri = null;
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    pendingTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
                } else if (line.matches("(?i)file\\d+=.*")) {
                    uri = line.substring(line.indexOf('=') + 1).trim();
                } else if (line.matches("(?i)title\\d+=.*") && !items.isEmpty()) {
                    items.get(items.size() - 1).title = line.substring(line.indexOf('=') + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && line.indexOf('=') < 0) {
                    uri = line;
                }
                if (uri != null) {
                    // An #EXTINF title is used once and then cleared; otherwise the entry's title
                    // from the resources applies. Every entry becomes a STREAM item.
                    items.add(new AudioItem(uri, pendingTitle != null ? pendingTitle : title, description,
                            AudioItem.TrackType.STREAM));
                    pendingTitle = null;
                }
            }
        }
    }
}
