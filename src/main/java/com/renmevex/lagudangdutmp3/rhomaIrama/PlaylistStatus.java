package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Status of a playlist manager. Stored in preferences by name (see readStatus), so constants
 * must not be renamed.
 */
enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	CANCELLED_EXPANDING,
	ERROR_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
