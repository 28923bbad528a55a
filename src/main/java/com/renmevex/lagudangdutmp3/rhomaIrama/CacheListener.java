package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Told of every status change of a cache entry.
 */
interface CacheListener {
	void onStatusChange(String key, CacheState state);
}
