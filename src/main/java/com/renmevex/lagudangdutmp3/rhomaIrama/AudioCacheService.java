/*
 * Keeps an in-memory map of audio downloads keyed by source URI and coordinates three helper
 * services: FileDownloader fetches files, while AudioCacheSaver and AudioCacheLoader write and
 * read the map under a file name. Requests arrive as start intents in onStartCommand or through
 * the CacheStore methods a bound client calls, which forward to the current map. The helpers
 * report back by broadcast to three nested receivers, which update the map and the shared saving,
 * loading and pending fields, then re-broadcast app-local AudioCache events. A loaded map is saved
 * back to its file before another file is loaded, and once more when the service is destroyed.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
* This class creates a map of cached URI resources and broadcasts
* intents when downloading is complete.
* Cached map and cache store are handled by AudioCacheSaver and AudioCacheLoader.
*/
public class AudioCacheService extends Service implements CacheStore {
	private final Handler handler = new Handler();
	
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * Starts as a fresh map, is replaced by the map delivered with a LOADED broadcast, and is set
	 * to null in onDestroy, which is why every forwarding method checks it for null.
	 */
	CacheStore cache = new AudioCacheMap();
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Name of the save now in flight, or empty when none. Saver broadcasts for any other name are
	 * ignored.
	 */
	String savingFile;
	boolean saving;
	/**
	 * Only stores the listener given to setListener; the map's own listener is set separately in
	 * onCreate and after a load.
	 */
	CacheListener cacheListener;
	boolean loading;
	/**
	 * Name of the load now in flight, or empty when none. Loader broadcasts for any other name are
	 * ignored.
	 */
	String loadingFile;
	/**
	 * Set to a file's name once that file is loaded, so a non-empty value means the current map
	 * came from that file and is saved back to it before another load and in onDestroy.
	 */
	String pendingSaveFile="";
	/**
	 * File to load as soon as the current save ends, whether the save succeeds, is cancelled or
	 * fails.
	 */
	String pendingLoadFile="";
	/**
	 * From API 33 on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of these
	 * receivers; older versions use the plain registration.
	 */
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	private void sendLocalBroadcast(Intent intent) {
		// Restricting the intent to this package means only receivers in this app get the event.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
    /**
     * Starts AudioCacheSaver for the current cache
     * unless the file is already being saved.
     * @param file filename
     */
	private void saveCache(String file) {
		// A second request for the name already being saved is dropped. A different name starts
		// another save and takes over savingFile, so only the newest save's result is acted on.
		// Example: saving "a.dat", then saveCache("b.dat"); a SAVED for "a.dat" is then ignored.
		if ( file == null || file.length() == 0 || cache == null || file.equals(savingFile) )
			return;
		Intent saveIntent = new Intent(this, AudioCacheSaver.class);
		// The cast requires the current map to be an AudioCacheMap; any other CacheStore would
		// throw ClassCastException here.
		saveIntent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUDIO_CACHE", (AudioCacheMap) cache);
		saveIntent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME", file);
		// The flags are set before the saver starts, so the saver receiver can match the result
		// against savingFile.
		saving = true;
		savingFile = file;
		startService(saveIntent);
	}
    /**
     * Starts AudioCacheLoader for the given file
     * unless it is already being loaded. Clears the
     * pending load file if it matches.
     * @param file filename
     */
	final void loadCache(String file) {
		// Same guard as saveCache: empty names are ignored, and a repeat request for the file
		// already loading is dropped.
		if ( file == null || file.length() == 0 || cache == null || file.equals(loadingFile) )
			return;
		Intent loadIntent = new Intent(this, AudioCacheLoader.class);
		loadIntent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME", file);
		loading = true;
		loadingFile = file;
		startService(loadIntent);
		// Clears a queued load once it has been started, so the saver receiver does not start it a
		// second time.
		if ( file.equals(pendingLoadFile)) {
			pendingLoadFile = "";
		}
	}
	/**
	 * If a cache file is loaded, save it first and load the
	 * given file once saving is done; otherwise load it now.
	 * @param cacheFile file to load
	 */
	public final void queueLoad(String cacheFile) {
		// An empty or null name leaves all state unchanged.
		if ( cacheFile == null || cacheFile.length() <= 0 ) {
			// do nothing - no file specified.
		}
		else if ( pendingSaveFile != null && pendingSaveFile.length() != 0 ) {
			// Example: "a.dat" is loaded and queueLoad("b.dat") is called. pendingLoadFile becomes
			// "b.dat" and "a.dat" is saved. When the saver reports on "a.dat", the receiver calls
			// loadCache("b.dat"). If "a.dat" is already saving, saveCache returns early, but the
			// queued load still runs when that save ends.
			if (! cacheFile.equals(pendingSaveFile) ) {
				this.pendingLoadFile = cacheFile;
				saveCache(pendingSaveFile);
			}
			else {
				// The requested file is already the loaded one, so no save or load is needed; any
				// queued load is dropped.
				pendingLoadFile = "";
			}
		} else {
			// No map has been loaded from a file yet, so there is nothing to save first.
			loadCache(cacheFile);
		}
	}
	public final void cancelDownload(String key) {
		if ( cache == null || key == null || key.length() <= 0 )
			return;
		// Only a running download is cancelled. The entry's status changes to CANCELLED later,
		// when FileDownloader broadcasts CANCELLED to FileDownloaderReceiver. A key in any other
		// state is left as it is.
		CacheState status = cache.getStatus(key);
		if ( status == CacheState.QUEUED ) {
			// queued downloads are not cancelled
		}
		else if ( status == CacheState.DOWNLOADING ) {
			Context appContext = getApplicationContext();
			// The explicit component and the CANCEL action send the request to the running
			// FileDownloader, keyed by the same URI that started the download.
			Intent cancel = new Intent("com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.action.CANCEL",
					null,
					appContext,
					FileDownloader.class);
			cancel.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI",key);
			startService(cancel);
		}
	}
	/**
	 * Returns true once the key has a cached file, before the asynchronous delete finishes; false
	 * with no cache, empty key or no file entry.
	 */
	public final boolean deleteCached(String key) {
		boolean success = false;
		if ( cache != null ) {
			if ( key != null && key.length() > 0) {
		        // delete cached files
				if ( cache.hasFile(key)) {	
					// Success is set as soon as the entry has a file, even if its path turns out
					// to be empty or the file is missing from disk.
					success = true;
					String deleteThis = cache.getPath(key);
					if ( deleteThis != null && deleteThis.length() > 0 ) {
						File file = new File(deleteThis);
						if ( file.exists() ) {
							// The file is deleted in the background. The callback gets the
							// service, key and path so the result can be reported once the task
							// ends.
							CacheFileCallback callback = new CacheFileCallback(this,key,deleteThis); 
							CacheFileTask task = new CacheFileTask(callback);
				            // runs the task on the cached file with the callback
							task.execute(deleteThis);
						} else {
							// The file has already gone from disk, so the entry is reset at once:
							// not downloaded and READY. No DELETED broadcast is sent on this path.
							cache.setDownloaded(key, false);
							cache.setStatus(key,CacheState.READY);
						}
					}
				}
			}
		}
		return success;
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients get this service wrapped in the binder, so they can call the public
		// CacheStore methods directly.
		return new ServiceBinder<>(this);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}
	@Override
	public void onCreate() {
		/*
		 * Create a new map if none is set or it is the empty one.
		 */
		if ( cache == null || cache == AudioCacheMap.EMPTY ) {
			cache = new AudioCacheMap();
		}
		// Map changes are reported through a CacheMapListener over this service until a loaded map
		// takes its place with its own listener.
		cache.setListener(new CacheMapListener(this));
		/*
		 * BroadcastReceiver for FileDownloader intent broadcasts.
		 */
		if (downloaderReceiver == null) {
			// Listens for the four download outcomes that FileDownloaderReceiver handles.
			IntentFilter filter = new IntentFilter("com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(this);
			if ( downloaderReceiver != null )
				registerLocalReceiver(downloaderReceiver, filter);
		}
		/*
		 * BroadcastReceiver for AudioCacheSaver intent broadcasts.
		 */
		if ( saverReceiver == null ) {
		    IntentFilter filter = new IntentFilter("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheSaver.broadcast.SAVED");
		    filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheSaver.broadcast.CANCELLED");
		    filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheSaver.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    saverReceiver = new AudioCacheSaverReceiver(this);
		    if (saverReceiver != null ) {
			    registerLocalReceiver(saverReceiver, filter);
			    // The save flags are reset only when the receiver is first registered, so each
			    // service instance starts with no save in flight.
			    saving = false;
			    savingFile = "";
		    }
		}
		/*
		 * BroadcastReceiver for AudioCacheLoader intent broadcasts.
		 */
		if ( loaderReceiver == null ) {
		    IntentFilter filter = new IntentFilter("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheLoader.broadcast.LOADED");
		    filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheLoader.broadcast.CANCELLED");
		    filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheLoader.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    loaderReceiver = new AudioCacheLoaderReceiver(this);
		    if (loaderReceiver != null ) {
			    registerLocalReceiver(loaderReceiver, filter);
			    // The load flags are reset the same way when the loader receiver is first
			    // registered.
			    loading = false;
			    loadingFile = "";
		    }
		}
	}
	/**
	 * Unregisters the receivers and saves the loaded cache.
	 */
	@Override
	public void onDestroy() {
		// Receivers are unregistered before the map is set to null, so no late broadcast can reach
		// code that uses service.cache.
		if ( downloaderReceiver != null ) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if ( saverReceiver != null ) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// savingFile is cleared first, so the duplicate-name guard in saveCache cannot skip
			// the final save below.
			savingFile = "";
		}
		if ( loaderReceiver != null ) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// Starts one last save of the loaded map. It does nothing when no file was loaded, because
		// pendingSaveFile is then empty. Its result broadcast will not reach this instance, since
		// the saver receiver is already gone.
		saveCache(pendingSaveFile);
		if ( cache != null ) {
			cache.setListener(null);
		}
		cache = null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Each start intent must carry an action; the branches below compare against it directly.
	    String action = intent.getAction();
	    // nothing to do for START
	    if (action.equals("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.action.START")) {
	    }
	    /*
	     * SAVE_CACHE and LOAD_CACHE - save or load the cache in the background.
	     */
	    else if (action.equals("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.action.SAVE_CACHE")) {
	    	String file = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
	        if (file == null || file.length() == 0) {
	        	// Both SAVE_CACHE and LOAD_CACHE fall back to the same default name, so a save and
	        	// a load sent without a name use the same file.
	        	file = "com.renmevex.lagudangdutmp3.rhomaIrama_cache.dat";
	        }
	        saveCache(file);
	    } else if (action.equals("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.action.LOAD_CACHE")) {
	    	String file = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
	        if (file == null || file.length() == 0) {
	        	file = "com.renmevex.lagudangdutmp3.rhomaIrama_cache.dat";
	        }
	        loadCache(file);
	    }
	    /*
	     * SET_ITEM
	     */
	    else if (action.equals("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.action.SET_ITEM")) {
	    	// currently item can't be directly set from intent.
	    }
	    /*
	     * DOWNLOAD.
	     * 
	     * Downloads an item into the cache. If overwrite is set, ignores a cache hit.
	     */
	    else if (action.equals("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.action.DOWNLOAD")) {
	    	String from = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI");
	    	// OVERWRITE set to true skips the cache-hit check in download and always fetches
	    	// again.
	    	boolean force=intent.getBooleanExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.OVERWRITE",false);
	    	boolean autoplay=intent.getBooleanExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUTOPLAY",false);
	        download(from, force,autoplay);
	    }
	    /*
	     * DELETE.
	     * Deletes the cached file of an item.
	     */
	    else if (action.equals("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.action.DELETE")) {
	    	String from = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI");
	        deleteCached(from);
	    }
		// If the process is killed, the service is not recreated until a new start intent arrives.
		return START_NOT_STICKY;
	}
	final void broadcastDeleted(String from, String to) {
	    // Reports a finished delete with the source URI and the local path that was removed.
	    final Intent intent = new Intent();
	    intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.DELETED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI",from);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.TO_PATH",to);
	    sendLocalBroadcast(intent);
	}
    /**
     * Download the given item if not cached already
     * by starting FileDownloader.
     * @return true if already cached or the download was started
     */
    public final boolean download(String uri, boolean overwriteInCache, boolean autoplay) {
    	// Stays false for a null map, an empty URI, or no network.
    	boolean success = false;
        if (cache != null && uri != null && uri.length() > 0 ) {
            // Don't download existing files, just replace status and broadcast
            if (!overwriteInCache && cache.hasFile(uri)) {
            	String localPath = cache.getPath(uri);
            	File check = new File(localPath);
            	if ( check.exists() ) {
	            	// The entry is marked READY, and ALREADY_IN_CACHE carries the existing path
	            	// and the autoplay flag, so listeners can play the file without waiting for a
	            	// download.
	            	cache.setStatus(uri,CacheState.READY);
	                final Intent intent = new Intent();
	                intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.ALREADY_IN_CACHE");
	                intent.addCategory(Intent.CATEGORY_DEFAULT);
	                intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI",uri);
	                intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.TO_PATH",localPath);
	                intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUTOPLAY", autoplay);
	                sendLocalBroadcast(intent);
	                return true;
            	}
            }
            // Without a network the method returns false and leaves the entry's status unchanged.
            if ( NetworkUtils.isAvailable() ) {
            	// The entry is marked QUEUED before the downloader starts; cancelDownload leaves a
            	// download alone while it is in this state.
            	cache.setStatus(uri, CacheState.QUEUED);
            	// ensure dir exists
	            File cacheDir = new File(cache.getCacheDirPath());
	            cacheDir.mkdirs();
	            // create file for downloading into
	            String localPath = cache.createPath(uri);
	            cache.setPath(uri,localPath);
	            Intent intent = new Intent(this, FileDownloader.class);
	            intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI", uri);
	            intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.TO_PATH", cache.getPath(uri));
	            intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.ACCEPT_HEADER", "audio/*");
	            intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUTOPLAY", autoplay);
	            // The downloader is always told not to overwrite. Forcing a fresh fetch is handled
	            // here by skipping the cache-hit check, not passed on.
	            intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.OVERWRITE", false);
	            // Don't download if is text/html
	            final ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
	            unacceptableMimeTypes.add("text/html");
	            intent.putStringArrayListExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
	            // start service to download
	            startService(intent);
	            return true;
	        }
        }
        return success;
    }
	/**
	 * Reports a completed save of the named map file.
	 */
	final void broadcastSaved(String file) {
	    final Intent intent = new Intent();
	    intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.SAVED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME",file);
	    sendLocalBroadcast(intent);
	}
	/**
	 * Reports that the named file is now the active map.
	 */
	final void broadcastLoaded(String file) {
	    final Intent intent = new Intent();
	    intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.LOADED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME",file);
	    sendLocalBroadcast(intent);
	}
	/**
	 * Used for both cancelled saves and cancelled loads, told apart only by the file name.
	 */
	final void broadcastCancelled(String file) {
	    final Intent intent = new Intent();
	    intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.CANCELLED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME",file);
	    sendLocalBroadcast(intent);
	}
	final void broadcastStatusChange(String file, CacheState to) {
		final Intent intent = new Intent();
		intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as its enum name, so receivers must turn it back with
		// CacheState.valueOf.
		intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.STATUS", to.name());
		intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILE", file);		
		sendLocalBroadcast(intent);
	}
	/**
	 * Unlike broadcastErrorMessage, the message goes under the FILE extra, and no ERROR_MESSAGE
	 * extra is added.
	 */
	final void broadcastFileError(String message) {
	    final Intent intent = new Intent();
	    intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILE",message);
	    sendLocalBroadcast(intent);
	}
	/**
	 * An empty FILE marks an error that is not tied to a reported file or message.
	 */
	final void broadcastError() {
	    final Intent intent = new Intent();
	    intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILE","");
	    sendLocalBroadcast(intent);
	}
	/**
	 * All three error methods share one ERROR action and differ only in which extras they fill.
	 */
	final void broadcastErrorMessage(String from, String message) {
	    final Intent intent = new Intent();
	    intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.ERROR_MESSAGE",message);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILE",from);
	    sendLocalBroadcast(intent);
	}
	/**
	 * Sent once FileDownloaderReceiver has recorded the path and marked the entry downloaded, so
	 * listeners can read the finished entry.
	 */
	final void broadcastDownloaded(String from, String to, boolean autoplay) {
	    final Intent intent = new Intent();
	    intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.DOWNLOADED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI",from);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.TO_PATH",to);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUTOPLAY", autoplay);
	    sendLocalBroadcast(intent);
	}
	final void broadcastDownloading(String from, String to) {
	    final Intent intent = new Intent();
	    intent.setAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.DOWNLOADING");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI",from);
	    intent.putExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.TO_PATH",to);
	    sendLocalBroadcast(intent);
	}
	
