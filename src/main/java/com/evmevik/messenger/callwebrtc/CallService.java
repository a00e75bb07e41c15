/*
 * Runs in the background as an Android service that keeps a signaling connection open and drives
 * one WebRTC audio call at a time through it. On creation it registers a receiver for call
 * commands, reads media settings from shared preferences and, if the network is up, opens a
 * WebSocket signaling client. Signaling and peer-connection callbacks are mostly posted to the
 * main thread through MediaHelper, where they feed each other. Room connection creates the peer
 * connection factory, then the peer connection, whose local descriptions and ICE candidates go
 * back out through the signaling client. Teardown in disconnect depends on the static
 * CallActivity.callActive flag, and reconnects are throttled by one pending delayed task.
 */
package com.evmevik.messenger.callwebrtc;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.MainActivity;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.chat.ChatBaseAdapter;
import com.evmevik.messenger.chat.MediaHelper;
import com.evmevik.messenger.chat.MessageObject;
import com.evmevik.messenger.connectivity.NetworkChecker;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.runtime.CallRingtone;
import com.evmevik.messenger.utils.runtime.PeriodicTimer;
import com.evmevik.messenger.utils.runtime.TaskRunner;
import com.evmevik.messenger.utils.runtime.TickListener;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

public class CallService extends Service implements
        SignalingEvents, CallEvents, TickListener {
    private static final String TAG = "CallService";

    private static final String[] requiredPermissions =
            {Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.INTERNET};

    /**
     * Stays null until initPeerConnectionFactory runs and is reset to null by disconnect and
     * onDestroy, so every use checks it first; startCall treats null as "not ready" and schedules
     * a reconnect instead.
     */
    PeerConnectionClient peerConnectionClient = null;
    AppRTCAudioManager audioManager = null;
    Handler uiHandler;
    CallMediaSettings callConfig;
    SignalingClient signalingClient;
    /**
     * Timer that reports to onTick on this service; it is created once ICE connects and stopped on
     * hang-up, on a remote end with no active call, and on full teardown.
     */
    PeriodicTimer toneGenerator;
    private boolean autoStart = true;
    /**
     * Room parameters from the last room connection; kept so that whichever of room connection and
     * factory creation finishes second can still start the peer connection.
     */
    RoomConnectionInfo signalingParams;
    /**
     * Set when the audio manager starts; the delay values in the status logs are measured from it.
     */
    long callStartTime = 0;
    private Toast statusToast;
    private SharedPreferences prefs;
    private String videoCallKey;
    private String resolutionKey;

    private final IBinder binder = new CallServiceBinder(CallService.this);

    private String fpsKey;
    private String startVideoBitrateKey;
    private String startVideoBitrateValueKey;
    private String videoCodecKey;
    private String hwCodecKey;
    private String startAudioBitrateKey;
    private String startAudioBitrateValueKey;
    private String audioCodecKey;
    private String noAudioProcessingKey;
    private String displayHudKey;
    /**
     * Nothing shown sets this, but while it is true showErrorDialog only logs and schedules a
     * reconnect.
     */
    private boolean errorHandled;
    private VideoRenderer.Callbacks localRenderer;
    private VideoRenderer.Callbacks remoteRenderer;
    CallRingtone ringtone = null;
    /**
     * Set by the wake broadcast so that the next disconnect reopens signaling even when the main
     * activity is not in a running task; disconnect clears it after checking it.
     */
    boolean gcmWakeRequested = false;
    /**
     * Static so other classes can read it: true from ICE connection until ICE disconnects.
     */
    public static boolean callConnected;

    /**
     * Handles the three actions registered in onCreate; any other action is ignored.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent i) {
            String action = i.getAction();

            // The number is read inside the posted runnable, so startCall runs on the handler's
            // thread; a missing "callphoneNumber" extra passes null through to startCall.
            if ("make_call".equals(action)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String phoneNumber = i.getExtras().getString("callphoneNumber");
                        startCall(phoneNumber);
                    }
                });
            } else if ("reconnect_cnx".equals(action)) {
                // Resetting attempts makes the next reconnect use the 1 s delay instead of a
                // backed-off one.
                attempts = 0;
                scheduleReconnect();
            } else if ("gcm_call_wake".equals(action)) {
                attempts = 0;
                // The flag has to be set before the reconnect runs, because the reconnect task's
                // disconnect reads it to decide whether to reopen signaling.
                gcmWakeRequested = true;
                scheduleReconnect();
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {

        try {
            if (signalingClient != null) {
                signalingClient.disconnect();
                signalingClient = null;
            }

            if (peerConnectionClient != null) {
                peerConnectionClient.close();
                peerConnectionClient.close();
                peerConnectionClient = null;
                this.peerConnectionClient = null;
            }

            if (audioManager != null) {
                audioManager.close();
                audioManager = null;
            }

            if (toneGenerator != null) {
                toneGenerator.stop();
                toneGenerator = null;
            }

            this.callConfig = null;

            // The call notification is removed so that no stale call entry outlives the service.
            CallNotifier.cancelCallNotification(CallService.this, CallNotifier.notificationId);
            unregisterReceiver(callReceiver);
        } catch (Exception ex) {

        }

        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built on the thread running onCreate, so posts to uiHandler run on that thread's looper.
        uiHandler = new Handler();

        IntentFilter callCenterFilter = new IntentFilter();
        callCenterFilter.addAction("make_call");
        callCenterFilter.addAction("reconnect_cnx");
        callCenterFilter.addAction("gcm_call_wake");
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, while older versions
        // require senders to hold the app's broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(callReceiver, callCenterFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(callReceiver, callCenterFilter, ApplicationContext.BROADCAST_PERMISSION, null);
        }

        // With readAgain set to false, default values from the preferences XML are applied only
        // the first time, so values the user already stored are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Network checking and socket setup run off the main thread. readCallSettings must finish
        // before signaling can produce a room connection, because the factory created after it
        // reads callConfig.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());

                if (networkChecker.isConnected()) {
                    readCallSettings();
                    createSignalingClient();
                }
            }
        }).start();
    }


    /**
     * Replaces any current signalingClient field without disconnecting the old one, so callers
     * clear it first, as disconnect does. Room and message events come back to this service
     * through SignalingEvents.
     */
    void createSignalingClient() {
        signalingClient = new WebSocketRTCClient(this, new TaskRunner());
        signalingClient.connect(new CallConfig(false));
    }

    /**
     * Resolves each preference key name, reads its value with the resource default as fallback,
     * and packs the results into a new callConfig. Video is forced off whatever the stored
     * preference says.
     */
    public void readCallSettings() {

        // Get setting keys.
        this.videoCallKey = getString(R.string.pref_videocall_key);
        this.resolutionKey = getString(R.string.pref_resolution_key);
        this.fpsKey = getString(R.string.pref_fps_key);
        this.startVideoBitrateKey = getString(R.string.pref_startvideobitrate_key);
        this.startVideoBitrateValueKey = getString(R.string.pref_startvideobitratevalue_key);
        this.videoCodecKey = getString(R.string.pref_videocodec_key);
        this.hwCodecKey = getString(R.string.pref_hwcodec_key);
        this.startAudioBitrateKey = getString(R.string.pref_startaudiobitrate_key);
        this.startAudioBitrateValueKey = getString(R.string.pref_startaudiobitratevalue_key);
        this.audioCodecKey = getString(R.string.pref_audiocodec_key);
        this.noAudioProcessingKey = getString(R.string.pref_noaudioprocessing_key);
        this.displayHudKey = getString(R.string.pref_displayhud_key);

        // Video calls are always disabled.
        boolean videoCallEnabled = false;

        // Get default codecs.
        String videoCodec = prefs.getString(videoCodecKey,
                getString(R.string.pref_videocodec_default));
        String audioCodec = prefs.getString(audioCodecKey,
                getString(R.string.pref_audiocodec_default));

        // Check HW codec flag.
        boolean hwCodec = prefs.getBoolean(hwCodecKey,
                Boolean.valueOf(getString(R.string.pref_hwcodec_default)));

        // Check Disable Audio Processing flag.
        boolean noAudioProcessing = prefs.getBoolean(noAudioProcessingKey,
                Boolean.valueOf(getString(R.string.pref_noaudioprocessing_default)));

        // Get video resolution from settings.
        int videoWidth = 0;
        int videoHeight = 0;
        String resolution = prefs.getString(resolutionKey, getString(R.string.pref_resolution_default));
        // The regex splits on runs of spaces and the letter x. For example, "1280 x 720" gives
        // ["1280", "720"], so width is 1280 and height is 720. Any other number of parts leaves
        // both at 0.
        String[] dimensions = resolution.split("[ x]+");
        if (dimensions.length == 2) {
            try {
                videoWidth = Integer.parseInt(dimensions[0]);
                videoHeight = Integer.parseInt(dimensions[1]);
            } catch (NumberFormatException e) {
                videoWidth = 0;
                videoHeight = 0;
                Log.e(TAG, "Wrong video resolution setting: " + resolution);
            }
        }

        // Get camera fps from settings.
        int cameraFps = 0;
        String fps = prefs.getString(fpsKey, getString(R.string.pref_fps_default));
        // Only the first part is used. For example, "30 fps" splits into ["30", "fps"] and gives
        // 30, while a one-part value leaves cameraFps at 0.
        String[] fpsValues = fps.split("[ x]+");
        if (fpsValues.length == 2) {
            try {
                cameraFps = Integer.parseInt(fpsValues[0]);
            } catch (NumberFormatException e) {
                cameraFps = 0;
                Log.e(TAG, "Wrong camera fps setting: " + fps);
            }
        }

        // Get video and audio start bitrate.
        int videoStartBitrate = 0;
        String bitrateTypeDefault = getString(
                R.string.pref_startvideobitrate_default);
        String bitrateType = prefs.getString(
                startVideoBitrateKey, bitrateTypeDefault);
        // A custom start bitrate is read only when the chosen type differs from the default type
        // string; otherwise it stays 0. This parse is not guarded, so a non-numeric stored value
        // throws NumberFormatException out of readCallSettings.
        if (!bitrateType.equals(bitrateTypeDefault)) {
            String bitrateValue = prefs.getString(startVideoBitrateValueKey,
                    getString(R.string.pref_startvideobitratevalue_default));
            videoStartBitrate = Integer.parseInt(bitrateValue);
        }

        int audioStartBitrate = 0;
        bitrateTypeDefault = getString(R.string.pref_startaudiobitrate_default);
        bitrateType = prefs.getString(startAudioBitrateKey, bitrateTypeDefault);
        // Same rule as the video bitrate: the value is read only for a non-default type, and a bad
        // number throws.
        if (!bitrateType.equals(bitrateTypeDefault)) {
            String bitrateValue = prefs.getString(
                    startAudioBitrateValueKey,
                    getString(R.string.pref_startaudiobitratevalue_default));
            audioStartBitrate = Integer.parseInt(bitrateValue);
        }

        // Check statistics display option.
        boolean displayHud = prefs.getBoolean(displayHudKey,
                Boolean.valueOf(this.getString(R.string.pref_displayhud_default)));

        // This object is handed to createPeerConnectionFactory, so changes made after the factory
        // exists do not reach the current peer connection.
        callConfig = new CallMediaSettings(
                videoCallEnabled, false, videoWidth, videoHeight, cameraFps,
                videoStartBitrate, videoCodec, hwCodec, audioStartBitrate, audioCodec,
                noAudioProcessing, false);

    }

    /**
     * Called once ICE connects. Without a signaling client it only logs and returns, and then
     * callStartTime and audioManager stay as they were.
     */
    public void startAudioManager() {
        if (signalingClient == null) {
            Log.e(TAG, " appRtcClient client is not allocated for a call.");
            return;
        }
        callStartTime = System.currentTimeMillis();

        // Create an audio manager that reports each change of its audio state.
        audioManager = AppRTCAudioManager.create(CallService.this, new Runnable() {
            @Override
            public void run() {
                onAudioManagerChangedState();
            }
        });
        Log.d(TAG, "Initializing the audio manager...");
        // init is called after create so that the state-change callback is already in place when
        // audio routing starts.
        audioManager.init();
    }

    final void onAudioManagerChangedState() {
        Log.d(TAG, "onAudioManagerChangedState...");
    }

    // Create peer connection factory when EGL context is ready.
    final void initPeerConnectionFactory() {
        // Runs on the main thread and creates the factory only while no client exists, so repeated
        // room connections reuse the current one. It then starts the peer connection if room
        // parameters are already known, which covers the case where the room connected first.
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    final long delta = System.currentTimeMillis() - callStartTime;
                    Log.d(TAG, "Creating peer connection factory, delay=" + delta + "ms");
                    peerConnectionClient = PeerConnectionClient.getInstance();
                    peerConnectionClient.createPeerConnectionFactory(CallService.this,
                            VideoRendererGui.getEGLContext(), callConfig, CallService.this);
                }
                if (signalingParams != null) {
                    Log.w(TAG, "EGL context is ready after room connection.");
                    startPeerConnection(signalingParams, true);
                }
            }
        });
    }

    // Creates the peer connection once both the room and the factory are ready.
    final void startPeerConnection(RoomConnectionInfo params, boolean eglReady) {
        // Stores params even when the factory is missing, so initPeerConnectionFactory can start
        // the peer connection later with the same parameters. The eglReady argument is not read
        // here.
        final long delta = System.currentTimeMillis() - callStartTime;
        this.signalingParams = params;
        if (peerConnectionClient == null) {
            Log.w(TAG, "Room is connected, but EGL context is not ready yet.");
        } else {
            showStatus("Creating peer connection, delay=" + delta + "ms");
            peerConnectionClient.createPeerConnection(localRenderer, remoteRenderer, signalingParams);
        }
    }

    // -----Implementation of SignalingEvents ---------------
    @Override
    public void onConnectedToRoom(final RoomConnectionInfo msg) {
        // Posted, and initPeerConnectionFactory posts again, so the peer connection is created two
        // main-loop turns after this callback.
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                signalingParams = msg;
                initPeerConnectionFactory();
            }
        });
    }


    @Override
    public void onRemoteDescription(
            final SessionDescription sdp, final boolean initiator) {
        // The delay is measured when the callback arrives, not when the posted runnable runs.
        final long delta = System.currentTimeMillis() - callStartTime;
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // A remote SDP that arrives before the factory and client exist is dropped, not
                // queued.
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
                    return;
                }
                showStatus("Received remote " + sdp.type + ", delay=" + delta + "ms");
                Log.i("SessionDescription", "Received remote " + sdp.type + "," + "sdp: " + sdp.description);
                peerConnectionClient.setRemoteDescription(sdp);
                // When initiator is false, the description is treated as an incoming call:
                // CallActivity opens, an info row is written to chat history and the ringtone
                // starts.
                if (!initiator) {
                    showCallNotification(false);
                }
            }
        });
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Like remote SDP, candidates that arrive before the client exists are discarded.
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate for non-initilized peer connection.");
                    return;
                }
                peerConnectionClient.addRemoteIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onRegistered() {

    }

    @Override
    public void onCallEnded(final int code) {
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Code 51 broadcasts "call_user_busy" and code 52 broadcasts "call_user_hangup".
                // Each clears callActive first so that disconnect does the full teardown. Any
                // other code only stops the timer when no call is active.
                switch (code) {
                    case 51:
                        CallActivity.callActive = false;
                        sendBroadcast(new Intent("call_user_busy"));
                        disconnect();
                        break;
                    case 52:
                        CallActivity.callActive = false;
                        sendBroadcast(new Intent("call_user_hangup"));
                        disconnect();
                        break;
                }
                if (!CallActivity.callActive && toneGenerator != null) {
                    toneGenerator.stop();
                    toneGenerator = null;
                }
                showStatus("Remote end hung up; dropping PeerConnection");
            }
        });
    }

    @Override
    public void onError(String description) {
        reportError(description);
    }

    // -----Implementation of CallEvents.---------
    // Send local peer connection SDP and ICE candidates to remote party.
    // Callbacks are routed to the main thread.
    @Override
    public void onLocalDescription(final SessionDescription sdp, final boolean initiator) {
        final long delta = System.currentTimeMillis() - callStartTime;
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (signalingClient != null) {
                    showStatus("Sending " + sdp.type + ", delay=" + delta + "ms");
                    if (initiator) {
                        signalingClient.sendOffer(sdp, initiator);
                    } else {
                        signalingClient.sendAnswer(sdp, initiator);
                    }
                }
            }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Candidates are forwarded one by one as they are gathered; none are buffered while the
        // signaling client is null.
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (signalingClient != null) {
                    signalingClient.sendIceCandidate(candidate);
                }
            }
        });
    }

    @Override
    public void onIceConnected() {
        final long delta = System.currentTimeMillis() - callStartTime;
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                showStatus("ICE connected, delay=" + delta + "ms");
                callConnected = true;
                startAudioManager();
                onCallConnected();
                if (toneGenerator == null) {
                    toneGenerator = new PeriodicTimer(CallService.this);
                    toneGenerator.start();
                }
                if (ringtone != null) {
                    ringtone.stop();
                }
                // The stored number is shown as is when no user matches it. A matching user's name
                // is used, or the full name when the name is empty, and "unknown" is shown when no
                // number is stored.
                String name = AppUtils.getPrefString(getApplicationContext(), "pref_call_number");
                if (name != null) {
                    UserModel user = MessengerDatabase.getUserById(name);
                    if (user != null) {
                        if (user.getName() == null || user.getName().equals("")) {
                            name = user.getFullName();
                        } else {
                            name = user.getName();
                        }
                    }
                } else {
                    name = getString(R.string.unknown);
                }
                AppLog.info("CALLING_NUMBER :: " + AppUtils.getPrefString(getApplicationContext(), "pref_call_number"));
                CallNotifier.showCallNotification(CallService.this, name, getString(R.string.call_in_progress),
                        AppUtils.getPrefString(getApplicationContext(), "pref_call_number"), 3);
            }
        });
    }

    @Override
    public void onIceDisconnected() {
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Losing ICE ends the call locally; disconnect then decides on full teardown and
                // reconnection.
                showStatus("ICE disconnected");
                callConnected = false;
                disconnect();
            }
        });

    }

    /**
     * This callback and the stats callback below do nothing, so the stats enabled in
     * onCallConnected are not consumed here.
     */
    @Override
    public void onPeerConnectionClosed() {

    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
    }

    @Override
    public void onPeerConnectionError(final String description) {
        reportError(description);
    }


    // Helper functions.
    final void onCallConnected() {
        final long delta = System.currentTimeMillis() - callStartTime;
        Log.i(TAG, "Call connected: delay=" + delta + "ms");
        peerConnectionClient.enableStatsEvents(true, 1000);

    }

    @Override
    public void onTick(long elapsedMillis) {
        sendBroadcast(new Intent("call_update_timer").putExtra("time", DateUtils.formatElapsedTime(elapsedMillis / 1000)));
    }

    /**
     * The work is posted to the main thread, so synchronized only orders the posting, not the
     * teardown itself. The ringtone is always stopped. Everything else is released only when
     * CallActivity.callActive is false, and an active call keeps its connection.
     */
    final synchronized void disconnect() {

        Runnable command = new Runnable() {
            @Override
            public void run() {
                if (!CallActivity.callActive) {
                    sendBroadcast(new Intent("call_user_hangup"));
                }
                if (ringtone != null) {
                    ringtone.stop();
                    ringtone = null;
                }
                if (!CallActivity.callActive) {

                    if (signalingClient != null) {
                        signalingClient.disconnect();
                        signalingClient = null;
                    }
                    if (peerConnectionClient != null) {
                        peerConnectionClient.close();
                        peerConnectionClient.close();
                        peerConnectionClient = null;
                        CallService.this.peerConnectionClient = null;
                    }
                    if (audioManager != null) {
                        audioManager.close();
                        audioManager = null;
                    }
                    if (toneGenerator != null) {
                        toneGenerator.stop();
                        toneGenerator = null;
                    }

                    CallService.this.callConfig = null;

                    CallNotifier.cancelCallNotification(CallService.this, CallNotifier.notificationId);
                }
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());

                // Signaling is reopened only if MainActivity is the base of a running task or a
                // wake was requested, and only with no active call. The wake flag is cleared even
                // when the active call blocks reopening.
                if (isAppInForeground(MainActivity.class) || gcmWakeRequested) {

                    gcmWakeRequested = false;

                    if (!CallActivity.callActive) {
                        readCallSettings();
                        createSignalingClient();
                    }

                }

            }
        };

        MediaHelper.postToMainThread(command);
    }

    /**
     * isOutgoing selects the notification text, notification kind (1 outgoing, 2 incoming) and the
     * call_status extra passed to CallActivity. The activity needs FLAG_ACTIVITY_NEW_TASK because
     * it is started from a service context.
     */
    final void showCallNotification(boolean isOutgoing) {
        String number = AppUtils.getPrefString(getApplicationContext(), "pref_call_number");
        String name = number;
        if (number != null) {
            UserModel user = MessengerDatabase.getUserById(number);
            if (user != null) {
                if (user.getName() == null || user.getName().equals("")) {
                    name = user.getFullName();
                } else {
                    name = user.getName();
                }
            }
        } else {
            name = getString(R.string.unknown);
        }
        Intent i = new Intent(getApplicationContext(), CallActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("user_id", number);
        String text = "";
        if (isOutgoing) {
            text = getString(R.string.outgoing_call);
            CallNotifier.showCallNotification(CallService.this, name, getString(R.string.outgoing_call),
                    AppUtils.getPrefString(getApplicationContext(), "pref_call_number"), 1);
            i.putExtra("call_status", 1);

        } else {
            text = getString(R.string.incoming_call);
            CallNotifier.showCallNotification(CallService.this, name, getString(R.string.incoming_call),
                    AppUtils.getPrefString(getApplicationContext(), "pref_call_number"), 2);
            i.putExtra("call_status", 2);
        }
        startActivity(i);

        // The message id comes from the current millisecond count cut to an int, with Math.abs
        // keeping it from being negative in most cases.
        String messageId = "" + Math.abs((int) System.currentTimeMillis());


        long timestamp = Math.abs(System.currentTimeMillis());

        // Records the call as an information row in the chat with this number, stamped with the
        // same timestamp twice.
        MessengerDatabase.getInstance().insertChat(
                number,
                name,
                "contactDevice",
                messageId,
                ChatActivity.Type.info.ordinal(),
                ChatBaseAdapter.RowType.INFO_TEXT_ROW.toString(),
                text,
                MessageObject.MessageState.RECEIVED.ordinal(),
                "",
                "",
                "",
                "",
                "",
                ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(),
                "0.0",
                "0.0",
                "stanza",
                "" + timestamp,
                "" + (timestamp)
        );

        // An existing ringtone is stopped first. A new one is created when there was none or when
        // the old one stopped playing, and a ringtone still reported as playing is kept. The
        // constructor is told whether the call is incoming.
        try {
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (ringtone != null) {
            if (!ringtone.isPlaying()) {
                ringtone = new CallRingtone(CallService.this, !isOutgoing, false);
            }
        } else {
            ringtone = new CallRingtone(CallService.this, !isOutgoing, false);
        }
    }

    /**
     * Public entry for answering a call; it does nothing when no peer connection exists yet.
     */
    public void createAnswer() {
        showStatus("Creating ANSWER...");
        if (peerConnectionClient != null) {
            peerConnectionClient.createAnswer();
        }
    }

    public void startCall(String phoneNumber) {
        // With a peer connection, the number is saved under pref_call_number so later
        // notifications and ICE handling can look it up. The offer is created, and the outgoing
        // notification and ringtone are shown.
        if (peerConnectionClient != null) {
            AppUtils.putPrefString(getApplicationContext(), phoneNumber, "pref_call_number");
            showStatus("Creating OFFER...");
            peerConnectionClient.createOffer();
            showCallNotification(true);
        } else {
            // Without a peer connection the call is not queued; attempts is reset so signaling is
            // rebuilt after 1 s, and the caller has to start the call again.
            showStatus(getString(R.string.reconnect));
            attempts = 0;
            scheduleReconnect();
        }
    }

    public void hangUpCall() {
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (toneGenerator != null) {
                    toneGenerator.stop();
                    toneGenerator = null;
                }
                // hangUp is sent before disconnect because disconnect may null and close the
                // signaling client, after which the remote side could not be told.
                if (signalingClient != null) {
                    signalingClient.hangUp();
                }
                disconnect();
            }
        });
    }

    // Logs the status and cancels any shown toast.
    final void showStatus(String status) {
        Log.d(TAG, status);
        if (statusToast != null) {
            statusToast.cancel();
        }

    }

    // Report error to user
    private void reportError(final String description) {
        disconnect();
        MediaHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog(description);
            }
        });
    }

    final void showErrorDialog(String message) {
        // With no active call there is no user to inform, so the error only triggers a reconnect.
        if (errorHandled || !CallActivity.callActive) {
            Log.e(TAG, "Critical error: " + message);
            scheduleReconnect();
            return;
        }
        // A service has no window to show a dialog in, so the error is shown as a toast.
        statusToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        statusToast.show();
    }

    int attempts = 0;

    /**
     * Attempts 0 and 1 wait 1 s, attempts 2 to 12 wait 10 s, and anything above 12 waits 60 s. For
     * example, attempt 5 gives 10000 ms and attempt 13 gives 60000 ms.
     */
    private static int getReconnectDelay(int attempts) {
        int delay;
        if (attempts > 12) {
            delay = 60 * 1000;
        } else {
            delay = 10 * 1000;
        }
        if (attempts == 0 || attempts == 1) {
            delay = 1000;
        }

        AppLog.debug("Call Time Delay :: " + (delay / 1000) + "Sec");
        return delay;
    }

    private int mInterval = 7000;
    /**
     * Created when the service is constructed, so reconnectTask runs on the main looper.
     */
    private Handler mHandler = new Handler();


    /**
     * Reconnection goes through disconnect, which tears down and then reopens signaling under its
     * foreground or wake rule. The flag is cleared afterwards so a new reconnect can be scheduled.
     */
    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            disconnect();
            reconnectScheduled = false;
            showStatus("reconnecting...");

        }
    };

    boolean reconnectScheduled = false;

    /**
     * Only one reconnect can be pending at a time; calls made while one is pending return without
     * counting an attempt. The count is post-incremented, so the first call uses attempt 0 (1 s)
     * and leaves attempts at 1.
     */
    void scheduleReconnect() {
        if (reconnectScheduled) {
            return;
        }
        reconnectScheduled = true;
        int delay = getReconnectDelay(attempts++);
        mHandler.postDelayed(reconnectTask, delay);
    }

    /**
     * Returns true if any running task's base activity class name matches cls case-insensitively.
     * On newer Android versions getRunningTasks reports only the caller's own tasks, so this
     * checks whether this app has such a task.
     */
    protected Boolean isAppInForeground(Class<MainActivity> cls) {
        ActivityManager am = (ActivityManager) getBaseContext()
                .getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(Integer.MAX_VALUE)) {
            if (cls.getCanonicalName().equalsIgnoreCase(info.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
