package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a file written by AudioCacheSaver into a new AudioCacheMap and replies LOADED with it. A
 * file that does not exist yet gives an empty map; a file that cannot be read replies ERROR.
 * Nothing stops a running load, so it never replies CANCELLED.
 */
public class AudioCacheLoader extends IntentService {
	private static final String EXTRA_AUDIO_CACHE = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUDIO_CACHE";
	private static final String EXTRA_FILENAME = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME";
	private static final String BCAST_ACTION_LOADED = "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheLoader.broadcast.LOADED";
	private static final String BCAST_ACTION_ERROR = "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		File file = new File(getFilesDir(), filename);
		Intent reply;
		try {
			AudioCacheMap cache;
			if (file.exists()) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				try {
					cache = AudioCacheMap.readFrom(in);
				} finally {
					in.close();
				}
			} else {
				// First run: the empty map is saved under this name when AudioCacheService ends.
				cache = new AudioCacheMap();
			}
			reply = new Intent(BCAST_ACTION_LOADED);
			reply.putExtra(EXTRA_AUDIO_CACHE, cache);
		} catch (IOException e) {
			reply = new Intent(BCAST_ACTION_ERROR);
		}
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(EXTRA_FILENAME, filename);
		reply.setPackage(getPackageName());
		sendBroadcast(reply);
	}
}
