// Stand-in for the native WebRTC engine (org.webrtc): receives a stats snapshot.
package org.webrtc;

public interface StatsObserver {

    void onComplete(StatsReport[] reports);
}
