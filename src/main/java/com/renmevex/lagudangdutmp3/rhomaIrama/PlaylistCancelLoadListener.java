/*
 * On dialog cancel, cancels the pending track info task, clears it, hides the loading indicator
 * and removes dialog 3.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.DialogInterface;

/** Cancels the track info loading operation */
final class PlaylistCancelLoadListener implements DialogInterface.OnCancelListener { 
	final Audio106245 audio;
	
	PlaylistCancelLoadListener(Audio106245 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task pending, the cancel has no effect.
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.clearTrackInfoTask();
			audio.hideLoadingIndicator();
			audio.removeDialog(3);
		}
	}
}
