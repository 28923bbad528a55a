package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService s) {
		service = s;
	}
	@Override
	public void onReceive(Context c, Intent i) {
		String action = i.getAction();
		if ( "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheLoader.broadcast.LOADED".equals(action) ) {
			String file = i.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
			// Replies are matched against loadingFile, so a late reply from an earlier load is
			// ignored.
			if ( file != null && file.equals(service.loadingFile)) {
				// Recording the loaded file makes queueLoad save it before loading another.
				service.pendingSaveFile = file;
				service.cache = (AudioCacheMap) i.getParcelableExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUDIO_CACHE");
				if ( file.equals(service.pendingLoadFile) ) {
					service.pendingLoadFile = "";
				}
				// The loaded map is a new instance, so it needs its own listener.
				service.cache.setListener(new LoadedCacheListener(this));
				service.broadcastLoaded(file);
				service.loading = false;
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
			String error = i.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
			if ( error != null && error.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
