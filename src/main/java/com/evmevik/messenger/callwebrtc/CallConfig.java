/*
 * Holds one immutable flag that switches the signaling client into loopback routing.
 */
package com.evmevik.messenger.callwebrtc;

public class CallConfig {

    public final boolean loopback;

    public CallConfig( boolean loopback) {
        this.loopback = loopback;
    }


}
