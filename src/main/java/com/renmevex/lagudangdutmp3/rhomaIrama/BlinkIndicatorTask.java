/*
 * Each run flips blinkView between visible and invisible by reading, then inverting, the
 * blinkVisible flag it shares with Audio106238. It never reposts itself, so blinking continues
 * only while it keeps being scheduled.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Toggles the visibility of the blink view to make it blink.
 */
final class BlinkIndicatorTask implements Runnable {
    final Audio106238 audio;

    BlinkIndicatorTask(Audio106238 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.blinkView != null) {
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(android.view.View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(android.view.View.INVISIBLE);
            }

            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
