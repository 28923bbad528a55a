/*
 * Copies the service's playback position into the seek bar and elapsed-time label, then reposts
 * progressUpdater one second later while the service is playing; a run that finds playback stopped
 * does not repost.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

final class PlaylistProgressUpdateRunnable implements Runnable {
	final Audio106245 audio;
	
	PlaylistProgressUpdateRunnable(Audio106245 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		// Without a service or seek bar nothing is shown or reposted.
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int progress = audio.audioService.getPosition();
	
				// -1 means nothing is playing
				if (progress != -1) {
					audio.seekBar.setProgress(progress);
					audio.setElapsedTime(Audio106245.getLengthFromMillis(progress));
				} else {
					audio.seekBar.setProgress(progress); 
					audio.setElapsedTime("0:00");
				}
				
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000);
				}
			}
		}
	}
}
