/*
 * Reacts to WebRTC description creation and application results on behalf of a
 * PeerConnectionClient, reading and writing that client's fields directly. A created description
 * has its codec order adjusted, is stored as the client's localSdp and is then applied as the
 * local description on the client's executor. Each successful set is classified by initiator role
 * and by which descriptions are already present. That decides when the local description is handed
 * to the client's events and when queued candidates are drained. Create and set failures go to the
 * client's reportError.
 */
package com.evmevik.messenger.callwebrtc;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

class SdpObserverHandler implements SdpObserver {

    final PeerConnectionClient rtcClient;

    SdpObserverHandler(PeerConnectionClient client) {

        this.rtcClient = client;
    }

    @Override
    public void onCreateSuccess(final SessionDescription origSdp) {

        // Only one local description may be created per client. A second result is reported as an
        // error and dropped, so localSdp keeps the first one.
        if (rtcClient.localSdp != null) {
            rtcClient.reportError("Multiple SDP create.");
            return;
        }
        String sdpDescription = origSdp.description;
        // The codec preference is written into the description text before it is stored, so the
        // stored and applied descriptions match. The H264 preference applies only to video calls.
        if (rtcClient.preferIsac) {
            sdpDescription = PeerConnectionClient.preferCodec(sdpDescription, "ISAC", true);
        }
        if (rtcClient.videoCallEnabled && rtcClient.preferH264) {
            sdpDescription = PeerConnectionClient.preferCodec(sdpDescription, "H264", false);
        }
        final SessionDescription sdp = new SessionDescription(origSdp.type, sdpDescription);
        rtcClient.localSdp = sdp;
        // Applying is deferred to the executor and skipped if the connection is gone or an error
        // was recorded in the meantime.
        rtcClient.executor.execute(new Runnable() {
            public void run() {
                if (rtcClient.peerConnection != null && !rtcClient.isError) {
                    Log.d("PCRTCClient", "Set local SDP from " + sdp.type);
                    rtcClient.peerConnection.setLocalDescription(rtcClient.sdpObserver, sdp);
                }
            }
        });
    }

    @Override
    public void onSetSuccess() {
        rtcClient.executor.execute(new Runnable() {
            public void run() {
                if (rtcClient.peerConnection != null && !rtcClient.isError) {
                    // The initiator sets its local offer first. A missing remote description
                    // therefore means the offer just became local and must be sent. Otherwise the
                    // remote answer was just set, and buffered candidates can now be applied.
                    if (rtcClient.isInitiator) {
                        if (rtcClient.peerConnection.getRemoteDescription() == null) {
                            Log.d("PCRTCClient", "Local SDP set succesfully");
                            rtcClient.events.onLocalDescription(rtcClient.localSdp, rtcClient.isInitiator);
                            return;
                        }
                        Log.d("PCRTCClient", "Remote SDP set succesfully");
                        rtcClient.drainCandidates();
                    } else if (rtcClient.peerConnection.getLocalDescription() != null) {
                        Log.d("PCRTCClient", "Local SDP set succesfully");
                        rtcClient.events.onLocalDescription(rtcClient.localSdp, rtcClient.isInitiator);
                        rtcClient.drainCandidates();
                    } else {
                        Log.d("PCRTCClient", "Remote SDP set succesfully");
                    }
                }
            }
        });
    }

    @Override
    public void onCreateFailure(String error) {
        rtcClient.reportError("createSDP error: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        rtcClient.reportError("setSDP error: " + error);
    }
}
