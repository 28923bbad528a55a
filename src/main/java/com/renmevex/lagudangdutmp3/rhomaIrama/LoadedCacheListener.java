package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Passes status changes of a loaded map on as broadcasts of the receiver's service.
 */
final class LoadedCacheListener implements CacheListener {
	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoadedCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChange(String key, CacheState state) {
		receiver.service.broadcastStatusChange(key, state);
	}
}
