package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs the cache and playback status of the playlist items
 * and refreshes the list when anything changed.
 */
final class CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute; doInBackground dereferences it without a null check.
     */
    Audio106233 audio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // True when any cache entry changed; only then does onPostExecute refresh the list.
        boolean changed = false;
        if (audio.playlist != null && audio.cacheService != null) {
            boolean cacheMode = CacheSettings.isCacheEnabled();
            boolean queueMode = CacheSettings.isQueueEnabled();
            if (audio.audioService != null) {
                boolean playingThisList = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                // When the service plays another list, every item is compared against the empty
                // item, so none counts as current.
                AudioItem currentItem = playingThisList ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int total = audio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops partway and keeps
                // changes already made.
                for(int i = 0; i < total && !isCancelled(); i++) {
                    AudioItem audioItem = audio.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getUrl();
                        boolean isCurrent = audioItem.isSameItem(currentItem);
                        if (audio.cacheService.hasItem(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            // Drop the cached flag when the cached file can no longer be used
                            if (cacheItem.isDownloaded() && (!cacheMode || !audio.cacheFileExists(key))) {
                                audio.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // download is reached only for non-local downloadable items while
                            // storage is writable, and it does not set changed, so it alone never
                            // refreshes the list.
                            if (queueMode && status == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getDownloadInfo().isComplete()) {
                                    audio.cacheService.download(audioItem.getUrl(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!playingThisList || !isCurrent)) {
                                // A playing or streaming mark on any item other than the service's
                                // current one is reset to STOPPED.
                                audio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // Synchronize the current item with the actual service state
                        if (playingThisList && isCurrent) {
                            // Runs even when the key has no cache entry and sets changed each
                            // time, so a playing or paused list refreshes on every pass.
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(key, CacheState.STREAMING);
                                } else {
                                    audio.cacheService.setStatus(key, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the playback service only cached flags are checked; item statuses are
                // left as they are.
                int total = audio.playlist.size();
                for(int i = 0; i < total && !isCancelled(); i++) {
                    AudioItem audioItem = audio.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getUrl();
                        if (audio.cacheService.hasItem(key) && audio.cacheService.getItem(key).isDownloaded() && (!cacheMode || !audio.cacheFileExists(key))) {
                            audio.cacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        if (isCancelled()) return;
        if (!changed.booleanValue()) return;

        // Update UI if changes detected
        BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
        // No adapter means there is nothing to refresh.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
