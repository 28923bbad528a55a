package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.DialogInterface;

/**
 * Dialog click listener for the track info dialog.
 * Clears the track info flag when a button is clicked.
 */
final class DismissFlagOnClick implements DialogInterface.OnClickListener {
    final Audio106233 audio;

    DismissFlagOnClick(Audio106233 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button clears the flag the same way.
        audio.showingTrackInfo = false;
    }
}
