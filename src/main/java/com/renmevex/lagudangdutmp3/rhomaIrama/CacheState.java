package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * State of a cache entry: its download state and, for the track in the player, its playback state.
 */
enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	STOPPED,
	PAUSED
}
