/*
 * Keeps cache items in an access-ordered LinkedHashMap, so every get moves an item to the end and
 * the first entry is always the least recently used. put evicts from the front when the size
 * passes capacity and deletes the evicted item's file in the cache directory. Setters create items
 * on demand through item(), and state changes reach statusListener after the lock is released.
 * load and save convert the map to and from a JSON object with "directory" and an "items" array of
 * key, fileName, downloaded, state and progress.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Context;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache: cache items by source uri, most recently used last, and the directory holding
 * their files. Saved to and loaded from a private JSON file by name. When more items than its
 * capacity are added, the least recently used are dropped and their files deleted.
 */
public class AudioCacheMap {

    /** Told when the map has deleted the file of an item it dropped. */
    public interface DeleteListener {
        void onDeleted(String sourceUri, String filePath, boolean result);
    }

    /** A shared map with nothing in it, standing for "no cache". */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Read once into a local in notifyStatus and called without the map's lock held.
     */
    public CacheConnection.StatusListener statusListener;
    public DeleteListener deleteListener;

    private final int capacity;
    /**
     * The third argument true orders entries by access, which makes get a structural change; that
     * is why readers are synchronized too.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true);
    private String directory;

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCapacity(), null);
    }

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
        File root = Environment.getExternalStorageDirectory();
        // Fixed under external storage by the Java package name, e.g.
        // <storage>/Android/data/com.ixlerel.dev291430.app1199512/cache/audio; load can replace it
        // from the saved file.
        directory = new File(root, "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/cache/audio").getAbsolutePath();
    }

    public synchronized boolean contains(String sourceUri) {
        // containsKey does not count as an access, so this check leaves the order alone.
        return sourceUri != null && items.containsKey(sourceUri);
    }

    /** A copy of the item for sourceUri, or an empty item when there is none. */
    public synchronized CacheItem getItem(String sourceUri) {
        CacheItem item = items.get(sourceUri);
        // A miss does not create an item; the copy keeps callers from changing the stored item
        // outside the lock.
        return item != null ? item.copy() : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getState(String sourceUri) {
        CacheItem item = items.get(sourceUri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    /** True when the item for sourceUri has a downloaded local copy. */
    public synchronized boolean isCached(String sourceUri) {
        CacheItem item = items.get(sourceUri);
        // A file name set before the download finishes does not count, since downloaded must also
        // be true.
        return item != null && item.downloaded && item.fileName.length() > 0;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * The absolute path of a file in the cache directory: the local copy of the item keyed by
     * name, or else the file called name. Empty when the item has no file.
     */
    public synchronized String getFilePath(String name) {
        CacheItem item = items.get(name);
        // A name that is not a key is passed through fileNameOf and looked up directly in the
        // directory.
        String fileName = item != null ? item.fileName : AudioCacheService.fileNameOf(name);
        if (fileName == null || fileName.length() == 0) {
            return "";
        }
        return new File(directory, fileName).getAbsolutePath();
    }

    public synchronized String getItemFileName(String sourceUri) {
        CacheItem item = items.get(sourceUri);
        return item != null ? item.fileName : "";
    }

    /** A new path in the cache directory for the local copy of sourceUri, keeping its extension. */
    public String createFilePath(String sourceUri) {
        String name = AudioCacheService.fileNameOf(sourceUri);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        // Only a dot followed by 1 to 5 letters or digits counts: "song.mp3?x=1" keeps ".mp3",
        // while "a.backup12" or "noext" get none.
        if (!extension.matches("\\.[A-Za-z0-9]{1,5}")) {
            extension = "";
        }
        // The base is the uri's hashCode in hex; while that file exists, _1, _2 and so on are
        // tried, e.g. 1a2b3c.mp3 then 1a2b3c_1.mp3.
        String base = Integer.toHexString(sourceUri.hashCode());
        File file = new File(directory, base + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(directory, base + "_" + i + extension);
        }
        return file.getAbsolutePath();
    }

    public synchronized void setFilePath(String sourceUri, String path) {
        // Only the file name part is stored; getFilePath joins the directory back on.
        item(sourceUri).fileName = AudioCacheService.fileNameOf(path);
    }

    public synchronized void setDownloaded(String sourceUri, boolean downloaded) {
        item(sourceUri).downloaded = downloaded;
    }

    public void setState(String sourceUri, CacheItem.CacheState state) {
        synchronized (this) {
            item(sourceUri).state = state;
        }
        // The listener runs after the synchronized block, so the map's lock is not held while it
        // works.
        notifyStatus(sourceUri, state);
    }

    public synchronized void setProgress(String sourceUri, int progress) {
        item(sourceUri).progress = progress;
    }

    public void setProgressState(String sourceUri, int progress, CacheItem.CacheState state) {
        synchronized (this) {
            CacheItem item = item(sourceUri);
            item.progress = progress;
            item.state = state;
        }
        notifyStatus(sourceUri, state);
    }

    private void notifyStatus(String sourceUri, CacheItem.CacheState state) {
        CacheConnection.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(sourceUri, state);
        }
    }

    /** Copies into this map the items of other that this map does not have. */
    public void mergeFrom(AudioCacheMap other) {
        List<Map.Entry<String, CacheItem>> entries;
        // other's entries are copied under other's lock and added under this one, so the two locks
        // are never held together.
        synchronized (other) {
            entries = new ArrayList<Map.Entry<String, CacheItem>>(other.items.entrySet());
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                if (!items.containsKey(entry.getKey())) {
                    // Added in other's order, least recently used first; each add may evict this
                    // map's own eldest items and delete their files.
                    put(entry.getKey(), entry.getValue().copy());
                }
            }
        }
    }

    /** The item for sourceUri, created when missing. */
    private CacheItem item(String sourceUri) {
        // Unlike getItem, a miss here adds a new item, which may push out the eldest.
        CacheItem item = items.get(sourceUri);
        if (item == null) {
            item = new CacheItem();
            put(sourceUri, item);
        }
        return item;
    }

    /** Adds an item and drops the least recently used ones past the capacity, deleting their files. */
    private void put(String sourceUri, CacheItem item) {
        items.put(sourceUri, item);
        while (items.size() > capacity) {
            Map.Entry<String, CacheItem> eldest = items.entrySet().iterator().next();
            items.remove(eldest.getKey());
            CacheItem dropped = eldest.getValue();
            // A file is deleted only when it exists, and only then is deleteListener told, with
            // the result of File.delete.
            if (dropped.fileName.length() > 0) {
                File file = new File(directory, dropped.fileName);
                if (file.exists()) {
                    boolean result = file.delete();
                    if (deleteListener != null) {
                        deleteListener.onDeleted(eldest.getKey(), file.getAbsolutePath(), result);
                    }
                }
            }
        }
    }

    /**
     * Replaces the content with the map saved as fileName. A missing file throws
     * FileNotFoundException; a cancelled load stops early and leaves the map partly filled.
     */
    public void load(Context context, String fileName, Cancellable cancellable) throws IOException {
        // openFileInput reads from the app's private files and throws FileNotFoundException for a
        // missing name.
        InputStream in = context.openFileInput(fileName);
        String text;
        try {
            text = Playlist.readText(in, null);
        } finally {
            in.close();
        }
        try {
            JSONObject json = new JSONObject(text);
            synchronized (this) {
                // The map is cleared and the directory replaced before "items" is read, so a file
                // without that array leaves the map empty when the IOException is thrown.
                items.clear();
                directory = json.optString("directory", directory);
                JSONArray array = json.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    if (cancellable != null && cancellable.isCancelled()) {
                        return;
                    }
                    JSONObject entry = array.getJSONObject(i);
                    CacheItem item = new CacheItem();
                    item.fileName = entry.optString("fileName");
                    item.downloaded = entry.optBoolean("downloaded");
                    // A missing state reads as NONE, a missing progress as 0 and a missing
                    // fileName as "".
                    item.state = CacheItem.CacheState.valueOf(entry.optString("state", CacheItem.CacheState.NONE.name()));
                    item.progress = entry.optInt("progress");
                    // Entries go through put, so a file holding more items than capacity keeps
                    // only the last ones and deletes the others' files.
                    put(entry.getString("key"), item);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Writes the map as fileName; a cancelled save writes nothing. */
    public void save(Context context, String fileName, Cancellable cancellable) throws IOException {
        String text;
        try {
            JSONObject json = new JSONObject();
            json.put("directory", directory);
            JSONArray array = new JSONArray();
            synchronized (this) {
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    if (cancellable != null && cancellable.isCancelled()) {
                        return;
                    }
                    CacheItem item = entry.getValue();
                    JSONObject object = new JSONObject();
                    object.put("key", entry.getKey());
                    object.put("fileName", item.fileName);
                    object.put("downloaded", item.downloaded);
                    object.put("state", item.state.name());
                    object.put("progress", item.progress);
                    array.put(object);
                }
            }
            json.put("items", array);
            text = json.toString();
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
        // The text is built in full before the file is opened, so a JSON error or a cancel leaves
        // the previous file as it was; MODE_PRIVATE replaces its content.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
