/*
 * Holds the media options of a call as immutable fields, set once in the constructor.
 */
package com.evmevik.messenger.callwebrtc;

/**
 * Media settings of a call, read from the preferences.
 */
public class CallMediaSettings {

    /**
     * Also decides whether PeerConnectionClient may prefer H264.
     */
    public final boolean videoCallEnabled;
    public final boolean loopback;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoStartBitrate;
    /**
     * PeerConnectionClient compares this with "H264" exactly, so other spellings or cases leave
     * the SDP's codec order unchanged.
     */
    public final String videoCodec;
    public final boolean videoCodecHwAcceleration;
    public final int audioStartBitrate;
    /**
     * Only the exact value "ISAC" makes PeerConnectionClient move that codec to the front of the
     * remote audio line.
     */
    public final String audioCodec;
    public final boolean noAudioProcessing;
    public final boolean cpuOveruseDetection;

    public CallMediaSettings(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight,
                             int videoFps, int videoStartBitrate, String videoCodec,
                             boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec,
                             boolean noAudioProcessing, boolean cpuOveruseDetection) {
        this.videoCallEnabled = videoCallEnabled;
        this.loopback = loopback;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoStartBitrate = videoStartBitrate;
        this.videoCodec = videoCodec;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.noAudioProcessing = noAudioProcessing;
        this.cpuOveruseDetection = cpuOveruseDetection;
    }
}
