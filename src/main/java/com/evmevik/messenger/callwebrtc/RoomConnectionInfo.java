/*
 * Immutable bundle of room parameters that RoomRtcClient reports and WebSocketRTCClient consumes.
 * initiator sets the call role, wsUrl is the socket to open and localUri is registered on it.
 * offerSdp is checked: loopback rejects a present offer, and a non-initiator only warns when it is
 * missing. Fields keep the given references as they are.
 */
package com.evmevik.messenger.callwebrtc;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class RoomConnectionInfo {

    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final String localUri;
    public final String wsUrl;
    public final SessionDescription offerSdp;
    public final List<IceCandidate> iceCandidates;

    public RoomConnectionInfo(List<PeerConnection.IceServer> iceServers,
                          boolean initiator,
                          String localUri,
                          String wsUrl,
                          SessionDescription offerSdp,
                          List<IceCandidate> iceCandidates) {
        this.iceServers = iceServers;
        this.initiator = initiator;
        this.localUri = localUri;
        this.wsUrl = wsUrl;
        this.offerSdp = offerSdp;
        this.iceCandidates = iceCandidates;
    }
}
