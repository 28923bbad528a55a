package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Order in which AudioService plays a playlist.
 */
enum ShuffleMode {
	SEQUENTIAL, SHUFFLE
}