	@Override
	public final boolean hasFile(String key) {
		// Each CacheStore method below forwards to the current map and returns a neutral value
		// when the map is null: false, an empty CacheItem, NONE or an empty string.
		if ( cache != null ) {
			return cache.hasFile(key);
		}
		return false;
	}
	@Override
	public final boolean hasItem(String key) {
		if ( cache != null ) {
			return cache.hasItem(key);
		}
		return false;
	}
	@Override
	public final CacheItem getItem(String key) {
		if ( cache != null ) {
			return cache.getItem(key);
		}
		return CacheItem.empty();
	}
	@Override
	public final CacheState getStatus(String key) {
		if ( cache != null ) {
			return cache.getStatus(key);
		}
		return CacheState.NONE;
	}
	@Override
	public final void setStatus(String key, CacheState status) {
		if ( cache != null ) {
			cache.setStatus(key, status);
		}
	}
	/*
     * Cached file path methods.
     */
	@Override
	public final String getCacheDirPath() {
		if ( cache != null ) {
			return cache.getCacheDirPath();
		}
		return "";
	}
	@Override
	public final String getPath(String key) {
		if ( cache != null ) {
			return cache.getPath(key);
		}
		return "";
	}
	@Override
	public final String getFileName(String key) {
		if ( cache != null ) {
			return cache.getFileName(key);
		}
		return "";
	}
	@Override
	public final String createPath(String key) {
		if ( cache != null ) {
			return cache.createPath(key);
		}
		return "";
	}
	@Override
	public final void setPath(String key, String path) {
		if ( cache != null ) {
			cache.setPath(key, path);
		}
	}
	/**
	* Stores the listener.
	*/
	@Override
	public final void setListener(CacheListener listener) {
		// The listener is not passed to the map, so changes in the map do not reach it through
		// this call.
		cacheListener = listener;
	}
	@Override
	public final void setProgressStatus(String key, int set, CacheState status) {
		if ( cache != null ) {
			cache.setProgressStatus(key, set, status);
		}
	}
	@Override
	public final void setProgress(String key, int set) {
		if ( cache != null ) {
			cache.setProgress(key, set);
		}
	}
	@Override
	public final void setDownloaded(String key, boolean set) {
		if ( cache != null ) {
			cache.setDownloaded(key, set);
		}
	}

