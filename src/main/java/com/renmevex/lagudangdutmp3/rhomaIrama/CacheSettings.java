package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.os.Environment;

/**
 * Whether the cache folder on external storage can be used.
 */
final class CacheSettings {
	/**
	 * True when external storage can be read, so cached files can be played.
	 */
	static boolean isCacheEnabled() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * True when external storage can be written, so downloads can be queued.
	 */
	static boolean isQueueEnabled() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
