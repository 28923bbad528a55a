package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.DialogInterface;

// Clears the track info flag when the track info dialog is cancelled
final class DismissFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio106233 audio;

    DismissFlagOnCancel(Audio106233 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling by back key or outside touch clears the flag just as a button click does.
        audio.showingTrackInfo = false;
    }
}
