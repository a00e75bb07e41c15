/*
 * Drives call signaling over a WebSocket. It fetches room parameters, opens the socket and
 * registers a local URI on it. Outgoing offers, answers, ICE candidates and hang-ups become JSON
 * messages, and incoming JSON becomes SignalingEvents callbacks. connect, disconnect and each send
 * method queue work on the TaskRunner, so room state changes on its thread; the send methods need
 * the config, channel and localUri that connect and onRoomConnected set. State goes from NEW to
 * CONNECTED on room parameters, to CLOSED on disconnect and to ERROR on the first reported error.
 * An incoming offer stores the peer's number and the offer id in app preferences, which later
 * replies read.
 */
package com.evmevik.messenger.callwebrtc;

import android.util.Log;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.runtime.TaskRunner;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * WebSocket client implementation.
 *
 * <p>All public methods should be called from a looper executor thread
 * passed in a constructor.
 * All events are dispatched on the same thread.
 */

public class WebSocketRTCClient implements SignalingClient, WebSocketChannelEvents {
    private static final String TAG = "WSRTCClient";


    /**
     * NEW until room parameters arrive, CONNECTED after onRoomConnected, CLOSED after
     * disconnectFromRoom and ERROR after the first reportError. Only sendOffer, and
     * sendIceCandidate for an initiator, check for CONNECTED.
     */
    enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }

    // All alterations of the room state should be done from this thread.
    final TaskRunner executor;
    SignalingEvents events;

    CallConfig config;
    /**
     * Created anew by each connectToRoom and null before it, so a disconnect before connect only
     * changes the state.
     */
    WebSocketChannelClient channel;
    ConnectionState connectionState;

    // If rtc initiator
    boolean initiator;
    String localUri;
    /**
     * Set only from an incoming rtc_offer, and sent back unchanged, still prefixed, in the answer.
     */
    String remoteUri;
    /**
     * Id of the last incoming offer; it is also written to the packet_id preference, which is
     * where sendAnswer reads it.
     */
    private String packetId;

    int count = 0;

    public WebSocketRTCClient(SignalingEvents events, TaskRunner executor) {
        this.events = events;
        this.executor = executor;
        this.count = 0;
        connectionState = ConnectionState.NEW;

        // The executor is started here and asked to stop in disconnect, and nothing here restarts
        // it, so one instance serves a single connect-disconnect cycle.
        this.executor.requestStart();
    }

    // --------------------------------------------------------------------
    // SignalingClient interface implementation.
    // All public methods should be called from executor looper
    // thread passed in a constructor.
    @Override
    public void connect(CallConfig config) {
        // config is stored at once rather than inside the task, so it is set before connectToRoom
        // or any later queued send runs.
        this.config = config;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectToRoom();
            }
        });
    }

    @Override
    public void disconnect() {
        // Close connection.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                disconnectFromRoom();
            }
        });

        // The close is queued before the stop request, so it is already pending when the runner is
        // asked to stop.
        executor.requestStop();
    }

    // Connects to room - function runs on a local looper thread.
    final void connectToRoom() {
        // Resetting to NEW also clears ERROR, so reportError can deliver onError again after a
        // reconnect.
        connectionState = ConnectionState.NEW;

        channel = new WebSocketChannelClient(executor, this);

        // Fetch connection and room parameters.
        new RoomRtcClient(new RoomEvents() {
            @Override
            public void onRoomParamsReady(final RoomConnectionInfo info) {
                // Room parameters are handed back through this callback, and onRoomConnected is
                // reposted so it changes state on the executor thread; errors go to reportError,
                // which posts its own task.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        onRoomConnected(info);
                    }
                });
            }

            @Override
            public void onRoomError(String s) {
                reportError(s);
            }
        }).connectToRoom();
    }

    // Disconnect from room - runs on a local looper thread.
    final void disconnectFromRoom() {
        Log.d(TAG, "Disconnect. Room state: " + connectionState);
        // Being connected only adds a log line; the state becomes CLOSED in every case.
        if (connectionState == ConnectionState.CONNECTED) {
            Log.d(TAG, "Closing room.");
        }
        connectionState = ConnectionState.CLOSED;


        // channel is null if connectToRoom never ran.
        if (channel != null) {
            // Close the web socket connection now
            channel.disconnect(true);
        }
    }

    // Callback fired once the room's signaling parameters
    // are extracted.
    final void onRoomConnected(RoomConnectionInfo info) {
        Log.d(TAG, "Room connection completed.");
        // Loopback requires this client to be the initiator with no offer waiting. For example,
        // initiator=true with offerSdp=null passes, while initiator=false or any offer reports a
        // busy room and returns before the socket is opened.
        if (config.loopback && (!info.initiator || info.offerSdp!=null)) {
            reportError("Loopback room is busy.");
            return;
        }
        // Outside loopback, a non-initiator without an offer only logs a warning and carries on.
        if (!config.loopback && !info.initiator && info.offerSdp==null) {
            Log.w(TAG, "No offer SDP in room response.");
        }
        initiator = info.initiator;
        connectionState = ConnectionState.CONNECTED;

        // Listeners get the room parameters before the socket is opened and the local URI is
        // registered.
        events.onConnectedToRoom(info);

        channel.connect(info.wsUrl);
        channel.register(info.localUri);

        // localUri is assigned after register, but send tasks run later on the same executor and
        // therefore see it.
        localUri = info.localUri;
    }

    @Override
    public void sendOffer(final SessionDescription sdp, boolean callFlag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connectionState != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                JSONObject json = new JSONObject();
                putJson(json, "type", "rtc_offer");
                putJson(json, "id", "callfromweb");
                // The peer comes from the pref_call_number preference, which onWebSocketMessage
                // writes when an offer arrives, not from remoteUri.
                putJson(json, "remoteUri", "rtc:"+ AppUtils.getPrefString(ApplicationContext.getContext(), "pref_call_number"));
                putJson(json, "localUri", "rtc:"+ localUri);
                JSONObject sdpJson = new JSONObject();
                putJson(sdpJson, "sdp", sdp.description);
                putJson(sdpJson, "type", "offer");
                putJson(json, "sdp", sdpJson);

                Log.d("SDP_OFFER", sdp.description);
                channel.send(json.toString());

                if (config.loopback) {
                    // In loopback mode rename this offer to answer and route it back.
                    SessionDescription sdpAnswer = new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm("answer"),
                            sdp.description);
                    events.onRemoteDescription(sdpAnswer, true);
                }
            }
        });
    }

    @Override
    public void sendAnswer(final SessionDescription sdp, boolean callFlag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Loopback has nothing to answer, because sendOffer already returned its offer as
                // the remote answer.
                if (config.loopback) {
                    Log.e(TAG, "Sending answer in loopback mode.");
                    return;
                }
                JSONObject json = new JSONObject();

                Log.d("_ID_ID_rtc_answer", AppUtils.getPrefString(ApplicationContext.getContext(), "packet_id"));
                // The id ties this answer to the offer: it is the packet_id preference stored when
                // that offer arrived.
                putJson(json, "id", AppUtils.getPrefString(ApplicationContext.getContext(), "packet_id"));
                putJson(json, "type", "rtc_answer");
                putJson(json, "result", "ACCEPTED");
                JSONObject jsonSDp = new JSONObject();
                putJson(jsonSDp, "sdp", sdp.description);
                putJson(jsonSDp, "type", "answer");
                putJson(json, "sdp", jsonSDp);
                // Both URIs are sent as received in the offer.
                putJson(json, "localUri", "rtc:" + localUri);
                putJson(json, "remoteUri", remoteUri);

                Log.d("_ANSWER_", json.toString());
                channel.send(json.toString());
            }
        });
    }

    @Override
    public void hangUp() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A hang-up is sent whatever the connectionState, but it needs the channel that
                // connect creates.
                JSONObject json = new JSONObject();
                putJson(json, "type", "rtc_hangup");
                putJson(json, "remoteUri", "rtc:"+ AppUtils.getPrefString(ApplicationContext.getContext(), "pref_call_number"));
                putJson(json, "localUri", "rtc:"+localUri);
                putJson(json, "reason", "User hungup.");
                channel.send(json.toString());
            }
        });
    }

    @Override
    public void sendIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                putJson(json, "type", "candidate");
                putJson(json, "label", candidate.sdpMLineIndex);
                putJson(json, "id", candidate.sdpMid);
                putJson(json, "candidate", candidate.sdp);
                putJson(json, "remoteUri", "rtc:"+ AppUtils.getPrefString(ApplicationContext.getContext(), "pref_call_number"));
                putJson(json, "localUri", "rtc:"+localUri);

                // Candidates are sent on the socket only by a non-initiator. An initiator's
                // candidate is checked for CONNECTED and, in loopback, fed back as a remote
                // candidate; the JSON built above is not sent in that case.
                if (initiator) {
                    if (connectionState != ConnectionState.CONNECTED) {
                        reportError("Sending ICE candidate in non connected state.");
                        return;
                    }
                    if (config.loopback) {
                        events.onRemoteIceCandidate(candidate);
                    }
                } else {
                    // Call receiver sends ice candidates to websocket server.
                    channel.send(json.toString());
                }
            }
        });
    }

    // --------------------------------------------------------------------
    // WebSocket channel events.
    @Override
    public void onWebSocketMessage(String message) {
        // Only a channel in the REGISTERED state passes messages on; any other message is logged
        // and dropped.
        if (channel.getState() != WebSocketChannelClient.WebSocketConnectionState.REGISTERED) {
            Log.e(TAG, "Got WebSocket message in non registered state.");
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            // optString returns an empty string when type is missing, and that falls through to
            // the unexpected-message branch.
            String type = json.optString("type");
            if (type.equals("candidate")) {
                // getString and getInt throw JSONException when id, label or candidate is missing,
                // and the catch below reports it as an error.
                IceCandidate candidate = new IceCandidate(
                        json.getString("id"),
                        json.getInt("label"),
                        json.getString("candidate"));
                events.onRemoteIceCandidate(candidate);
            } else if (type.equals("rtc_answer")) {
                // getJSONObject throws JSONException when sdp is absent, so an answer without sdp
                // ends in reportError.
                if (json.getJSONObject("sdp")!=null) {
                    JSONObject sdpJson = json.optJSONObject("sdp");
                    String typeString = sdpJson.getString("type");
                    String sdpType = sdpJson.getString("sdp");

                    SessionDescription sdp = new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm(typeString), sdpType);
                    events.onRemoteDescription(sdp, true);
                    // The answer is acknowledged only after it has been delivered to the listener,
                    // using the fields exactly as received.
                    channel.acknowledgeAnswer(json.optString("id"), json.optString("remoteUri"), json.optString("localUri"));

                }
            } else if (type.equals("rtc_ack_answer")) {
                // Nothing to do.
            } else if (type.equals("rtc_offer")) {
                // Roles swap on an incoming offer: the sender's remoteUri (without its "rtc:", which
                // the send methods add) becomes our localUri, and the sender's localUri becomes our
                // remoteUri.
                packetId = json.optString("id");
                // Stored under packet_id so that sendAnswer, running later on the executor, can
                // echo this id.
                AppUtils.putPrefString(ApplicationContext.getContext(), packetId, "packet_id");
                // For example, remoteUri "rtc:1001" gives localUri "1001", and localUri "rtc:2002"
                // gives remoteUri "rtc:2002" and number "2002". A value without a colon gives
                // indexOf -1, so substring(0) keeps the whole string.
                localUri = json.optString("remoteUri").substring(json.optString("remoteUri").indexOf(":") + 1);
                remoteUri = json.optString("localUri");
                String number = remoteUri.substring(remoteUri.indexOf(":") + 1);
                AppUtils.putPrefString(ApplicationContext.getContext(), number, "pref_call_number");
                // The acknowledgement carries the offer's id and URIs as received, before the SDP
                // is parsed.
                channel.acknowledgeOffer(json.optString("id"), json.optString("remoteUri"), json.optString("localUri"));

                JSONObject sdpJson = json.optJSONObject("sdp");
                String typeString = sdpJson.getString("type");
                SessionDescription sdp = new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(typeString),
                        sdpJson.getString("sdp"));
                // The call flag is false for an incoming offer and true for an answer, which lets
                // the listener tell the two apart.
                events.onRemoteDescription(sdp, false);

            } else if (type.equals("bye")) {
                events.onCallEnded(0);
            } else if (type.equals("rtc_hangup")) {

                // A reason containing "486 Busy Here" maps to status 51 and any other reason to
                // 52. For example, "SIP 486 Busy Here" gives 51, and a missing reason, read as
                // empty, gives 52.
                if (json.optString("reason").contains("486 Busy Here")) {
                    AppLog.debug(TAG+" Busy");
                    events.onCallEnded(51);
                } else{
                    events.onCallEnded(52);
                }

            } else if (type.equals("rtc_hangup_force")) {

                // Uses the same reason-to-status mapping as rtc_hangup.
                if (json.optString("reason").contains("486 Busy Here")) {
                    AppLog.debug(TAG+" Busy");
                    events.onCallEnded(51);
                } else{
                    events.onCallEnded(52);
                }

            } else if (type.equals("rtc_ringing")) {
                AppLog.debug(TAG+" rtc_ringing");

            } else if (type.equals("rtc_register_ack")) {
                // onRegistered fires on every acknowledgement. When the result is
                // user_already_registered, the ack's localUri is unregistered and then registered
                // again.
                events.onRegistered();
                if(json.optString("result").equals("user_already_registered")) {
                    channel.unregister(json.optString("localUri"));
                    channel.register(json.optString("localUri"));
                }

            }else {
                AppLog.debug(TAG+" Unexpected WebSocket message: " + message);
            }
        } catch (JSONException e) {
            // Parse failures go through reportError, so only the first one reaches onError while
            // the state stays ERROR.
            reportError("WebSocket message JSON parsing error: " + e.toString());
        }
    }

    @Override
    public void onStatusChanged(int callengingStatus) {
        // Status codes from the channel are passed on as onCallEnded statuses without change.
        events.onCallEnded(callengingStatus);
    }

    @Override
    public void onWebSocketError(String error) {
        reportError("WebSocket error: " + error);
    }

    // --------------------------------------------------------------------
    // Helper functions.
    final void reportError(final String errorMessage) {
        // The error is logged at once on the caller's thread, while the state change and onError
        // run on the executor. Only the first error reaches onError; later ones are only logged
        // until connectToRoom resets the state.
        Log.e(TAG, errorMessage);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connectionState != ConnectionState.ERROR) {
                    connectionState = ConnectionState.ERROR;
                    events.onError(errorMessage);
                }
            }
        });
    }

    // Put a |key|->|value| mapping in |json|.
    static void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
