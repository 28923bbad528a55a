package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Run by CacheFileTask once the cached file of an entry is deleted.
 */
final class CacheFileCallback {
	final AudioCacheService service;
	final String key;
	final String path;

	CacheFileCallback(AudioCacheService service, String key, String path) {
		this.service = service;
		this.key = key;
		this.path = path;
	}

	/**
	 * Resets the entry so it can be downloaded again and tells listeners.
	 */
	void onDeleted() {
		service.setDownloaded(key, false);
		service.setStatus(key, CacheState.READY);
		service.broadcastDeleted(key, path);
	}
}
