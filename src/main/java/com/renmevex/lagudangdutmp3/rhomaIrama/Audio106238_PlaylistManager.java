package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared current playlist. onHandleIntent runs on
 * a single worker thread, one intent at a time, in arrival order. onStartCommand and onDestroy run
 * on the main thread, which is why store, expander, cancelled and status are volatile. Each status
 * change is also written to preferences so other components can poll it with readStatus.
 */
public class Audio106238_PlaylistManager extends IntentService {
	
	//Intent Actions:
	static final String ACTION_CANCEL			= "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager.action.CANCEL";
	static final String ACTION_EXPAND			= "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager.action.EXPAND";
	static final String ACTION_LOAD 			= "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE 			= "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager.action.SAVE";

	//Intent Extras:
	static final String EXTRA_DESCRIPTIONS_RES_ID		= "com.renmevex.lagudangdutmp3.rhomaIrama.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * The extra keys are the same strings in every PlaylistManager class. The action names and the
	 * preferences file carry this manager's number, so receivers tell managers apart by action,
	 * not by extras.
	 */
	static final String EXTRA_FILENAME					= "com.renmevex.lagudangdutmp3.rhomaIrama.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID				= "com.renmevex.lagudangdutmp3.rhomaIrama.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS			= "com.renmevex.lagudangdutmp3.rhomaIrama.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID				= "com.renmevex.lagudangdutmp3.rhomaIrama.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING		= "com.renmevex.lagudangdutmp3.rhomaIrama.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS					= "com.renmevex.lagudangdutmp3.rhomaIrama.PlaylistManager.extra.STATUS";
	static final String EXTRA_TITLES_RES_ID				= "com.renmevex.lagudangdutmp3.rhomaIrama.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID		= "com.renmevex.lagudangdutmp3.rhomaIrama.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	//SharedPreferences filename:
	static final String PREFS_NAME						= "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager";
	
	//SharedPreferences keys:
	static final String KEY_STATUS						= "STATUS";
	
	//Broadcast Actions:
	static final String BCAST_ACTION_ERROR 				= "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager.broadcast.ERROR";
	static final String BCAST_ACTION_PLAYLIST_LOADED 	= "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BCAST_ACTION_PLAYLIST_EXPANDED 	= "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BCAST_ACTION_PLAYLIST_NOT_LOADED = "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BCAST_ACTION_PLAYLIST_SAVED 	= "com.renmevex.lagudangdutmp3.rhomaIrama.Audio106238.PlaylistManager.broadcast.PLAYLIST_SAVED";

	//The current playlist - can be accessed by any activity:
	private static Playlist currentPlaylist;
	
	//The store object that provides the saving and loading functionality:
	private volatile PlaylistStore store;
	
	//The object that expands a skeleton playlist:
	private volatile PlaylistBuilder expander;

	//Set true when ACTION_CANCEL intent is received:
	private volatile boolean cancelled;
	
