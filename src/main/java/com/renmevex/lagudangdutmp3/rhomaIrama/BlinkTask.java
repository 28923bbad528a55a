package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Toggles the visibility of the current time view to make it blink.
 */
final class BlinkTask implements Runnable {
    /**
     * Holds the activity whose currentTimeView and blinkVisible flag each run reads and flips.
     */
    final Audio106233 audio;

    BlinkTask(Audio106233 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(android.view.View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(android.view.View.INVISIBLE);
            }

            // Flipping after applying makes each run show the opposite state, so repeated posting
            // makes the view blink.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
