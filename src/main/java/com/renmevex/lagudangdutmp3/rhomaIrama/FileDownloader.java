package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads a URI to a local path, one intent at a time on the worker thread, and replies
 * DOWNLOADING when the transfer starts, then DOWNLOADED, CANCELLED or ERROR. On CANCELLED and
 * ERROR no file is left at the path (a file that was there before and is not overwritten stays).
 */
public class FileDownloader extends IntentService {
	private static final String ACTION_CANCEL = "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.action.CANCEL";

	private static final String EXTRA_FROM_URI = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.TO_PATH";
	private static final String EXTRA_ACCEPT_HEADER = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.ACCEPT_HEADER";
	private static final String EXTRA_AUTOPLAY = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.AUTOPLAY";
	private static final String EXTRA_OVERWRITE = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.OVERWRITE";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.UNACCEPTABLE_MIME_TYPES";
	private static final String EXTRA_DUPLICATE = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.DUPLICATE";
	private static final String EXTRA_ERROR_MESSAGE = "com.renmevex.lagudangdutmp3.rhomaIrama.extra.ERROR_MESSAGE";

	private static final String BCAST_ACTION_DOWNLOADING = "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.DOWNLOADING";
	private static final String BCAST_ACTION_DOWNLOADED = "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.DOWNLOADED";
	private static final String BCAST_ACTION_CANCELLED = "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.CANCELLED";
	private static final String BCAST_ACTION_ERROR = "com.renmevex.lagudangdutmp3.rhomaIrama.FileDownloader.broadcast.ERROR";

	/**
	 * URI of the download running on the worker thread, null between downloads. The worker
	 * writes it, onStartCommand reads it on the main thread.
	 */
	private volatile String runningUri;
	/**
	 * URI named by the last CANCEL that matched the running download; the worker clears it
	 * before each download and stops when it equals its own URI.
	 */
	private volatile String cancelledUri;
	/**
	 * URIs queued or running. A repeat request for one of them is marked as a duplicate in
	 * onStartCommand and skipped, so a URI is never fetched twice at once.
	 */
	private final Set<String> pendingUris = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A CANCEL is handled here on the main thread, because queued in onHandleIntent it would only
	 * be seen after the running download finished.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String from = intent.getStringExtra(EXTRA_FROM_URI);
			if (from != null && from.equals(runningUri)) {
				cancelledUri = from;
			}
		} else if (intent != null && !pendingUris.add(intent.getStringExtra(EXTRA_FROM_URI))) {
			intent.putExtra(EXTRA_DUPLICATE, true);
		}
		// The cancel intent is still queued. Its turn in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())
				|| intent.getBooleanExtra(EXTRA_DUPLICATE, false)) {
			return;
		}
		String from = intent.getStringExtra(EXTRA_FROM_URI);
		String to = intent.getStringExtra(EXTRA_TO_PATH);
		String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
		ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);

		File file = new File(to);
		if (!overwrite && file.exists()) {
			pendingUris.remove(from);
			broadcastError(from, "file already exists: " + to);
			return;
		}
		cancelledUri = null;
		runningUri = from;
		HttpURLConnection connection = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(from).openConnection();
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			int code = connection.getResponseCode();
			if (code >= 400) {
				broadcastError(from, "HTTP " + code);
				return;
			}
			String type = connection.getContentType();
			if (type != null) {
				int semicolon = type.indexOf(';');
				if (semicolon >= 0) {
					type = type.substring(0, semicolon);
				}
				type = type.trim().toLowerCase(Locale.ROOT);
				if (unacceptable != null && unacceptable.contains(type)) {
					broadcastError(from, "unacceptable content type " + type);
					return;
				}
			}
			InputStream in = connection.getInputStream();
			try {
				out = new FileOutputStream(file);
				broadcast(new Intent(BCAST_ACTION_DOWNLOADING)
						.putExtra(EXTRA_FROM_URI, from)
						.putExtra(EXTRA_TO_PATH, to));
				byte[] buffer = new byte[8192];
				int read;
				while (!from.equals(cancelledUri) && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.close();
			} finally {
				in.close();
			}
			if (from.equals(cancelledUri)) {
				file.delete();
				broadcast(new Intent(BCAST_ACTION_CANCELLED).putExtra(EXTRA_FROM_URI, from));
			} else {
				broadcast(new Intent(BCAST_ACTION_DOWNLOADED)
						.putExtra(EXTRA_FROM_URI, from)
						.putExtra(EXTRA_TO_PATH, to)
						.putExtra(EXTRA_AUTOPLAY, autoplay));
			}
		} catch (IOException e) {
			// Only a file this download began writing is removed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
					// the file is deleted anyway
				}
				file.delete();
			}
			broadcastError(from, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			runningUri = null;
			pendingUris.remove(from);
		}
	}

	private void broadcastError(String from, String message) {
		broadcast(new Intent(BCAST_ACTION_ERROR)
				.putExtra(EXTRA_FROM_URI, from)
				.putExtra(EXTRA_ERROR_MESSAGE, message));
	}

	private void broadcast(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
