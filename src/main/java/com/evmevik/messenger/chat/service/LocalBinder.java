package com.evmevik.messenger.chat.service;

import android.os.Binder;

/**
 * Binder handed out to clients bound to {@link Messages_service}.
 */
public class LocalBinder extends Binder {

    final Messages_service service;

    /**
     * Gives bound clients in this package direct access to the service instance.
     */
    public LocalBinder(Messages_service service) {this.service = service;}
}
