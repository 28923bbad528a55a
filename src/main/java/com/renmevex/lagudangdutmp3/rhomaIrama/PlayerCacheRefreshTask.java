/*
 * Walks the player's playlist on a background thread and brings each cache entry in line with the
 * cache settings and, when an audio service is bound, with the service's playback state.
 * doInBackground returns true when any entry changed, and onPostExecute then asks the list adapter
 * to redraw. The audio field must be assigned before execute, and cancelling stops the walk at the
 * next item.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** A task which walks the playlist, syncing cache entries with the playback state,
 * and returns true if the list needs redrawing
 */
final class PlayerCacheRefreshTask extends AsyncTask<Object, Object, Object> {
	Audio106238 audio;
	
	@Override
	protected final Object doInBackground(Object... ignored) {
		boolean changed = false;
		
		// With no playlist or cache service there is nothing to sync, so no redraw is requested.
		if (audio.playlist == null || audio.audioCacheService == null) {
			return new Boolean(changed);
		}
		
		final boolean cacheMode = CacheSettings.isCacheEnabled();
		final boolean queueMode = CacheSettings.isQueueEnabled();
		
		if (audio.audioService != null) {
			// If the service holds another playlist, no item here is treated as current, so every
			// playing or streaming entry is set to stopped.
			boolean serviceHasPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
			final AudioItem currentSong = serviceHasPlaylist ? 
					audio.audioService.getCurrentItem()
				: AudioItem.empty();
					
			final int playlistLength = audio.playlist.size();
			
			for (int pos = 0; pos < playlistLength && !isCancelled(); ++pos) {
				AudioItem iItem = audio.playlist.getItem(pos);
				
				if (iItem != null) {
					String url = iItem.getUrl();
					boolean itemIsCurrent = iItem.isSameItem(currentSong);
					
					if (audio.audioCacheService.hasItem(url)) {
						CacheItem ci = audio.audioCacheService.getItem(url);
		
						// unmark cached items when caching is off or the cached file is missing
						if (ci.isDownloaded() && (!cacheMode || !audio.cacheFileExists(url))) {
							audio.audioCacheService.setDownloaded(url, false);
							changed = true;
						}
						
						CacheState state = ci.getState();
						
						if (queueMode && state == CacheState.QUEUED) {
							// re-queue items that are still waiting
							if (iItem.isCacheable() && !iItem.getDownloadInfo().isComplete()) {
								audio.audioCacheService.download(iItem.getUrl(), false, false);
							}
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							if (!serviceHasPlaylist || !itemIsCurrent) {
								audio.audioCacheService.setStatus(url, CacheState.STOPPED);
								changed = true;
							}
						}
					}
					
					// Runs even for items with no cache entry, and marks a change on every pass
					// while the current item plays or is paused, so the list redraws on each such
					// run.
					if (serviceHasPlaylist && itemIsCurrent) {
						if (audio.audioService.isPlaying()) { 
							// playing or streaming
							if (audio.audioService.isStreaming()) {
								audio.audioCacheService.setStatus(url, CacheState.STREAMING); 
								changed = true;
							} else {
								audio.audioCacheService.setStatus(url, CacheState.PLAYING);
								changed = true;
							}
						} else if (audio.audioService.isPaused()) {
							audio.audioCacheService.setStatus(url, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		} else {
			// Without a bound audio service only the downloaded flags are checked; playback states
			// stay as they are.
			final int playlistLength = audio.playlist.size();
			
			for (int pos = 0; pos < playlistLength && !isCancelled(); ++pos) {
				AudioItem iItem = audio.playlist.getItem(pos);
				
				if (iItem != null) {
					String url = iItem.getUrl();
					
					if (audio.audioCacheService.hasItem(url)) {
						CacheItem ci = audio.audioCacheService.getItem(url);
		
						// unmark cached items when caching is off or the cached file is missing
						if (ci.isDownloaded() && (!cacheMode || !audio.cacheFileExists(url))) {
							audio.audioCacheService.setDownloaded(url, false);
							changed = true;
						}
					}
				}
			}
		}
		
		return new Boolean(changed);
	}
	
	@Override
	protected final void onPostExecute(Object object) {
		Boolean result = (Boolean) object;
		
		// Example: with caching turned off and one downloaded entry found, the result is true here
		// and the adapter is told to redraw.
		if (!isCancelled() && result) {
			// redraw the list
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
	
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected final void onCancelled() {
	}
}
