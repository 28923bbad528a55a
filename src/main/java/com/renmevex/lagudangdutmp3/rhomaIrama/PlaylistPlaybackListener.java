/*
 * Forwards a finished load to playTrackImpl together with the item given at construction.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

/** A listener designed to receive cache callbacks */
final class PlaylistPlaybackListener implements LoadListener {
	final Audio106245 audio;
	final AudioItem item;
	
	PlaylistPlaybackListener(Audio106245 audio, AudioItem item) {
		this.audio = audio; this.item = item;
	}
	
	@Override
	public final void onLoaded(LoadResult result) {
		audio.playTrackImpl(item, result);
	}
	
	// playback has failed
	@Override
	public final void onError(String url, int code) {
		// Codes -3 and -1 record the url in failedUrl; any other code is ignored.
		switch (code) {
			case -3:
			case -1:
				audio.failedUrl = url;
				break;
			default:
				break;
		}
	}
}
