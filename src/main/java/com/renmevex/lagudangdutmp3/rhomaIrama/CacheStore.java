package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Map of cache entries keyed by the URI of the cached resource.
 */
interface CacheStore {
	boolean hasFile(String key);
	boolean hasItem(String key);
	CacheItem getItem(String key);
	CacheState getStatus(String key);
	void setStatus(String key, CacheState status);
	// Not getCacheDir: AudioCacheService is a Context, whose getCacheDir() returns a File.
	String getCacheDirPath();
	String getPath(String key);
	String getFileName(String key);
	String createPath(String key);
	void setPath(String key, String path);
	void setListener(CacheListener listener);
	void setProgressStatus(String key, int set, CacheState status);
	void setProgress(String key, int set);
	void setDownloaded(String key, boolean set);
}
