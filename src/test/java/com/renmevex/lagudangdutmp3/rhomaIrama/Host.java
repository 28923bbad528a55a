package com.renmevex.lagudangdutmp3.rhomaIrama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the part of the phone for tests: binds the real services and runs the services the app
 * starts, as Android would.
 */
final class Host {
	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates a service and hands it to later binds of its class. */
	static <T extends Service> T bindable(Class<T> type) {
		T service = Robolectric.buildService(type).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), type),
				new ComponentName(app(), type), service.onBind(null));
		return service;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each IntentService the app started, and what their replies start in turn. */
	@SuppressWarnings("unchecked")
	static void runStartedServices() {
		idle();
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; idle()) {
			try {
				Class<?> type = Class.forName(intent.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(type)) {
					Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}
}
