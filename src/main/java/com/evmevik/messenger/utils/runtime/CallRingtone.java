/*
 * Starts sound and optional vibration in its constructor and keeps both looping until stop()
 * releases them. The tone's URI is picked first, then a looping MediaPlayer is prepared and
 * started. Vibration is set up on its own, so a tone that fails to play still vibrates.
 */
package com.evmevik.messenger.utils.runtime;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.Hala.Messenger.R;

/**
 * Rings from construction until stop(): an incoming call plays the call tone chosen in the settings (the phone's
 * ringtone when none is chosen, nothing when "silent" is), an outgoing call the ring-back tone.
 */
public class CallRingtone {
    private static final String TAG = "CallRingtone";

    private MediaPlayer player;
    private Vibrator vibrator;

    public CallRingtone(Context context, boolean incoming, boolean vibrate) {
        // The ring-back tone is a raw resource reached through an android.resource URI; outgoing
        // calls keep this value.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.call_ringback);
        if (incoming) {
            String tone = PreferenceManager.getDefaultSharedPreferences(context).getString("call_tone_pref", null);
            // A null preference means no tone was ever chosen, so the system default ringtone
            // plays. An empty one means silent: uri stays null and no player is made.
            uri = tone == null ? Settings.System.DEFAULT_RINGTONE_URI : tone.isEmpty() ? null : Uri.parse(tone);
        }
        if (uri != null) {
            try {
                player = new MediaPlayer();
                // Incoming calls use the ring stream and follow the ringer volume; ring-back uses
                // the voice-call stream, like the call audio.
                player.setAudioStreamType(incoming ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
                player.setDataSource(context, uri);
                player.setLooping(true);
                // prepare() is synchronous, so the tone is loaded before the constructor returns.
                player.prepare();
                player.start();
            } catch (Exception e) {
                Log.e(TAG, "Cannot play " + uri + ": " + e);
                player.release();
                // After a failure the player is released and left null, so isPlaying reports false
                // and stop skips it.
                player = null;
            }
        }
        if (vibrate) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern is no delay, 1 s of vibration, then a 1 s pause; repeat index 0 loops it
            // from the start until cancel().
            vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Each part is set to null after it stops, so a second call does nothing.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
