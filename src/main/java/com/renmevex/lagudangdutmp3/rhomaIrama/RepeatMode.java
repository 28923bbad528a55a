package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * What AudioService does at the end of a track.
 */
enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
