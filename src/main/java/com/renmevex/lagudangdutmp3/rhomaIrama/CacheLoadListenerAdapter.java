package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Receives the load result or load error for a single audio item.
 */
final class CacheLoadListenerAdapter implements LoadListener {
    final Audio106238 audio;
    final AudioItem item;

    CacheLoadListenerAdapter(Audio106238 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult cacheResult) {
        Audio106238.handleCacheResult(audio, item, cacheResult);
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
