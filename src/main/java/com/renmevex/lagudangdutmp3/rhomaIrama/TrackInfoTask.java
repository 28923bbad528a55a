package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track, from its file or its URL, off the main thread. At the end it calls
 * the listener with the tags, runs the fallback when the track has none, or runs the error
 * runnable when the track can't be read. A cancelled task calls none of them.
 */
final class TrackInfoTask extends AsyncTask<String, Object, TrackInfo> {
	private final TrackInfoListener listener;
	private final Runnable fallback;
	private final Runnable error;
	private volatile boolean failed;

	TrackInfoTask(TrackInfoListener listener, Runnable fallback, Runnable error) {
		this.listener = listener;
		this.fallback = fallback;
		this.error = error;
	}

	@Override
	protected final TrackInfo doInBackground(String... source) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (source[0].startsWith("http://") || source[0].startsWith("https://")) {
				retriever.setDataSource(source[0], new HashMap<String, String>());
			} else {
				retriever.setDataSource(source[0]);
			}
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
			String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
			if (artist == null && album == null && genre == null && year == null) {
				return null;
			}
			return new TrackInfo(orEmpty(artist), orEmpty(album), orEmpty(genre), orEmpty(year));
		} catch (RuntimeException e) {
			failed = true;
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// nothing left to free
			}
		}
	}

	private static String orEmpty(String tag) {
		return tag == null ? "" : tag;
	}

	@Override
	protected final void onPostExecute(TrackInfo info) {
		if (failed) {
			error.run();
		} else if (info == null) {
			fallback.run();
		} else {
			listener.onTrackInfo(info);
		}
	}
}
