package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to a file in the app's files folder and replies SAVED, or
 * ERROR when the file cannot be written. Nothing stops a running save, so it never replies
 * CANCELLED.
 */
public class AudioCacheSaver extends IntentService {
	private static final String EXTRA_AUDIO_CACHE = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUDIO_CACHE";
	private static final String EXTRA_FILENAME = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.FILENAME";
	private static final String BCAST_ACTION_SAVED = "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheSaver.broadcast.SAVED";
	private static final String BCAST_ACTION_ERROR = "com.renmevex.lagudangdutmp3.rhomaIrama.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		String action = BCAST_ACTION_SAVED;
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(new File(getFilesDir(), filename))));
			try {
				cache.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			action = BCAST_ACTION_ERROR;
		}
		Intent reply = new Intent(action);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(EXTRA_FILENAME, filename);
		reply.setPackage(getPackageName());
		sendBroadcast(reply);
	}
}
