/*
 * Receives fetched track info for one item and closes dialog 3. It fills the title and URL from
 * the item and the artist, album and year from the result, then updates the views and shows dialog
 * 2.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Shows the track info dialog once the track info has been loaded.
 */
final class TrackInfoLoadedHandler implements TrackInfoListener {
    final Audio106233 audio;
    final AudioItem item;

    TrackInfoLoadedHandler(Audio106233 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio106233.clearPendingInfo(audio);

        audio.infoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of failing.
        if (trackInfo != null) {
            audio.infoArtist = trackInfo.getArtist();
            audio.infoAlbum = trackInfo.getAlbum();
            audio.infoYear = trackInfo.getYear();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        audio.infoShoutcast = "";
        audio.infoUrl = item.getUrl();

        Audio106233.updateInfoViews(audio);
        audio.showingTrackInfo = true;
        // The info state is reset only after the fields are set and showingTrackInfo is raised,
        // just before dialog 2 is shown.
        Audio106233.resetInfoState(audio);
        audio.showDialog(2);
    }
}
