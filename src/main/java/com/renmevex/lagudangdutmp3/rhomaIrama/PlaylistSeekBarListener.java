/*
 * Acts only on user drags: seeks the service when canSeek allows, and updates the elapsed-time
 * label even when seeking is not allowed. Progress set in code arrives with fromUser false, so it
 * never triggers a seek.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.widget.SeekBar;

final class PlaylistSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio106245 audio;
	
	PlaylistSeekBarListener(Audio106245 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.canSeek()) {
				audio.audioService.seekTo(progress);
			}
			
			audio.setElapsedTime(Audio106245.getLengthFromMillis(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
