package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Receives the load result or load error for a single audio item.
 */
final class CacheLoadListener implements LoadListener {
    final Audio106233 audio;
    final AudioItem item;

    CacheLoadListener(Audio106233 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult cacheResult) {
        Audio106233.handleCacheResult(audio, item, cacheResult);
    }

    @Override
    public final void onError(String key, int loadState) {
        switch (loadState) {
        // Load states -3 and -1 both record the failing key in failedUrl; any other state
        // changes nothing.
        case -3:
        case -1:
            audio.failedUrl = key;
            break;
        default:
            break;
        }
    }
}
