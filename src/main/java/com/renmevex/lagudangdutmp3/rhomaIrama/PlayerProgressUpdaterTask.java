/*
 * Copies the playback position into the seek bar and the current-time text, then posts
 * audio.progressUpdater again after 1000 ms. It reposts only while the service reports playing, so
 * the loop ends on its own once playback stops.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Progress updater runnable - updates seekbar and current time every second while playing.
 */
final class PlayerProgressUpdaterTask implements Runnable {
    final Audio106238 audio;

    PlayerProgressUpdaterTask(Audio106238 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) return;
        if (audio.seekBar != null) {
            int currentPosition = audio.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the time shows 0:00 instead of a
            // formatted -1.
            if (currentPosition != -1) {
                audio.seekBar.setProgress(currentPosition);
                audio.setCurrentTime(Audio106238.formatTime(currentPosition));
            } else {
                audio.seekBar.setProgress(currentPosition);
                audio.setCurrentTime("0:00");
            }
            if (!audio.audioService.isPlaying()) return;

            audio.seekBar.postDelayed(audio.progressUpdater, 1000);
        } else {
            // Without a seek bar it only refreshes the playback view and schedules nothing.
            Audio106238.refreshPlaybackView();
        }
    }
}
