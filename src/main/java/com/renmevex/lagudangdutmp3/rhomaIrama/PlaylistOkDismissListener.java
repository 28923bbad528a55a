/*
 * Sets trackInfoShowing to false when the dialog button this listener is attached to is clicked,
 * whichever button index arrives.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.DialogInterface;

final class PlaylistOkDismissListener implements DialogInterface.OnClickListener {
	final Audio106245 audio;
	
	PlaylistOkDismissListener(Audio106245 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int ignored) {
		audio.trackInfoShowing = false;
	}
}
