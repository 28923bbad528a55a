/*
 * Builds each of the three playlist screens in turn, prints its title and each row's title,
 * description and state to standard output, and checks that every list has three rows. The player
 * and cache services are set up once before the loop and shared by all three activities.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each screen as the launcher does and prints what its list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void eachScreenShowsItsPlaylist() {
		Host.bindable(AudioService.class);
		Host.bindable(AudioCacheService.class);
		for (Class<? extends AudioPlaylistActivity> screen : java.util.List.of(Audio106233.class, Audio106238.class, Audio106245.class)) {
			AudioPlaylistActivity activity = Robolectric.buildActivity(screen).setup().get();
			Host.runStartedServices();
			ListAdapter list = activity.getListAdapter();
			System.out.println(activity.getTitle());
			for (int i = 0; i < list.getCount(); i++) {
				// Each row view is built fresh from the adapter, with no recycled view.
				android.view.View row = list.getView(i, null, activity.getListView());
				System.out.println("  " + text(row, R.id.item_title) + " | " + text(row, R.id.item_description) + " | " + text(row, R.id.item_state));
			}
			// Every screen's playlist must hold exactly three tracks.
			assertEquals(3, list.getCount());
		}
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
