/*
 * Scrolls the given view to x zero and to the y offset stored in the activity's trackInfoScrollY.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.widget.ScrollView;

final class PlaylistScrollRunnable implements Runnable {
	final Audio106245 audio;
	final ScrollView view;
	
	PlaylistScrollRunnable(Audio106245 audio, ScrollView view) {
		this.audio = audio; this.view = view;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
