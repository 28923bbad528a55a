/*
 * Drives each of three playlist screens through Robolectric, one parameterized run per screen
 * class named in the table, checking playback, track info, tag lookups, row states, seeking,
 * caching, menu actions and error broadcasts. Setup sends async tasks to a paused executor, so tag
 * lookups and list refreshes run only when a test calls settle; a test can therefore see the
 * progress dialog both before and after a lookup. The player and cache services are obtained
 * before the activity is built. Each URL a test plays is given a fake media duration so the shadow
 * media player can prepare it.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Each screen as a user works it: tap a track, see its info and tags, pause, seek, use the menu.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each row is the simple class name of a screen in this package and its playlist number,
		// which track builds into every URL; the name also labels the test run.
		return Arrays.asList(new Object[][] { { "Audio106233", 1 }, { "Audio106238", 2 }, { "Audio106245", 3 } });
	}

	private final String screenName;
	private final int number;
	private final String url;
	private AudioPlaylistActivity screen;
	private AudioService player;
	private AudioCacheService cache;
	/**
	 * Collects every AsyncTask the screen starts; nothing runs until runAll is called, so each
	 * test decides when background work finishes.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();

	public ScreenTest(String screenName, int number) {
		this.screenName = screenName;
		this.number = number;
		// The first track's URL: the one tapped at position 0 and the only one given media info in
		// setup.
		this.url = track(1);
	}

	@Before
	public void startScreen() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		player = Host.bindable(AudioService.class);
		cache = Host.bindable(AudioCacheService.class);
		// Registers a 60000 ms duration for the first track so the shadow player can prepare it;
		// the seek bar maximum checked later matches this value.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Loads the screen class by name from this test's package, so a row naming Audio106238
		// builds that activity.
		Class<?> type = Class.forName(getClass().getPackage().getName() + "." + screenName);
		screen = (AudioPlaylistActivity) Robolectric.buildActivity(type.asSubclass(AudioPlaylistActivity.class)).setup().get();
		Host.runStartedServices();
		settle();
	}

	private String track(int track) {
		// For number 2 and track 3 the URL ends in playlist2/track3.mp3, matching the keys used in
		// the shadow media tables.
		return "http://example.com/playlist" + number + "/track" + track + ".mp3";
	}

	private void tap(int position) {
		// Passes position as both the position and the row id, with no row view.
		screen.getListView().performItemClick(null, position, position);
		Host.idle();
	}

	/** Runs the background tasks (tag lookups, list refreshes) and what they post. */
	private void settle() {
		// Loops because a finished task can post work that starts another task; it stops once a
		// pass of runAll runs nothing.
		do {
			Host.idle();
		} while (tasks.runAll() > 0);
	}

	private String info(int id) {
		return ((TextView) screen.infoScrollView.findViewById(id)).getText().toString();
	}

	private String rowState(int position) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so the
		// state text follows the adapter's current data.
		View row = screen.getListAdapter().getView(position, null, screen.getListView());
		return ((TextView) row.findViewById(R.id.item_state)).getText().toString();
	}

	private Dialog dialog(int id) {
		// Returns null when the activity holds no dialog with this id; tests use null to tell that
		// dialog 3 is gone.
		return shadowOf(screen).getDialogById(id);
	}

	@Test
	public void tapStreamsTrackAndShowsItsInfoThenTags() throws Exception {
		// The artist is keyed by the same data source the player uses, so the tag lookup for track
		// 1 finds it.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
		tap(0);
		assertTrue(player.isPlaying());
		assertTrue(player.isStreaming());
		assertTrue(player.getCurrentItem().isSameItem(screen.playlist.getItem(0)));
		assertEquals("Track 1", info(R.id.info_title));
		// Before settle the lookup task is still queued, so dialog 3 shows alongside dialog 2.
		assertTrue(dialog(2).isShowing());
		assertTrue(dialog(3).isShowing());
		settle();
		assertEquals("Some Artist", info(R.id.info_artist));
		// Once the lookup has run, dialog 3 is gone while dialog 2 stays.
		assertNull(dialog(3));
		assertTrue(dialog(2).isShowing());
		assertEquals("Streaming", rowState(0));
		assertEquals("", rowState(1));
	}

	@Test
	public void tagLookupEndsInFallbackErrorOrCancel() throws Exception {
		// With no metadata registered for track 1, the lookup keeps the title and leaves the
		// artist empty.
		tap(0);
		settle();
		assertNull(dialog(3));
		assertEquals("Track 1", info(R.id.info_title));
		assertEquals("", info(R.id.info_artist));
		assertTrue(dialog(2).isShowing());

		// Track 2's lookup throws, which must surface as the unable-to-get-track-info toast.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(track(2)), new IllegalArgumentException("unreadable"));
		tap(1);
		settle();
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.unable_to_get_track_info)));

		ShadowToast.reset();
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(track(3)), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Late");
		tap(2);
		// Cancelling dialog 3 before settle means the late artist is never shown and no toast
		// appears.
		dialog(3).cancel();
		Host.idle();
		assertNull(dialog(3));
		settle();
		assertEquals("", info(R.id.info_artist));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void tapOnPlayingTrackPausesBlinksAndResumes() throws Exception {
		tap(0);
		// Advances the main looper 2.1 s so progress reaches at least 2000 ms, shown as 0:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(60000, screen.seekBar.getMax());
		assertTrue(screen.seekBar.getProgress() >= 2000);
		assertEquals("0:02", screen.currentTimeView.getText().toString());

		// Seeking is checked only on the two other screens; Audio106233 skips it.
		if (!(screen instanceof Audio106233)) {
			// Simulates a user drag to 30000 ms through the listener the screen registered.
			shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 30000, true);
			Host.idle();
			assertTrue(player.getPosition() >= 30000);
		}

		tap(0);
		assertTrue(player.isPaused());
		settle();
		assertEquals("Paused", rowState(0));
		// While paused, the time label toggles visibility; 500 ms later it must differ from the
		// value read here.
		int visibility = screen.currentTimeView.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(visibility != screen.currentTimeView.getVisibility());

		tap(0);
		assertTrue(player.isPlaying());
		assertEquals(View.VISIBLE, screen.currentTimeView.getVisibility());
	}

	@Test
	public void cachedTrackPlaysFromItsFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An existing empty file marked downloaded for the URL makes the tap play from that file
		// instead of streaming.
		File file = new File(cache.createPath(url));
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		cache.setPath(url, file.getPath());
		cache.setDownloaded(url, true);
		// The file path needs its own media info because the player opens the file, not the URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		tap(0);
		assertTrue(player.isPlaying());
		assertFalse(player.isStreaming());
		settle();
		assertEquals("Playing", rowState(0));

		String second = track(2);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(60000, 0));
		tap(1);
		assertTrue(player.isStreaming());
		// Tapping an uncached track streams it and starts a service whose FROM_URI extra carries
		// that track's URL.
		Intent download = shadowOf(Host.app()).getNextStartedService();
		assertEquals(second, download.getStringExtra("com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI"));
	}

	@Test
	public void menuShowsAboutAndSetsPlayOrderAndRepeat() {
		// Menu item 1 opens dialog 1, titled with the app name; item 5 sets repeat to all tracks.
		assertTrue(shadowOf(screen).clickMenuItem(1));
		assertEquals(screen.getString(R.string.about_dialog_title, screen.getString(R.string.app_name)),
				shadowOf(dialog(1)).getTitle().toString());

		assertTrue(shadowOf(screen).clickMenuItem(5));
		assertEquals(RepeatMode.ALL_TRACKS, player.getRepeatMode());

		// The shuffle check runs only where playOrder is non-null, and the order is set back to
		// sequential afterward.
		if (screen.playOrder() != null) {
			shadowOf(screen).clickMenuItem(2);
			assertEquals(ShuffleMode.SHUFFLE, screen.playOrder());
			screen.setPlayOrder(ShuffleMode.SEQUENTIAL);
		}
	}

	@Test
	public void managerErrorsAreToldToTheUser() {
		// Only Audio106238 and Audio106245 get an error action; for Audio106233 it is null and
		// nothing is checked.
		String error = screen instanceof Audio106238 ? Audio106238_PlaylistManager.BCAST_ACTION_ERROR
				: screen instanceof Audio106245 ? Audio106245_PlaylistManager.BCAST_ACTION_ERROR : null;
		if (error != null) {
			// ERROR_SAVING must show the saving-error toast, while CANCELLED_LOADING must show
			// none.
			Host.app().sendBroadcast(new Intent(error).addCategory(Intent.CATEGORY_DEFAULT)
					.putExtra(Audio106238_PlaylistManager.EXTRA_STATUS, PlaylistStatus.ERROR_SAVING.name()));
			Host.idle();
			assertEquals(screen.getString(R.string.error_saving_playlist), ShadowToast.getTextOfLatestToast());
			// Resetting here means the later count covers only toasts from the cancel broadcast.
			ShadowToast.reset();
			Host.app().sendBroadcast(new Intent(error).addCategory(Intent.CATEGORY_DEFAULT)
					.putExtra(Audio106238_PlaylistManager.EXTRA_STATUS, PlaylistStatus.CANCELLED_LOADING.name()));
			Host.idle();
			assertEquals(0, ShadowToast.shownToastCount());
		}
	}
}
