/*
 * Asks Audio106238_PlaylistManager to load this screen's saved playlist file in onCreate, then
 * reacts to the manager's broadcasts in onManagerBroadcast. With no saved file it seeds a titled
 * playlist and asks the manager to expand the four string arrays and save the result under the
 * same file name, so the next launch loads it. The play order is static, so every instance of this
 * screen shares it and it outlives a recreated screen; it reaches the player only while connected.
 * The static helpers let the screen's listener and runnable classes call back into it.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Playlist screen whose playlist comes from Audio106238_PlaylistManager: the saved one, or else
 * the one expanded from this screen's string arrays and then saved.
 */
public class Audio106238 extends ManagedPlaylistActivity {
	/**
	 * Used for both the load and the save after expanding, so the saved list is the one found next
	 * time.
	 */
	static final String PLAYLIST_FILE = "Audio106238_playlist.dat";
	/**
	 * Static: kept across screen recreation within the process; a new process starts sequential.
	 */
	private static ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;

	/**
	 * getCache and isAudioBound answer from these flags, not from the service references.
	 */
	boolean serviceBound;
	boolean cacheBound;
	boolean needsListRefresh;
	String failedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressUpdater = new PlayerProgressUpdaterTask(this);
		blinker = new BlinkIndicatorTask(this);
		infoOkListener = new PlayerOkDismissListener(this);
		infoCancelListener = new PlayerCancelDismissListener(this);
		loadCancelListener = new PlayerCancelLoadListener(this);
		infoScroller = new PlayerScrollRunnable(this, infoScrollView);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		// True only when the screen is recreated from saved state.
		needsListRefresh = savedInstanceState != null;
		// The receiver was registered in super.onCreate before this request, so the manager's
		// reply cannot be missed.
		startService(new Intent(this, Audio106238_PlaylistManager.class)
			.setAction(Audio106238_PlaylistManager.ACTION_LOAD)
			.putExtra(Audio106238_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE));
	}

	@Override
	void addActions(IntentFilter filter) {
		filter.addAction(Audio106238_PlaylistManager.BCAST_ACTION_PLAYLIST_LOADED);
		filter.addAction(Audio106238_PlaylistManager.BCAST_ACTION_PLAYLIST_EXPANDED);
		filter.addAction(Audio106238_PlaylistManager.BCAST_ACTION_PLAYLIST_NOT_LOADED);
		filter.addAction(Audio106238_PlaylistManager.BCAST_ACTION_ERROR);
	}

	/**
	 * Shows a loaded or expanded playlist; with none saved, expands the seed playlist from this
	 * screen's arrays and saves it.
	 */
	@Override
	void onManagerBroadcast(Intent intent) {
		String action = intent.getAction();
		if (Audio106238_PlaylistManager.BCAST_ACTION_PLAYLIST_NOT_LOADED.equals(action)) {
			// Sets a playlist holding only the title and description before the expand request;
			// the EXPANDED reply lands in the last branch and shows the manager's current
			// playlist.
			Audio106238_PlaylistManager.setCurrentPlaylist(
				new PlaylistBuilder("Audio106238", getString(R.string.audio106238_playlist_title))
					.withDescription(getString(R.string.audio106238_playlist_description))
					.build());
			startService(new Intent(this, Audio106238_PlaylistManager.class)
				.setAction(Audio106238_PlaylistManager.ACTION_EXPAND)
				.putExtra(Audio106238_PlaylistManager.EXTRA_FILES_RES_ID, R.array.audio106238_files)
				.putExtra(Audio106238_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.audio106238_titles)
				.putExtra(Audio106238_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.audio106238_descriptions)
				.putExtra(Audio106238_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.audio106238_track_types)
				.putExtra(Audio106238_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE)
				.putExtra(Audio106238_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
		} else if (Audio106238_PlaylistManager.BCAST_ACTION_ERROR.equals(action)) {
			// Statuses that showPlaylistError does not map show nothing.
			showPlaylistError(intent.getStringExtra(Audio106238_PlaylistManager.EXTRA_STATUS));
		} else {
			// Both LOADED and EXPANDED land here; a null playlist is ignored by showPlaylist.
			showPlaylist(Audio106238_PlaylistManager.getCurrentPlaylist());
		}
	}

	@Override
	AudioCacheService getCache() {
		// Null while unbound, even if audioCacheService still holds an old reference.
		return cacheBound ? audioCacheService : null;
	}

	@Override
	boolean isAudioBound() {
		return serviceBound;
	}

	@Override
	ServiceConnection newAudioConnection() {
		return new PlaybackServiceConnection(this);
	}

	@Override
	ServiceConnection newCacheConnection() {
		return new CacheServiceConnection(this);
	}

	@Override
	AsyncTask newRefreshTask() {
		PlayerCacheRefreshTask task = new PlayerCacheRefreshTask();
		task.audio = this;
		return task;
	}

	@Override
	LoadListener newLoadListener(AudioItem item) {
		return new CacheLoadListenerAdapter(this, item);
	}

	@Override
	ShuffleMode playOrder() {
		return getPlayOrder();
	}

	@Override
	void setPlayOrder(ShuffleMode mode) {
		// The static value changes at once; the player gets it only when already connected.
		playOrder = mode;
		if (audioService != null) {
			audioService.setPlayMode(getPlayOrder());
		}
	}

	static ShuffleMode getPlayOrder() {
		return playOrder;
	}

	/**
	 * These static helpers forward calls from this screen's listener and runnable classes.
	 */
	static void showPausedState(Audio106238 audio) {
		audio.showPausedState();
	}

	static void loadSavedList(Audio106238 audio) {
		audio.showPlaylist(Audio106238_PlaylistManager.getCurrentPlaylist());
	}

	static void restoreScrollPosition(Audio106238 audio) {
		audio.restoreLastPosition();
	}

	static void onServicesReady(Audio106238 audio) {
		audio.startProgressUpdates();
	}

	static void onCacheDisconnected(Audio106238 audio) {
		audio.onCacheServiceDisconnected();
	}

	static void handleCacheResult(Audio106238 audio, AudioItem item, LoadResult result) {
		// runOnUiThread runs the runnable at once on the main thread and posts it from any other,
		// so the load result only touches views on the main thread.
		audio.runOnUiThread(new TrackLoadRunnable(audio, item, result));
	}

	/**
	 * Fills the track info from the item and starts the track.
	 */
	static void applyLoadResult(Audio106238 audio, AudioItem item, LoadResult result) {
		// Info is filled before playback starts, both on the same thread.
		audio.fillTrackInfo(item);
		audio.startTrack(item, result);
	}

	static void loadTrackInfo(Audio106238 audio, String url) {
		AudioItem item = audio.itemFor(url);
		// The lookup task is kept in trackInfoTask.
		audio.trackInfoTask = audio.lookUpTrackInfo(url, new PlayerTrackInfoCallback(audio, item),
				new PlayerTrackInfoApplier(audio, item), new PlayerTrackInfoErrorToast(audio));
	}
}
