/*
 * Handles the bind to the audio service: stores the service, marks it bound, notifies the
 * activity, mirrors a paused state, then reconciles playlists. An empty service is seeded with the
 * activity's list, a matching service list is adopted, and differing lists are left alone.
 * Progress updates start on every connect; a disconnect only clears the bound flag and keeps the
 * service reference.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistAudioServiceConnection implements ServiceConnection {
	final Audio106245 audio;
	
	PlaylistAudioServiceConnection(Audio106245 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
		// ClassCastException.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.audioServiceBound = true;
		
		audio.onAudioServiceReady();
		
		// reflect a paused service in the UI
		if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
			audio.showPausedState();
		}
		
		PlaylistAdapter adapter = null;
		
		if (audio.playlist != null && audio.audioService != null) {
			Playlist serviceList = audio.audioService.getPlaylist();
			
			if (serviceList == null || serviceList.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.initPlaylist();
				audio.audioService.setPlayMode(Audio106245.getPlayMode());
			} else if (audio.playlist.isSameAs(serviceList)) {
				audio.playlist = serviceList;
				audio.audioService.initPlaylist();
				audio.audioService.setPlayMode(Audio106245.getPlayMode());
				adapter = (PlaylistAdapter) audio.getListAdapter();
		
				if (adapter != null) {
					adapter.setPlaylist(serviceList);
				}
			}
			
			if (audio.resumeOnConnect) {
				audio.restoreLastPosition();
				audio.scrollToCurrentItem();
			}
		}
		
		audio.startProgressUpdates();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.audioServiceBound = false;
	}
}
