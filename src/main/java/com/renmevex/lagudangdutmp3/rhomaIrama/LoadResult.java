package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Where a track is played from: its cached file or local path, or its URL as a stream.
 */
final class LoadResult {
	final String source;
	final boolean streaming;

	LoadResult(String source, boolean streaming) {
		this.source = source;
		this.streaming = streaming;
	}
}
