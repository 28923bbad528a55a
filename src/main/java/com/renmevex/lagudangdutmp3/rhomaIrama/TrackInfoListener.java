package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Told the tags that TrackInfoTask read from a track.
 */
interface TrackInfoListener {
	void onTrackInfo(TrackInfo info);
}
