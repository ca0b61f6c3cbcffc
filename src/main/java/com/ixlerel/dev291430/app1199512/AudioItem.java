/*
 * Holds a track's uri, texts and TrackType, and converts them to and from JSON and Parcel using
 * the same seven fields. The type decides whether the uri is treated as a URL for isRemote and
 * isDownloadable, and STREAM marks a live stream. Two items are the same track when their uri and
 * title match, whatever the object.
 */
package com.ixlerel.dev291430.app1199512;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist: an asset file (uri relative to the playlist's folder) or a remote file
 * or live stream (uri is a URL). Parcelable, so it travels in bundles and intents.
 */
public class AudioItem implements Parcelable {

    /**
     * Kind of a track, as named in a screen's track types array: "asset", "file", "stream"
     * (live), "podcast" (RSS feed) or "playlist" (m3u/pls); the last two are expanded by the
     * playlist manager.
     */
    public enum TrackType {
        ASSET, FILE, STREAM, PODCAST, PLAYLIST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        boolean isExpandable() {
            return this == PODCAST || this == PLAYLIST;
        }

        /** Parses a type name; an unknown or empty name is guessed from the uri. */
        static TrackType of(String name, String uri) {
            if (name != null) {
                for (TrackType type : values()) {
                    // Case and surrounding spaces are ignored, so " stream " gives STREAM.
                    if (type.name().equalsIgnoreCase(name.trim())) {
                        return type;
                    }
                }
            }
            return looksLikeUrl(uri) ? FILE : ASSET;
        }
    }

    public String uri;
    public String title;
    public String description;
    public String artist = "";
    public String album = "";
    public String year = "";
    public TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) {
        // Null texts become "" so later length and equals calls need no null checks; the type
        // itself may be null.
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type;
    }

    /** A placeholder for "no item", equal to no real track. */
    public static AudioItem empty() {
        // Its empty uri makes isSameAs false against any item, itself included.
        return new AudioItem("", "", "", TrackType.FILE);
    }

    private static boolean looksLikeUrl(String uri) {
        return uri != null && uri.matches("(?i)^[a-z][a-z0-9+.-]*://.+");
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** True when the uri is a web address that can be shown or shared. */
    public boolean isRemote() {
        return !isAsset() && looksLikeUrl(uri);
    }

    /** True for a remote file that can be copied into the cache (callers also exclude live streams). */
    public boolean isDownloadable() {
        return !isAsset() && uri.matches("(?i)^(https?|ftp)://.+");
    }

    public boolean isSameAs(AudioItem other) {
        // The same uri under two titles counts as two different tracks.
        return other != null && uri.length() > 0 && uri.equals(other.uri) && TextUtils.equals(title, other.title);
    }

    /** Null-safe {@link #isSameAs}; two nulls are not the same track. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a != null && a.isSameAs(b);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uri", uri);
        json.put("title", title);
        json.put("description", description);
        json.put("artist", artist);
        json.put("album", album);
        json.put("year", year);
        json.put("type", type.name());
        return json;
    }

    static AudioItem fromJson(JSONObject json) throws JSONException {
        // uri and type are required and throw JSONException when absent, while the other fields
        // default to ""; an unknown type name makes valueOf throw IllegalArgumentException.
        AudioItem item = new AudioItem(json.getString("uri"), json.optString("title"), json.optString("description"),
                TrackType.valueOf(json.getString("type")));
        item.artist = json.optString("artist");
        item.album = json.optString("album");
        item.year = json.optString("year");
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel exactly.
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // The type is passed as null and set below, because it comes last in the parcel.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.type = TrackType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
