/*
 * Binder that returns the MessengerService it was built with to clients that bind to the service.
 */
package com.evmevik.messenger.connectivity;

import android.os.Binder;

public class MessengerBinder extends Binder {
	final MessengerService service;

	public MessengerBinder(MessengerService service) {
		this.service = service;
	}

	public MessengerService getService() {
		return service;
	}
}
