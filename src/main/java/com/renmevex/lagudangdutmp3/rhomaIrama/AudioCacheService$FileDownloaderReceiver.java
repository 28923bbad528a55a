package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService s) {
		service = s;
	}
	@Override
	public void onReceive(Context c, Intent intent) {
		// This receiver is registered only while the service lives; onDestroy unregisters it
		// before cache is nulled.
		String action = intent.getAction();
		if ( "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.DOWNLOADING".equals(action) ) {
			String from = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI");
			if ( from != null && from.length() > 0 ) {
				// Broadcasts for keys not in the current map, for example after another cache was
				// loaded, are ignored.
				if ( service.cache.hasItem(from) ) {
					String to = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.TO_PATH");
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
					// The file is marked present and DOWNLOADED before listeners are told.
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
					// A cancel only updates status; no broadcast is sent from here.
					service.cache.setStatus(from,CacheState.CANCELLED);
				}
			}
		}
		else if ( "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.ERROR".equals(action)) {
			String from = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI");
			if ( from != null && from.length() > 0 ) {
				if ( service.cache.hasItem(from) ) {
					service.cache.setStatus(from,CacheState.ERROR);			
					String error = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.ERROR_MESSAGE");
					// The downloader's message is forwarded when present; otherwise a generic
					// error with an empty FILE is sent.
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
