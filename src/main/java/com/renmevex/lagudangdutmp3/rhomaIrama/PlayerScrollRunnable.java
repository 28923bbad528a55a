/*
 * Scrolls the given view to the vertical offset held in the player's trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable {
	final Audio106238 audio;
	final ScrollView view;
	
	PlayerScrollRunnable(Audio106238 audio, ScrollView view) {
		this.audio = audio; this.view = view;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
