// Stand-in for the native WebRTC engine (org.webrtc): video sinks (the app makes audio calls only).
package org.webrtc;

public class VideoRenderer {

    /**
     * Declares no methods, unlike the engine's Callbacks, which has renderFrame.
     */
    public interface Callbacks {
    }
}
