package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioCacheService.
 * Loads the activity's cache data once the service is connected.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Audio106238 audio;

    CacheServiceConnection(Audio106238 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheBound = true;
        // Loading is only queued here, from a fixed file named after Audio106238; nothing waits
        // for it to finish.
        audio.audioCacheService.queueLoad("Audio106238_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only cacheBound is cleared; audioCacheService keeps its reference.
        audio.cacheBound = false;
        Audio106238.onCacheDisconnected(audio);
    }
}
