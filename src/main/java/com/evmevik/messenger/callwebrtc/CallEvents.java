/*
 * The callbacks a peer connection client uses to report SDP, ICE, stats, close and error events.
 * PeerConnectionClient calls them on its executor thread.
 */
package com.evmevik.messenger.callwebrtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Events of the peer connection, fired on the peer connection client's thread.
 */
public interface CallEvents {

    void onLocalDescription(final SessionDescription sdp, boolean initiator);

    void onIceCandidate(final IceCandidate candidate);

    void onIceConnected();

    void onIceDisconnected();

    void onPeerConnectionClosed();

    void onPeerConnectionStatsReady(final StatsReport[] reports);

    /**
     * PeerConnectionClient sends at most one of these per factory, because its isError flag stays
     * set until createPeerConnectionFactory runs again.
     */
    void onPeerConnectionError(final String description);
}
