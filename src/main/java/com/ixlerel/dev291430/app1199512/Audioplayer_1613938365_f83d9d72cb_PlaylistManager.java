/*
 * Runs playlist jobs on the IntentService worker thread: loading a playlist file, expanding the
 * current playlist from string-array resources, and saving a playlist to a file. Each job records
 * its progress through setStatus, which keeps the status in a field and also writes it to private
 * SharedPreferences, so the static isLoading, isSaving and isExpanding checks can read it from any
 * context. Results and errors go out as local broadcasts. A loaded or expanded playlist is also
 * stored in the static currentPlaylist, which EXPAND and SAVE read, so a load or
 * setCurrentPlaylist has to come first. CANCEL is handled in onStartCommand on the main thread,
 * which sets the flags that onHandleIntent checks after each job's work.
 */
package com.ixlerel.dev291430.app1199512;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1613938365_f83d9d72cb_PlaylistManager extends IntentService {

    /**
     * Builds the LOAD intent for startService. The max age of 0 switches off the staleness check
     * in loadPlaylist, because that check only runs when the max age is above zero.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1613938365_f83d9d72cb_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", playlistFilename);
        intent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1613938365_f83d9d72cb_PlaylistManager() {
        super("Audioplayer_1613938365_f83d9d72cb_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every result and error is sent through broadcastManager, so it must be set here, before
        // any intent is handled.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) &&    // We will wait for playlist saving job to complete, so let's not cancel it
                (this.loader.isRunning() || this.loader.isPending()))        // else we should cancel pending jobs
        {
            this.loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        }
        // An expander that is still running or pending is asked to cancel whatever the status is,
        // unlike the loader, which is left alone while saving.
        if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading reports true from
                // here until a later status replaces it.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME");
                // When the extra is absent the max age defaults to one day. createLoadIntent
                // always sets it to 0.
                final long inputCacheTtlMsec = intent.getLongExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A null or empty filename fails at once with ERROR_LOADING. The error broadcast
                // still carries an empty filename, because broadcastError only skips null.
                if ((filename == null) || ("".equals(filename))) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    Playlist playlist = this.loadPlaylist(filename, inputCacheTtlMsec);
                    // Cancellation is checked only after loading returns, so a cancel that arrives
                    // mid-load turns even a loaded playlist into CANCELLED_LOADING and leaves
                    // currentPlaylist unchanged.
                    if (this.cancelled || ((this.loader != null) && this.loader.isCancelled())
                            || ((this.expander != null) && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before broadcasting, so receivers of
                            // PLAYLIST_LOADED can fetch the playlist with getCurrentPlaylist. The
                            // broadcast itself carries only the filename and id.
                            Audioplayer_1613938365_f83d9d72cb_PlaylistManager.currentPlaylist = playlist;
                            resultIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", filename);
                            resultIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(resultIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without a cancel. The STATUS
                        // extra holds whatever it last set: STALE, NOT_FOUND, ERROR_LOADING, or
                        // still LOADING when the loader reported failure.
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS", status.name());
                        resultIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(resultIntent);
                    }
                }
            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expansion works on the playlist left by an earlier load, expand or
                // setCurrentPlaylist. With none, it fails with ERROR_EXPANDING and an error
                // broadcast with no filename or id.
                final Playlist containerPlaylist = Audioplayer_1613938365_f83d9d72cb_PlaylistManager.currentPlaylist;
                if (containerPlaylist != null) {
                    String playlistId = containerPlaylist.id;

                    // String-array resources listing the files, titles, descriptions and track types to expand
                    final int filesResId = intent.getIntExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String playlistFilename = intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME");
                    // A save after expansion needs SAVE_AFTER_EXPANDING set to true and a filename
                    // other than "". A null filename passes this test, and savePlaylist then
                    // reports ERROR_SAVING.
                    final boolean mustSave = !"".equals(playlistFilename) && intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel that arrived before this point skips the expansion entirely,
                    // leaving playlist null.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, containerPlaylist.id);
                    } else {
                        if (containerPlaylist != null) {
                            final Resources res = this.getResources();
                            if (res != null) {
                                // The expander is kept in the field so onStartCommand and
                                // onDestroy can cancel it while expand runs on this thread. The
                                // container's author, description, category and image URL are
                                // copied onto it before expanding.
                                this.expander = new Playlist.PlaylistExpander(containerPlaylist.id,
                                        containerPlaylist.folder);
                                if (this.expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    expander.author = containerPlaylist.author;
                                    expander.description = containerPlaylist.description;
                                    expander.category = containerPlaylist.category;
                                    expander.imageUrl = containerPlaylist.imageUrl;
                                    playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // A cancel during expand is detected here, after the work, and it takes
                    // precedence over a playlist that was built.
                    if ((this.expander != null) && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            this.setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is given the container playlist, not the expanded one,
                            // and before currentPlaylist is replaced.
                            AudioService.onPlaylistExpanded(containerPlaylist);
                            if (playlist != null) {
                                Intent resultIntent = new Intent();
                                resultIntent.setAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // From here currentPlaylist is the expanded playlist, so a later
                                // SAVE writes this one.
                                Audioplayer_1613938365_f83d9d72cb_PlaylistManager.currentPlaylist = playlist;
                                resultIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcastManager.sendBroadcast(resultIntent);
                            }
                            // The save runs on the same worker thread after the broadcast, moving
                            // the status from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING.
                            if (mustSave) {
                                savePlaylist(playlist, playlistFilename);
                            }
                        } else {
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            this.broadcastError(null, playlistId);
                        }
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds. With no playlist or no filename,
                // savePlaylist reports ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audioplayer_1613938365_f83d9d72cb_PlaylistManager.currentPlaylist,
                        intent.getStringExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        // super still queues the intent, so CANCEL also passes through onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the file with a new loader kept in the field so it can be cancelled. It rejects the
     * result as STALE when the max age is positive and the file's timestamp lies in the future or
     * further back than the max age. For example, with a max age of 86,400,000 ms and a timestamp
     * 90,000,000 ms before now, the age exceeds the limit and the method returns null. A timestamp
     * 1,000 ms ahead gives an age of -1000, which is also STALE.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeInMilliseconds) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // now is taken before load, so the time spent loading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                loader.load(this, playlistFilename);

                // A cancelled or failed load returns null without setting a status. The caller's
                // cancel check picks up the cancelled case.
                if (loader.isCancelled() || loader.isFailed()) {
                    return null;
                }

                long lastModified = loader.timestamp;
                long age = now - lastModified;
                if ((maxAgeInMilliseconds > 0) && ((age < 0) || (age > maxAgeInMilliseconds))) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                } else {
                    playlist = loader.createPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The action and broadcast strings in this class start with this prefix. The extra keys use a
     * different one.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.";
    }

    /**
     * Every status change goes through here, so the field and the stored value stay in step.
     * commit writes synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.persistStatus("STATUS", newStatus);
    }

    /**
     * The status is stored by enum name, and readStatus parses it back with valueOf. Renaming a
     * PlaylistStatus constant makes an already stored name throw IllegalArgumentException there.
     */
    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = this.getSharedPreferences("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void savePlaylist(Playlist playlist, String saveFilename) {
        // With a null playlist or a null or empty filename, nothing is written and ERROR_SAVING is
        // broadcast.
        if ((playlist == null) ||
                (saveFilename == null) ||
                ("".equals(saveFilename))) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(saveFilename, null);
        } else {
            this.setStatus(PlaylistStatus.SAVING);
            // The new loader replaces the field while the status is SAVING, so onDestroy leaves it
            // alone, but a CANCEL in onStartCommand still sets its cancel mode.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, saveFilename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(saveFilename);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(saveFilename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.broadcast.PLAYLIST_SAVED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", playlistFilename);
        this.broadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * The STATUS extra is always the current status field, so callers set the status before
     * calling. The filename and id extras are added only when they are not null.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.STATUS", status.name());
        if (playlistFilename != null) {
            resultIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if (playlistId != null) {
            resultIntent.putExtra("com.ixlerel.dev291430.app1199512.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(resultIntent);
    }


    /**
     * Reads the persisted status, which outlives a service instance. It returns UNKNOWN when
     * nothing is stored, and the last written status stays in place until another job writes one.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus statusValue = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences("com.ixlerel.dev291430.app1199512.Audioplayer_1613938365_f83d9d72cb.PlaylistManager", Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains("STATUS")) {
            statusValue = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return statusValue;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus statusValue = readStatus(contextWrapper);
        return ((statusValue == PlaylistStatus.LOADING) || (statusValue == PlaylistStatus.EXPANDING));
    }

    /**
     * Counts EXPANDING as well as SAVING.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus statusValue = readStatus(contextWrapper);
        return ((statusValue == PlaylistStatus.SAVING) || (statusValue == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusValue = readStatus(contextWrapper);
        return (statusValue == PlaylistStatus.EXPANDING);
    }

    /**
     * currentPlaylist is static, so it is shared by every service instance and caller in the
     * process, and it is not persisted.
     */
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1613938365_f83d9d72cb_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1613938365_f83d9d72cb_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * The fields below are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
}
