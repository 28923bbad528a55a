package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * One track of a playlist. Its URL is its key in the cache.
 */
final class AudioItem {
	private final String url;
	private final String title;
	private final String description;
	
	// Package-private: PlaylistStore reads it to save the item.
	final String type;
	
	AudioItem(String url, String title, String description, String type) {
		this.url = url;
		this.title = title;
		this.description = description;
		this.type = type;
	}
	
	static AudioItem empty() {
		return new AudioItem("", "", "", "");
	}
	
	String getUrl() {
		return url;
	}
	
	String getTitle() {
		return title;
	}
	
	String getDescription() {
		return description;
	}
	
	boolean isSameItem(AudioItem other) {
		return other != null && url.equals(other.url);
	}
	
	DownloadInfo getDownloadInfo() {
		boolean remote = url.regionMatches(true, 0, "http://", 0, 7)
				|| url.regionMatches(true, 0, "https://", 0, 8);
		return new DownloadInfo(!remote);
	}
	
	/**
	 * True for a downloadable http(s) file; a "stream" is a live radio stream that can't be cached.
	 */
	boolean isCacheable() {
		return !getDownloadInfo().isComplete() && !"stream".equalsIgnoreCase(type);
	}
	
	static final class DownloadInfo {
		private final boolean complete;
		
		DownloadInfo(boolean complete) {
			this.complete = complete;
		}
		
		/**
		 * True when the track needs no download (its URL is not http or https, i.e. a local file).
		 */
		boolean isComplete() {
			return complete;
		}
	}
}
