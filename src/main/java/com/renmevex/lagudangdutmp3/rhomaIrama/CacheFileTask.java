package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread, then runs the callback on the main thread.
 */
final class CacheFileTask extends AsyncTask<String, Void, Void> {
	final CacheFileCallback callback;

	CacheFileTask(CacheFileCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(String... paths) {
		new File(paths[0]).delete();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		callback.onDeleted();
	}
}
