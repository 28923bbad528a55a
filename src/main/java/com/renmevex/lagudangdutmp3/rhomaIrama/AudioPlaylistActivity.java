/*
 * Base of the playlist screens: onCreate inflates the views, registers one receiver for player
 * state, cache and playlist manager broadcasts, and binds the playback and cache services with
 * connections the subclass supplies. A tap goes from onListItemClick to loadItem, which hands a
 * LoadResult or an error to the subclass's LoadListener; the subclass then calls startTrack and
 * lookUpTrackInfo. The static shown field points at the resumed screen so the static
 * refreshPlaybackView can redraw it. Subclasses assign the helper runnables and dialog listeners
 * after super.onCreate, since that call creates the views they use.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * What the three playlist screens share: the list, the seek bar and time label, the About (1),
 * track info (2) and loading (3) dialogs, the options menu, and the way from a tap to playback and
 * the tag lookup. Each screen hands in its own helpers.
 */
abstract class AudioPlaylistActivity extends ListActivity {
	/**
	 * Audio106233 reads this key when it is recreated.
	 */
	static final String KEY_INFO_SCROLL_Y = "infoScrollY";
	private static final String KEY_LIST_POSITION = "listPosition";
	/**
	 * The repeat items take ids MENU_REPEAT_OFF plus the RepeatMode ordinal (3, 4, 5), so
	 * RepeatMode's order must match the off, one, all items.
	 */
	private static final int MENU_ABOUT = 1;
	private static final int MENU_SHUFFLE = 2;
	private static final int MENU_REPEAT_OFF = 3;
	/**
	 * Order matches the six values passed to setInfoViews.
	 */
	private static final int[] INFO_VIEW_IDS = { R.id.info_title, R.id.info_artist, R.id.info_album,
			R.id.info_tag, R.id.info_comment, R.id.info_text };

	/**
	 * The screen in front, which refreshPlaybackView redraws.
	 */
	private static AudioPlaylistActivity shown;

	/**
	 * Null until showPlaylist gets a list.
	 */
	Playlist playlist;
	AudioService audioService;
	SeekBar seekBar;
	TextView currentTimeView;
	ScrollView infoScrollView;
	// Set by each screen in onCreate:
	Runnable progressUpdater;
	Runnable blinker;
	Runnable infoScroller;
	DialogInterface.OnClickListener infoOkListener;
	DialogInterface.OnCancelListener infoCancelListener;
	DialogInterface.OnCancelListener loadCancelListener;

