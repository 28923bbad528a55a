package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries keyed by URI, and the listener told of each status change. It travels to
 * AudioCacheSaver and back from AudioCacheLoader as a parcelable extra (without the listener).
 */
final class AudioCacheMap implements CacheStore, Parcelable {
	/**
	 * First int of a saved cache file ("ACM1").
	 */
	private static final int FILE_MAGIC = 0x41434d31;

	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String key = in.readString();
				CacheItem item = new CacheItem();
				item.path = in.readString();
				item.state = CacheState.valueOf(in.readString());
				item.downloaded = in.readInt() != 0;
				item.progress = in.readInt();
				map.items.put(key, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	/**
	 * The entry of the key, added when the key is unknown.
	 */
	private CacheItem entry(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}
	private void statusChanged(String key, CacheState state) {
		if (listener != null) {
			listener.onStatusChange(key, state);
		}
	}

	@Override
	public boolean hasFile(String key) {
		CacheItem item = items.get(key);
		return item != null && item.downloaded;
	}
	@Override
	public boolean hasItem(String key) {
		return items.containsKey(key);
	}
	@Override
	public CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		return item != null ? item : CacheItem.empty();
	}
	@Override
	public CacheState getStatus(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.state : CacheState.NONE;
	}
	/**
	 * Sets the status and tells the listener when it changed.
	 */
	@Override
	public void setStatus(String key, CacheState status) {
		CacheItem item = entry(key);
		if (item.state != status) {
			item.state = status;
			statusChanged(key, status);
		}
	}
	/**
	 * The app's own folder on external storage for cache files.
	 */
	@Override
	public String getCacheDirPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.renmevex.lagudangdutmp3.rhomaIrama/cache";
	}
	@Override
	public String getPath(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.path : "";
	}
	@Override
	public String getFileName(String key) {
		CacheItem item = items.get(key);
		return item != null ? new File(item.path).getName() : "";
	}
	/**
	 * A path in the cache folder that is not on disk yet: the hex hash code of the key plus the
	 * URL's extension, with "-1", "-2"... before the extension while the name is taken.
	 */
	@Override
	public String createPath(String key) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(key);
		if (extension.length() > 0) {
			extension = "." + extension;
		}
		String name = Integer.toHexString(key.hashCode());
		File file = new File(getCacheDirPath(), name + extension);
		for (int n = 1; file.exists(); n++) {
			file = new File(getCacheDirPath(), name + "-" + n + extension);
		}
		return file.getPath();
	}
	@Override
	public void setPath(String key, String path) {
		entry(key).path = path;
	}
	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}
	@Override
	public void setProgressStatus(String key, int set, CacheState status) {
		entry(key).progress = set;
		setStatus(key, status);
	}
	@Override
	public void setProgress(String key, int set) {
		entry(key).progress = set;
	}
	@Override
	public void setDownloaded(String key, boolean set) {
		entry(key).downloaded = set;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeString(e.getKey());
			out.writeString(item.path);
			out.writeString(item.state.name());
			out.writeInt(item.downloaded ? 1 : 0);
			out.writeInt(item.progress);
		}
	}

	/**
	 * Writes the file AudioCacheLoader reads: FILE_MAGIC, the entry count, then per entry the
	 * key, path and state name (writeUTF) and the downloaded flag (writeBoolean).
	 */
	void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(FILE_MAGIC);
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.state.name());
			out.writeBoolean(item.downloaded);
		}
	}
	/**
	 * Reads a file written by writeTo into a new map.
	 * @throws IOException when the file is cut short or is not such a file
	 */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		if (in.readInt() != FILE_MAGIC) {
			throw new IOException("not a cache file");
		}
		int count = in.readInt();
		if (count < 0) {
			throw new IOException("bad entry count " + count);
		}
		AudioCacheMap map = new AudioCacheMap();
		for (int i = 0; i < count; i++) {
			String key = in.readUTF();
			CacheItem item = new CacheItem();
			item.path = in.readUTF();
			try {
				item.state = CacheState.valueOf(in.readUTF());
			} catch (IllegalArgumentException e) {
				throw new IOException("bad state", e);
			}
			item.downloaded = in.readBoolean();
			map.items.put(key, item);
		}
		return map;
	}
}
