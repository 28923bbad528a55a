package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Told where a tapped track can be played from, or why it can't.
 */
interface LoadListener {
	void onLoaded(LoadResult result);
	void onError(String key, int loadState);
}
