package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Each array maps an enum constant's ordinal to a fixed case number starting at 1; other
 * constants' slots stay 0.
 */
final class SwitchMaps {
    /**
     * Sized by values().length, so every ordinal has a slot.
     */
    static final int[] $SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaylistStatus;
    static final int[] $SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaybackState;
    static final int[] $SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$RepeatMode;

    static {
        // Each store has its own catch, so a constant missing at run time leaves only its slot at
        // 0 and the rest are still filled.
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        
        $SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaylistStatus = new int[PlaylistStatus.values().length];
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	// Case numbers follow the store order; for example, ERROR_LOADING maps to 2 whatever
        	// its ordinal is.
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        
        $SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaybackState = new int[PlaybackState.values().length];
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        
        $SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$RepeatMode = new int[RepeatMode.values().length];
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        
        try {
        	$SwitchMap$com$renmevex$lagudangdutmp3$rhomaIrama$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
    }
}
