package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Passes status changes of the service's own map on as broadcasts.
 */
final class CacheMapListener implements CacheListener {
	final AudioCacheService service;

	CacheMapListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChange(String key, CacheState state) {
		service.broadcastStatusChange(key, state);
	}
}
