/*
 * Takes over the device audio for a call and later gives it back. init() saves the current mode,
 * speakerphone and mute settings, asks for transient voice-call focus, switches to communication
 * mode, unmutes the mic and picks the speaker or the earpiece. Then it runs the callback. close()
 * restores the saved settings and releases focus. A flag makes repeated calls to either method do
 * nothing.
 */
package com.evmevik.messenger.callwebrtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

/**
 * Routes audio for a call from init() to close(): communication mode, audio focus, and the earpiece (the speaker on
 * devices without one, or with a wired headset plugged in neither). close() puts back what init() found.
 */
public class AppRTCAudioManager {

    private final Context context;
    private final Runnable onStateChange;
    private final AudioManager audioManager;
    private boolean initialized;
    private int savedMode;
    private boolean savedSpeakerphone;
    private boolean savedMicrophoneMute;

    private AppRTCAudioManager(Context context, Runnable onStateChange) {
        this.context = context;
        this.onStateChange = onStateChange;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context, Runnable onStateChange) {
        return new AppRTCAudioManager(context, onStateChange);
    }

    public void init() {
        if (initialized) {
            return;
        }
        // These values are saved only on the first init, so a second init cannot overwrite them
        // with call settings.
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        // The telephony feature is taken as the sign of an earpiece. The speaker is used only when
        // that is missing and no wired headset is in.
        boolean hasEarpiece = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        audioManager.setSpeakerphoneOn(!hasEarpiece && !audioManager.isWiredHeadsetOn());
        initialized = true;
        // Runs on the thread that called init, after the new routing is in place.
        if (onStateChange != null) {
            onStateChange.run();
        }
    }

    public void close() {
        if (!initialized) {
            return;
        }
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(null);
        initialized = false;
    }
}
