package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.widget.ScrollView;

/**
 * Runnable that restores the scroll position of the info view.
 */
final class ScrollToPositionTask implements Runnable {
    final Audio106233 audio;
    final ScrollView view;

    ScrollToPositionTask(Audio106233 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Reads infoScrollY when run, not when built, so the latest saved offset is used.
        view.scrollTo(0, audio.infoScrollY);
    }
}