	private View loadingIndicator;
	/**
	 * Runs the blink loop on the main thread; onDestroy clears all of its callbacks.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One instance, so removeCallbacks finds the copy that was posted.
	 */
	private final Runnable blinkLoop = this::blink;
	private AsyncTask refreshTask;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * First visible row from saved state, applied only by restoreLastPosition.
	 */
	private int listPosition;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AudioService.BCAST_ACTION_STATE_CHANGE.equals(action)) {
				onPlaybackStateChanged();
			} else if (action.startsWith("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.")) {
				refreshState();
			} else {
				// Only actions a subclass added in addActions can reach here.
				onManagerBroadcast(intent);
			}
		}
	};

	/**
	 * @return The cache service while it is bound, else null.
	 */
	abstract AudioCacheService getCache();

	abstract boolean isAudioBound();

	abstract ServiceConnection newAudioConnection();

	abstract ServiceConnection newCacheConnection();

	/**
	 * @return This screen's list refresh task, ready to execute.
	 */
	abstract AsyncTask newRefreshTask();

	/**
	 * A new listener is made for each tap, tied to that item.
	 */
	abstract LoadListener newLoadListener(AudioItem item);

	/**
	 * Adds the playlist manager's broadcasts, for a screen that has a manager.
	 */
	void addActions(IntentFilter filter) {
	}

	void onManagerBroadcast(Intent intent) {
	}

	/**
	 * @return The play order, or null for a screen that has none.
	 */
	ShuffleMode playOrder() {
		// Null leaves the shuffle item out of the menu.
		return null;
	}

	void setPlayOrder(ShuffleMode mode) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist);
		seekBar = findViewById(R.id.seek_bar);
		currentTimeView = findViewById(R.id.current_time);
		loadingIndicator = findViewById(R.id.loading_indicator);
		// Inflated once without a parent and reused by dialog 2, so its text and scroll offset
		// persist between showings.
		infoScrollView = (ScrollView) getLayoutInflater().inflate(R.layout.track_info, null);
		setListAdapter(new PlaylistAdapter(this));
		if (savedInstanceState != null) {
			listPosition = savedInstanceState.getInt(KEY_LIST_POSITION);
		}

		IntentFilter filter = new IntentFilter(AudioService.BCAST_ACTION_STATE_CHANGE);
		filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.STATUS_CHANGE");
		filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.LOADED");
		filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.DOWNLOADED");
		filter.addAction("com.renmevex.lagudangdutmp3.rhomaIrama.AudioCache.broadcast.DELETED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Added before registering, so manager replies that follow requests made in a subclass
		// onCreate are caught.
		addActions(filter);
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		audioConnection = newAudioConnection();
		cacheConnection = newCacheConnection();
		// BIND_AUTO_CREATE creates the services if needed; the connection callbacks arrive later
		// on the main thread.
		bindService(new Intent(this, AudioService.class), audioConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		shown = this;
	}

	@Override
	protected void onPause() {
		// Clears only its own reference, in case another screen has already set it.
		if (shown == this) {
			shown = null;
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_LIST_POSITION, getListView().getFirstVisiblePosition());
		outState.putInt(KEY_INFO_SCROLL_Y, infoScrollView.getScrollY());
	}

	@Override
	protected void onDestroy() {
		// Stops the blink loop, progress updates and any refresh before unbinding, so none of them
		// runs on a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		seekBar.removeCallbacks(progressUpdater);
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		unregisterReceiver(receiver);
		unbindService(audioConnection);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	/**
	 * Shows a playlist in the list.
	 */
	void showPlaylist(Playlist newPlaylist) {
		// A null playlist leaves the current list as it is.
		if (newPlaylist != null) {
			playlist = newPlaylist;
			((PlaylistAdapter) getListAdapter()).setPlaylist(newPlaylist);
			refreshState();
		}
	}

	/**
	 * Tells the user of a playlist manager's error.
	 */
	void showPlaylistError(String status) {
		int message;
		// valueOf throws on an unknown or null status; statuses outside cases 1 to 3 show no
		// toast.
		switch (SwitchMaps.PLAYLIST_STATUS[PlaylistStatus.valueOf(status).ordinal()]) {
		case 1:
			message = R.string.error_saving_playlist;
			break;
		case 2:
			message = R.string.error_loading_playlist;
			break;
		case 3:
			message = R.string.error_expanding_playlist;
			break;
		default:
			return;
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Brings the list's states in line with the cache and the player.
	 */
	void refreshState() {
		if (refreshTask != null) {
			// cancel(false) lets a running task finish in the background but skips its
			// onPostExecute; a new task is needed since each AsyncTask runs once.
			refreshTask.cancel(false);
		}
		refreshTask = newRefreshTask();
		refreshTask.execute();
	}

	void onAudioServiceReady() {
		refreshState();
		refreshPlaybackView();
	}

	void onCacheServiceDisconnected() {
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}

	private void onPlaybackStateChanged() {
		if (audioService == null) {
			return;
		}
		// Case 3 stops blinking and restarts progress updates, case 4 blinks the paused time,
		// every other state stops blinking and redraws; the list states refresh after any of them.
		switch (SwitchMaps.PLAYBACK_STATE[audioService.getPlaybackState().ordinal()]) {
		case 3:
			stopBlinking();
			refreshPlaybackView();
			startProgressUpdates();
			break;
		case 4:
			showPausedState();
			break;
		default:
			stopBlinking();
			refreshPlaybackView();
			break;
		}
		refreshState();
	}

	/**
	 * Redraws the seek bar and time label of the screen in front.
	 */
	static void refreshPlaybackView() {
		// Does nothing when no screen is resumed or the screen in front has no player.
		if (shown != null && shown.audioService != null) {
			int position = shown.audioService.getPosition();
			shown.seekBar.setMax(shown.audioService.getDuration());
			shown.seekBar.setProgress(position);
			// Position -1 shows as 0:00.
			shown.setCurrentTime(position == -1 ? "0:00" : formatTime(position));
		}
	}

	static String formatTime(int millis) {
		// Example: 3723000 ms is 3723 s, giving "62:03"; minutes are not capped at 60, and
		// Locale.US keeps the digits ASCII.
		int seconds = millis / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	void setCurrentTime(String time) {
		currentTimeView.setText(time);
	}

	void startProgressUpdates() {
		// Removing first keeps a single updater running however often this is called.
		seekBar.removeCallbacks(progressUpdater);
		seekBar.post(progressUpdater);
	}

	/**
	 * Shows the paused position and blinks the time label until playback goes on.
	 */
	void showPausedState() {
		refreshPlaybackView();
		// Restarts the loop so only one copy is ever posted.
		handler.removeCallbacks(blinkLoop);
		handler.post(blinkLoop);
	}

	private void blink() {
		if (audioService != null && audioService.isPaused()) {
			blinker.run();
			// Toggles every 500 ms while paused; once play goes on, the next tick stops the loop.
			handler.postDelayed(blinkLoop, 500);
		} else {
			stopBlinking();
		}
	}

	private void stopBlinking() {
		handler.removeCallbacks(blinkLoop);
		// Leaves the label visible even if a blink had hidden it.
		currentTimeView.setVisibility(View.VISIBLE);
	}

	/**
	 * True when the player holds a track of this screen's playlist.
	 */
	boolean isPlayingPlaylist() {
		// Needs the player bound, a playlist shown, the player holding that same list, and a track
		// playing or paused.
		return isAudioBound() && audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist())
				&& (audioService.isPlaying() || audioService.isPaused());
	}

	void restoreLastPosition() {
		getListView().setSelection(listPosition);
	}

	void scrollToCurrentItem() {
		if (isPlayingPlaylist()) {
			getListView().setSelection(playlist.indexOf(audioService.getCurrentItem().getUrl()));
		}
	}

	AudioItem itemFor(String url) {
		return playlist.getItem(playlist.indexOf(url));
	}

	/**
	 * Tapping the current track pauses or resumes it; tapping another asks for its load result.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Taps before a playlist is shown or on an index with no item are ignored.
		AudioItem item = playlist == null ? null : playlist.getItem(position);
		if (item == null) {
			return;
		}
		// Only the player's current track of this list toggles; any other row loads that track.
		if (isPlayingPlaylist() && item.isSameItem(audioService.getCurrentItem())) {
			if (audioService.isPlaying()) {
				audioService.pause();
			} else {
				audioService.resume();
			}
		} else {
			loadItem(item, newLoadListener(item));
		}
	}

	/**
	 * Gives the listener the track's local path, its cached file, or its URL to stream (queueing a
	 * download when the queue is enabled); error -1 when none can be had.
	 */
	void loadItem(AudioItem item, LoadListener listener) {
		String url = item.getUrl();
		AudioCacheService cache = getCache();
		// Order: non-http URLs play as local files, then a cached file when caching is enabled,
		// then a stream when the network is up, else error -1.
		if (item.getDownloadInfo().isComplete()) {
			listener.onLoaded(new LoadResult(url, false));
		} else if (CacheSettings.isCacheEnabled() && cacheFileExists(url)) {
			// cacheFileExists returned true, so cache is not null here.
			listener.onLoaded(new LoadResult(cache.getPath(url), false));
		} else if (NetworkUtils.isAvailable()) {
			// A download is queued only with the cache bound, the queue enabled and the item
			// cacheable; the track streams either way.
			if (cache != null && CacheSettings.isQueueEnabled() && item.isCacheable()) {
				cache.download(url, false, false);
			}
			listener.onLoaded(new LoadResult(url, true));
		} else {
			listener.onError(url, -1);
		}
	}

	boolean cacheFileExists(String url) {
		AudioCacheService cache = getCache();
		// The cache's downloaded flag alone is not enough; the file must also still exist on disk.
		return cache != null && cache.hasFile(url) && new File(cache.getPath(url)).exists();
	}

	/**
	 * Starts a track, handing this screen's playlist to the player first if it holds another.
	 */
	void startTrack(AudioItem item, LoadResult result) {
		if (audioService != null) {
			// setPlaylist then initPlaylist, the same order as in the connection callbacks, only
			// when the player holds another list.
			if (!playlist.isSameAs(audioService.getPlaylist())) {
				audioService.setPlaylist(playlist);
				audioService.initPlaylist();
			}
			// Nothing plays while the player is not connected.
			audioService.play(item, result.source, result.streaming);
		}
	}

	/**
	 * Starts reading a track's tags, from its cached file when there is one, behind dialog 3.
	 */
	TrackInfoTask lookUpTrackInfo(String url, TrackInfoListener listener, Runnable fallback, Runnable error) {
		// Tags are read from the local cached copy when there is one, else from the URL.
		String source = cacheFileExists(url) ? getCache().getPath(url) : url;
		// Cancelling dialog 3 goes to the subclass's loadCancelListener.
		showDialog(3);
		loadingIndicator.setVisibility(View.VISIBLE);
		TrackInfoTask task = new TrackInfoTask(listener, fallback, error);
		task.execute(source);
		return task;
	}

	void hideLoadingIndicator() {
		loadingIndicator.setVisibility(View.GONE);
	}

	/**
	 * Fills the six lines of the track info dialog.
	 */
	void setInfoViews(String... lines) {
		// lines must hold at least six values, one per info view.
		for (int i = 0; i < INFO_VIEW_IDS.length; ++i) {
			((TextView) infoScrollView.findViewById(INFO_VIEW_IDS[i])).setText(lines[i]);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			return AboutDialogFactory.createAboutDialog(this);
		case 2:
			return new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_title)
				.setView(infoScrollView)
				.setPositiveButton(android.R.string.ok, infoOkListener)
				.setOnCancelListener(infoCancelListener)
				.create();
		case 3:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loading_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(loadCancelListener);
			return dialog;
		default:
			return null;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 2) {
			// Posted each time dialog 2 is shown, so the scroller runs after the view is laid out.
			infoScrollView.post(infoScroller);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ABOUT, 0, R.string.menu_about);
		if (playOrder() != null) {
			menu.add(0, MENU_SHUFFLE, 0, R.string.menu_shuffle).setCheckable(true);
		}
		SubMenu repeat = menu.addSubMenu(R.string.menu_repeat);
		repeat.add(1, MENU_REPEAT_OFF, 0, R.string.menu_repeat_off);
		repeat.add(1, MENU_REPEAT_OFF + 1, 0, R.string.menu_repeat_one);
		repeat.add(1, MENU_REPEAT_OFF + 2, 0, R.string.menu_repeat_all);
		// Exclusive check group: checking one repeat item unchecks the others.
		repeat.setGroupCheckable(1, true, true);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffle = menu.findItem(MENU_SHUFFLE);
		if (shuffle != null) {
			shuffle.setChecked(playOrder() == ShuffleMode.SHUFFLE);
		}
		RepeatMode mode = audioService == null ? RepeatMode.OFF : audioService.getRepeatMode();
		// Shows OFF when no player is connected.
		menu.findItem(MENU_REPEAT_OFF + mode.ordinal()).setChecked(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == MENU_ABOUT) {
			showDialog(1);
		} else if (id == MENU_SHUFFLE) {
			// isChecked still holds the state before the tap, so a checked item switches to
			// sequential.
			setPlayOrder(item.isChecked() ? ShuffleMode.SEQUENTIAL : ShuffleMode.SHUFFLE);
		} else if (id >= MENU_REPEAT_OFF && id < MENU_REPEAT_OFF + RepeatMode.values().length) {
			if (audioService != null) {
				audioService.setRepeatMode(RepeatMode.values()[id - MENU_REPEAT_OFF]);
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
