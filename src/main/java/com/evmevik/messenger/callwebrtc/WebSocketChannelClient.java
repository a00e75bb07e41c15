/*
 * Runs the signalling WebSocket through the states NEW, CONNECTED, REGISTERED and CLOSED or ERROR.
 * Socket callbacks come on the library's thread and are moved onto the shared TaskRunner, except
 * the close latch, which counts down on the library's thread. send() writes directly once the
 * client is registered, queues messages in NEW or CONNECTED, and drops them after close or error.
 * disconnect sets a closing flag, which silences the opens and errors that follow.
 */
package com.evmevik.messenger.callwebrtc;

import android.util.Log;

import com.evmevik.messenger.utils.runtime.TaskRunner;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The signalling socket. It registers this client's address once the socket is open, and holds the messages given
 * before that until then. Its methods are called on the executor's thread, and its events reach the listener there:
 * each text message as onWebSocketMessage, a socket error or a close it did not ask for as onWebSocketError.
 */
public class WebSocketChannelClient {
    private static final String TAG = "WSChannelRTCClient";

    public enum WebSocketConnectionState { NEW, CONNECTED, REGISTERED, CLOSED, ERROR }

    private final TaskRunner executor;
    private final WebSocketChannelEvents events;
    /**
     * Messages queued before registration, sent in order by register().
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Counted down once by the socket's onClose, so that disconnect can wait for the close.
     */
    private final CountDownLatch closed = new CountDownLatch(1);
    /**
     * Marked volatile so that getState, which may be called on any thread, sees the latest state.
     */
    private volatile WebSocketConnectionState state = WebSocketConnectionState.NEW;
    private WebSocketClient socket;
    /**
     * Kept so that a register() call made before the socket opens is done again by onOpen.
     */
    private String registerUri;
    /**
     * Set by disconnect and never cleared, so a socket's open or error arriving later is ignored.
     */
    private boolean closing;

    public WebSocketChannelClient(TaskRunner executor, WebSocketChannelEvents events) {
        this.executor = executor;
        this.events = events;
    }

    public WebSocketConnectionState getState() {
        return state;
    }

    public void connect(String wsUrl) {
        // One socket per client object. A second connect only logs.
        if (socket != null) {
            Log.e(TAG, "Already connected.");
            return;
        }
        Log.d(TAG, "Connecting to " + wsUrl);
        socket = new WebSocketClient(URI.create(wsUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                executor.execute(new Runnable() {
                    public void run() {
                        if (!closing) {
                            state = WebSocketConnectionState.CONNECTED;
                            if (registerUri != null) {
                                register(registerUri);
                            }
                        }
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                executor.execute(new Runnable() {
                    public void run() {
                        events.onWebSocketMessage(message);
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Counted down on the socket's own thread, not through the executor. A
                // disconnect(true) waiting on the executor thread can then be woken instead of
                // waiting out its timeout.
                closed.countDown();
                reportError("WebSocket closed: " + code + " " + reason, WebSocketConnectionState.CLOSED);
            }

            @Override
            public void onError(Exception ex) {
                reportError(ex.toString(), WebSocketConnectionState.ERROR);
            }
        };
        socket.connect();
    }

    public void register(String localUri) {
        registerUri = localUri;
        // Before the socket is open, the URI is only remembered. In REGISTERED state the register
        // message is sent again.
        if (state != WebSocketConnectionState.CONNECTED && state != WebSocketConnectionState.REGISTERED) {
            return;
        }
        JSONObject json = new JSONObject();
        WebSocketRTCClient.putJson(json, "type", "rtc_register");
        WebSocketRTCClient.putJson(json, "localUri", rtcUri(localUri));
        write(json.toString());
        state = WebSocketConnectionState.REGISTERED;
        // Queued messages go out only after the register message, in the order they were given.
        for (String message : pending) {
            write(message);
        }
        pending.clear();
    }

    public void unregister(String localUri) {
        // Cleared so that a later onOpen does not register this URI again.
        registerUri = null;
        if (state == WebSocketConnectionState.REGISTERED) {
            JSONObject json = new JSONObject();
            WebSocketRTCClient.putJson(json, "type", "rtc_unregister");
            WebSocketRTCClient.putJson(json, "localUri", rtcUri(localUri));
            write(json.toString());
            state = WebSocketConnectionState.CONNECTED;
        }
    }

    public void send(String message) {
        if (state == WebSocketConnectionState.REGISTERED) {
            write(message);
        } else if (state == WebSocketConnectionState.NEW || state == WebSocketConnectionState.CONNECTED) {
            pending.add(message);
        } else {
            // In CLOSED or ERROR state the message is dropped, with only a log line.
            Log.e(TAG, "Not sent in state " + state + ": " + message);
        }
    }

    public void acknowledgeOffer(String id, String remoteUri, String localUri) {
        send(acknowledgement("rtc_ack_offer", id, remoteUri, localUri));
    }

    public void acknowledgeAnswer(String id, String remoteUri, String localUri) {
        send(acknowledgement("rtc_ack_answer", id, remoteUri, localUri));
    }

    // Messages already sent go out before the socket closes.
    public void disconnect(boolean waitForComplete) {
        closing = true;
        // Queued messages are discarded. Only messages already written can still go out.
        pending.clear();
        if (socket != null && state != WebSocketConnectionState.CLOSED) {
            socket.close();
            if (waitForComplete) {
                try {
                    // Waits at most one second for onClose. If interrupted, it puts the interrupt
                    // flag back for the caller.
                    closed.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // The state becomes CLOSED even if the socket never closed within the wait.
        state = WebSocketConnectionState.CLOSED;
    }

    // The socket may close before its close reaches this thread; the message is then dropped.
    private void write(String message) {
        try {
            socket.send(message);
        } catch (WebsocketNotConnectedException e) {
            Log.e(TAG, "Not sent, socket closed: " + message);
        }
    }

    private void reportError(final String error, final WebSocketConnectionState newState) {
        executor.execute(new Runnable() {
            public void run() {
                // Only the first error or close from an open state reaches the listener. A close
                // after disconnect, or a second error, is only ignored.
                if (!closing && state != WebSocketConnectionState.CLOSED && state != WebSocketConnectionState.ERROR) {
                    state = newState;
                    events.onWebSocketError(error);
                }
            }
        });
    }

    /**
     * The URIs go into the message as given, without the "rtc:" prefix that register adds.
     */
    private static String acknowledgement(String type, String id, String remoteUri, String localUri) {
        JSONObject json = new JSONObject();
        WebSocketRTCClient.putJson(json, "type", type);
        WebSocketRTCClient.putJson(json, "id", id);
        WebSocketRTCClient.putJson(json, "remoteUri", remoteUri);
        WebSocketRTCClient.putJson(json, "localUri", localUri);
        return json.toString();
    }

    private static String rtcUri(String uri) {
        // For example "42" becomes "rtc:42", while "rtc:42" stays unchanged.
        return uri.startsWith("rtc:") ? uri : "rtc:" + uri;
    }
}
