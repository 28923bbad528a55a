/*
 * Sets the playlist activity's trackInfoShowing flag to false whenever the dialog it is attached
 * to is cancelled.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.DialogInterface;

final class PlaylistCancelDismissListener implements DialogInterface.OnCancelListener {
	final Audio106245 audio;
	
	PlaylistCancelDismissListener(Audio106245 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.trackInfoShowing = false;
	}
}
