/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text; the pending task
 * and loading indicator are left untouched.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.widget.Toast;

/** Executed when track info can't be retrieved */
final class PlayerTrackInfoErrorToast implements Runnable {
	final Audio106238 audio;
	
	PlayerTrackInfoErrorToast(Audio106238 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
