package com.evmevik.messenger.callwebrtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Outgoing signaling operations toward the server and the other participant.
 */
public interface SignalingClient {


    /**
     * Must be called before the send methods.
     */
    void connect(CallConfig config);

    // Send offer SDP to the other participant.
    void sendOffer(SessionDescription sdp, boolean isCallEnded);

    // Send answer SDP to the other participant.
    void sendAnswer(SessionDescription sdp, boolean isCallEnded);

    // Send Ice candidate to the other participant.
    void sendIceCandidate(IceCandidate candidate);

    void hangUp();


    void disconnect();
}
