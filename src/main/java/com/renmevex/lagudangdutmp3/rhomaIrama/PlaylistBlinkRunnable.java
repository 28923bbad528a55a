/*
 * Each run applies blinkVisible to blinkView and then flips the flag, so repeated runs alternate
 * visible and invisible; with no blinkView nothing changes, flag included.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.view.View;

final class PlaylistBlinkRunnable implements Runnable {
	final Audio106245 audio;
	
	PlaylistBlinkRunnable(Audio106245 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.blinkView != null) {
			if (audio.blinkVisible) {
				audio.blinkView.setVisibility(View.VISIBLE);
			} else {
				audio.blinkView.setVisibility(View.INVISIBLE);
			}
			
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
