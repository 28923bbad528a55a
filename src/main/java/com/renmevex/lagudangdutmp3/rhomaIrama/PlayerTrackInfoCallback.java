/*
 * Fills the player's track fields from the item plus the lookup result, then refreshes the views,
 * sets trackInfoShowing and shows dialog 2, after removing dialog 3 and hiding the loading
 * indicator.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

/** Called when the track info lookup finishes; info may be null */
final class PlayerTrackInfoCallback implements TrackInfoListener { 
	final Audio106238 audio;
	final AudioItem item;
	
	PlayerTrackInfoCallback(Audio106238 audio, AudioItem item) {
		this.audio = audio; this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		audio.hideLoadingIndicator();
		
		audio.trackTitle = item.getTitle();
		
		// A null result leaves artist, album and genre as empty strings instead of null.
		if (info != null) {
			audio.trackArtist = info.getArtist();
			audio.trackAlbum = info.getAlbum();
			audio.trackGenre = info.getGenre();
		} else {
			audio.trackArtist = ""; 
			audio.trackAlbum = ""; 
			audio.trackGenre = "";
		}
		
		audio.trackComment = ""; 
		audio.trackDescription = item.getDescription();

		audio.updateTrackInfoViews();
		audio.trackInfoShowing = true;
		audio.clearTrackInfoTask();
		audio.showDialog(2);
	}
}
