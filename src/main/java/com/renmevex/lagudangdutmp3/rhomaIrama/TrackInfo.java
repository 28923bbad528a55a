package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * The tags of a track; a tag the track lacks is "".
 */
final class TrackInfo {
	private final String artist;
	private final String album;
	private final String genre;
	private final String year;

	TrackInfo(String artist, String album, String genre, String year) {
		this.artist = artist;
		this.album = album;
		this.genre = genre;
		this.year = year;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getGenre() {
		return genre;
	}

	String getYear() {
		return year;
	}
}