	/**
	 * Handles the loader's results, acting only on the file recorded in loadingFile; results for
	 * older or unknown loads are dropped.
	 */
	static final class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public AudioCacheLoaderReceiver(AudioCacheService s) {
			service = s;
		}
		@Override
		public void onReceive(Context c, Intent i) {
			String action = i.getAction();
			if ( "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheLoader.broadcast.LOADED".equals(action) ) {
				String file = i.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
				if ( file != null && file.equals(service.loadingFile)) {
					// The newly loaded file becomes the one saved back before the next load and in
					// onDestroy.
					service.pendingSaveFile = file;
					// The whole map is replaced by the one carried in the broadcast, so entries in
					// the previous map are no longer reachable through the service.
					service.cache = (AudioCacheMap) i.getParcelableExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUDIO_CACHE");
					if ( file.equals(service.pendingLoadFile) ) {
						service.pendingLoadFile = "";
					}
					// The loaded map needs a listener of its own, because the listener set in
					// onCreate was attached to the previous map.
					service.cache.setListener(new LoadedCacheListener(this));
					service.broadcastLoaded(file);
					service.loading = false;
					// The loading slot is freed only after LOADED is broadcast, so listeners
					// reacting to it still see this load as in progress.
					service.loadingFile = "";
				}
			}
			else if ( "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String file = i.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
				if ( file != null && file.equals(service.loadingFile)) {
					service.broadcastCancelled(file);
					service.loading = false;
					service.loadingFile = "";
				}
			}
			else if ( "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheLoader.broadcast.ERROR".equals(action) ) {
				String file = i.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
				if ( file != null && file.equals(service.loadingFile)) {
					// A load error is re-broadcast with an empty FILE, so listeners cannot tell
					// from the event which file failed.
					service.broadcastError();
					service.loading = false;
					service.loadingFile = "";
				}
			}
		}
	}
	/**
	 * Handles the saver's results for savingFile. A successful, cancelled or failed save each
	 * frees the saving slot and starts any queued load, so a failed save does not block the next
	 * load.
	 */
	static final class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public AudioCacheSaverReceiver(AudioCacheService s) {
			service = s;
		}
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if ( "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheSaver.broadcast.SAVED".equals(action) ) {
				String file = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
				if ( file != null && file.equals(service.savingFile)) {
					service.broadcastSaved(file);
					service.saving = false;
					service.savingFile = "";
					if ( service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
						// loadCache clears pendingLoadFile itself when it matches; the line after
						// it also covers the case where loadCache returns early.
						service.loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			}
			else if ( "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String file = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
				if ( file != null && file.equals(service.savingFile)) {
					service.broadcastCancelled(file);
					service.saving = false;
					service.savingFile = "";
					if ( service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
						service.loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			}
			else if ( "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheSaver.broadcast.ERROR".equals(action) ) {
				String file = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
				if ( file != null && file.equals(service.savingFile)) {
					service.broadcastError();
					service.saving = false;
					service.savingFile = "";
					if ( service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
						service.loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			}
		}
	}
	/**
	 * Updates only entries already in the map. Broadcasts for URIs the map does not know, such as
	 * those from before a different map was loaded, are ignored.
	 */
	static final class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public FileDownloaderReceiver(AudioCacheService s) {
			service = s;
		}
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if ( "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.DOWNLOADING".equals(action) ) {
				String from = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI");
				if ( from != null && from.length() > 0 ) {
					if ( service.cache.hasItem(from) ) {
						String to = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.TO_PATH");
						// Moves the entry from QUEUED to DOWNLOADING, which is what allows
						// cancelDownload to act on it.
						service.cache.setStatus(from, CacheState.DOWNLOADING);
						service.broadcastDownloading(from, to);
					}
				}
			}
			if ( "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.DOWNLOADED".equals(action) ) {
				String from = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI");
				if ( from != null && from.length() > 0 ) {
					if ( service.cache.hasItem(from) ) {
						String to = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.TO_PATH");
						// A repeat DOWNLOAD while this one ran gave the entry a new path that is never written.
						service.cache.setPath(from, to);
						// The downloaded flag and status are set before DOWNLOADED is broadcast,
						// so listeners see a finished entry when they look it up.
						service.cache.setDownloaded(from,true);
						service.cache.setStatus(from, CacheState.DOWNLOADED);
						boolean autoplay = intent.getBooleanExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUTOPLAY", false);
						service.broadcastDownloaded(from, to, autoplay);
					}
				}
			}
			else if ( "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String from = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI");
				if ( from != null && from.length() > 0 ) {
					if ( service.cache.hasItem(from) ) {
						// A cancelled download only changes status; no AudioCache broadcast is
						// sent from here.
						service.cache.setStatus(from,CacheState.CANCELLED);
					}
				}
			}
			else if ( "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.ERROR".equals(action)) {
				String from = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI");
				if ( from != null && from.length() > 0 ) {
					if ( service.cache.hasItem(from) ) {
						// A non-empty message goes out through broadcastFileError under FILE;
						// otherwise a plain error with an empty FILE is sent.
						service.cache.setStatus(from,CacheState.ERROR);			
						String error = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.ERROR_MESSAGE");
						if (error != null && error.length() > 0 ) {
							service.broadcastFileError(error);
						}
						else {
							service.broadcastError();
						}
					}
				}
			}
		}
	}
}