	//Current status, initially unknown:
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio106238_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio106238_PlaylistManager");
	}
	
	/**
	 * A Shortcut to get the current playlist.
	 * @return The current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Load a playlist from storage.
	 * @param filename Filename of playlist file.
	 * @param maxAge Maximum age of saved playlist in milliseconds.
	 * @return Loaded playlist, or null.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before loading, so time spent in load() does not count toward
				// the playlist's age.
				long now = System.currentTimeMillis();

				//Load the playlist from local storage:
				store.load(this, filename);

				// A cancelled load leaves the status to the caller, which reports CANCELLED_LOADING.
				if (store.isCancelled() || store.hasFailed()) {
					//Loading was cancelled or did not complete:
					if (store.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}

				//Check to see whether the retrieved playlist is too old:
				long age = now - store.timestamp;
				// A maxAge of 0 or less disables the age check. A negative age (timestamp after
				// now) counts as stale. Example: maxAge 86,400,000 with a file saved 90,000,000 ms
				// ago gives STALE.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}

				// FRESH is set only after getPlaylist returns, so an IOException here leaves
				// ERROR_LOADING instead.
				playlist = store.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);

			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// before the general one.
				setStatus(PlaylistStatus.NOT_FOUND);
				return null;

			} catch (IOException e) {
				e.printStackTrace();
				// playlist is still null here, so the method returns null with ERROR_LOADING.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Read current state of the PlaylistManager from 
	 * its shared preferences.
	 * This can be called by any activity to determine  
	 * whether, for example, a loading process is still 
	 * running.
	 * 
	 * @param caller A Context from which to retrieve 
	 * the shared preferences (i.e. an Activity or a Service).
	 * @return The stored status, or UNKNOWN if none is stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper caller) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// This is the same file setStatus writes, so any component in the app can read the status.
		SharedPreferences prefs = caller.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			String statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws if the stored name is not a PlaylistStatus constant, so renaming a
			// constant breaks previously stored values.
			status = PlaylistStatus.valueOf(statusName);
		}

		return status;
	}

	/**
	 * Set the current playlist.
	 * @param newPlaylist The playlist to set.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * Save a playlist.
	 * @param playlist Playlist to save.
	 * @param filename Filename for playlist file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Rejected before SAVING is set. When filename is null, the error broadcast carries no
		// filename extra.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		store = new PlaylistStore(playlist);
		if (store == null) {
			return;
		}
		try {
			// Status is SAVING for the whole save, which tells onDestroy not to cancel the store.
			store.save(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			
			//Broadcast that playlist has been saved:
			Intent bcastSavedIntent = new Intent();
			bcastSavedIntent.setAction(BCAST_ACTION_PLAYLIST_SAVED);
			bcastSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			bcastSavedIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(bcastSavedIntent);
			
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Set current status of the PlaylistManager and
	 * mirror it to shared preferences for read-out 
	 * by any process.
	 * 
	 * @param newStatus The status to set.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(KEY_STATUS, newStatus.name());
				// commit() writes synchronously, so the new status is readable before any
				// broadcast that follows it.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcast information about an error that occurred during loading,
	 * saving or expanding the playlist.
	 * @param filename Filename of the playlist file (for load or save operations).
	 * @param playlist_id Playlist id (for expand operations).
	 */
	private void broadcastError(String filename, String playlist_id) {
		//Broadcast that an error occurred, with the current status:
		Intent bcastError = new Intent();
		bcastError.setAction(BCAST_ACTION_ERROR);
		bcastError.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers must call setStatus before broadcasting the error.
		bcastError.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bcastError.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			bcastError.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(bcastError);
	}

	/**
	 * Returns true if an expanding operation is 
	 * currently in progress.
	 * 
	 * @param caller A Context from which to retrieve 
	 * the shared preferences (i.e. an Activity or a Service).
	 * @return true if an expanding operation is 
	 * currently in progress.
	 */
	static boolean isExpanding(ContextWrapper caller) {
		return readStatus(caller) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if a loading or expanding operation is 
	 * currently in progress (NOT if a saving operation is 
	 * in progress).
	 * This can be called by any activity to determine whether a  
	 * loading process is still running.
	 * 
	 * @param caller A Context from which to retrieve 
	 * the shared preferences (i.e. an Activity or a Service).
	 * @return true if a loading or expanding operation is 
	 * currently in progress.
	 */
	static boolean isLoading(ContextWrapper caller) {
		PlaylistStatus status = readStatus(caller);
		// EXPANDING counts as both loading and saving, because an expand may end in a save.
		return 	status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if a saving or expanding operation is 
	 * currently in progress (NOT if a loading  
	 * operation is in progress).
	 * 
	 * This can be called by any activity to determine whether  
	 * a saving process is still running.
	 * 
	 * @param caller A Context from which to retrieve 
	 * the shared preferences (i.e. an Activity or a Service).
	 * @return true if a saving or expanding operation is 
	 * currently in progress.
	 */
	static boolean isSaving(ContextWrapper caller) {
		PlaylistStatus status = readStatus(caller);
		return 	status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		//Signal store to stop: won't stop if in the process of saving:
		if (status != PlaylistStatus.SAVING && store != null 
				&& (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		
		//Signal expander to stop:
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Manager function: load, expand or save a playlist.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A null intent is ignored.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				//LOAD PLAYLIST:
				
				setStatus(PlaylistStatus.LOADING);
				
				// A null or empty filename ends the load with ERROR_LOADING. A missing max-age
				// extra means one day.
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				//Maximum age default: one day
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAge);
				
				// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
				// even if a playlist came back.
				if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
	
				} else if (playlist != null) {
					if (playlist != null) {
						//Broadcast that playlist has been loaded:
						Intent bcastLoadedIntent = new Intent();
						bcastLoadedIntent.setAction(BCAST_ACTION_PLAYLIST_LOADED);
						bcastLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced before the broadcast, so receivers can
						// fetch it with getCurrentPlaylist.
						setCurrentPlaylist(playlist);
						bcastLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(bcastLoadedIntent);
					}

				} else {
					//Broadcast that playlist is not ready to be used, with reason:
					Intent bcastNotLoadedIntent = new Intent();
					bcastNotLoadedIntent.setAction(BCAST_ACTION_PLAYLIST_NOT_LOADED);
					bcastNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
					bcastNotLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
					bcastNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(bcastNotLoadedIntent);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				//EXPAND PLAYLIST:
				
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				
				// Expansion starts from whatever playlist is current. With none set, it ends in
				// ERROR_EXPANDING with no id extra.
				Playlist seedPlaylist = getCurrentPlaylist();
				
				if (seedPlaylist != null) {
					String playlist_id = seedPlaylist.getId();

					// A missing resource id extra defaults to 0, which is never a valid resource
					// id. getStringArray then throws Resources.NotFoundException, so all four
					// extras must be supplied.
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// An empty filename turns saving off. A null filename does not, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding =
						"".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
		
					// Covers a cancel received before the build starts.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, seedPlaylist.getId());
						return;
		
					} else if (seedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(
											seedPlaylist.getId(),
											seedPlaylist.getTitle());
							if (expander != null) {
								
								String[] playlist_tracks = resources.getStringArray(files_res_id);
								String[] playlist_track_titles = resources.getStringArray(titles_res_id);
								String[] playlist_track_desc = resources.getStringArray(descriptions_res_id);
								String[] playlist_track_types = resources.getStringArray(track_types_res_id);

								playlist = 
									expander
										.withDescription(seedPlaylist.getDescription())
										.with(seedPlaylist.getImage())
										.with(seedPlaylist.getCategory())
										.with(seedPlaylist.getDate())
										.withTracks(playlist_tracks, playlist_track_titles, playlist_track_desc, playlist_track_types)
										.build();
							}
						}
					}
		
					// Covers a cancel that reached the expander during build().
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
		
					} else if (playlist != null) {
						// EXPANDED is only momentary when saving follows: savePlaylist then moves
						// the status to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						//Broadcast that the requested playlist has been expanded:
						if (playlist != null) {
							Intent bcastExpandedIntent = new Intent();
							bcastExpandedIntent.setAction(BCAST_ACTION_PLAYLIST_EXPANDED);
							bcastExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							bcastExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(bcastExpandedIntent);
						}

						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
		
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				//SAVE PLAYLIST:
				
				setStatus(PlaylistStatus.SAVING);

				// May be null if nothing has been loaded or expanded. savePlaylist turns that into
				// ERROR_SAVING.
				Playlist playlistToSave = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME); 
				
				savePlaylist(playlistToSave, filename);

			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Receive a cancel instruction: direct the store 
	 * or builder to terminate its operation and stop the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			
			// The cancel is handled here on the main thread, because queued in onHandleIntent it
			// would only be seen after the running work finished.
			if (ACTION_CANCEL.equals(action)) {
				//Instruct PlaylistService to stop working:
				cancelled = true;
				
				//Signal store to stop: can also stop if saving:
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				
				//Signal expander to stop:
				if (expander != null) {
					expander.cancel();
				}
				
				//Stop the service:
				stopSelf();
			}
		}

		// The cancel intent is still queued. Its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
