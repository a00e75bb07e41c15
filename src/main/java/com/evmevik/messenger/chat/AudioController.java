/*
 * Plays and records voice messages through one shared instance that holds at most one MediaPlayer
 * and one MediaRecorder in mutable fields. play() builds a player for a message's file,
 * stopPlayback and releaseAll tear it down, and pause, resume and seek act only when the given
 * message matches the playing one by thumbUrl. A timer started in the constructor posts to the
 * main thread every 17 ms; it writes the player position onto the playing message as a percentage
 * and whole seconds and broadcasts it, and while a recorder exists it broadcasts the elapsed
 * recording time. Each broadcast action ends with the name part of the message's userId from
 * StringUtils.parseName, or the whole userId when that part is empty. startRecording and
 * stopRecording bracket one recording, which is broadcast for sending only if it lasted over 1250
 * ms.
 */
package com.evmevik.messenger.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.callwebrtc.AppRTCAudioManager;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.utils.AppUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;

public class AudioController  {

    /**
     * Created in play once the player has started, and closed and cleared by stopPlayback or
     * releaseAll.
     */
    private AppRTCAudioManager audioManager = null;

    /**
     * Every construction starts its own Timer, so each new AudioController adds another progress
     * ticker.
     */
    public static AudioController sInstance = new AudioController();

    /**
     * True only between a successful pausePlayback and the next resume or stop; while true the
     * timer sends no seek bar updates.
     */
    boolean paused = false;
    MediaPlayer mediaPlayer = null;
    /**
     * Last position in ms that the timer reported; an update is sent only when the player has
     * moved past it.
     */
    int playbackPosition = 0;
    /**
     * Set together with mediaPlayer after a successful play and cleared with it; its thumbUrl is
     * what the other playback methods compare against.
     */
    MessageObject playingMessage;
    MediaRecorder mediaRecorder = null;
    /**
     * Set by a successful startRecording and cleared by stopRecording, along with recordFile.
     */
    MessageObject recordingMessage = null;
    private File recordFile = null;

