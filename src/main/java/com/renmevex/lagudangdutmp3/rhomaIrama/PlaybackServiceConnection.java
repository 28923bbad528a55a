/*
 * When the playback service binds, stores it on the Audio106238 activity and refreshes state and
 * views. It then reconciles the activity's playlist with the service's: a matching service list is
 * adopted, and an empty or missing one is replaced by the activity's list. After that, the saved
 * list and scroll position are restored when needsListRefresh is set, and onServicesReady always
 * runs last. A disconnect only clears serviceBound.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioService (audio playback service).
 * Syncs the activity's playlist with the one held by the service.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Audio106238 audio;

    PlaybackServiceConnection(Audio106238 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.refreshState();
        Audio106238.refreshPlaybackView();

        // A paused service gets the paused view straight after the general refresh.
        if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Audio106238.showPausedState(audio);
        }

        // Initialize playlist from service if available
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // When the lists match, the activity takes the service's instance so both share
                // one object. A non-empty but different service list is left alone, and the
                // activity keeps its own.
                if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.initPlaylist();
                    audio.audioService.setPlayMode(Audio106238.getPlayOrder());
                    PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // The service receives the activity's list and is initialized with the current
                // play order.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.initPlaylist();
                audio.audioService.setPlayMode(Audio106238.getPlayOrder());
            }

            // Load saved list and restore scroll position if needed
            if (audio.needsListRefresh) {
                Audio106238.loadSavedList(audio);
                Audio106238.restoreScrollPosition(audio);
            }
        }

        Audio106238.onServicesReady(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its reference, and only the flag records that the link is gone.
        audio.serviceBound = false;
    }
}
