/*
 * Stores the bound cache service, marks it bound and has it queueLoad the file
 * Audio106245_cache.dat. On disconnect the bound flag is cleared before onCacheServiceDisconnected
 * runs; the service reference itself is kept.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheServiceConnection implements ServiceConnection {
	final Audio106245 audio;
	
	PlaylistCacheServiceConnection(Audio106245 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheServiceBound = true;
		
		audio.audioCacheService.queueLoad("Audio106245_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		
		audio.onCacheServiceDisconnected();
	}
}
