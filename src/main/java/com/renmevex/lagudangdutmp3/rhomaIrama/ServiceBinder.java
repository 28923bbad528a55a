package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.app.Service;
import android.os.Binder;

/**
 * Binder returned by a local service's onBind; gives bound clients the service itself.
 */
final class ServiceBinder<T extends Service> extends Binder {
	private final T service;

	ServiceBinder(T service) {
		this.service = service;
	}

	T getService() {
		return service;
	}
}
