/*
 * When the dialog is cancelled, cancels the running track-info task with interruption, resets and
 * clears the pending info state, and removes dialog 3.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.DialogInterface;

// OnCancelListener for progress dialog - cancels the task
final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Audio106233 audio;

    CancelLoadOnCancel(Audio106233 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no current task, cancelling does nothing here.
        if (audio.currentTask != null) {
            audio.currentTask.cancel(true);
            Audio106233.resetInfoState(audio);
            Audio106233.clearPendingInfo(audio);
            audio.removeDialog(3);
        }
    }
}
