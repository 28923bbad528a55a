/*
 * Tests AudioService on Robolectric's ShadowMediaPlayer. Every source used is registered with a 10
 * s length, and moving the main looper's clock stands for playing time. setUp builds a five-track
 * playlist and hands it to a new service. It also registers a receiver that records the service's
 * state at each state-change broadcast, so tests check both the getters and the order in which
 * states were announced. finish() skips to the end of the current track, so each test can trace
 * where the service moves next.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives AudioService as the screens do: the playlist, play(item, source, streaming), pause, resume,
 * seek, and the move at the end of each track.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Length in ms that every registered source reports.
	 */
	private static final int LENGTH = 10_000;
	private static final String[] URLS = {"http://example.com/1.mp3", "http://example.com/2.mp3",
			"http://example.com/3.mp3", "http://example.com/4.mp3", "http://example.com/5.mp3"};
	/**
	 * A local path, played with streaming false.
	 */
	private static final String FILE = "/sdcard/1.mp3";

	private AudioService service;
	private Playlist playlist;
	private final List<PlaybackState> heard = new ArrayList<>();

	@Before
	public void setUp() {
		for (String url : URLS) {
			// A preparation delay of 0, so one idle of the looper finishes preparing.
			register(url, new MediaInfo(LENGTH, 0));
		}
		register(FILE, new MediaInfo(LENGTH, 0));
		// The URLs serve as both files and titles; descriptions and types are null.
		playlist = new PlaylistBuilder("p", "P").withTracks(URLS, URLS, null, null).build();
		service = Robolectric.buildService(AudioService.class).create().get();
		service.setPlaylist(playlist);
		// Before any play, getPosition is -1.
		service.initPlaylist();
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Records the state the service reports when the broadcast arrives; no extra is
				// read.
				heard.add(service.getPlaybackState());
			}
		}, new IntentFilter(AudioService.BCAST_ACTION_STATE_CHANGE), Context.RECEIVER_NOT_EXPORTED);
	}

	@Test
	public void playsPausesResumesSeeksAndBroadcastsEachState() {
		assertSame(playlist, service.getPlaylist());
		assertEquals(-1, service.getPosition());
		AudioItem item = playlist.getItem(1);
		// Until the looper idles the player is still Preparing, and the position is -1.
		service.play(item, URLS[1], true);
		assertSame(item, service.getCurrentItem());
		assertTrue(service.isStreaming());
		assertEquals(PlaybackState.Preparing, service.getPlaybackState());
		assertEquals(-1, service.getPosition());
		Host.idle();
		assertTrue(service.isPlaying());
		advance(1000);
		assertEquals(1000, service.getPosition());
		service.pause();
		// Paused at 1000: the second that passes while paused adds nothing.
		advance(1000);
		assertTrue(service.isPaused());
		assertEquals(1000, service.getPosition());
		service.resume();
		// Seek to 5000, then 1000 ms of play gives 6000.
		service.seekTo(5000);
		advance(1000);
		assertEquals(6000, service.getPosition());
		// Resume sends Playing once more; the seek sends no state.
		assertEquals(List.of(PlaybackState.Preparing, PlaybackState.Playing, PlaybackState.Paused,
				PlaybackState.Playing), heard);

		service.play(playlist.getItem(0), FILE, false);
		Host.idle();
		assertFalse(service.isStreaming());
		assertTrue(service.isPlaying());
	}

	@Test
	public void endOfTrackMovesOnAsRepeatModeSays() {
		// Ending the local track moves on to item 1, which is then streamed.
		service.play(playlist.getItem(0), FILE, false);
		Host.idle();
		finish();
		assertSame(playlist.getItem(1), service.getCurrentItem());
		assertTrue(service.isStreaming());
		assertTrue(service.isPlaying());

		// ONE_TRACK plays item 1 again.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		finish();
		assertSame(playlist.getItem(1), service.getCurrentItem());
		assertTrue(service.isPlaying());

		// ALL_TRACKS wraps from item 4 back to item 0.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		service.play(playlist.getItem(4), URLS[4], true);
		Host.idle();
		finish();
		assertSame(playlist.getItem(0), service.getCurrentItem());
		assertTrue(service.isPlaying());

		// OFF stops after the last track.
		service.setRepeatMode(RepeatMode.OFF);
		service.play(playlist.getItem(4), URLS[4], true);
		Host.idle();
		finish();
		assertStopped();
	}

	@Test
	public void shufflePlaysEveryTrackOncePerPass() {
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		boolean shuffled = false;
		for (int tries = 0; tries < 20 && !shuffled; tries++) {
			service.setPlayMode(ShuffleMode.SHUFFLE);
			service.play(playlist.getItem(0), URLS[0], true);
			Host.idle();
			for (int pass = 0; pass < 2; pass++) {
				Set<String> played = new HashSet<>();
				List<String> order = new ArrayList<>();
				for (int i = 0; i < URLS.length; i++) {
					played.add(service.getCurrentItem().getUrl());
					order.add(service.getCurrentItem().getUrl());
					finish();
				}
				assertEquals(URLS.length, played.size());
				assertSame(playlist.getItem(0), service.getCurrentItem());
				shuffled |= !order.equals(List.of(URLS));
			}
		}
		assertTrue(shuffled);

		// Back in SEQUENTIAL, the next end moves from item 0 to item 1.
		service.setPlayMode(ShuffleMode.SEQUENTIAL);
		finish();
		assertSame(playlist.getItem(1), service.getCurrentItem());
	}

	@Test
	public void unplayableSourceEndsStopped() {
		String bad = "/sdcard/bad.mp3";
		// This path fails when set as a source; the other source in the loop was never registered,
		// and both end Stopped after a track was playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreadable"));
		for (String source : new String[] {bad, "http://example.com/unknown.mp3"}) {
			service.play(playlist.getItem(0), URLS[0], true);
			Host.idle();
			service.play(playlist.getItem(1), source, false);
			assertStopped();
		}

		String broken = "/sdcard/broken.mp3";
		MediaInfo info = new MediaInfo(LENGTH, 0);
		// An error at 500 ms into playback; advancing 1000 ms passes it.
		info.scheduleErrorAtOffset(500, 1, 0);
		register(broken, info);
		service.play(playlist.getItem(2), broken, false);
		Host.idle();
		assertTrue(service.isPlaying());
		advance(1000);
		assertStopped();
	}

	private void assertStopped() {
		Host.idle();
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		// Once stopped, the current item has an empty URL and the position goes back to -1.
		assertEquals("", service.getCurrentItem().getUrl());
		assertEquals(-1, service.getPosition());
		assertEquals(PlaybackState.Stopped, heard.get(heard.size() - 1));
	}

	private void finish() {
		// Needs a track in play; at position 1000 it advances 9000 ms to reach the end.
		assertNotEquals(-1, service.getPosition());
		advance(LENGTH - service.getPosition());
	}

	private static void advance(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void register(String source, MediaInfo info) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
	}
}
