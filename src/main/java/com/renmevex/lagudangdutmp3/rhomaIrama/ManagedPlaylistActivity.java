package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.os.Bundle;
import android.view.View;

/**
 * What Audio106238 and Audio106245 share beyond the other screen: the cache service field, the
 * blinking view, and the track info fields and lookup task that their helpers read and write.
 */
abstract class ManagedPlaylistActivity extends AudioPlaylistActivity {
	AudioCacheService audioCacheService;
	View blinkView;
	boolean blinkVisible;
	TrackInfoTask trackInfoTask;
	boolean trackInfoShowing;
	int trackInfoScrollY;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		blinkView = currentTimeView;
		if (savedInstanceState != null) {
			trackInfoScrollY = savedInstanceState.getInt(KEY_INFO_SCROLL_Y);
		}
	}

	/**
	 * Fills the track info from the item alone, before its tags are looked up.
	 */
	void fillTrackInfo(AudioItem item) {
		trackTitle = item.getTitle();
		trackArtist = "";
		trackAlbum = "";
		trackGenre = "";
		trackComment = "";
		trackDescription = item.getDescription();
	}

	void updateTrackInfoViews() {
		setInfoViews(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription);
	}

	void clearTrackInfoTask() {
		trackInfoTask = null;
	}
}
