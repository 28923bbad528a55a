package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Fills in the track info from the load result and shows the track info dialog.
 */
final class TrackLoadRunnable implements Runnable {
    final Audio106238 audio;
    final AudioItem item;
    final LoadResult result;

    TrackLoadRunnable(Audio106238 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio106238.applyLoadResult(audio, item, result);
        audio.updateTrackInfoViews();
        audio.trackInfoShowing = true;
        audio.showDialog(2);
        // The dialog opens with the load result's data before loadTrackInfo is called for the
        // item's URL.
        Audio106238.loadTrackInfo(audio, item.getUrl());
    }
}
