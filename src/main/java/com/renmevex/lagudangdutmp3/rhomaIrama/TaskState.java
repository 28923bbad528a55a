package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * State of a PlaylistBuilder or PlaylistStore task.
 */
enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
