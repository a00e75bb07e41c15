// Stand-in for the native WebRTC engine (org.webrtc): makes peer connections; the ICE servers are not contacted.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

    /**
     * No MediaConstraints parameter, unlike the engine's factory method.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }
}
