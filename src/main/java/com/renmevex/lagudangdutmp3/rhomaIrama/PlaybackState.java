package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * States of AudioService's player.
 */
enum PlaybackState {
	Preparing, Stopped, Playing, Paused
}
