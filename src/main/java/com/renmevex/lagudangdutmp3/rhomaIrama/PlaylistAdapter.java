/*
 * Feeds a list view one row per track of the playlist given to setPlaylist: getCount and getItem
 * read that playlist, and getView fills a reused or newly inflated row with the track's title,
 * description and a state label. The state comes from the screen's cache service, or is NONE when
 * the screen has none.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows each track of a playlist with its title, description and cache or playback state.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final AudioPlaylistActivity screen;
	private final String[] stateLabels;
	private Playlist playlist;

	PlaylistAdapter(AudioPlaylistActivity screen) {
		this.screen = screen;
		// Labels are picked by CacheState ordinal, so the array needs one entry per constant, in
		// declaration order.
		stateLabels = screen.getResources().getStringArray(R.array.cache_state_labels);
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Makes the list recount and redraw its rows for the new playlist.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: screen.getLayoutInflater().inflate(R.layout.playlist_item, parent, false);
		AudioItem item = getItem(position);
		((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.item_description)).setText(item.getDescription());
		AudioCacheService cache = screen.getCache();
		// With no cache service the state is NONE, ordinal 0, so the first label shows.
		CacheState state = cache == null ? CacheState.NONE : cache.getStatus(item.getUrl());
		((TextView) row.findViewById(R.id.item_state)).setText(stateLabels[state.ordinal()]);
		return row;
	}
}
