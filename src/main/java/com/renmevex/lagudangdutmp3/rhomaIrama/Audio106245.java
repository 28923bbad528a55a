/*
 * Asks Audio106245_PlaylistManager to load this screen's saved playlist file in onCreate and
 * handles its broadcasts in onManagerBroadcast. When nothing is saved it sets a titled seed
 * playlist and requests expansion of the four string arrays, saved under PLAYLIST_FILE so the next
 * load succeeds; errors become a toast and any other reply shows the manager's current list. The
 * static playMode is shared by all instances of this screen and sent to the player only while it
 * is connected. canSeek, the time helpers and the track methods are entry points for this screen's
 * seek bar, runnable and listener classes.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Playlist screen whose playlist comes from Audio106245_PlaylistManager: the saved one, or else
 * the one expanded from this screen's string arrays and then saved.
 */
public class Audio106245 extends ManagedPlaylistActivity {
	/**
	 * The same name serves the load and the save after expanding.
	 */
	static final String PLAYLIST_FILE = "Audio106245_playlist.dat";
	/**
	 * Static: survives screen recreation within the process; starts sequential.
	 */
	private static ShuffleMode playMode = ShuffleMode.SEQUENTIAL;

	/**
	 * getCache and isAudioBound read these flags instead of the service references.
	 */
	boolean audioServiceBound;
	boolean cacheServiceBound;
	boolean resumeOnConnect;
	String failedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressUpdater = new PlaylistProgressUpdateRunnable(this);
		blinker = new PlaylistBlinkRunnable(this);
		infoOkListener = new PlaylistOkDismissListener(this);
		infoCancelListener = new PlaylistCancelDismissListener(this);
		loadCancelListener = new PlaylistCancelLoadListener(this);
		infoScroller = new PlaylistScrollRunnable(this, infoScrollView);
		seekBar.setOnSeekBarChangeListener(new PlaylistSeekBarListener(this));
		// True only when the screen is recreated from saved state.
		resumeOnConnect = savedInstanceState != null;
		// super.onCreate registered the receiver already, so the reply to this request is caught.
		startService(new Intent(this, Audio106245_PlaylistManager.class)
			.setAction(Audio106245_PlaylistManager.ACTION_LOAD)
			.putExtra(Audio106245_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE));
	}

	@Override
	void addActions(IntentFilter filter) {
		filter.addAction(Audio106245_PlaylistManager.BCAST_ACTION_PLAYLIST_LOADED);
		filter.addAction(Audio106245_PlaylistManager.BCAST_ACTION_PLAYLIST_EXPANDED);
		filter.addAction(Audio106245_PlaylistManager.BCAST_ACTION_PLAYLIST_NOT_LOADED);
		filter.addAction(Audio106245_PlaylistManager.BCAST_ACTION_ERROR);
	}

	/**
	 * Shows a loaded or expanded playlist; with none saved, expands the seed playlist from this
	 * screen's arrays and saves it.
	 */
	@Override
	void onManagerBroadcast(Intent intent) {
		String action = intent.getAction();
		if (Audio106245_PlaylistManager.BCAST_ACTION_PLAYLIST_NOT_LOADED.equals(action)) {
			// The seed holds only the title and description; the EXPANDED reply arrives later in
			// the last branch.
			Audio106245_PlaylistManager.setCurrentPlaylist(
				new PlaylistBuilder("Audio106245", getString(R.string.audio106245_playlist_title))
					.withDescription(getString(R.string.audio106245_playlist_description))
					.build());
			// Saving after expanding under PLAYLIST_FILE makes the next ACTION_LOAD find this
			// list.
			startService(new Intent(this, Audio106245_PlaylistManager.class)
				.setAction(Audio106245_PlaylistManager.ACTION_EXPAND)
				.putExtra(Audio106245_PlaylistManager.EXTRA_FILES_RES_ID, R.array.audio106245_files)
				.putExtra(Audio106245_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.audio106245_titles)
				.putExtra(Audio106245_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.audio106245_descriptions)
				.putExtra(Audio106245_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.audio106245_track_types)
				.putExtra(Audio106245_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE)
				.putExtra(Audio106245_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
		} else if (Audio106245_PlaylistManager.BCAST_ACTION_ERROR.equals(action)) {
			showPlaylistError(intent.getStringExtra(Audio106245_PlaylistManager.EXTRA_STATUS));
		} else {
			// Covers both LOADED and EXPANDED; null is ignored by showPlaylist.
			showPlaylist(Audio106245_PlaylistManager.getCurrentPlaylist());
		}
	}

	@Override
	AudioCacheService getCache() {
		// Null while the flag is unset, whatever audioCacheService still holds.
		return cacheServiceBound ? audioCacheService : null;
	}

	@Override
	boolean isAudioBound() {
		return audioServiceBound;
	}

	@Override
	ServiceConnection newAudioConnection() {
		return new PlaylistAudioServiceConnection(this);
	}

	@Override
	ServiceConnection newCacheConnection() {
		return new PlaylistCacheServiceConnection(this);
	}

	@Override
	AsyncTask newRefreshTask() {
		PlaylistCacheRefreshTask task = new PlaylistCacheRefreshTask();
		task.audio = this;
		return task;
	}

	@Override
	LoadListener newLoadListener(AudioItem item) {
		return new PlaylistPlaybackListener(this, item);
	}

	@Override
	ShuffleMode playOrder() {
		return getPlayMode();
	}

	@Override
	void setPlayOrder(ShuffleMode mode) {
		// Stored even without a player; pushed to it only when connected.
		playMode = mode;
		if (audioService != null) {
			audioService.setPlayMode(getPlayMode());
		}
	}

	static ShuffleMode getPlayMode() {
		return playMode;
	}

	static String getLengthFromMillis(int millis) {
		// Example: 125000 ms gives "2:05".
		return formatTime(millis);
	}

	void setElapsedTime(String time) {
		setCurrentTime(time);
	}

	boolean canSeek() {
		// Seeking is allowed only while the player is bound and holds a track of this playlist.
		return audioServiceBound && isPlayingPlaylist();
	}

	/**
	 * Fills the track info from the item, then starts the track.
	 */
	void playTrackImpl(AudioItem item, LoadResult result) {
		// Info is filled on the calling thread; starting the track goes through runOnUiThread.
		fillTrackInfo(item);
		runOnUiThread(new PlaylistPlayTrackRunnable(this, item, result));
	}

	/**
	 * Looks up the tags of the track now playing.
	 */
	void updateCurrentlyPlaying(String url) {
		AudioItem item = itemFor(url);
		// The lookup task is kept in trackInfoTask.
		trackInfoTask = lookUpTrackInfo(url, new PlaylistTrackInfoCallback(this, item),
				new PlaylistTrackInfoApplier(this, item), new PlaylistTrackInfoErrorToast(this));
	}
}
