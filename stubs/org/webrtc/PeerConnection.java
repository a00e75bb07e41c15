// Stand-in for the native WebRTC engine (org.webrtc): makes audio session descriptions and one host candidate, and
// reports CONNECTED once both descriptions and a remote candidate are in. No network, no media. Callbacks come on
// its own thread, like the engine's.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    /**
     * Only two callbacks, where org.webrtc's Observer also has signalling, gathering, stream,
     * data-channel and renegotiation callbacks.
     */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);
    }

    private static final List<String> CODECS =
            Arrays.asList("111 opus/48000/2", "103 ISAC/16000", "9 G722/8000", "0 PCMU/8000", "8 PCMA/8000");
    private static final AtomicInteger nextPort = new AtomicInteger(50000);
    private static final Random random = new Random();

    private final Observer observer;
    private final int port = nextPort.getAndIncrement();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "PeerConnection");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private int remoteCandidates;
    private IceConnectionState state = IceConnectionState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * No MediaConstraints argument, here or in createAnswer, unlike the engine.
     */
    public void createOffer(final SdpObserver sdpObserver) {
        post(new Runnable() {
            public void run() {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                        describe(CODECS, "actpass")));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver) {
        post(new Runnable() {
            public void run() {
                SessionDescription offer = remoteDescription;
                if (offer == null || offer.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("No remote offer to answer.");
                    return;
                }
                // The answer keeps the offer's payload types of the codecs both sides have.
                List<String> common = new ArrayList<>();
                for (String line : offer.description.split("\r?\n")) {
                    if (line.startsWith("a=rtpmap:")) {
                        for (String codec : CODECS) {
                            if (line.substring(line.indexOf(' ') + 1).equalsIgnoreCase(codec.substring(codec.indexOf(' ') + 1))) {
                                common.add(line.substring("a=rtpmap:".length()));
                            }
                        }
                    }
                }
                if (common.isEmpty()) {
                    sdpObserver.onCreateFailure("No common audio codec.");
                    return;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                        describe(common, "active")));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            public void run() {
                localDescription = sdp;
                sdpObserver.onSetSuccess();
                // The same loopback host candidate on every call, where the engine gathers real
                // candidates.
                observer.onIceCandidate(new IceCandidate("audio", 0,
                        "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host"));
                checkConnected();
            }
        });
    }

    /**
     * Never calls onSetFailure: any text and type are taken, where the engine rejects malformed
     * SDP or an answer in the wrong signalling state.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            public void run() {
                remoteDescription = sdp;
                if (sdp.description.contains("a=candidate:")) {
                    remoteCandidates++;
                }
                sdpObserver.onSetSuccess();
                checkConnected();
            }
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * Always true and counted even before a remote description, where the engine refuses
     * candidates then.
     */
    public boolean addIceCandidate(final IceCandidate candidate) {
        post(new Runnable() {
            public void run() {
                remoteCandidates++;
                checkConnected();
            }
        });
        return true;
    }

    /**
     * Takes no track argument, unlike the engine's getStats(StatsObserver, MediaStreamTrack); the
     * report is fixed.
     */
    public boolean getStats(final StatsObserver statsObserver) {
        post(new Runnable() {
            public void run() {
                statsObserver.onComplete(new StatsReport[]{new StatsReport("Conn-audio-1-0", "googCandidatePair",
                        System.currentTimeMillis(), new StatsReport.Value[]{
                        new StatsReport.Value("googActiveConnection", String.valueOf(state == IceConnectionState.CONNECTED)),
                        new StatsReport.Value("googLocalAddress", "127.0.0.1:" + port)})});
            }
        });
        return true;
    }

    public synchronized void close() {
        post(new Runnable() {
            public void run() {
                setState(IceConnectionState.CLOSED);
            }
        });
        thread.shutdown();
    }

    /**
     * Goes straight from NEW through CHECKING to CONNECTED with no connectivity check; COMPLETED,
     * FAILED and DISCONNECTED never occur here.
     */
    private void checkConnected() {
        if (state == IceConnectionState.NEW && localDescription != null && remoteDescription != null
                && remoteCandidates > 0) {
            setState(IceConnectionState.CHECKING);
            setState(IceConnectionState.CONNECTED);
        }
    }

    private void setState(IceConnectionState newState) {
        if (state != newState) {
            state = newState;
            observer.onIceConnectionChange(newState);
        }
    }

    private static String describe(List<String> codecs, String setup) {
        StringBuilder payloads = new StringBuilder();
        StringBuilder maps = new StringBuilder();
        for (String codec : codecs) {
            payloads.append(' ').append(codec.substring(0, codec.indexOf(' ')));
            maps.append("a=rtpmap:").append(codec).append("\r\n");
        }
        return "v=0\r\no=- " + Math.abs(random.nextLong()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF" + payloads + "\r\nc=IN IP4 0.0.0.0\r\n"
                + "a=ice-ufrag:" + Integer.toHexString(random.nextInt()) + "\r\n"
                + "a=ice-pwd:" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()) + "\r\n"
                + "a=setup:" + setup + "\r\na=mid:audio\r\na=sendrecv\r\na=rtcp-mux\r\n" + maps;
    }

    private synchronized void post(Runnable task) {
        if (!thread.isShutdown()) {
            thread.execute(task);
        }
    }
}
