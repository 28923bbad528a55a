package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.net.Uri;

import java.util.Date;

/**
 * An immutable playlist, made by PlaylistBuilder or read by PlaylistStore.
 */
final class Playlist {
	private final String id;
	private final String title;
	private final String description;
	private final Uri image;
	private final String category;
	private final Date date;
	private final AudioItem[] items;
	
	Playlist(String id, String title, String description, Uri image, String category, Date date, AudioItem[] items) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.image = image;
		this.category = category;
		this.date = date;
		this.items = items;
	}
	
	String getId() {
		return id;
	}
	
	String getTitle() {
		return title;
	}
	
	String getDescription() {
		return description;
	}
	
	Uri getImage() {
		return image;
	}
	
	String getCategory() {
		return category;
	}
	
	Date getDate() {
		return date;
	}
	
	int size() {
		return items.length;
	}
	
	/**
	 * @return The item at position, or null when position is out of range.
	 */
	AudioItem getItem(int position) {
		if (position < 0 || position >= items.length) {
			return null;
		}
		return items[position];
	}
	
	/**
	 * @return The position of the track with this URL, or -1 when there is none.
	 */
	int indexOf(String url) {
		for (int i = 0; i < items.length; ++i) {
			if (items[i].getUrl().equals(url)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True when other has the same id and the same track URLs in the same order.
	 */
	boolean isSameAs(Playlist other) {
		if (other == null || !id.equals(other.id) || items.length != other.items.length) {
			return false;
		}
		for (int i = 0; i < items.length; ++i) {
			if (!items[i].isSameItem(other.items[i])) {
				return false;
			}
		}
		return true;
	}
}
