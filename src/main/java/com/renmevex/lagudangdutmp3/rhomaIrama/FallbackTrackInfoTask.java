/*
 * Closes dialog 3, clears pending info and resets the info state. It then fills the info fields
 * with only this item's title and URL and shows dialog 2.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Shows the track info dialog with only the item's own title and URL.
 */
final class FallbackTrackInfoTask implements Runnable {
    final Audio106233 audio;
    final AudioItem item;

    FallbackTrackInfoTask(Audio106233 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio106233.clearPendingInfo(audio);
        Audio106233.resetInfoState(audio);
        // The fields are set before updateInfoViews so the views show this item with blank artist,
        // album, year and shoutcast, not leftovers from an earlier track.
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoShoutcast = "";
        audio.infoUrl = item.getUrl();
        Audio106233.updateInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
