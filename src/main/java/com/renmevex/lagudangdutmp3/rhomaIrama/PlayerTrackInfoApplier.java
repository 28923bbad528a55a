/*
 * Removes dialog 3, hides the loading indicator and drops the pending task, then fills the track
 * fields from the item alone, blanking artist, album, genre and comment.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

/** Shows the track info dialog with only the item's own details */
final class PlayerTrackInfoApplier implements Runnable { 
	final Audio106238 audio;
	final AudioItem item;
	
	PlayerTrackInfoApplier(Audio106238 audio, AudioItem item) {
		this.audio = audio; this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.hideLoadingIndicator();
		audio.clearTrackInfoTask();
		
		audio.trackTitle = item.getTitle();
		audio.trackArtist = ""; 
		audio.trackAlbum = ""; 
		audio.trackGenre = "";
		audio.trackComment = ""; 
		audio.trackDescription = item.getDescription();

		// The fields are set before this call so the views hold them before dialog 2 opens.
		audio.updateTrackInfoViews();
		audio.trackInfoShowing = true;
		audio.showDialog(2);
	}
}
