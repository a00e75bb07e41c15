package com.evmevik.messenger.callwebrtc;

public interface SignalingEvents2 {

    void onRemoteDescription(String sdp);

    void onIceCandidateReceived(String iceCandidate);

    void onStatusChanged(int i);
}
