package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService s) {
		service = s;
	}
	@Override
	public void onReceive(Context c, Intent intent) {
		String action = intent.getAction();
		if ( "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheSaver.broadcast.SAVED".equals(action) ) {
			String file = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
			// Only replies for the file currently being saved count; others are ignored.
			if ( file != null && file.equals(service.savingFile)) {
				service.broadcastSaved(file);
				service.saving = false;
				service.savingFile = "";
				// A queued load proceeds after SAVED, CANCELLED or ERROR alike, so a failed save
				// never blocks it.
				if ( service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
					service.loadCache(service.pendingLoadFile);
					// loadCache clears a matching pending file itself; this also clears it when
					// loadCache returned early.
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
			String error = intent.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME");
			if ( error != null && error.equals(service.savingFile)) {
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
