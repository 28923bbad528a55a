/*
 * When the dialog is cancelled, stops the pending track info task, clears it, hides the loading
 * indicator and removes dialog 3.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.DialogInterface;

/** Cancels the track info loading operation */
final class PlayerCancelLoadListener implements DialogInterface.OnCancelListener { 
	final Audio106238 audio;
	
	PlayerCancelLoadListener(Audio106238 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// A cancel with no pending task does nothing.
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.clearTrackInfoTask();
			audio.hideLoadingIndicator();
			audio.removeDialog(3);
		}
	}
}
