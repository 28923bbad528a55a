/*
 * Checks AudioCacheService against a local HttpServer on 127.0.0.1. Each test starts the service
 * through intents or direct calls. The download service it starts is then run by
 * Host.runStartedServices, or by a FileDownloader on a thread the test makes. Tests then read the
 * service's map (status, path, file flag) and the broadcasts Robolectric recorded. The server
 * records each request in hits, so tests can count real fetches. Two latches hold a /slow.mp3
 * reply part way through, so cancel and repeat requests arrive while a download is still running.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The cache job: downloads into the cache folder, cancel, delete, status broadcasts, save and load
 * of the map, against an HttpServer on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * P is the package prefix that the service's action, broadcast and extra names are built on; X
	 * adds "extra." to it for extra keys.
	 */
	private static final String P = "com.renmevex.lagudangdutmp3.rhomaIrama.";
	private static final String X = P + "extra.";
	/**
	 * Every 200 reply writes this once, and /slow.mp3 writes it twice, so a complete slow file is
	 * 2 * BODY.length bytes.
	 */
	private static final byte[] BODY = "ID3 audio".getBytes();
	/**
	 * Synchronized because the server's handler thread adds entries while the test thread reads
	 * them.
	 */
	private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
	/** /slow.mp3 sends its body in parts: the second after release, the end after done. */
	private final CountDownLatch release = new CountDownLatch(1);
	private final CountDownLatch done = new CountDownLatch(1);
	/**
	 * A new server is made for each test and stopped in tearDown.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws IOException {
		// storageStateAndNetworkGiveRealAnswers shows that a mounted state turns on both the cache
		// and the queue, so every test starts with both on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port; url() reads it back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.add(path + " " + ex.getRequestHeaders().getFirst("Accept"));
			if (path.equals("/404.mp3")) {
				// A length of -1 sends no body with the 404.
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			// /page.mp3 answers 200 with an HTML content type; the tests expect the service to
			// reject it and put "text/html" in the ERROR broadcast.
			ex.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
			// A length of 0 means the body is sent chunked with no size known ahead, so the client
			// can only tell the end by the stream closing.
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			out.write(BODY);
			// The first part is flushed before the wait, so the client has begun writing its file
			// before anything else happens.
			if (path.equals("/slow.mp3")) {
				out.flush();
				try {
					// Waits at most 5 s for release before the second part, then holds the
					// connection open at most 10 s for done, so a client that waits for the end is
					// held too.
					release.await(5, TimeUnit.SECONDS);
					out.write(BODY);
					out.flush();
					done.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// The handler may only throw IOException, so an interrupt is wrapped in one.
					throw new IOException(e);
				}
			}
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// Opening both latches lets any /slow.mp3 handler still waiting finish before the server
		// stops.
		release.countDown();
		done.countDown();
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void downloadFetchesIntoCacheThenHitsCacheAndOverwriteFetchesAgain() throws IOException {
		String url = url("a.mp3");
		// startCommand only queues the download, so the status is QUEUED until Host runs the
		// download service that the command started.
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class,
				cmd("DOWNLOAD", url).putExtra(X + "AUTOPLAY", true)).create().startCommand(0, 1).get();
		assertEquals(CacheState.QUEUED, service.getStatus(url));
		// Runs the download intent, then idles so the replies reach the service.
		Host.runStartedServices();
		assertEquals(List.of("/a.mp3 audio/*"), hits);
		String path = service.getPath(url);
		assertTrue(path, path.startsWith(service.getCacheDirPath() + "/"));
		assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(url));
		assertTrue(service.hasFile(url));
		Intent done = sent("DOWNLOADED").get(0);
		assertEquals(path, done.getStringExtra(X + "TO_PATH"));
		// The AUTOPLAY extra of the command comes back on the DOWNLOADED broadcast.
		assertTrue(done.getBooleanExtra(X + "AUTOPLAY", false));

		// A second DOWNLOAD without OVERWRITE fetches nothing (hits stays at 1) and answers
		// ALREADY_IN_CACHE with the same path.
		service.onStartCommand(cmd("DOWNLOAD", url), 0, 2);
		Host.runStartedServices();
		assertEquals(1, hits.size());
		assertEquals(path, sent("ALREADY_IN_CACHE").get(0).getStringExtra(X + "TO_PATH"));

		// OVERWRITE fetches again even though the file is cached: hits goes to 2.
		service.onStartCommand(cmd("DOWNLOAD", url).putExtra(X + "OVERWRITE", true), 0, 3);
		Host.runStartedServices();
		assertEquals(2, hits.size());
		assertEquals(List.of("DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DOWNLOADING", "DOWNLOADED"), log());
		// Traced for this URL: the first fetch gives QUEUED, DOWNLOADING, DOWNLOADED; the cache
		// hit sets READY; the overwrite runs QUEUED, DOWNLOADING, DOWNLOADED again.
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED", "READY", "QUEUED", "DOWNLOADING", "DOWNLOADED"),
				statuses(url));
		assertTrue(service.hasFile(url));
		assertTrue(new File(service.getPath(url)).exists());
	}

	@Test
	public void htmlReplyAndHttpErrorEndInErrorWithNoFile() {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		for (String name : new String[] {"page.mp3", "404.mp3"}) {
			String url = url(name);
			// Both flags false; true here means the request was accepted.
			assertTrue(service.download(url, false, false));
			Host.runStartedServices();
			// An HTML reply and a 404 both end in ERROR, with no file at the path the service
			// chose.
			assertEquals(name, CacheState.ERROR, service.getStatus(url));
			assertFalse(name, service.hasFile(url));
			assertFalse(name, new File(service.getPath(url)).exists());
		}
		assertEquals(2, hits.size());
		assertEquals(List.of("ERROR", "ERROR"), log());
		// The FILE extra of ERROR carries the reason: the content type in one case, the status
		// code in the other.
		assertTrue(sent("ERROR").get(0).getStringExtra(X + "FILE").contains("text/html"));
		assertTrue(sent("ERROR").get(1).getStringExtra(X + "FILE").contains("404"));
	}

	@Test
	public void cancelDownloadStopsTheRunningDownloadAndLeavesNoFile() throws Exception {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		String url = url("slow.mp3");
		service.download(url, false, false);
		// The test takes the started intent itself instead of letting Host run it, so the download
		// blocks on its own thread while the test thread goes on.
		Intent download = shadowOf(Host.app()).getNextStartedService();
		FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
		// Blocks inside the /slow.mp3 body until the latches open or the download stops.
		Thread worker = new Thread(() -> downloader.onHandleIntent(download));
		worker.start();
		// waitFor idles the main looper, so the worker's replies reach the service.
		waitFor(() -> service.getStatus(url) == CacheState.DOWNLOADING);
		String path = service.getPath(url);
		// The partial file already exists once DOWNLOADING is reported.
		assertTrue(new File(path).exists());
		service.cancelDownload(url);
		// The cancel intent started by cancelDownload goes to the same downloader instance while
		// its worker is still inside the first request.
		downloader.onStartCommand(shadowOf(Host.app()).getNextStartedService(), 0, 2);
		// Only release is opened: the server sends the second part, then keeps the reply open on
		// done, which stays closed until tearDown.
		release.countDown();
		// stops without waiting for the rest of the body
		waitFor(() -> service.getStatus(url) == CacheState.CANCELLED);
		worker.join(5000);
		// Cancelling clears the file flag and removes the partial file.
		assertFalse(service.hasFile(url));
		assertFalse(new File(path).exists());
	}

	@Test
	public void repeatedDownloadWhileOneRunsIsFetchedOnce() throws Exception {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		// Every request goes to this one instance through onStartCommand, so they queue behind the
		// running one.
		FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
		String url = url("slow.mp3");
		service.download(url, false, false);
		downloader.onStartCommand(shadowOf(Host.app()).getNextStartedService(), 0, 1);
		waitFor(() -> service.getStatus(url) == CacheState.DOWNLOADING);
		// A repeat request sent while the first is DOWNLOADING.
		service.download(url, false, false);
		downloader.onStartCommand(shadowOf(Host.app()).getNextStartedService(), 0, 2);
		// handled after both: once it replies, the repeat has had its turn
		service.download(url("404.mp3"), false, false);
		downloader.onStartCommand(shadowOf(Host.app()).getNextStartedService(), 0, 3);
		// Opening both latches lets /slow.mp3 send both parts and close.
		release.countDown();
		done.countDown();
		// The 404 entry reaching ERROR shows the queue has already handled the repeat.
		waitFor(() -> service.getStatus(url("404.mp3")) == CacheState.ERROR);
		// /slow.mp3 was fetched once: the repeat made no request.
		assertEquals(List.of("/slow.mp3 audio/*", "/404.mp3 audio/*"), hits);
		assertEquals(CacheState.DOWNLOADED, service.getStatus(url));
		// The full two-part body is on disk, with no second fetch writing over it.
		assertEquals(2 * BODY.length, new File(service.getPath(url)).length());
	}

	@Test
	public void deleteRemovesTheFileOffTheMainThreadAndResetsTheEntry() throws IOException {
		// AsyncTask work goes to a paused executor and runs only at runAll, so the test can look
		// at the file before the delete happens.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		String url = url("a.mp3");
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class, cmd("DOWNLOAD", url))
				.create().startCommand(0, 1).get();
		Host.runStartedServices();
		String path = service.getPath(url);
		assertTrue(service.hasFile(url));
		service.onStartCommand(cmd("DELETE", url), 0, 2);
		// The file is still there just after DELETE, because the removal waits on the executor.
		assertTrue(new File(path).exists());
		executor.runAll();
		// Idling delivers to the main thread what the finished task posts back.
		Host.idle();
		assertFalse(new File(path).exists());
		assertFalse(service.hasFile(url));
		// The entry is kept and reset to READY, not removed.
		assertEquals(CacheState.READY, service.getStatus(url));
		Intent deleted = sent("DELETED").get(0);
		assertEquals(url, deleted.getStringExtra(X + "FROM_URI"));
		assertEquals(path, deleted.getStringExtra(X + "TO_PATH"));
		// Index 3 follows QUEUED, DOWNLOADING and DOWNLOADED, so the delete is what set READY.
		assertEquals("READY", statuses(url).get(3));
	}

	@Test
	public void saveLoadAndQueueLoadCarryTheWholeMap() {
		AudioCacheService first = Robolectric.buildService(AudioCacheService.class).create().get();
		// The map is set by hand: u1 is downloaded with a path; u2 has a path and ERROR but no
		// file flag.
		first.setPath("u1", "/c/1.mp3");
		first.setDownloaded("u1", true);
		first.setStatus("u1", CacheState.DOWNLOADED);
		first.setPath("u2", "/c/2.mp3");
		first.setStatus("u2", CacheState.ERROR);
		first.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(X + "FILENAME", "a.dat"), 0, 1);
		Host.runStartedServices();
		assertEquals("a.dat", sent("SAVED").get(0).getStringExtra(X + "FILENAME"));

		// A new service filled only from a.dat, so what follows shows what the file kept.
		ServiceController<AudioCacheService> second = load("a.dat");
		AudioCacheService service = second.get();
		assertTrue(service.hasFile("u1"));
		assertEquals("/c/1.mp3", service.getPath("u1"));
		assertEquals(CacheState.DOWNLOADED, service.getStatus("u1"));
		assertFalse(service.hasFile("u2"));
		assertEquals("/c/2.mp3", service.getPath("u2"));
		assertEquals(CacheState.ERROR, service.getStatus("u2"));
		// Clearing the broadcasts makes statuses("u2") see only the STATUS_CHANGE that setStatus
		// sends.
		shadowOf(Host.app()).clearBroadcastIntents();
		service.setStatus("u2", CacheState.READY);
		Host.idle();
		assertEquals(List.of("READY"), statuses("u2"));

		// b.dat does not exist yet: a.dat is saved first, then b.dat loads as an empty map
		service.queueLoad("b.dat");
		Host.runStartedServices();
		// SAVED comes before LOADED: queueLoad saves the current file first.
		assertEquals(List.of("SAVED", "LOADED"), log());
		assertEquals("a.dat", sent("SAVED").get(0).getStringExtra(X + "FILENAME"));
		assertEquals("b.dat", sent("LOADED").get(0).getStringExtra(X + "FILENAME"));
		// u1 is gone, so loading replaces the map rather than merging into it.
		assertFalse(service.hasItem("u1"));
		service.setStatus("u3", CacheState.QUEUED);
		// After destroy, b.dat holds u3, so destroying the service saves its map to the file it
		// last loaded.
		second.destroy();
		Host.runStartedServices();
		assertEquals(CacheState.QUEUED, load("b.dat").get().getStatus("u3"));
		// a.dat holds u2 as READY, the value set before queueLoad saved it.
		assertEquals(CacheState.READY, load("a.dat").get().getStatus("u2"));
	}

	@Test
	public void storageStateAndNetworkGiveRealAnswers() {
		// Mounted: both cache and queue are on; read-only: cache only; removed: no cache.
		assertTrue(NetworkUtils.isAvailable());
		assertTrue(CacheSettings.isCacheEnabled());
		assertTrue(CacheSettings.isQueueEnabled());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(CacheSettings.isCacheEnabled());
		assertFalse(CacheSettings.isQueueEnabled());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(CacheSettings.isCacheEnabled());
	}

	/**
	 * Returns the controller so the caller can destroy the service later.
	 */
	private static ServiceController<AudioCacheService> load(String file) {
		ServiceController<AudioCacheService> c = Robolectric.buildService(AudioCacheService.class,
				new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(X + "FILENAME", file)).create().startCommand(0, 1);
		Host.runStartedServices();
		return c;
	}

	private String url(String name) {
		// Built on each call from the port the server was given.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	private static Intent cmd(String action, String from) {
		// FROM_URI carries the URL that every cache command acts on.
		return new Intent(P + "AudioCache.action." + action).putExtra(X + "FROM_URI", from);
	}

	/** The service's broadcasts of one kind, oldest first. */
	private static List<Intent> sent(String kind) {
		List<Intent> found = new ArrayList<>();
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
			if ((P + "AudioCache.broadcast." + kind).equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	/** Kinds of the service's broadcasts other than STATUS_CHANGE, in order. */
	private static List<String> log() {
		List<String> kinds = new ArrayList<>();
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
			String action = i.getAction();
			// Keeps the text after the last dot, so an action ending "broadcast.DOWNLOADED" gives
			// "DOWNLOADED".
			if (action.startsWith(P + "AudioCache.broadcast.") && !action.endsWith("STATUS_CHANGE")) {
				kinds.add(action.substring(action.lastIndexOf('.') + 1));
			}
		}
		return kinds;
	}

	private static List<String> statuses(String key) {
		List<String> states = new ArrayList<>();
		for (Intent i : sent("STATUS_CHANGE")) {
			// STATUS_CHANGE names the URL in FILE and the state name in STATUS.
			if (key.equals(i.getStringExtra(X + "FILE"))) {
				states.add(i.getStringExtra(X + "STATUS"));
			}
		}
		return states;
	}

	/** Lets replies from other threads reach the receivers until done, for at most 5 s. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks every 5 ms and fails after 5000 ms; each round idles because replies from worker
		// threads reach the service only when the main looper runs.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Host.idle();
		}
	}
}
