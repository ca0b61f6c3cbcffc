/*
 * Reads its rows straight from a Playlist and shows each track's state from AudioCacheService's
 * records. While attached to a RecyclerView it binds the cache service and listens for the cache
 * broadcasts. The connection and every broadcast trigger a full notifyDataSetChanged, and
 * detaching undoes both. Rows fall back to the no-cache look whenever the service is not
 * connected. Icons and menu entries also depend on the playlist's cursor and playbackState, which
 * the adapter does not watch, so changes there show only after a refresh.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a playlist in a RecyclerView, one row per track (layout given by the screen, with the
 * views R.id.row_title, R.id.row_cache_state and R.id.row_progress): its title, its cache state
 * and its progress. A tap plays the track (ItemClickListener); a long tap opens the track's
 * context menu: the screen's entries (OnTrackMenuListener) and then the cache and playback
 * entries below, each with the track's position as item id. The screen's
 * onContextItemSelected handles them all.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackViewHolder> {

    /** Context menu groups of the entries the adapter adds. */
    static final int MENU_DOWNLOAD_AND_PLAY = 11;
    static final int MENU_DOWNLOAD = 12;
    static final int MENU_CANCEL_DOWNLOAD = 13;
    static final int MENU_PLAY = 14;
    static final int MENU_RESUME = 15;
    static final int MENU_PAUSE = 16;
    static final int MENU_STOP = 17;
    static final int MENU_REWIND = 18;
    static final int MENU_DELETE_FROM_CACHE = 19;

    /** Broadcasts of the cache service after which the rows are shown again. */
    private static final String[] CACHE_BROADCASTS = {
            "com.ixlerel.dev291430.app1199512.AudioCache.broadcast.DOWNLOADING",
            "com.ixlerel.dev291430.app1199512.AudioCache.broadcast.DOWNLOADED",
            "com.ixlerel.dev291430.app1199512.AudioCache.broadcast.ALREADY_IN_CACHE",
            "com.ixlerel.dev291430.app1199512.AudioCache.broadcast.CANCELLED",
            "com.ixlerel.dev291430.app1199512.AudioCache.broadcast.DELETED",
            "com.ixlerel.dev291430.app1199512.AudioCache.broadcast.ERROR",
            "com.ixlerel.dev291430.app1199512.AudioCache.broadcast.LOADED",
            "com.ixlerel.dev291430.app1199512.AudioCache.broadcast.STATUS_CHANGE",
    };

    /** Called when a row is tapped. */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /** Called to fill the context menu of a long-tapped row with the screen's entries. */
    public interface OnTrackMenuListener {
        void onCreateTrackMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final ItemClickListener itemClickListener;
    private final OnTrackMenuListener trackMenuListener;
    private final int rowLayout;
    private Playlist playlist;
    /**
     * Set only while connected: null before the bind completes, after a disconnect and after
     * detaching. Every lookup checks it for null.
     */
    private AudioCacheService cacheService;
    /**
     * Records whether bindService succeeded, so unbindService is called only for a live binding.
     */
    private boolean cacheBound;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the service's ServiceBinder, and the service comes from its
            // serviceRef. All rows are rebound so cache icons replace the no-cache look shown
            // before connecting.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Rows keep their current look until the next rebind, which then shows no cache state.
            cacheService = null;
        }
    };

    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any cache broadcast rebinds every row; the intent's contents are not read.
            notifyDataSetChanged();
        }
    };

    public PlaylistAdapter(Context context, ItemClickListener itemClickListener,
                           OnTrackMenuListener trackMenuListener, Playlist playlist, int rowLayout) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.trackMenuListener = trackMenuListener;
        // playlist may be null; the adapter then shows no rows.
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The track at position, or null outside the list. */
    public Object getItem(int position) {
        // Callers cast the result to AudioItem; null outside the list makes onBindViewHolder and
        // the menu code skip the row.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return null;
        }
        return playlist.getItem(position);
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The rows show the cache service's records, so the adapter keeps it bound while shown.
        cacheBound = context.bindService(new Intent(context, AudioCacheService.class), cacheConnection,
                                         Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        for (String action : CACHE_BROADCASTS) {
            filter.addAction(action);
        }
        // The default category does not shut out broadcasts without categories, because only the
        // intent's own categories have to be in the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered with the local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager in this process reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(cacheReceiver, filter);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unregistering first stops broadcasts from refreshing rows after detach. Unbinding does
        // not call onServiceDisconnected, so cacheService is cleared here directly.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cacheReceiver);
        if (cacheBound) {
            context.unbindService(cacheConnection);
            cacheBound = false;
        }
        cacheService = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        AudioItem item = (AudioItem) getItem(position);
        if (item == null) {
            return;
        }
        // A null or empty title shows the uri instead.
        holder.title.setText(item.title != null && item.title.length() > 0 ? item.title : item.uri);
        CacheItem cacheItem = getCacheItem(item);
        holder.state.setImageResource(getStateIcon(position, cacheItem));
        // Example: a QUEUED record shows an indeterminate bar; a record with progress 40 that is
        // neither queued nor downloading shows a determinate bar at 40; progress 0 while not
        // downloading hides the bar.
        boolean downloading = cacheItem != null && (cacheItem.state == CacheItem.CacheState.QUEUED
                                                    || cacheItem.state == CacheItem.CacheState.DOWNLOADING);
        int progress = cacheItem != null ? cacheItem.progress : 0;
        holder.progress.setIndeterminate(downloading);
        holder.progress.setProgress(progress);
        holder.progress.setVisibility(downloading || progress > 0 ? View.VISIBLE : View.GONE);
    }

    /** The cache record of a track, or null when the cache service has none. */
    private CacheItem getCacheItem(AudioItem item) {
        // containsItem is asked before getItem, so a uri without a record gives null.
        if (cacheService == null || item.uri == null || !cacheService.containsItem(item.uri)) {
            return null;
        }
        return cacheService.getItem(item.uri);
    }

    private boolean isPlayingAt(int position) {
        // Reached only after getItem found the track, so playlist is non-null here.
        return playlist.isCurrentIndex(position) && playlist.playbackState == AudioService.PlaybackState.Playing;
    }

    private boolean isPausedAt(int position) {
        return playlist.isCurrentIndex(position) && playlist.playbackState == AudioService.PlaybackState.Paused;
    }

    /** One icon per state: playing or paused (current track), else the cache state. */
    private int getStateIcon(int position, CacheItem cacheItem) {
        // Playback state outranks cache state: a paused current track that is also downloaded
        // shows the paused icon.
        if (isPlayingAt(position)) {
            return R.drawable.ic_cache_playing;
        }
        if (isPausedAt(position)) {
            return R.drawable.ic_cache_paused;
        }
        if (cacheItem == null) {
            return R.drawable.ic_cache_none;
        }
        // downloaded outranks the record's state, and any state other than QUEUED, DOWNLOADING or
        // ERROR shows the no-cache icon.
        if (cacheItem.downloaded) {
            return R.drawable.ic_cache_downloaded;
        }
        switch (cacheItem.state) {
            case QUEUED:
                return R.drawable.ic_cache_queued;
            case DOWNLOADING:
                return R.drawable.ic_cache_downloading;
            case ERROR:
                return R.drawable.ic_cache_error;
            default:
                return R.drawable.ic_cache_none;
        }
    }

    /** Adds the cache and playback entries that fit the track's state. */
    void addTrackMenuEntries(ContextMenu menu, int position) {
        AudioItem item = (AudioItem) getItem(position);
        if (item == null) {
            return;
        }
        // Exactly one of pause, resume or play leads the menu, with stop added for a current track
        // that is playing or paused.
        if (isPlayingAt(position)) {
            menu.add(MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
            menu.add(MENU_STOP, position, 0, R.string.audio_context_menu_stop);
        } else if (isPausedAt(position)) {
            menu.add(MENU_RESUME, position, 0, R.string.audio_context_menu_resume);
            menu.add(MENU_STOP, position, 0, R.string.audio_context_menu_stop);
        } else {
            menu.add(MENU_PLAY, position, 0, R.string.audio_context_menu_play);
        }
        CacheItem cacheItem = getCacheItem(item);
        // Cache entries appear only for downloadable tracks that are not live streams: delete when
        // downloaded, cancel while queued or downloading, otherwise the two download entries.
        if (item.isDownloadable() && !item.type.isLiveStream()) {
            if (cacheItem != null && cacheItem.downloaded) {
                menu.add(MENU_DELETE_FROM_CACHE, position, 0, R.string.audio_context_menu_delete_from_cache);
            } else if (cacheItem != null && (cacheItem.state == CacheItem.CacheState.QUEUED
                                             || cacheItem.state == CacheItem.CacheState.DOWNLOADING)) {
                menu.add(MENU_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
            } else {
                menu.add(MENU_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(MENU_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
            }
        }
        // Rewind is offered whenever the record's progress is above zero, whatever entries were
        // added above.
        if (cacheItem != null && cacheItem.progress > 0) {
            menu.add(MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
        }
    }

    /**
     * Not static, so each row reaches the adapter's listeners and addTrackMenuEntries.
     */
    final class TrackViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        final TextView title;
        final ImageView state;
        final ProgressBar progress;

        TrackViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            state = (ImageView) row.findViewById(R.id.row_cache_state);
            progress = (ProgressBar) row.findViewById(R.id.row_progress);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed; it is passed on as it is.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            // Without a position no entries are added, so the menu stays empty.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (trackMenuListener != null) {
                // The screen's entries go in before the adapter's, so they appear first in the
                // menu.
                trackMenuListener.onCreateTrackMenu(menu, position);
            }
            addTrackMenuEntries(menu, position);
        }
    }
}
