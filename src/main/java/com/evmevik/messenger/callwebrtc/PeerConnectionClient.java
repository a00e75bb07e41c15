/*
 * Wraps one app-wide WebRTC peer connection. Callers queue work onto a single TaskRunner, and the
 * observer's and stats timer's callbacks hop onto that same runner, so the fields are touched from
 * one thread only. The expected order is: createPeerConnectionFactory, then createPeerConnection,
 * then offer or answer and descriptions, then close. After the first error, isError blocks further
 * work until a new factory is created. Remote candidates are held in a queue until drainCandidates
 * sends them.
 */
package com.evmevik.messenger.callwebrtc;

import android.content.Context;
import android.util.Log;

import com.evmevik.messenger.utils.runtime.TaskRunner;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLContext;

/**
 * The one peer connection of the app. All its work runs on its executor's thread; its events reach CallEvents there.
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";
    private static final PeerConnectionClient instance = new PeerConnectionClient();

    /**
     * Every field below is read and written only inside tasks run by this executor.
     */
    final TaskRunner executor = new TaskRunner();
    final SdpObserver sdpObserver = new SdpObserverHandler(this);
    CallEvents events;
    /**
     * Replaced by createPeerConnection and set to null by close.
     */
    PeerConnection peerConnection;
    SessionDescription localSdp;
    boolean preferIsac;
    boolean preferH264;
    boolean videoCallEnabled;
    /**
     * Set only by reportError and cleared only by createPeerConnectionFactory. While it is true,
     * offers, answers, descriptions, candidates and stats are all skipped.
     */
    boolean isError;
    boolean isInitiator;
    private PeerConnectionFactory factory;
    /**
     * While this is non-null, incoming remote candidates are stored here. After drainCandidates it
     * is null, and candidates go straight to the connection.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;
    private Timer statsTimer;

    private final PeerConnection.Observer pcObserver = new PeerConnection.Observer() {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // WebRTC calls this observer on its own thread, so each event is moved onto the
            // executor before it reaches the listener.
            executor.execute(new Runnable() {
                public void run() {
                    events.onIceCandidate(candidate);
                }
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(new Runnable() {
                public void run() {
                    Log.d(TAG, "IceConnectionState: " + newState);
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        events.onIceConnected();
                    } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                        events.onIceDisconnected();
                    } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                        // A failed ICE state becomes a reported error, which also sets isError.
                        // Other states, such as CHECKING or CLOSED, are only logged.
                        reportError("ICE connection failed.");
                    }
                }
            });
        }
    };

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    public void createPeerConnectionFactory(Context context, EGLContext renderEGLContext,
                                            final CallMediaSettings settings, final CallEvents events) {
        // requestStart is called before the first task is queued on the executor.
        executor.requestStart();
        executor.execute(new Runnable() {
            public void run() {
                PeerConnectionClient.this.events = events;
                videoCallEnabled = settings.videoCallEnabled;
                // For example, audioCodec "ISAC" sets preferIsac, while videoCodec "H264" sets
                // preferH264 only if video is enabled.
                preferIsac = "ISAC".equals(settings.audioCodec);
                preferH264 = videoCallEnabled && "H264".equals(settings.videoCodec);
                // A new factory clears any earlier error, so one instance can serve call after
                // call.
                isError = false;
                factory = new PeerConnectionFactory();
            }
        });
    }

    public void createPeerConnection(VideoRenderer.Callbacks localRender, VideoRenderer.Callbacks remoteRender,
                                     final RoomConnectionInfo signalingParameters) {
        executor.execute(new Runnable() {
            public void run() {
                if (factory == null || isError) {
                    Log.e(TAG, "Peerconnection factory is not created");
                    return;
                }
                // A connection left from an earlier call is closed before the new one replaces it.
                if (peerConnection != null) {
                    peerConnection.close();
                }
                localSdp = null;
                isInitiator = false;
                // A fresh queue per connection means candidates that arrive before the
                // descriptions are set wait here.
                queuedRemoteCandidates = new LinkedList<>();
                peerConnection = factory.createPeerConnection(signalingParameters.iceServers, pcObserver);
            }
        });
    }

    public void createOffer() {
        executor.execute(new Runnable() {
            public void run() {
                if (peerConnection != null && !isError) {
                    // The flag is set before the offer is requested so that the SDP observer sees
                    // the role this connection is playing.
                    isInitiator = true;
                    peerConnection.createOffer(sdpObserver);
                }
            }
        });
    }

    public void createAnswer() {
        executor.execute(new Runnable() {
            public void run() {
                if (peerConnection != null && !isError) {
                    isInitiator = false;
                    peerConnection.createAnswer(sdpObserver);
                }
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            public void run() {
                if (peerConnection == null || isError) {
                    return;
                }
                // Only the description text is rewritten. The type (offer or answer) is kept when
                // the SessionDescription is rebuilt.
                String description = sdp.description;
                if (preferIsac) {
                    description = preferCodec(description, "ISAC", true);
                }
                if (videoCallEnabled && preferH264) {
                    description = preferCodec(description, "H264", false);
                }
                peerConnection.setRemoteDescription(sdpObserver, new SessionDescription(sdp.type, description));
            }
        });
    }

    // Remote candidates wait until both descriptions are set.
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            public void run() {
                if (peerConnection != null && !isError) {
                    if (queuedRemoteCandidates != null) {
                        queuedRemoteCandidates.add(candidate);
                    } else {
                        peerConnection.addIceCandidate(candidate);
                    }
                }
            }
        });
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        // Any earlier timer is cancelled first, so at most one stats timer runs at a time.
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            // A daemon timer that fires at once and then every periodMs. java.util.Timer rejects a
            // period of zero or less, so periodMs must be positive when enable is true.
            statsTimer = new Timer(true);
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread only queues the request. The connection is read on the
                    // executor thread.
                    executor.execute(new Runnable() {
                        public void run() {
                            if (peerConnection != null && !isError) {
                                peerConnection.getStats(new StatsObserver() {
                                    @Override
                                    public void onComplete(StatsReport[] reports) {
                                        events.onPeerConnectionStatsReady(reports);
                                    }
                                });
                            }
                        }
                    });
                }
            }, 0, periodMs);
        }
    }

    // Safe to call more than once: after the first call the executor drops the rest.
    public void close() {
        // The timer is stopped first so no stats request is queued after the close task.
        enableStatsEvents(false, 0);
        executor.execute(new Runnable() {
            public void run() {
                if (peerConnection != null) {
                    peerConnection.close();
                    peerConnection = null;
                }
                factory = null;
                events.onPeerConnectionClosed();
            }
        });
        // Called after the close task is queued, so that task is already on the queue when the
        // stop is requested.
        executor.requestStop();
    }

    void reportError(final String errorMessage) {
        // Logged at once on the caller's thread. The flag is set and the listener told later, on
        // the executor.
        Log.e(TAG, "Peerconnection error: " + errorMessage);
        executor.execute(new Runnable() {
            public void run() {
                if (!isError) {
                    isError = true;
                    events.onPeerConnectionError(errorMessage);
                }
            }
        });
    }

    /**
     * Runs on the executor and assumes peerConnection is set. Candidates are added in the order
     * they arrived, then the queue is set to null so later candidates skip it.
     */
    void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    // Moves the payload type of the codec to the front of the audio (or video) media line.
    static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        // Example: with lines "m=audio 9 UDP/TLS/RTP/SAVPF 111 103" and "a=rtpmap:103 ISAC/16000"
        // and codec "ISAC", the payload found is "103". The m-line then becomes "m=audio 9
        // UDP/TLS/RTP/SAVPF 103 111".
        String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = -1;
        String payload = null;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=")) {
                // Reaching the next m= line after the wanted one ends the search, so only rtpmap
                // lines in that media section count.
                if (mLineIndex != -1) {
                    break;
                }
                if (lines[i].startsWith(isAudio ? "m=audio " : "m=video ")) {
                    mLineIndex = i;
                }
            } else if (mLineIndex != -1 && lines[i].startsWith("a=rtpmap:")
                    && lines[i].substring(lines[i].indexOf(' ') + 1).startsWith(codec + "/")) {
                // The payload type is the text between "a=rtpmap:" and the first space.
                payload = lines[i].substring("a=rtpmap:".length(), lines[i].indexOf(' '));
                break;
            }
        }
        if (mLineIndex == -1 || payload == null) {
            Log.w(TAG, "No " + codec + " in the SDP.");
            // With no matching section or codec, the input is returned unchanged.
            return sdpDescription;
        }
        String[] parts = lines[mLineIndex].split(" ");
        // The first three fields (media, port, protocol) are kept, then the payload type, then the
        // remaining formats in their old order without the moved one.
        StringBuilder mLine = new StringBuilder(parts[0] + " " + parts[1] + " " + parts[2] + " " + payload);
        for (int i = 3; i < parts.length; i++) {
            if (!parts[i].equals(payload)) {
                mLine.append(' ').append(parts[i]);
            }
        }
        lines[mLineIndex] = mLine.toString();
        StringBuilder result = new StringBuilder();
        // Every line, the last one included, is ended with CRLF. Split drops trailing empty
        // strings, so the output always ends with one CRLF.
        for (String line : lines) {
            result.append(line).append("\r\n");
        }
        return result.toString();
    }
}
