package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Saves a playlist to, and loads one from, a private file. A manager's worker thread runs
 * load/save, and the main thread may set state to CANCELLED meanwhile, hence volatile.
 * File: timestamp, id, title, description, image, category, date, track count, then
 * url, title, description and type of each track. Each nullable field has a presence flag.
 */
final class PlaylistStore {
	volatile TaskState state = TaskState.PENDING;
	
	// Milliseconds when the playlist was saved.
	long timestamp;
	
	private Playlist playlist;
	
	PlaylistStore() {
	}
	
	PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}
	
	/**
	 * Reads the playlist from filename. Throws FileNotFoundException when there is no file.
	 */
	void load(Context context, String filename) throws IOException {
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)))) {
			long savedAt = in.readLong();
			String id = readString(in);
			String title = readString(in);
			String description = readString(in);
			String image = readString(in);
			String category = readString(in);
			Date date = in.readBoolean() ? new Date(in.readLong()) : null;
			
			int count = in.readInt();
			AudioItem[] items = new AudioItem[count];
			for (int i = 0; i < count; ++i) {
				if (state == TaskState.CANCELLED) {
					return;
				}
				items[i] = new AudioItem(readString(in), readString(in), readString(in), readString(in));
			}
			
			if (state == TaskState.CANCELLED) {
				return;
			}
			timestamp = savedAt;
			playlist = new Playlist(id, title, description, image == null ? null : Uri.parse(image), category, date, items);
			state = TaskState.FINISHED;
			
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}
	
	/**
	 * @return The loaded playlist (or the one given to the constructor).
	 */
	Playlist getPlaylist(Context context) throws IOException {
		if (playlist == null) {
			throw new IOException("No playlist loaded");
		}
		return playlist;
	}
	
	/**
	 * Writes the playlist with the time now as its timestamp.
	 */
	void save(Context context, String filename) throws IOException {
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
				context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
			long now = System.currentTimeMillis();
			out.writeLong(now);
			writeString(out, playlist.getId());
			writeString(out, playlist.getTitle());
			writeString(out, playlist.getDescription());
			writeString(out, playlist.getImage() == null ? null : playlist.getImage().toString());
			writeString(out, playlist.getCategory());
			out.writeBoolean(playlist.getDate() != null);
			if (playlist.getDate() != null) {
				out.writeLong(playlist.getDate().getTime());
			}
			
			int count = playlist.size();
			out.writeInt(count);
			for (int i = 0; i < count; ++i) {
				if (state == TaskState.CANCELLED) {
					return;
				}
				AudioItem item = playlist.getItem(i);
				writeString(out, item.getUrl());
				writeString(out, item.getTitle());
				writeString(out, item.getDescription());
				writeString(out, item.type);
			}
			
			if (state == TaskState.CANCELLED) {
				return;
			}
			timestamp = now;
			state = TaskState.FINISHED;
			
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}
	
	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
	
	private static void writeString(DataOutputStream out, String value) throws IOException {
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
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
	
	boolean hasFailed() {
		return state == TaskState.FAILED;
	}
}
