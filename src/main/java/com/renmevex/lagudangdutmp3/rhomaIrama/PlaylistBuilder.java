package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.net.Uri;

import java.util.Date;

/**
 * Builds a Playlist. build() runs on a manager's worker thread, while cancel() may come from the
 * main thread, hence the volatile state.
 */
final class PlaylistBuilder {
	private final String id;
	private final String title;
	private String description;
	private Uri image;
	private String category;
	private Date date;
	private String[] files;
	private String[] titles;
	private String[] descriptions;
	private String[] types;
	
	private volatile TaskState state = TaskState.PENDING;
	
	PlaylistBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}
	
	PlaylistBuilder withDescription(String description) {
		this.description = description;
		return this;
	}
	
	PlaylistBuilder with(Uri image) {
		this.image = image;
		return this;
	}
	
	PlaylistBuilder with(String category) {
		this.category = category;
		return this;
	}
	
	PlaylistBuilder with(Date date) {
		this.date = date;
		return this;
	}
	
	/**
	 * One track per file; a title, description or type missing at a file's index is "".
	 */
	PlaylistBuilder withTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}
	
	/**
	 * @return The playlist, or null if cancelled.
	 */
	Playlist build() {
		// A cancel that came before build() is kept.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		
		int count = files == null ? 0 : files.length;
		AudioItem[] items = new AudioItem[count];
		for (int i = 0; i < count; ++i) {
			if (state == TaskState.CANCELLED) {
				return null;
			}
			items[i] = new AudioItem(files[i], valueAt(titles, i), valueAt(descriptions, i), valueAt(types, i));
		}
		
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.FINISHED;
		return new Playlist(id, title, description, image, category, date, items);
	}
	
	private static String valueAt(String[] values, int index) {
		return values != null && index < values.length ? values[index] : "";
	}
	
	boolean isPending() {
		return state == TaskState.PENDING;
	}
	
	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
	
	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}
	
	void cancel() {
		state = TaskState.CANCELLED;
	}
}
