/*
 * Removes dialog 3, starts the item with its load result, refreshes the track info views, marks
 * them showing and opens dialog 2, then records the item's url as currently playing.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

/** Applies a cache result and starts the track */
final class PlaylistPlayTrackRunnable implements Runnable { 
	final Audio106245 audio;
	final AudioItem item;
	final LoadResult result;
	
	PlaylistPlayTrackRunnable(Audio106245 audio, AudioItem item, LoadResult result) {
		this.audio = audio; this.item = item; this.result = result;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		
		audio.startTrack(item, result);
		
		audio.updateTrackInfoViews();
		audio.trackInfoShowing = true;
		audio.showDialog(2);
		audio.updateCurrentlyPlaying(item.getUrl());
	}
}
