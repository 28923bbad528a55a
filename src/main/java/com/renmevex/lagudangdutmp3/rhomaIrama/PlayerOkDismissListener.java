/*
 * Clears the player's trackInfoShowing flag when the dialog button this listener is attached to is
 * clicked; the button index is ignored.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.DialogInterface;

final class PlayerOkDismissListener implements DialogInterface.OnClickListener {
	final Audio106238 audio;
	
	PlayerOkDismissListener(Audio106238 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int ignored) {
		audio.trackInfoShowing = false;
	}
}
