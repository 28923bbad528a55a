package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bound service that plays the tracks of a playlist with MediaPlayer. Each change of its
 * playback state is broadcast as STATE_CHANGE to this package.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	static final String BCAST_ACTION_STATE_CHANGE = "com.renmevex.lagudangdutmp3.rhomaIrama.AudioService.broadcast.STATE_CHANGE";

	private MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem = AudioItem.empty();
	private String currentSource;
	private boolean streaming;
	private PlaybackState state = PlaybackState.Stopped;
	private ShuffleMode playMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Playlist positions in the order they are played.
	 */
	private final List<Integer> playOrder = new ArrayList<Integer>();

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<>(this);
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Builds the play order of the playlist, shuffled in SHUFFLE mode.
	 */
	void initPlaylist() {
		playOrder.clear();
		int size = playlist == null ? 0 : playlist.size();
		for (int pos = 0; pos < size; ++pos) {
			playOrder.add(pos);
		}
		switch (SwitchMaps.SHUFFLE_MODE[playMode.ordinal()]) {
		case 2:
			Collections.shuffle(playOrder);
			break;
		default:
			break;
		}
	}

	void setPlayMode(ShuffleMode mode) {
		playMode = mode;
		initPlaylist();
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	PlaybackState getPlaybackState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	boolean isStreaming() {
		return streaming;
	}

	/**
	 * @return The position in milliseconds, or -1 when no track is loaded.
	 */
	int getPosition() {
		return isPlaying() || isPaused() ? player.getCurrentPosition() : -1;
	}

	/**
	 * @return The length of the track in milliseconds, or 0 when no track is loaded.
	 */
	int getDuration() {
		return isPlaying() || isPaused() ? player.getDuration() : 0;
	}

	void seekTo(int position) {
		if (isPlaying() || isPaused()) {
			player.seekTo(position);
		}
	}

	/**
	 * Starts a track of the playlist from a local path or a stream URL.
	 */
	void play(AudioItem item, String source, boolean stream) {
		releasePlayer();
		currentItem = item;
		currentSource = source;
		streaming = stream;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(source);
			setState(PlaybackState.Preparing);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			stop();
		}
	}

	void pause() {
		if (isPlaying()) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	void resume() {
		if (isPaused()) {
			player.start();
			setState(PlaybackState.Playing);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlaybackState.Playing);
	}

	/**
	 * Moves on as the repeat mode and the play order say.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		int current = playlist == null ? -1 : playOrder.indexOf(playlist.indexOf(currentItem.getUrl()));
		int next = current < 0 || current + 1 >= playOrder.size() ? -1 : current + 1;
		switch (SwitchMaps.REPEAT_MODE[repeatMode.ordinal()]) {
		case 2:
			play(currentItem, currentSource, streaming);
			return;
		case 3:
			if (current >= 0) {
				next = (current + 1) % playOrder.size();
			}
			break;
		default:
			break;
		}
		if (next < 0) {
			stop();
			return;
		}
		AudioItem item = playlist.getItem(playOrder.get(next));
		play(item, item.getUrl(), !item.getDownloadInfo().isComplete());
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		return true;
	}

	private void stop() {
		releasePlayer();
		currentItem = AudioItem.empty();
		setState(PlaybackState.Stopped);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlaybackState newState) {
		state = newState;
		Intent intent = new Intent(BCAST_ACTION_STATE_CHANGE);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
