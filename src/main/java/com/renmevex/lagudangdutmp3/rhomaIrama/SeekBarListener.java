/*
 * Turns user drags on the seek bar into seeks on the playback service. Changes made in code, such
 * as the progress updater's setProgress calls, arrive with fromUser false and are ignored.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.widget.SeekBar;

/**
 * SeekBar change listener - handles seek when user drags the progress bar.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio106238 audio;

    SeekBarListener(Audio106238 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // Seeks only when this activity's playlist is the one playing, but the time label
            // follows the drag either way.
            if (audio.isPlayingPlaylist()) audio.audioService.seekTo(progress);
            audio.setCurrentTime(Audio106238.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
