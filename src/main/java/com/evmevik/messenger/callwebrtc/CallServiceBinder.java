/*
 * Wraps a CallService so a client that binds to it can call getService and use the service object
 * directly.
 */
package com.evmevik.messenger.callwebrtc;

import android.os.Binder;

public class CallServiceBinder extends Binder {

    final CallService service;

    public CallServiceBinder(CallService service) {
        this.service = service;
    }

    public CallService getService(){
        return service;
    }

}
