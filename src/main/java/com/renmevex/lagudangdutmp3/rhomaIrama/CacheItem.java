package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * One cache entry: local path, state, downloaded flag and download progress.
 */
final class CacheItem {
	String path = "";
	CacheState state = CacheState.NONE;
	boolean downloaded;
	int progress;

	/**
	 * A new entry with no path, state NONE and no file; not held by any map.
	 */
	static CacheItem empty() {
		return new CacheItem();
	}
	boolean isDownloaded() {
		return downloaded;
	}
	CacheState getState() {
		return state;
	}
}
