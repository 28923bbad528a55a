/*
 * Closes dialog 3 and shows a long toast that the track info could not be fetched, leaving the
 * info fields and flags untouched.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.widget.Toast;

/**
 * Error handler runnable for track info retrieval failures.
 */
final class TrackInfoErrorTask implements Runnable {
    final Audio106233 audio;

    TrackInfoErrorTask(Audio106233 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
