/*
 * Builds this screen's playlist straight from four string arrays in onCreate and binds the
 * playback and cache services through anonymous connections. When the player connects holding no
 * playlist, it is given this one, and the cache connection queues loading this screen's cache
 * file. When a track's load result arrives, handleCacheResult starts it, shows the item's own
 * details, then starts a tag lookup kept in currentTask until clearPendingInfo drops it.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Playlist screen that builds its playlist from its own string arrays and binds the playback and
 * cache services itself.
 */
public class Audio106233 extends AudioPlaylistActivity {
	AudioCacheService cacheService;
	boolean blinkVisible;
	String failedUrl;
	TrackInfoTask currentTask;
	boolean showingTrackInfo;
	int infoScrollY;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoShoutcast;
	String infoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressUpdater = new ProgressUpdaterTask(this);
		blinker = new BlinkTask(this);
		infoOkListener = new DismissFlagOnClick(this);
		infoCancelListener = new DismissFlagOnCancel(this);
		loadCancelListener = new CancelLoadOnCancel(this);
		infoScroller = new ScrollToPositionTask(this, infoScrollView);
		// Only a recreated screen gets back the info dialog's scroll offset.
		if (savedInstanceState != null) {
			infoScrollY = savedInstanceState.getInt(KEY_INFO_SCROLL_Y);
		}
		Resources resources = getResources();
		// The connection callbacks run on the main thread, so they cannot run before this line
		// sets playlist.
		showPlaylist(new PlaylistBuilder("Audio106233", getString(R.string.audio106233_playlist_title))
			.withDescription(getString(R.string.audio106233_playlist_description))
			.withTracks(resources.getStringArray(R.array.audio106233_files),
					resources.getStringArray(R.array.audio106233_titles),
					resources.getStringArray(R.array.audio106233_descriptions),
					resources.getStringArray(R.array.audio106233_track_types))
			.build());
	}

	@Override
	AudioCacheService getCache() {
		return cacheService;
	}

	@Override
	boolean isAudioBound() {
		// Tracks the service reference, which onServiceDisconnected clears.
		return audioService != null;
	}

	@Override
	ServiceConnection newAudioConnection() {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				audioService = (AudioService) ((ServiceBinder) service).getService();
				Playlist serviceList = audioService.getPlaylist();
				// Only a missing or empty player playlist is replaced, so a track playing from
				// another list keeps going; startTrack hands this list over when a track is
				// tapped.
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.initPlaylist();
				}
				// Refreshes the list states and the seek bar before the paused check below.
				onAudioServiceReady();
				if (audioService.isPaused()) {
					showPausedState();
				}
				startProgressUpdates();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				audioService = null;
			}
		};
	}

	@Override
	ServiceConnection newCacheConnection() {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
				cacheService.queueLoad("Audio106233_cache.dat");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				cacheService = null;
				// Cancels any running refresh and redraws the list without cache data.
				onCacheServiceDisconnected();
			}
		};
	}

	@Override
	AsyncTask newRefreshTask() {
		CacheRefreshTask task = new CacheRefreshTask();
		// The refresh task reaches this screen through this field.
		task.audio = this;
		return task;
	}

	@Override
	LoadListener newLoadListener(AudioItem item) {
		return new CacheLoadListener(this, item);
	}

	/**
	 * Starts the track, shows its own details, then looks up its tags.
	 */
	static void handleCacheResult(Audio106233 audio, AudioItem item, LoadResult result) {
		// The track starts before any tag work, so a slow or failing lookup never delays playback.
		audio.startTrack(item, result);
		// Runs at once on this thread; a second instance goes to the lookup as its fallback.
		new FallbackTrackInfoTask(audio, item).run();
		audio.currentTask = audio.lookUpTrackInfo(item.getUrl(), new TrackInfoLoadedHandler(audio, item),
				new FallbackTrackInfoTask(audio, item), new TrackInfoErrorTask(audio));
	}

	static void resetInfoState(Audio106233 audio) {
		audio.hideLoadingIndicator();
	}

	static void clearPendingInfo(Audio106233 audio) {
		audio.currentTask = null;
	}

	static void updateInfoViews(Audio106233 audio) {
		// The six values follow INFO_VIEW_IDS: title, artist, album, tag, comment, text.
		audio.setInfoViews(audio.infoTitle, audio.infoArtist, audio.infoAlbum, audio.infoYear,
				audio.infoShoutcast, audio.infoUrl);
	}
}
