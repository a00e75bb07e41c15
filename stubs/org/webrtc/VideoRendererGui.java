// Stand-in for the native WebRTC engine (org.webrtc): GL video view; no GL surface exists, so no EGL context.
package org.webrtc;

import javax.microedition.khronos.egl.EGLContext;

public class VideoRendererGui {

    public static EGLContext getEGLContext() {
        return null;
    }
}
