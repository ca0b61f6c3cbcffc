package com.ixlerel.dev291430.app1199512;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Audio cache service that coordinates FileDownloader, AudioCacheLoader, AudioCacheSaver and AudioCacheUpdater
 * operations on the current audio cache map.
 */

/*
 * This service monitors several ad-hoc services to operate on the AudioCache. The CacheConnection provides an interface
 * to manipulate the cache.
 */
public class AudioCacheService extends Service
    implements CacheConnection
{
	/**
	 * Static, so registered maps survive this service instance being destroyed and recreated in
	 * the same process. Created lazily by putCache and null until the first registration.
	 */
	private static Map<String,AudioCacheMap> cacheMap; // active caches indexed by filename
	private AudioCacheMap cache; // current cache in use
	private String currentFileName = "";						// filename (without path) of the current cache file
	private AudioCacheSaverReceiver saverReceiver;				// saving completion broadcast receiver
	private AudioCacheLoaderReceiver loaderReceiver;			// loading completion broadcast receiver
	private AudioCacheUpdaterReceiver updaterReceiver;			// updater completion broadcast receiver
	private FileDownloaderReceiver downloaderReceiver;			// downloading notifications broadcast receiver
	private String savingFileName;								// filename (without path) of an item which is being saved if such process is in progress
	private String loadingFileName;								// filename (without path) of an item which is being loaded if such process is in progress
	private String pendingFileName = "";						// filename (without path) of an item which is loaded after a pending save process is finished 
	LocalBroadcastManager broadcastManager;	// local broadcast manager used for internal service coordination
	private CacheConnection.StatusListener externalListener;				// external listener that is notified of status changes
	private NotificationManager notificationManager;			// android OS notification system manager
	private NotificationCompat.Builder notificationBuilder;					// download notification

	/**
	 * Capacity of the cache map.
	 */
	private static final int DEFAULT_CAPACITY = 1024;
	
	private long lastSaveTime; // last time the cache was saved;
	private long lastChangeTime; // last time a cache item state was changed and the cache would benefit from being saved

	private Set<String> pendingDownloads; // set of files on which a download operation is currently pending
	private int foregroundCount; // reference count of foreground download notifications 
	
	/**
	 * Turns the result of deletions done by the map itself into a DELETED or ERROR broadcast.
	 */
	private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
		@Override
		public final void onDeleted(String sourceUri, String filePath, boolean result) {
			if (result)
				broadcastDeleted(sourceUri, filePath);
			else
				broadcastErrorMessage(sourceUri, getString(R.string.unable_to_delete_file, filePath));  
		}
	};
	{	
		// This initializer runs in textual order with the field initializers: after deleteListener
		// is assigned and before statusListener is. Moving it above deleteListener would hand the
		// map a null listener. The status listener is attached in onCreate for that reason.
		cache = new AudioCacheMap(DEFAULT_CAPACITY, deleteListener);	
	}


	// listener attached to the current cache map to broadcast status changes
	private CacheConnection.StatusListener statusListener = new CacheConnection.StatusListener() {
		@Override
		public final void onStatusChanged(String fileName, CacheItem.CacheState state) {
			// Any state change marks the cache as dirty for hasUnsavedChanges.
			lastChangeTime = System.currentTimeMillis();

			// sending a broadcast to notify activities
			{
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.STATUS_CHANGE");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.STATUS", state.name());
				broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILE", fileName);
				broadcastManager.sendBroadcast(broadcastIntent);
			}

			// send to external listener if any
			if (externalListener != null)
				externalListener.onStatusChanged(fileName, state);
		}

	};
	
	static int getDefaultCapacity()
	{
		return DEFAULT_CAPACITY;
	}
    
    private void broadcastAlreadyInCache(String sourceUri, String filePath)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.ALREADY_IN_CACHE");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", sourceUri);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH", filePath);
		broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    final void broadcastCancelled(String fileName)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME", fileName); 
		broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    final void broadcastDeleted(String sourceUri, String filePath)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.DELETED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", sourceUri);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH", filePath);
		broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    final void broadcastDownloaded(String sourceUri, String filePath)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.DOWNLOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", sourceUri);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH", filePath);
		broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    final void broadcastError()
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILE", "");
		broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    final void broadcastErrorMessage(String sourceUri, String message)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE", message);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILE", sourceUri);
		broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    final void broadcastLoaded(String fileName)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME", fileName); 
		broadcastManager.sendBroadcast(broadcastIntent);
    }
    
	/*
	 * Attempts to start a load operation. 
	 */
	final void startLoading(String fileName) 
	{
		// loadingFileName stays set until the loader reports back, so repeated requests for the
		// same file start only one load.
		if (fileName == null || fileName.length() == 0 || fileName.equals(loadingFileName))
			return; // no file to load or already loading the last specified file

		Intent loadIntent = new Intent(this, AudioCacheLoader.class);
		loadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME", fileName);

		loadingFileName = fileName;

		startService(loadIntent);
		
		// A pending load that has now been started no longer needs to wait for the save.
		if (fileName.equals(pendingFileName))
			pendingFileName = "";
	}

	private void addPendingDownload(String sourceUri)
	{
		if (pendingDownloads == null)
			pendingDownloads = new ArraySet<String>();
		
		// ArraySet ignores duplicates, so the DOWNLOADING broadcast adding an already queued
		// source changes nothing.
		pendingDownloads.add(sourceUri);
	}

	private void removePending(String sourceUri)
	{
		if (pendingDownloads != null)
		{
			pendingDownloads.remove(sourceUri);
			
			// An empty set is dropped to null; isPending treats null as nothing pending.
			if (pendingDownloads.isEmpty())
				pendingDownloads = null;
		}
	}
	
	final boolean isPending(String sourceUri)
	{
		return pendingDownloads != null && sourceUri != null && pendingDownloads.contains(sourceUri);
	}
	
    /**
     * Guesses the filename part of a path in a relatively naive way, by searching for the last file separator and returning the filename part
     * @param fileName path to file name, may be null
     * @return the filename or an empty string if the parameter was null; no additional validation is performed
     */
    static String fileNameOf(String fileName)
    {
    	if (fileName == null)
    		return "";
    	
    	// A forward slash wins over a backslash when both appear. "a/b\c.mp3" gives "b\c.mp3",
    	// "x\y\c.mp3" gives "c.mp3", and a path ending in a separator gives an empty string.
    	int fIndex = fileName.lastIndexOf('/');
    	
    	if (fIndex < 0)
    		fIndex = fileName.lastIndexOf('\\');
    	
    	if (fIndex >= 0)
    		fileName = fileName.substring(fIndex + 1);
    	
    	return fileName;
    }

	/*
	 * Saves the current cache if it has unsaved changes.
	 */
	private void saveIfChanged()
	{
    	if (hasUnsavedChanges())
    		saveItem(currentFileName);
	}

	private boolean hasUnsavedChanges()
	{
		// The comparison is strict: a change stamped in the same millisecond as the last SAVED
		// broadcast counts as saved. lastSaveTime is taken when SAVED arrives, not when the save
		// is started.
		return lastChangeTime > lastSaveTime;
	}
	
	private void saveItem(String fileName)
	{
		startSaving(fileName, cache);
	}

	/*
	 * Attempts to start a save operation on the specified cache using the specified filename.
	 */
	private void startSaving(String filename, AudioCacheMap cache) 
	{
		if (filename == null || filename.length() == 0 || cache == null || filename.equals(savingFileName))
			return; // no file name or cache to save or already saving to the specified filename

		Intent saveIntent = new Intent(this, AudioCacheSaver.class);

		// The map is registered under the target name before the saver starts, so getCache can
		// find it by that name.
		putCache(filename, cache);
		saveIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME", filename);
		
		// Set before the start so another request for the same name returns early until the
		// saver's SAVED, CANCELLED or ERROR broadcast clears it.
		savingFileName = filename;
		// Started as a foreground service. From Android 8 on, the started service has to call
		// startForeground shortly afterwards or the system stops it.
		ContextCompat.startForegroundService(this, saveIntent);
	}


	// replacing the current cache with a new one, attaching appropriate listeners and loading the part of the current cache from disk
	private void setCurrentFile(String fileName, boolean checkLoadPending)
	{
		// if another cache map is already loaded with the same filename then reuse that one
		AudioCacheMap existing = getCache(fileName);
		
		if (existing == null)
		{
			AudioCacheMap previous = cache;
			// create a new cache map and attach listeners
			cache = new AudioCacheMap(DEFAULT_CAPACITY, deleteListener);
			if (checkLoadPending && previous != null) // merge the previous cache into the new one
				cache.mergeFrom(previous);
			// The delete listener comes through the constructor, so only the status listener needs
			// setting.
			cache.statusListener = statusListener; 
			
			putCache(fileName, cache);

			
			// load the item from disk into the current cache map
			startLoading(fileName);
		}
		else
		{
			// attach listeners and keep the old cache
			existing.deleteListener = deleteListener;
			// Listeners are reattached because a map taken from the static registry may carry
			// those of an earlier service instance.
			existing.statusListener = statusListener;
			
			// Merging only happens when requested; a plain switch keeps the reused map as it is.
			if (checkLoadPending && cache != null && existing != cache) // merge the previous cache into the reused one
				existing.mergeFrom(cache);
			
			cache = existing;
		}
		
		currentFileName = fileName; // save current filename to allow CacheItem operations 
	}

	public static void putCache(String fileName, AudioCacheMap cache)
	{
		// An empty or null name is ignored. A null cache removes the entry, since
		// ConcurrentHashMap accepts no null values.
		if (fileName == null || fileName.length() <= 0)
			return;
		
		if (cacheMap == null)
			cacheMap = new ConcurrentHashMap<String,AudioCacheMap>();
		
		if (cacheMap == null)
			return;
	
		if (cache != null)
			cacheMap.put(fileName, cache);
		else
			cacheMap.remove(fileName);
	}
	
	public static AudioCacheMap getCache(String fileName)
	{
		if (fileName == null || fileName.length() <= 0 || cacheMap == null)
			return null;

		return cacheMap.get(fileName);
	}
	
	/*
	 * Records in the preferences that the cache file was not found, so that it is not requested for merging again.
	 */
	private static void markNotFound(Context context, String fileName)
	{
		if (fileName == null || fileName.length() <= 0)
			return;
		
		SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);

		if (prefs == null)
			return;
		
		SharedPreferences.Editor editor = prefs.edit();
		
		if (editor != null)
		{
			// The key, "notfound_" plus the name, must match the one read in requestLoad. apply
			// writes asynchronously.
			editor.putBoolean("notfound_" + fileName, true);
			editor.apply();
		}
	}

	/*
	 * Merges the current cache into the loaded cache with the specified filename, makes that cache the current one
	 * and deletes its file.
	 */
	static boolean mergeAndDelete(final AudioCacheService service, final String fileName)
	{
		// Returns false when the name is the current cache file or no map is loaded under it. In
		// both cases nothing is merged or deleted.
		if (fileName == null || fileName.length() <= 0 || fileName.equals(service.currentFileName))
			return false;

		AudioCacheMap loaded = getCache(fileName);

		if (loaded == null)
			return false;

		loaded.deleteListener = service.deleteListener;
		loaded.statusListener = service.statusListener;

		// The current map's entries are merged into the loaded one, which then becomes current.
		if (loaded != service.cache && service.cache != null)
			loaded.mergeFrom(service.cache);

		service.cache = loaded;
		// Registered under the current file name, so the merged map replaces the current cache
		// entry while the old name is dropped below.
		putCache(service.currentFileName, service.cache);

		File cacheFile = service.getFileStreamPath(fileName);
		String absolutePath = cacheFile.getAbsolutePath();

		if (cacheFile.exists())
		{
			new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
				@Override
				public final void onComplete(boolean status) {
					// the result of deleting the merged cache file is not reported
				}
			}).execute(absolutePath);
		}

		// Recorded so that requestLoad does not request this name again. The file itself is
		// deleted asynchronously and may still exist for a moment.
		markNotFound(service, fileName);

		if (fileName != null && fileName.length() > 0 && cacheMap != null)
			cacheMap.remove(fileName);

		return true;
	}
	
	/*
	 * Starts an updater operation on the specified source Uri, target filepath and associated autoplay intent information (if any), which will set the 
	 * downloaded state of that item in the downloaded cache.  
	 */
	private void startUpdater(String audioFileName, String sourceUri, String filePath, Intent downloaderIntent)
	{
		if (audioFileName == null || audioFileName.isEmpty() || sourceUri == null || sourceUri.isEmpty() || filePath == null || filePath.isEmpty())
			return; // data missing to start the updater
		
		Intent updaterIntent = new Intent("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.action.SET_DOWNLOADED", null, this.getApplicationContext(), AudioCacheUpdater.class);
		
		// add input from downloader first to enable overwriting of essential data 
		if (downloaderIntent != null)
			updaterIntent.putExtras(downloaderIntent.getExtras());
		
		updaterIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUDIO_CACHE_FILENAME", audioFileName);
		updaterIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.KEY", sourceUri);
		updaterIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.PATH", filePath);
		
		ContextCompat.startForegroundService(this, updaterIntent);
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return new ServiceBinder<AudioCacheService>(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
    	
		// obtain broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);

		// notification manager used for download progress
    	notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	// Notification channels exist from Android 8 on. The id "audio_cache" must match the one
    	// used in getNotificationBuilder.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
    		// show a download notification channel for progress
			NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
    	
		// Replaces a missing map or the shared EMPTY map, so the status listener below is never
		// attached to EMPTY.
		if (cache == null || cache == AudioCacheMap.EMPTY) // handling case when initial cache is lost 
		{
			// create a cache map and attach listeners
			cache = new AudioCacheMap(DEFAULT_CAPACITY, deleteListener);
		}
		
		// statusListener is still null when the instance initializer builds the first map, so it
		// is attached here to whichever map is current.
		cache.statusListener = statusListener; 
	
    	// create download receiver to synchronize when a background download has finished
    	if (downloaderReceiver == null) // avoid multiple registrations
    	{
			IntentFilter downloadFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.DOWNLOADING");
			downloadFilter.addAction("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	downloaderReceiver = new FileDownloaderReceiver();
	    	
	    	if (downloaderReceiver != null)
	    		broadcastManager.registerReceiver(downloaderReceiver, downloadFilter);
    	}

    	// create saver receiver to synchronize when a background save has finished
    	if (saverReceiver == null) // avoid multiple registrations
    	{
			IntentFilter saverFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.ixlerel.dev291430.app1199512.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.ixlerel.dev291430.app1199512.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	saverReceiver = new AudioCacheSaverReceiver();
	    	
	    	if (saverReceiver != null)
	    	{
	    		broadcastManager.registerReceiver(saverReceiver, saverFilter);
	    		// Becomes empty instead of null once the receiver is registered; loadingFileName
	    		// is treated the same way below.
	    		savingFileName = "";
	    	}
    	}
    	
    	// create loader receiver to synchronize when a background loading has finished
    	if (loaderReceiver == null) // avoid multiple registrations
    	{
			IntentFilter loaderFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.ixlerel.dev291430.app1199512.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			loaderFilter.addAction("com.ixlerel.dev291430.app1199512.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.ixlerel.dev291430.app1199512.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
	    	
	    	if (loaderReceiver != null)
	    	{
	    		broadcastManager.registerReceiver(loaderReceiver, loaderFilter);
	    		loadingFileName = "";
	    	}
    	}
    	
    	// create updater receiver to synchronize when updating the item in the permanent cache has finished
    	if (updaterReceiver == null) // avoid multiple registrations
    	{
			IntentFilter updaterFilter = new IntentFilter("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.broadcast.SAVED");
			updaterFilter.addAction("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.broadcast.CANCELLED");
			updaterFilter.addAction("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.broadcast.ERROR");
			updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
	    	
	    	if (updaterReceiver != null)
	    		broadcastManager.registerReceiver(updaterReceiver, updaterFilter);
    	}
	}

	@Override
	public void onDestroy()
	{
		// unregister receivers
		if (downloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (saverReceiver != null)
		{
			broadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			// Cleared before saveIfChanged below so startSaving's same-name check cannot skip the
			// final save. With the saver receiver already unregistered, the SAVED reply for that
			// save is not handled by this instance.
			savingFileName = "";
		}
		
		if (loaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}
		
		if (updaterReceiver != null)
		{
			broadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}

		
		// save caches
    	saveIfChanged();
		
		// clean cache
		if (cache != null)
		{
			// Listeners are detached because the map may stay reachable through the static
			// cacheMap after this service instance is gone.
			cache.statusListener = null;
			cache.deleteListener = null;
		}
		
		cache = null;
		
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// action is used without a null check, so every start intent must carry an action.
		String action = intent.getAction();

		if (action.equals("com.ixlerel.dev291430.app1199512.AudioCache.action.START"))
		{
		} 
		else if (action.equals("com.ixlerel.dev291430.app1199512.AudioCache.action.SAVE_CACHE"))
		{
			String savingFile = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");
    		
			// Without a name, the current cache file name is used. If that is empty too,
			// startSaving returns without saving.
			if ((savingFile == null || savingFile.length() == 0) && currentFileName != null && currentFileName.length() > 0)
				savingFile = currentFileName; // use current filename when no filename was provided
			
			// when the only if changed option was requested, save the file only if there are changes
			if (!intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges())
				saveItem(savingFile);
		}
		else if (action.equals("com.ixlerel.dev291430.app1199512.AudioCache.action.LOAD_CACHE"))
		{
			String loadingFile = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");
    		
			if ((loadingFile == null || loadingFile.length() == 0) && currentFileName != null && currentFileName.length() > 0)
				loadingFile = currentFileName; // use current filename when no filename was provided
			
			startLoading(loadingFile);
		}
		else if (action.equals("com.ixlerel.dev291430.app1199512.AudioCache.action.SET_ITEM"))
		{
		}
		else if (action.equals("com.ixlerel.dev291430.app1199512.AudioCache.action.DOWNLOAD"))
		{
			String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT");
			
			downloadItem(sourceUri, overwrite, autoplay, autoplayIntent);
		}
		else if (action.equals("com.ixlerel.dev291430.app1199512.AudioCache.action.DELETE"))
		{
			String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI");
			
			deleteItem(sourceUri);
		}
		
		// The system does not restart the service if it is killed, so callers have to send their
		// request again.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind for later binds.
		return true;
	}


	//----
	// helper classes

	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.AUDIO_CACHE_FILENAME");
			// True when the download was requested for the cache that is current now.
			// AUDIO_CACHE_FILENAME carries the cache name from the time of the request.
			boolean isCurrent = fileName != null && fileName.equals(currentFileName);

	    	if ("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.DOWNLOADING".equals(action)) 
			{
				String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI");

				// Downloads for another cache file are still tracked when the current map holds
				// the same source.
				if (sourceUri != null && sourceUri.length() > 0 && (isCurrent || cache.contains(sourceUri)))
	        	{
	    			String filePath = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH");

	    			cache.setState(sourceUri, CacheItem.CacheState.DOWNLOADING);

					// mark the source as pending to avoid stopForeground until this is done
					addPendingDownload(sourceUri);
					
					// dispatch a broadcast to notify activities
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.DOWNLOADING");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", sourceUri);
						broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH", filePath);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
	        	}
			}
	    	
	    	if ("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.DOWNLOADED".equals(action)) 
			{
				String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI");

				if (sourceUri != null && sourceUri.length() > 0)
	        	{
					if (isCurrent || cache.contains(sourceUri))
					{
		    			String filePath = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH");

		    			cache.setDownloaded(sourceUri, true);
		    			cache.setState(sourceUri, CacheItem.CacheState.DOWNLOADED);

		    			if (intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false))
		    			{
		    				PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT");
		    				
		    				if (autoplayIntent != null)
		    				{
		    					try 
		    					{
		    						autoplayIntent.send();
		    					} 
		    					catch (PendingIntent.CanceledException e) 
		    					{
		    						// the autoplay target is no longer available
		    					}
		    				}
		    			}

						// Computed before removePending, which clears the entry isPending looks
						// at. Swapping the two lines would skip finishDownload for a pending
						// download of another cache file.
						boolean endDownload = isCurrent || isPending(sourceUri);
						
						removePending(sourceUri);
						
	    				// dispatch a broadcast to notify activities
						broadcastDownloaded(sourceUri, filePath);

						// reduce the foreground count and notify once the foreground count reaches zero
				    	if (endDownload)
							finishDownload();
					}

					// When the download belongs to another cache file, the updater records the
					// downloaded state in that file. Its reply releases the foreground reference
					// if the source is still pending.
					if (!isCurrent)
					{
						// store the downloaded state in the cache file that requested the download
						String filePath = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH");
						
						startUpdater(fileName, sourceUri, filePath, intent);
					}
	        	}
			}

	    	if ("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.PROGRESS".equals(action)) 
			{
				String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI");

				if (sourceUri != null && sourceUri.length() > 0 && (isCurrent || cache.contains(sourceUri)))
	        	{
			    	long progressBytes = intent.getLongExtra("com.ixlerel.dev291430.app1199512.extra.PROGRESS_BYTES", 0);
			    	long totalBytes = intent.getLongExtra("com.ixlerel.dev291430.app1199512.extra.TOTAL_BYTES", 0);
			    	String filePath = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH");
			    	String tickerText = "";
			    	if(filePath != null)
			    	    tickerText = fileNameOf(filePath);	    	    
					// The progress bar uses the raw byte counts cast to int; for example,
					// 1,048,576 of 4,194,304 bytes fills a quarter. The builder is shared, so the
					// content text set here stays for later builds until it is replaced.
					Notification mNotification = getNotificationBuilder()
			    	        .setContentText(tickerText)
			    	        .setProgress((int)totalBytes, (int)progressBytes, false)
		    	            .build();
					notificationManager.notify(R.id.audio_download_notification, mNotification);
	        	}
			}

	    	if ("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.CANCELLED".equals(action)) 
			{
				String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI");

				if (sourceUri != null && sourceUri.length() > 0 && (isCurrent || cache.contains(sourceUri)))
	        	{
					cache.setState(sourceUri, CacheItem.CacheState.CANCELLED);

					// for a cancelled download, decrease the foreground count
					if (isCurrent || isPending(sourceUri))
					{
						removePending(sourceUri);
						
						finishDownload();
					}
		    	}
			}

	    	if ("com.ixlerel.dev291430.app1199512.FileDownloader.broadcast.ERROR".equals(action)) 
			{
				String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI");

				if (sourceUri != null && sourceUri.length() > 0 && (isCurrent || cache.contains(sourceUri)))
	        	{
					cache.setState(sourceUri, CacheItem.CacheState.ERROR);
					
		    		String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.ERROR_MESSAGE");

		    		if (errorMessage != null && errorMessage.length() > 0)
					{
						Intent modifiedBroadcastIntent = new Intent();
						modifiedBroadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.ERROR");
						modifiedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The downloader's message is sent in the FILE extra here.
						// broadcastErrorMessage uses FILE for the source and ERROR_MESSAGE for the
						// text.
						modifiedBroadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILE", errorMessage);
						broadcastManager.sendBroadcast(modifiedBroadcastIntent);
					}
		    		else
					{
						broadcastError();
					}

		    		// for a failed download, decrease the foreground count
		    		if (isCurrent || isPending(sourceUri))
					{
						removePending(sourceUri);
						
						finishDownload();
					}
				}
			}
		}
	}

	private void finishDownload()
	{
		// Each startForegroundService call adds one reference, and each finished, cancelled or
		// failed download releases one. The count is clamped at zero so a surplus release cannot
		// leave it negative. The service leaves the foreground only once every reference is gone.
		--foregroundCount;
		
		// stop being a foreground service once the foreground count reaches zero
		if (foregroundCount <= 0)
		{
			foregroundCount = 0;
			
			// Unsaved changes are written out once the last download is done.
			saveIfChanged();

			// Passing true removes the download notification as the service leaves the foreground.
			stopForeground(true);
		}
	}
	
	/*
	 * Lazily creates the builder of the download notification.
	 */
	private NotificationCompat.Builder getNotificationBuilder()
	{
		if (notificationBuilder == null)
		{
	        notificationBuilder = 
	    		new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
	        	.setContentTitle(getString(R.string.status_downloading))
	        	.setCategory(NotificationCompat.CATEGORY_SERVICE)
	        	.setSmallIcon(android.R.drawable.stat_sys_download)
	        	.setTicker("")
	    	    .setOnlyAlertOnce(true)
	    	    .setOngoing(true)
	    	    .setShowWhen(false);
		}
		
		return notificationBuilder;
	}
	
	
	/*
	 * Increases the foreground reference count and runs the service in the foreground with the given notification.
	 */
	private void startForegroundService(Notification notification) 
	{
		// increase foreground count
		++foregroundCount;
		
		// start as a foreground service
		startForeground(R.id.audio_download_notification, notification);
	}

	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();

			// once a save operation has finished, a pending cache file (if any) is loaded
			
	    	if ("com.ixlerel.dev291430.app1199512.AudioCacheSaver.broadcast.SAVED".equals(action)) 
			{
	    		String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");
	    		
	    		// Replies for any name other than the one being saved are ignored.
	    		if (fileName != null && fileName.equals(savingFileName))
	    		{
	    			// update save time to mark the current changes as saved
		    		lastSaveTime = System.currentTimeMillis();
		    		
					// dispatch a broadcast to notify activities
		    		{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.ixlerel.dev291430.app1199512.AudioCache.broadcast.SAVED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME", fileName); 
						broadcastManager.sendBroadcast(broadcastIntent);
		    		}

		    		savingFileName = "";
		    		
    				// A pending file is loaded only once the save has finished, been cancelled or
    				// failed.
    				if (pendingFileName != null && pendingFileName.length() > 0)
    				{
    					startLoading(pendingFileName);
    					pendingFileName = "";
    				}
	    		}
	    	}

	    	if ("com.ixlerel.dev291430.app1199512.AudioCacheSaver.broadcast.CANCELLED".equals(action)) 
			{
	    		String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");
	    		
	    		if (fileName != null && fileName.equals(savingFileName))
	    		{
					// dispatch a broadcast to notify activities
					broadcastCancelled(fileName);

					savingFileName = "";
		    		
    				if (pendingFileName != null && pendingFileName.length() > 0)
    				{
    					startLoading(pendingFileName);
    					pendingFileName = "";
    				}
	    		}
	    	}

	    	if ("com.ixlerel.dev291430.app1199512.AudioCacheSaver.broadcast.ERROR".equals(action)) 
			{
	    		String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");
	    		
	    		if (fileName != null && fileName.equals(savingFileName))
	    		{
					broadcastError();

					savingFileName = "";
		    		
    				if (pendingFileName != null && pendingFileName.length() > 0)
    				{
    					startLoading(pendingFileName);
    					pendingFileName = "";
    				}
	    		}
	    	}
		}
	}
	
	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();

			if ("com.ixlerel.dev291430.app1199512.AudioCacheLoader.broadcast.LOADED".equals(action)) 
			{
	    		String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");
	    		
	    		if (fileName != null && fileName.length() > 0)
	    		{
		    		// broadcast loaded data
		    		if (intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.extra.MERGE_AND_DELETE", false))
		    		{
		    			// A merge load does not clear loadingFileName. A LOADED reply for a file
		    			// that is neither merged nor current is ignored.
		    			if (AudioCacheService.mergeAndDelete(AudioCacheService.this, fileName))
						{
				    		lastChangeTime = System.currentTimeMillis();
				    		
							broadcastLoaded(fileName);
						}
					}
					else if (fileName.equals(currentFileName))
					{
						// checkLoadPending is true, so if a different map is current, it is merged
						// into the loaded one.
						setCurrentFile(fileName, true);					

			    		if (fileName.equals(pendingFileName))
		    				pendingFileName = "";
						
			    		lastChangeTime = System.currentTimeMillis();
			    		
						broadcastLoaded(fileName);

						loadingFileName = "";
					}
	    		}
	    	}

			if ("com.ixlerel.dev291430.app1199512.AudioCacheLoader.broadcast.CANCELLED".equals(action)) 
			{
	    		String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");

	    		if (fileName != null && fileName.equals(loadingFileName))
				{
					// dispatch a broadcast to notify activities
					broadcastCancelled(fileName);

					loadingFileName = "";
				}
			}

			if ("com.ixlerel.dev291430.app1199512.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) 
			{
	    		String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");

				// A missing merge file is recorded so it is not requested again, and no error is
				// broadcast for it.
				if (intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.extra.MERGE_AND_DELETE", false))
		    		markNotFound(AudioCacheService.this, fileName);
	    		else
	    		{
		    		if (fileName != null && fileName.equals(loadingFileName))
					{
	
						// dispatch a broadcast to notify activities
						broadcastError();
		
						loadingFileName = "";
					}
	    		}
			}

			if ("com.ixlerel.dev291430.app1199512.AudioCacheLoader.broadcast.ERROR".equals(action)) 
			{
	    		String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME");

				// Errors from merge loads are not reported.
				if (!intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.extra.MERGE_AND_DELETE", false)
						&& fileName != null && fileName.equals(loadingFileName))
				{
					// dispatch a broadcast to notify activities
	    			broadcastError();
	    			
	    			loadingFileName = "";
				}
			}
		}
	}

	public class AudioCacheUpdaterReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();

			
			if ("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.broadcast.SAVED".equals(action)) 
			{
				String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.KEY");

				if (sourceUri != null && sourceUri.length() > 0)
	        	{
					String filePath = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.PATH");
					
	    			// The extras copied from the downloader intent carry AUTOPLAY, so autoplay for
	    			// another cache file fires once the updater has saved.
	    			if (intent.getBooleanExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", false))
	    			{
	    				PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT");
	    				
	    				if (autoplayIntent != null)
	    				{
	    					try
	    					{
	    						autoplayIntent.send();
	    					}
	    					catch (PendingIntent.CanceledException e) {}
	    				}
	    			}
	    			
					// Only a source that is still pending releases a foreground reference; the
					// downloaded broadcast is sent either way.
					if (isPending(sourceUri))
					{
						removePending(sourceUri);
						
		    			broadcastDownloaded(sourceUri, filePath);

    	    			// reduce the foreground count and notify once the foreground count reaches zero
    					finishDownload();
					}
					else
					{
						broadcastDownloaded(sourceUri, filePath);
					}
	        	}
			}
			
			if ("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) 
			{
				String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.KEY");

				// Only still-pending sources release a reference, so a source already released by
				// the DOWNLOADED handler is not released twice.
				if (sourceUri != null && sourceUri.length() > 0 && isPending(sourceUri))
				{
					removePending(sourceUri);
	
	    			// reduce the foreground count and notify once the foreground count reaches zero
					finishDownload();
				}
			}
			
			if ("com.ixlerel.dev291430.app1199512.AudioCacheUpdater.broadcast.ERROR".equals(action)) 
			{
				String sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1199512.extra.KEY");

				if (sourceUri != null && sourceUri.length() > 0 && isPending(sourceUri))
	        	{
					removePending(sourceUri);
	
	    			// reduce the foreground count and notify once the foreground count reaches zero
					finishDownload();
	        	}
			}
		}
	}	

	//----
	// cache operations
	
	/**
	 * Gets the item from the current cache at the requested sourceUri position.
	 * @param sourceUri the source of the requested item
	 * @return the item from the current cache, or a default item if there is no current cache
	 */
	public final CacheItem getItem(String sourceUri)
	{
		// With no current cache, an empty item is returned rather than null.
		if (cache != null)
			return cache.getItem(sourceUri);
		
		return CacheItem.empty();
	}

	/**
	 * Checks whether an item is available in the current cache at the requested sourceUri position. 
	 * @param sourceUri the source of the requested item. 
	 * @return true if and only if an item was found at the requested position in the cache
	 */
	public final boolean containsItem(String sourceUri)
	{
		if (cache != null)
			return cache.contains(sourceUri);
		
		return false;
	}

	/**
	 * Checks whether there is an item in the current cache and, if so, whether it is already downloaded.
	 * @param sourceUri specifies the source of the requested item to download.
	 */
	public final boolean isFileCached(String sourceUri)
	{
		if (cache != null)
			return cache.isCached(sourceUri);
		
		return false;
	}

	/*
	 * Gets the path to a file for the requested sourceUri in the current cache.
	 */
	public final String getFilePath(String sourceUri)
	{
		if (cache != null)
			return cache.getFilePath(sourceUri);
		
		return "";
	}

	/**
	 * Gets the local file name for the requested sourceUri in the current cache.  
	 * @param sourceUri specifies the source of the requested item. 
	 * @return the local file name, or an empty string if there is no current cache. 
	 */
	public final String getItemFileName(String sourceUri)
	{
		if (cache != null)
			return cache.getItemFileName(sourceUri);
		
		return "";
	}


	/**
	 * Requests downloading an item to the current cache.
	 * @param sourceUri specifies the source of the requested item to download.
	 * @see #downloadItem(String, boolean, boolean, PendingIntent)
	 */
	public final boolean download(String sourceUri)
	{
		// A plain request: no overwrite and no autoplay.
		return downloadItem(sourceUri, false, false, null);
	}
	
	/**
	 * Gets the absolute path of the current cache directory. 
	 * @return the absolute path of the current cache directory
	 */
	public final String getCacheDirectory()
	{
		if (cache != null)
			return cache.getDirectory();
		
		return "";
	}

	/*
	 * Requests loading the cache file with the specified name so that it is merged into the current cache and deleted,
	 * unless the file was previously not found or is the current cache file.
	 */
	public final void requestLoad(String fileName)
	{
		// fileName must not be null; only its length is checked.
		if (fileName.length() <= 0)
			return;

		boolean notFound = false;

		SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);

		if (prefs != null)
			notFound = prefs.getBoolean("notfound_" + fileName, false);

		// The load runs with MERGE_AND_DELETE set. That routes its LOADED reply to mergeAndDelete
		// instead of replacing the current cache.
		if (!notFound && !fileName.equals(currentFileName))
		{
			Intent loadIntent = new Intent(this, AudioCacheLoader.class);
			loadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.FILENAME", fileName);
			loadIntent.putExtra("com.ixlerel.dev291430.app1199512.extra.MERGE_AND_DELETE", true);
			startService(loadIntent);
		}
	}

	/*
	 * Switches the current cache to the specified file, storing and saving the previous current cache first.
	 */
	public final void setCurrentItem(String fileName)
	{
		if (fileName.length() <= 0)
			return;

		if (cache != null)
		{
			if (fileName.equals(currentFileName))
				return;

			// With no current file name yet, the in-memory map is merged into the target instead
			// of being saved, since there is no name to save it under.
			if (currentFileName == null || currentFileName.length() <= 0)
			{
				setCurrentFile(fileName, true);
				return;
			}

			// Otherwise the outgoing map is registered under its own name and saved, and the
			// switch then happens without merging.
			putCache(currentFileName, cache);
			saveItem(currentFileName);
		}

		setCurrentFile(fileName, false);
	}
	
	/**
	 * Requests the start of a download operation for the specified source Uri.
	 * @param sourceUri the source URL of the operation
	 * @param overwrite specifies that an already cached file should be downloaded again
	 * @param autoplay specifies whether the autoplay intent should be triggered when the download was completed.
	 * @param autoplayIntent an intent which should be fired to trigger autoplay when the download of the item completes. It should be provided only if autoplay was requested. 
	 * @return true if the item is already downloading, already available or its download was started
	 */
	public final boolean downloadItem(final String sourceUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent)
	{
		// A source already in pendingDownloads returns here, before a second foreground reference
		// is taken.
		if (isPending(sourceUri)) // already downloading
			return true;

		if (cache == null || sourceUri == null || sourceUri.length() <= 0)
			return false;

		// With overwrite set, this check is skipped and the file is fetched again.
		if (!overwrite && cache.isCached(sourceUri))
		{
			final String targetPath = cache.getFilePath(sourceUri);

			// if the item is downloaded and the path exists, don't download, just report that the file is available
			if (new File(targetPath).exists())
			{
				cache.setState(sourceUri, CacheItem.CacheState.READY);
				broadcastAlreadyInCache(sourceUri, targetPath);
				return true;
			}
		}

		if (!CacheSettings.isAvailable())
			return false;

		// The foreground reference is taken once the checks above have passed and a download is
		// actually dispatched.
		startForegroundService(getNotificationBuilder().setContentText("").build()); // mark download as starting

		cache.setState(sourceUri, CacheItem.CacheState.QUEUED);

		// dispatch download operation
		{
			File output = new File(cache.getDirectory());

			// make sure the directory exists before downloading
			output.mkdirs();
			
			// A fresh target path is created and stored on the item before the downloader starts,
			// and the TO_PATH extra below reads it back.
			final String targetPath = cache.createFilePath(sourceUri);
			
			cache.setFilePath(sourceUri, targetPath);
			
			// build intent for downloading the file
			{
				Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
				intent.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", sourceUri);
				intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TO_PATH", cache.getFilePath(sourceUri));
				intent.putExtra("com.ixlerel.dev291430.app1199512.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY", autoplay);
				// This is the cache name at the time of the request. Replies compare it with
				// currentFileName to tell whether the download belongs to the current cache.
				intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUDIO_CACHE_FILENAME", currentFileName);
				intent.putExtra("com.ixlerel.dev291430.app1199512.extra.TIMESTAMP", System.currentTimeMillis());
				
				if (autoplayIntent != null)
					intent.putExtra("com.ixlerel.dev291430.app1199512.extra.AUTOPLAY_INTENT", autoplayIntent);

				// The downloader is always told not to overwrite. The overwrite argument only
				// affects the cached-copy check above.
				intent.putExtra("com.ixlerel.dev291430.app1199512.extra.OVERWRITE", false);

				ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
				// HTML responses are refused, so a page served in place of audio is not stored as
				// the item.
				unacceptableMimeTypes.add("text/html"); // add html as unacceptable mime type
				intent.putStringArrayListExtra("com.ixlerel.dev291430.app1199512.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

				startService(intent);
				
				// mark the source as pending to avoid stopForeground until this is done
				addPendingDownload(sourceUri);
			}
		}
		
		return true; 
	}
	
	/**
	 * Sets the progress of the specified item in the current cache.
	 * @param sourceUri specifies the source of the item to update. 
	 * @param progress specifies the progress of the item.
	 */
	public final void setItemProgress(String sourceUri, int progress)
	{
		if (cache != null)
			cache.setProgress(sourceUri, progress);
	}

	/**
	 * Sets the progress and the state of the specified item in the current cache.
	 * @param sourceUri specifies the source of the item to update. 
	 * @param progress specifies the progress of the item.
	 * @param state specifies the state of the item.
	 */
	public final void setItemProgressState(String sourceUri, int progress, CacheItem.CacheState state)
	{
		if (cache != null)
			cache.setProgressState(sourceUri, progress, state);
	}

	/**
	 * Sets the state of the current cache item at the specified source uri.
	 * @param sourceUri specifies the source of the item to update. 
	 * @param state specifies the new state of the item.
	 */
	public final void setItemState(String sourceUri, CacheItem.CacheState state)
	{
		if (cache != null)
			cache.setState(sourceUri, state);
	}

	/**
	 * Sets the downloaded flag of the current cache item at the specified source uri.
	 * @param sourceUri specifies the source of the item to update.
	 * @param downloaded the new value of the downloaded flag.
	 */
	public final void setItemDownloaded(String sourceUri, boolean downloaded)
	{
		if (cache != null) 
			cache.setDownloaded(sourceUri, downloaded);
	}

	/**
	 * Requests cancelling a download operation for the specified source Uri.
	 * @param sourceUri the source URL of the operation to cancel.
	 */
	public final void cancelDownload(String sourceUri)
	{
		if (cache == null || sourceUri == null || sourceUri.length() <= 0)
			return;
		
		CacheItem.CacheState state = cache.getState(sourceUri);

		// Only queued or downloading items get a cancel request; any other state returns without
		// one.
		if (state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING)
			return;
		
		// only queued or running downloads are cancelled

		Intent cancelDownload = new Intent("com.ixlerel.dev291430.app1199512.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);

		cancelDownload.putExtra("com.ixlerel.dev291430.app1199512.extra.FROM_URI", sourceUri);
		cancelDownload.putExtra("com.ixlerel.dev291430.app1199512.extra.TIMESTAMP", System.currentTimeMillis());
		cancelDownload.putExtra("com.ixlerel.dev291430.app1199512.extra.AUDIO_CACHE_FILENAME", currentFileName);

		startService(cancelDownload);
	}

	/**
	 * Requests the deletion of the file with the provided source Uri from the disk asynchronously.
	 * @param sourceUri specifies the source of the requested item. 
	 * @return true if the item is cached and the delete request was handled
	 */
	public final boolean deleteItem(final String sourceUri)
	{
		if (cache == null || sourceUri == null || sourceUri.length() <= 0)
			return false;

		if (!CacheSettings.isAvailable() || !cache.isCached(sourceUri)) // nothing to delete if such an item isn't cached or the cache isn't available 
			return false;
		
		final String path = cache.getFilePath(sourceUri);
		
		// An item with no stored path counts as handled without touching the disk.
		if (path == null || path.length() <= 0)
			return true;
		
		// the file is already gone, only reset the item
		if (!new File(path).exists())
		{
			cache.setDownloaded(sourceUri, false);
			cache.setState(sourceUri, CacheItem.CacheState.READY);
			return true;
		}
		
		//----
		// delete worker task
		FileDeleteTask deleter = new FileDeleteTask(
			new FileDeleteTask.DeleteCallback() {
				/*
				 * Callback that is invoked when the delete task is completed.
				 */
				@Override
				public final void onComplete(boolean status) {
					// The callback uses the cache field as it is when the delete completes.
					if (status)
					{
						cache.setDownloaded(sourceUri, false);
						cache.setState(sourceUri, CacheItem.CacheState.READY);
						
						// notify that the file was deleted
						broadcastDeleted(sourceUri, path);
					}
					else
					{
						broadcastErrorMessage(sourceUri, getString(R.string.unable_to_delete_file, path));
					}
				}
			}
		);

		deleter.execute(path);

		return true;
	}
}
