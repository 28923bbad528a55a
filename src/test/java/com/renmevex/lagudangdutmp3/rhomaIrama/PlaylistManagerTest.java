/*
 * Drives Audio106238_PlaylistManager as an IntentService with the intents its screen sends. It
 * checks the broadcasts, the status written to shared preferences and the static current playlist.
 * That playlist is shared between tests, so reset clears it before each one. Expanding takes its
 * tracks from the audio106238 string arrays, and saving and loading use files in app storage. One
 * test reads the manager's private store and expander by reflection to check cancel; another
 * checks Playlist.isSameAs and the AudioItem cache rules.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import static com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238_PlaylistManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;

/**
 * Runs Audio106238's playlist manager with the intents its screen sends and reads its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * A fixed date, so the saved and loaded dates compare equal.
	 */
	private static final Date DATE = new Date(1000000000000L);
	private static final Uri IMAGE = Uri.parse("http://example.com/i.png");

	@Before
	public void reset() {
		setCurrentPlaylist(null);
	}

	@Test
	public void expandSaveAndLoadKeepEveryTrack() {
		// The seed's fields are set through the builder; expanding must keep them and add the
		// tracks.
		setCurrentPlaylist(new PlaylistBuilder("Audio106238", "Seed").withDescription("About")
			.with(IMAGE).with("dangdut").with(DATE).build());
		// With EXTRA_SAVE_AFTER_EXPANDING, one intent gives EXPANDED and then SAVED, naming p.dat.
		run(expand("p.dat"));
		assertEquals(List.of(BCAST_ACTION_PLAYLIST_EXPANDED, BCAST_ACTION_PLAYLIST_SAVED), actions());
		assertEquals("p.dat", last().getStringExtra(EXTRA_FILENAME));
		assertEquals(PlaylistStatus.SAVED, readStatus(Host.app()));
		assertExpanded(getCurrentPlaylist());

		// ACTION_SAVE writes the expanded playlist again, to q.dat.
		run(intent(ACTION_SAVE, "q.dat"));
		assertEquals(PlaylistStatus.SAVED, readStatus(Host.app()));
		for (String file : new String[] {"p.dat", "q.dat"}) {
			setCurrentPlaylist(null);
			// A max age of 60 s lets a file written a moment ago count as fresh, so each load
			// gives LOADED with every track.
			run(intent(ACTION_LOAD, file).putExtra(EXTRA_MAX_AGE_MILLISECS, 60000L));
			assertEquals(BCAST_ACTION_PLAYLIST_LOADED, last().getAction());
			assertExpanded(getCurrentPlaylist());
		}
	}

	@Test
	public void loadReportsStaleMissingAndEmptyFilename() throws Exception {
		setCurrentPlaylist(new PlaylistBuilder("Old", "Old").build());
		run(intent(ACTION_SAVE, "old.dat"));
		setCurrentPlaylist(null);
		// The 5 ms sleep makes the file older than the 1 ms max age, so the load reports STALE and
		// sets no playlist.
		Thread.sleep(5);
		run(intent(ACTION_LOAD, "old.dat").putExtra(EXTRA_MAX_AGE_MILLISECS, 1L));
		assertNotLoaded("old.dat", PlaylistStatus.STALE);
		// A missing file is reported as NOT_LOADED with NOT_FOUND, not as an error.
		run(intent(ACTION_LOAD, "none.dat"));
		assertNotLoaded("none.dat", PlaylistStatus.NOT_FOUND);
		// An empty filename gives ERROR with ERROR_LOADING, and that status is stored as well.
		run(intent(ACTION_LOAD, ""));
		assertEquals(BCAST_ACTION_ERROR, last().getAction());
		assertEquals("ERROR_LOADING", last().getStringExtra(EXTRA_STATUS));
		assertEquals(PlaylistStatus.ERROR_LOADING, readStatus(Host.app()));
	}

	@Test
	public void expandFailsWithoutSeedAndCancelStopsStoreAndBuilder() throws Exception {
		// With no seed playlist, expanding fails with ERROR_EXPANDING.
		run(expand("p.dat"));
		assertEquals(BCAST_ACTION_ERROR, last().getAction());
		assertEquals("ERROR_EXPANDING", last().getStringExtra(EXTRA_STATUS));

		setCurrentPlaylist(new PlaylistBuilder("Audio106238", "Seed").build());
		IntentServiceController<Audio106238_PlaylistManager> controller = run(expand("p.dat"));
		Audio106238_PlaylistManager manager = controller.get();
		// CANCEL goes to the same instance through onStartCommand after its expand has run.
		manager.onStartCommand(intent(ACTION_CANCEL, null), 0, 2);
		PlaylistStore store = (PlaylistStore) held(manager, "store");
		PlaylistBuilder expander = (PlaylistBuilder) held(manager, "expander");
		assertTrue(store.isCancelled());
		assertTrue(expander.isCancelled());
		// A cancelled builder builds nothing.
		assertNull(expander.build());
		// save on a cancelled store returns at once, so no file is written.
		store.save(Host.app(), "x.dat");
		assertFalse(Host.app().getFileStreamPath("x.dat").exists());

		// Running the expand again on the cancelled manager reports CANCELLED_EXPANDING, with the
		// seed's id.
		controller.handleIntent();
		assertEquals("CANCELLED_EXPANDING", last().getStringExtra(EXTRA_STATUS));
		assertEquals("Audio106238", last().getStringExtra(EXTRA_PLAYLIST_ID));
		// A load on the same manager also reports as cancelled.
		manager.onHandleIntent(intent(ACTION_LOAD, "p.dat"));
		assertEquals("CANCELLED_LOADING", last().getStringExtra(EXTRA_STATUS));

		// a cancel that comes before the expand starts is reported once, and its status stays
		Audio106245_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("Audio106245", "Seed").build());
		Audio106245_PlaylistManager other = Robolectric.buildIntentService(Audio106245_PlaylistManager.class).create().get();
		shadowOf(Host.app()).clearBroadcastIntents();
		// CANCEL arrives before any work starts.
		other.onStartCommand(new Intent(Audio106245_PlaylistManager.ACTION_CANCEL), 0, 1);
		other.onHandleIntent(new Intent(Audio106245_PlaylistManager.ACTION_EXPAND));
		// reset clears only Audio106238's static playlist, so this one is cleared here.
		Audio106245_PlaylistManager.setCurrentPlaylist(null);
		assertEquals(List.of(Audio106245_PlaylistManager.BCAST_ACTION_ERROR), actions());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio106245_PlaylistManager.readStatus(Host.app()));
	}

	@Test
	public void statusHelpersReadTheLastWrittenStatus() {
		// With no status stored, readStatus gives UNKNOWN.
		assertEquals(PlaylistStatus.UNKNOWN, readStatus(Host.app()));
		for (PlaylistStatus s : PlaylistStatus.values()) {
			// commit writes at once, so readStatus sees the value on the next line.
			Host.app().getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_STATUS, s.name()).commit();
			assertEquals(s, readStatus(Host.app()));
			// EXPANDING counts as loading and saving both, and it is the only status that counts
			// as expanding.
			assertEquals(s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING, isLoading(Host.app()));
			assertEquals(s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING, isSaving(Host.app()));
			assertEquals(s == PlaylistStatus.EXPANDING, isExpanding(Host.app()));
		}
	}

	@Test
	public void sameListAndCacheRules() {
		String[] urls = {"http://example.com/1.mp3", "/sdcard/2.mp3"};
		Playlist a = new PlaylistBuilder("A", "t").withTracks(urls, null, null, null).build();
		// Same id and the same URLs in the same order match, even with a different title and other
		// track fields; a different id, order or count does not, and null does not.
		assertTrue(a.isSameAs(new PlaylistBuilder("A", "u").withTracks(urls.clone(), urls, urls, urls).build()));
		assertFalse(a.isSameAs(new PlaylistBuilder("B", "t").withTracks(urls, null, null, null).build()));
		assertFalse(a.isSameAs(new PlaylistBuilder("A", "t").withTracks(new String[] {urls[1], urls[0]}, null, null, null).build()));
		assertFalse(a.isSameAs(new PlaylistBuilder("A", "t").withTracks(new String[] {urls[0]}, null, null, null).build()));
		assertFalse(a.isSameAs(null));

		// An https mp3 can be cached; a typed stream on a port cannot; a local path cannot be
		// cached but its download counts as complete, while a remote one does not.
		assertTrue(new AudioItem("https://example.com/a.mp3", "", "", "mp3").isCacheable());
		assertFalse(new AudioItem("http://example.com:8000/live", "", "", "stream").isCacheable());
		AudioItem local = a.getItem(1);
		assertFalse(local.isCacheable());
		assertTrue(local.getDownloadInfo().isComplete());
		assertFalse(a.getItem(0).getDownloadInfo().isComplete());
	}

	private static Intent intent(String action, String filename) {
		// Names the manager class explicitly, so each intent targets that component.
		return new Intent(Host.app(), Audio106238_PlaylistManager.class).setAction(action).putExtra(EXTRA_FILENAME, filename);
	}

	private static Intent expand(String filename) {
		return intent(ACTION_EXPAND, filename)
			.putExtra(EXTRA_FILES_RES_ID, R.array.audio106238_files)
			.putExtra(EXTRA_TITLES_RES_ID, R.array.audio106238_titles)
			.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.audio106238_descriptions)
			.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.audio106238_track_types)
			.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
	}

	private static IntentServiceController<Audio106238_PlaylistManager> run(Intent intent) {
		// Builds a new manager for each call and returns the controller, so a test can run the
		// same intent again.
		return Robolectric.buildIntentService(Audio106238_PlaylistManager.class, intent).create().handleIntent();
	}

	private static Intent last() {
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private static List<String> actions() {
		return shadowOf(Host.app()).getBroadcastIntents().stream().map(Intent::getAction).toList();
	}

	/** The seed's fields and, in order, one track per entry of the screen's arrays. */
	private static void assertExpanded(Playlist p) {
		assertEquals(List.of("Audio106238", "Seed", "About", IMAGE, "dangdut", DATE),
			Arrays.asList(p.getId(), p.getTitle(), p.getDescription(), p.getImage(), p.getCategory(), p.getDate()));
		Resources res = Host.app().getResources();
		String[] files = res.getStringArray(R.array.audio106238_files);
		assertEquals(files.length, p.size());
		for (int i = 0; i < files.length; i++) {
			AudioItem item = p.getItem(i);
			assertEquals(List.of(files[i], res.getStringArray(R.array.audio106238_titles)[i],
					res.getStringArray(R.array.audio106238_descriptions)[i], res.getStringArray(R.array.audio106238_track_types)[i]),
				Arrays.asList(item.getUrl(), item.getTitle(), item.getDescription(), item.type));
		}
	}

	private static void assertNotLoaded(String file, PlaylistStatus status) {
		assertEquals(BCAST_ACTION_PLAYLIST_NOT_LOADED, last().getAction());
		assertEquals(status.name(), last().getStringExtra(EXTRA_STATUS));
		assertEquals(file, last().getStringExtra(EXTRA_FILENAME));
		assertNull(getCurrentPlaylist());
	}

	private static Object held(Object manager, String field) throws Exception {
		// Looks the field up on the manager class, which can also reach private fields.
		java.lang.reflect.Field f = Audio106238_PlaylistManager.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(manager);
	}
}
