package com.renmevex.lagudangdutmp3.rhomaIrama;

/**
 * Stand-in for the outside analytics service, which is not part of this build: analytics are
 * never enabled, and nothing is sent anywhere.
 */
final class Analytics {
	private Analytics() {
	}

	static boolean isEnabled() {
		return false;
	}
}
