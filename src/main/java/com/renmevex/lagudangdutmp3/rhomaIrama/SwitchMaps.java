/*
 * Builds four lookup tables that turn an enum constant's ordinal into a fixed case number starting
 * at 1, so PLAYBACK_STATE[PlaybackState.Paused.ordinal()] is 4 whatever position Paused has in its
 * enum. Each table is sized from values().length, so every ordinal is in range, and slots for
 * constants not listed stay 0. The tables fill once, when the class is initialized.
 */
package com.renmevex.lagudangdutmp3.rhomaIrama;

final class SwitchMaps {
    static final int[] SHUFFLE_MODE = new int[ShuffleMode.values().length];
    static final int[] PLAYLIST_STATUS;
    static final int[] PLAYBACK_STATE;
    static final int[] REPEAT_MODE;

    static {
        try {
        	// Each store has its own try, so if a constant is missing at run time the
        	// NoSuchFieldError leaves only that slot at 0 and the rest still fill.
        	SHUFFLE_MODE[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	SHUFFLE_MODE[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        
        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
        
        try {
        	PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        
        try {
        	PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        
        REPEAT_MODE = new int[RepeatMode.values().length];
        
        try {
        	REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
    }
}
