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
        boolean cutover = false;
        if (audio.playlist != null && audio.cacheService != null) {
            boolean cachedNet = StorageState.isReadable();
            boolean canQueue = StorageState.isWritable();
            if (audio.audioService != null) {
                boolean playingThisList = audio.playlist.matches(audio.audioService.getPlaylist());
                // When the service plays another list, every item is compared against the empty
                // item, so none counts as current.
                AudioItem currentItem = playingThisList ? audio.audioService.getCurrentItem() : AudioItem.emptyItem();
                int total = audio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops partway and keeps
                // changes already made.
                for(int i = 0; i < total && !isCancelled(); i++) {
                    AudioItem audioItem = audio.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getId();
                        boolean isCurrent = audioItem.isSameAs(currentItem);
                        if (audio.cacheService.contains(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            // Drop the cached flag when the cached file can no longer be used
                            if (cacheItem.isCached() && (!cachedNet || !Audio106233.isProtectedItem(audio, key))) {
                                audio.cacheService.setCached(key, false);
                                cutover = true;
                            }
                            ItemStatus status = cacheItem.getStatus();
                            // setQueued is reached only for non-local downloadable items while
                            // storage is writable, and it does not set cutover, so it alone never
                            // refreshes the list.
                            if (canQueue && status == ItemStatus.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                                    audio.cacheService.setQueued(audioItem.getId(), false, false);
                                }
                            } else if ((status == ItemStatus.PLAYING || status == ItemStatus.STREAMING) && (!playingThisList || !isCurrent)) {
                                // A playing or streaming mark on any item other than the service's
                                // current one is reset to STOPPED.
                                audio.cacheService.setStatus(key, ItemStatus.STOPPED);
                                cutover = true;
                            }
                        }

                        // Synchronize the current item with the actual service state
                        if (playingThisList && isCurrent) {
                            // Runs even when the key has no cache entry and sets cutover each
                            // time, so a playing or paused list refreshes on every pass.
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(key, ItemStatus.STREAMING);
                                } else {
                                    audio.cacheService.setStatus(key, ItemStatus.PLAYING);
                                }
                                cutover = true;
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(key, ItemStatus.PAUSED);
                                cutover = true;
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
                        String key = audioItem.getId();
                        if (audio.cacheService.contains(key) && audio.cacheService.getItem(key).isCached() && (!cachedNet || !Audio106233.isProtectedItem(audio, key))) {
                            audio.cacheService.setCached(key, false);
                            cutover = true;
                        }
                    }
                }
            }
        }

        return new Boolean(cutover);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean cutover = (Boolean)result;
        if (isCancelled()) return;
        if (!cutover.booleanValue()) return;

        // Update UI if changes detected
        BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
        // No adapter means there is nothing to refresh.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