    public AudioController(){

        // Periodically broadcasts playback and recording progress on the main thread.
        Timer timer = new Timer();
        // First run after 100 ms, then every 17 ms; the work is posted to the main thread, so the
        // fields are read there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (playerLock) {
                    MediaHelper.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playingMessage != null && mediaPlayer != null && !paused) {
                                try {
                                    int position = mediaPlayer.getCurrentPosition();
                                    // Skips the tick when playback has not advanced, so a message
                                    // is broadcast at most once per new position; play resets
                                    // playbackPosition to 0.
                                    if (position <= playbackPosition) {
                                        return;
                                    }
                                    playbackPosition = position;
                                    // For example, 15,000 ms into a 60,000 ms file gives tmp 0.25,
                                    // so rate becomes 25 and flags becomes 15 seconds.
                                    float tmp = (float) playbackPosition / (float) mediaPlayer.getDuration();
                                    playingMessage.rate = tmp * 100;
                                    playingMessage.flags = (int) (playbackPosition / 1000);
                                    Log.i("MYseekbar " + playingMessage.userId, (tmp * 100) + " " + ((int) (playbackPosition / 1000)));
                                    // The action suffix is the name part of the XMPP address,
                                    // falling back to the full userId when that part is empty;
                                    // listeners must register for the same suffix.
                                    if(!StringUtils.parseName(playingMessage.userId).equals("")) {
                                        ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_RECORD_UPDATE_SEEK_BAR_" + StringUtils.parseName(playingMessage.userId)).putExtra("BUNDLE_MESSAGE_OBJECT", playingMessage));
                                    }else{
                                        ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_RECORD_UPDATE_SEEK_BAR_" + playingMessage.userId).putExtra("BUNDLE_MESSAGE_OBJECT", playingMessage));
                                    }
                                } catch (Exception e) {
                                    Log.e("AntroidMessage", e.getMessage());
                                }
                            }
                            // The broadcast value is the milliseconds elapsed since
                            // recordStartTime.
                            if (mediaRecorder != null) {
                                if(!StringUtils.parseName(recordingMessage.userId).equals("")) {
                                    ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_RECORD_PROGRESS_" + StringUtils.parseName(recordingMessage.userId)).putExtra("BUNDLE_RECORD_TIME", System.currentTimeMillis() - recordStartTime));
                                }else{
                                    ApplicationContext.getContext().sendBroadcast( new Intent("ACTION_RECORD_PROGRESS_" + recordingMessage.userId).putExtra("BUNDLE_RECORD_TIME", System.currentTimeMillis() - recordStartTime));
                                }
                            }
                        }
                    });
                }
            }
        }, 100, 17);
    }

    /**
     * Set only after the recorder starts; used for progress broadcasts and for the duration in
     * stopRecording.
     */
    long recordStartTime;

    /**
     * Held by the timer task only while it posts the update, not while the update runs.
     */
    final Integer playerLock = 1;

    /**
     * Closes the audio manager, stops and releases the player, resets position and paused, and
     * zeroes rate and flags on the message so its row returns to the start. It also runs from the
     * completion listener and from play before a new file is loaded.
     */
    final void stopPlayback(boolean notify) {
        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                Log.e("AntroidMessage", e.getMessage());
            }
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                Log.e("AntroidMessage", e.getMessage());
            }
            playbackPosition = 0;
            paused = false;

            // Kept because playingMessage is cleared before the reset broadcast, which carries the
            // message with rate and flags already zeroed.
            MessageObject messageObject = playingMessage;

            playingMessage.rate = 0;
            playingMessage.flags = 0;
            playingMessage = null;

            if (notify) {
                if(!StringUtils.parseName(messageObject.userId).equals("")) {
                    ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_RECORD_RESET_" + StringUtils.parseName(messageObject.userId)).putExtra("BUNDLE_MESSAGE_OBJECT", messageObject));
                }else{
                    ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_RECORD_RESET_" + messageObject.userId).putExtra("BUNDLE_MESSAGE_OBJECT", messageObject));
                }
            }
        }
    }

    /**
     * percent runs from 0 to 100; for a 60,000 ms file, 50 seeks to 30,000 ms. Setting
     * playbackPosition to the target makes the timer report from there on.
     */
    public boolean seekPlayback(MessageObject messageObject, float percent){
        boolean result = false;
        // Same guard as pause, resume and isPlayingMessage: a player must exist and the message
        // must have the playing message's thumbUrl.
        if (mediaPlayer == null || messageObject == null || playingMessage == null || (playingMessage != null && !TextUtils.equals(playingMessage.thumbUrl, messageObject.thumbUrl))) {
            return result;
        }
        try {
            int seekTo = (int) (mediaPlayer.getDuration() * percent / 100.0F);
            mediaPlayer.seekTo(seekTo);
            playbackPosition = seekTo;
            result = true;
        } catch (Exception e) {
            Log.e("AntroidMessage", e.getMessage());
        }
        return result;
    }

    /**
     * A tap on the message already loaded resumes it if paused and returns true without reloading.
     * Otherwise the current message is stopped with a reset broadcast and a new player is prepared
     * synchronously and started.
     */
    public boolean play(MessageObject messageObject) {
        if(messageObject == null){
            return false;
        }else if (mediaPlayer != null && playingMessage != null && TextUtils.equals(messageObject.thumbUrl, playingMessage.thumbUrl)) {
            if (paused) {
                resumePlayback(messageObject);
            }
            return true;
        }

        stopPlayback(true);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            File file = new File(messageObject.path);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // When the file ends the player is released and a reset broadcast tells the row to
            // return to its start state.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayback(true);
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            audioManager = AppRTCAudioManager.create(ApplicationContext.getContext(), new Runnable() {
                @Override
                public void run() {
                    onAudioSessionReady();
                }
            });
            audioManager.init();
        } catch (Exception e) {
            Log.e("AntroidMessage", e.getMessage());
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                paused = false;
                playingMessage = null;
            }
            return false;
        }

        // State is assigned only after setup succeeded, so a failed play leaves no playing
        // message.
        paused = false;
        playbackPosition = 0;
        playingMessage = messageObject;

        try {
            // rate holds a saved percentage, so the offset is duration times rate divided by 100;
            // for example, 60,000 ms at rate 25 seeks to 15,000 ms. playbackPosition stays 0, so
            // the timer's next tick reports the new position.
            if (playingMessage.rate != 0) {
                int seekTo = (int) (mediaPlayer.getDuration() * playingMessage.rate);
                mediaPlayer.seekTo(seekTo / 100);
            }
        } catch (Exception e) {
            // If the saved position cannot be applied, it is cleared so the row does not show a
            // stale position.
            playingMessage.rate = 0;
            playingMessage.flags = 0;
            Log.e("AntroidMessage", e.getMessage());
        }
        return true;
    }

    final void onAudioSessionReady() {
    }

    /**
     * Unlike stopPlayback, this sends no broadcast and leaves the message's rate, flags and
     * playbackPosition as they are. audioManager is also closed here.
     */
    public void releaseAll(){
        // Does nothing unless a player and a playing message both exist.
        if (mediaPlayer != null && playingMessage != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                Log.e("AntroidMessage", e.getMessage());
            }
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                Log.e("AntroidMessage", e.getMessage());
            }
            if (audioManager != null) {
                audioManager.close();
                audioManager = null;
            }
            playingMessage = null;
            paused = false;
        }
    }

    /**
     * The player keeps its position while paused, and resumePlayback or play continues from it; if
     * pause throws, paused stays false and false is returned.
     */
    public boolean pausePlayback(MessageObject messageObject) {
        if (mediaPlayer == null || messageObject == null || playingMessage == null || (playingMessage != null && !TextUtils.equals(playingMessage.thumbUrl, messageObject.thumbUrl))) {
            return false;
        }
        try {
            mediaPlayer.pause();
            paused = true;
        } catch (Exception e) {
            Log.e("AntroidMessage", e.getMessage());
            paused = false;
            return false;
        }

        return true;
    }

    /**
     * Restarts the same player from its paused position; paused is cleared only if start succeeds.
     */
    public boolean resumePlayback(MessageObject messageObject) {
        if (mediaPlayer == null || messageObject == null || playingMessage == null || (playingMessage != null && !TextUtils.equals(playingMessage.thumbUrl, messageObject.thumbUrl))) {
            return false;
        }
        try {
            mediaPlayer.start();
            paused = false;
        } catch (Exception e) {
            Log.e("AntroidMessage", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Also true while that message is paused, since pausing keeps the player.
     */
    public boolean isPlayingMessage(MessageObject messageObject) {
        if (mediaPlayer == null || messageObject == null || playingMessage == null || (playingMessage != null && !TextUtils.equals(playingMessage.thumbUrl, messageObject.thumbUrl))) {
            return false;
        }

        return true;
    }

    public boolean isPaused() {
        return paused;
    }

    @SuppressLint("InlinedApi")
    public boolean startRecording(long id, String userId, String from) {
        if (mediaRecorder != null) {
            return false;
        }
        String file = MediaFolderNames.appName + "/" + MediaFolderNames.recorderFolder + "/SENT_REC_" + id + ".3gpp";
        recordFile = new File(Environment.getExternalStorageDirectory().getPath(), file);
        // The message is built before recording starts, so its userId can name the progress
        // broadcasts the timer sends while mediaRecorder is set.
        recordingMessage = new MessageObject(userId, from, file, recordFile.getAbsolutePath(),
                AppUtils.formatTimestamp(System.currentTimeMillis()), "Rec Link", id + "", FileStatus.FILE_PAUSED.ordinal(), MessageObject.MessageState.NOT_SENT.ordinal(), 0, 0, 0, 0, 0, MessageObject.MessageType.RECORDER.ordinal(),"");
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        // MediaRecorder needs the output format set before the encoder; AAC is chosen from API
        // level 10, AMR_NB below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        // Mono at 16 kHz and 64 kbps.
        mediaRecorder.setAudioSamplingRate(16000);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setAudioEncodingBitRate(64000);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e("startRecording0", e.getMessage() != null? e.getMessage().toString(): "");
            recordingMessage = null;
            recordFile.delete();
            recordFile = null;
            try {
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception e2) {
                Log.e("AntroidMessage", e2.getMessage());
            }
            return false;
        }
        try {
            // A 20 ms vibration confirms the start; a failure here only logs and does not affect
            // the recording.
            Vibrator vibrator = (Vibrator) ApplicationContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
        } catch (Exception e) {
            Log.e("AntroidMessage", e.getMessage());
        }

        return true;
    }

    /**
     * With send, the message gets the file size, a fresh date and the duration in whole seconds
     * before it is broadcast for display and sending; without send, only the stop and cleanup
     * steps run.
     */
    public void stopRecording(boolean send) {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
            if (send) {
                recordingMessage.setPosition((int) recordFile.length());
                recordingMessage.setDate(AppUtils.formatTimestamp(System.currentTimeMillis()));
                long duration = System.currentTimeMillis() - recordStartTime;
                recordingMessage.setDuration((int) (duration / 1000));
                // Short recordings are dropped: 1,200 ms deletes the file, while 3,700 ms is sent
                // with a duration of 3.
                if (duration > 1250) {
                    if(!StringUtils.parseName(recordingMessage.userId).equals("")) {
                        ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_RECORD_SEND_DISPLAY_" + StringUtils.parseName(recordingMessage.userId)).putExtra("BUNDLE_MESSAGE_OBJECT", recordingMessage));
                    }else{
                        ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_RECORD_SEND_DISPLAY_" + recordingMessage.userId).putExtra("BUNDLE_MESSAGE_OBJECT", recordingMessage));
                    }
                } else {
                    recordFile.delete();
                }
            }
        } catch (Exception e) {
            Log.e("AntroidMessage", e.getMessage());
            if (recordFile != null) {
                recordFile.delete();
            }
        }
        // Release runs even when stop failed, so mediaRecorder is always cleared and a new
        // recording can start.
        try {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
            Log.e("AntroidMessage", e.getMessage());
        }
        recordingMessage = null;
        recordFile = null;

        try {
            Vibrator vibrator = (Vibrator) ApplicationContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
        } catch (Exception e) {
            Log.e("AntroidMessage", e.getMessage());
        }
    }

}
