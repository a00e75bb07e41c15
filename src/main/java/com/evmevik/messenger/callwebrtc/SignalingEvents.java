package com.evmevik.messenger.callwebrtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Callback interface for messages delivered on signaling channel.
 */
public interface SignalingEvents {
    /**
     * Callback fired once the room's signaling parameters
     * are extracted.
     */
    void onConnectedToRoom(final RoomConnectionInfo params);

    /**
     * Fired on every registration acknowledgement, including one reporting the user already
     * registered. In onRemoteDescription, the flag is true for answers and false for offers.
     */
    void onRegistered();

    /**
     * Callback fired once remote SDP is received.
     */
    void onRemoteDescription(final SessionDescription sdp, boolean callFlag);

    /**
     * Callback fired once remote Ice candidate is received.
     */
    void onRemoteIceCandidate(final IceCandidate candidate);

    /**
     * Callback fired once the call has ended.
     */
    void onCallEnded(int status);

    /**
     * Callback fired once channel error happened.
     */
    void onError(final String description);

}
