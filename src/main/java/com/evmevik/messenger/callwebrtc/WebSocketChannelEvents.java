/*
 * Receives the signalling socket's messages, errors and status changes.
 */
package com.evmevik.messenger.callwebrtc;

public interface WebSocketChannelEvents {

    void onWebSocketMessage(String message);

    void onWebSocketError(String description);

    void onStatusChanged(int i);
}
