/*
 * Robolectric tests of calls between the app's CallService, its CallActivity screen and a Peer
 * WebSocket client, all connected to a local SignallingServer. setUp starts the server on a free
 * port, stores an account profile pointing the voice connection at it, creates the service, routes
 * bindService to it and waits until its signalling channel is REGISTERED before the peer connects.
 * Tests drive the app through broadcasts ("make_call", "gcm_call_wake") and the peer's JSON
 * messages, then check what the peer receives, which screen starts and what the chat log records.
 * Every wait goes through await, which steps the main looper one task at a time.
 */
package com.evmevik.messenger.callwebrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppUtils;
import com.google.gson.Gson;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import standin.signalling.SignallingServer;

/**
 * Calls between the app (its CallService and call screen) and a scripted peer, both on the signalling stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    /**
     * Both ids appear on the wire as "rtc:" plus the id, as localUri and remoteUri.
     */
    private static final String ME = "100";
    private static final String PEER = "200";
    /**
     * A minimal SDP with a single audio section, used by the peer both as its offer and as its
     * answer.
     */
    private static final String PEER_SDP = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\na=rtpmap:111 opus/48000/2\r\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private SignallingServer server;
    private ServiceController<CallService> serviceController;
    private CallService service;
    private ActivityController<CallActivity> screen;
    private Peer peer;

    @Before
    public void setUp() throws Exception {
        server = new SignallingServer();
        // Port 0 lets the server pick a free port, read back through getPort for the profile and
        // the peer.
        server.start(0);
        new MessengerDatabase();
        // Static flags outlive a test, so they are cleared to stop a value left by an earlier test
        // from satisfying an await.
        CallActivity.callActive = false;
        CallService.callConnected = false;
        // The profile puts the voice domain at localhost on the server's port, so the service's
        // signalling connects to this server; the TURN fields are filled in too.
        AccountConfig profile = new Gson().fromJson("{\"IdUser\":\"" + ME + "\",\"EnableVOIP\":true,"
                + "\"XmppVoiceDomain\":\"localhost\",\"XmppVoicePort\":\"" + server.getPort() + "\","
                + "\"TurnServer\":\"localhost\",\"TurnServerPort\":\"3478\",\"TurnUser\":\"u\",\"TurnPassword\":\"p\"}",
                AccountConfig.class);
        // Stored under "myProfile" before the service is created below.
        AppUtils.putPrefObject(profile, "myProfile", app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // Only create() runs here; there is no start command. The bindService mapping hands the
        // call screen this same service's binder, so the test and the screen share one
        // CallService.
        serviceController = Robolectric.buildService(CallService.class, new Intent(app, CallService.class)).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class),
                service.onBind(null));
        // The peer connects only after the app is registered, so every test starts with both sides
        // online.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return isRegistered();
            }
        });
        peer = new Peer(server.getPort(), PEER);
        assertTrue(peer.connectBlocking());
    }

    @After
    public void tearDown() throws Exception {
        // screen is null when a test opened no call screen or already destroyed it. Teardown runs
        // screen, service, peer, then server.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        serviceController.destroy();
        peer.closeBlocking();
        server.stop();
    }

    @Test
    public void outgoingCallConnectsCountsSecondsAndHangsUpOnBothSides() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("callphoneNumber", PEER);
        app.sendBroadcast(new Intent("make_call").putExtras(extras));

        JSONObject offer = receive("rtc_offer");
        assertEquals("rtc:" + ME, offer.getString("localUri"));
        assertEquals("offer", offer.getJSONObject("sdp").getString("type"));
        final CallActivity activity = openCallScreen(1);

        peer.send(new JSONObject().put("type", "rtc_answer").put("id", offer.getString("id"))
                .put("result", "ACCEPTED").put("sdp", new JSONObject().put("type", "answer").put("sdp", PEER_SDP))
                .put("localUri", offer.getString("remoteUri")).put("remoteUri", offer.getString("localUri")).toString());
        peer.send(candidate().toString());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CallService.callConnected;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", text(activity, R.id.call_activity_tv_timer));
        assertEquals(activity.getString(R.string.call_in_progress), text(activity, R.id.call_activity_tv_call_status));

        activity.findViewById(R.id.call_activity_iv_accept_hangup).performClick();
        JSONObject hangup = receive("rtc_hangup");
        assertEquals("rtc:" + PEER, hangup.getString("remoteUri"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return service.peerConnectionClient == null && service.signalingClient == null;
            }
        });
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.outgoing_call), lastChatBody(PEER));
    }

    @Test
    public void incomingOfferRingsAndAnswerConnects() throws Exception {
        sendOffer();
        openCallScreen(2);
        // the phone turned while it rings: the new screen still rings
        CallActivity activity = turnScreen();
        View pad = activity.findViewById(R.id.incomingCallWidget);
        assertEquals(View.VISIBLE, pad.getVisibility());

        float y = pad.getHeight() / 2f;
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, pad.getWidth() - 1, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, pad.getWidth() - 1, y, 0));

        JSONObject answer = receive("rtc_answer");
        assertEquals("call-7", answer.getString("id"));
        assertEquals("rtc:" + PEER, answer.getString("remoteUri"));
        assertEquals("answer", answer.getJSONObject("sdp").getString("type"));
        assertEquals("rtc:" + ME, receive("candidate").getString("localUri"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CallService.callConnected;
            }
        });
        assertEquals(PEER, AppUtils.getPrefString(app, "pref_call_number"));

        // turned again once answered: the call stays in progress, and no turn recorded a missed call
        activity = turnScreen();
        assertEquals(View.GONE, activity.findViewById(R.id.incomingCallWidget).getVisibility());
        assertEquals(activity.getString(R.string.call_in_progress), text(activity, R.id.call_activity_tv_call_status));
        assertEquals(app.getString(R.string.incoming_call), lastChatBody(PEER));
    }

    /**
     * recreate destroys the activity and builds a new one, which binds to the service again; the
     * wait covers that binding and idle runs the UI updates it posts.
     */
    private CallActivity turnScreen() throws Exception {
        screen.recreate();
        final CallActivity activity = screen.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.callService != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pushWakeReconnectsSoTheNextOfferRings() throws Exception {
        final SignalingClient before = service.signalingClient;
        app.sendBroadcast(new Intent("gcm_call_wake"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return service.signalingClient != before && isRegistered();
            }
        });
        sendOffer();
        openCallScreen(2);
    }

    @Test
    public void incomingCallHungUpBeforeAnswerIsWrittenAsMissed() throws Exception {
        sendOffer();
        final CallActivity activity = openCallScreen(2);
        peer.send(new JSONObject().put("type", "rtc_hangup").put("remoteUri", "rtc:" + ME)
                .put("localUri", "rtc:" + PEER).put("reason", "User hungup.").toString());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.hangup).equals(text(activity, R.id.call_activity_tv_call_status));
            }
        });
        screen.pause().stop().destroy();
        screen = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.Missed_Call), lastChatBody(PEER));
    }

    @Test
    public void callToAUserInAnotherCallShowsUserBusy() throws Exception {
        Peer other = new Peer(server.getPort(), "300");
        assertTrue(other.connectBlocking());
        other.send(new JSONObject().put("type", "rtc_offer").put("remoteUri", "rtc:" + PEER)
                .put("localUri", "rtc:300").toString());
        receive("rtc_offer");
        Bundle extras = new Bundle();
        extras.putString("callphoneNumber", PEER);
        app.sendBroadcast(new Intent("make_call").putExtras(extras));
        final CallActivity activity = openCallScreen(1);

        await(new Callable<Boolean>() {
            public Boolean call() {
                return service.signalingClient == null;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.user_busy), text(activity, R.id.call_activity_tv_call_status));
        other.closeBlocking();
    }

    @Test
    public void callToAnOfflineUserEndsWithCallEnded() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("callphoneNumber", "300");
        app.sendBroadcast(new Intent("make_call").putExtras(extras));
        final CallActivity activity = openCallScreen(1);

        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.hangup).equals(text(activity, R.id.call_activity_tv_call_status));
            }
        });
        assertTrue(!CallActivity.callActive);
    }

    /**
     * Registered means the service has a peer connection client and its signalling channel reports
     * REGISTERED; any null along the way gives false.
     */
    private boolean isRegistered() {
        WebSocketRTCClient signaling = (WebSocketRTCClient) service.signalingClient;
        return service.peerConnectionClient != null && signaling != null && signaling.channel != null
                && signaling.channel.getState() == WebSocketChannelClient.WebSocketConnectionState.REGISTERED;
    }

    /**
     * Sends an offer with id "call-7" and one candidate, then waits until the app answers with
     * rtc_ringing.
     */
    private void sendOffer() throws Exception {
        peer.send(new JSONObject().put("type", "rtc_offer").put("id", "call-7")
                .put("remoteUri", "rtc:" + ME).put("localUri", "rtc:" + PEER)
                .put("sdp", new JSONObject().put("type", "offer").put("sdp", PEER_SDP)).toString());
        peer.send(candidate().toString());
        receive("rtc_ringing");
    }

    /**
     * Returns the body of the cursor's last row; the assertion fails when the chat log for that id
     * is empty.
     */
    private static String lastChatBody(String jid) {
        Cursor chat = MessengerDatabase.getInstance().queryChatsByJid(jid);
        assertTrue(chat.moveToLast());
        String body = chat.getString(chat.getColumnIndex("chat_body"));
        chat.close();
        return body;
    }

    /**
     * Waits until some activity has been started, then consumes it; call_status is 1 for outgoing
     * and 2 for incoming in these tests, and a missing extra reads 0 and fails. setup runs the
     * screen's lifecycle up to resumed, then the wait covers its binding to the service.
     */
    private CallActivity openCallScreen(int callStatus) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(callStatus, intent.getIntExtra("call_status", 0));
        screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        final CallActivity activity = screen.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.callService != null;
            }
        });
        return activity;
    }

    private static JSONObject candidate() throws JSONException {
        return new JSONObject().put("type", "candidate").put("label", 0).put("id", "audio")
                .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 40000 typ host")
                .put("remoteUri", "rtc:" + ME).put("localUri", "rtc:" + PEER);
    }

    private static String text(CallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Runs the main thread's due tasks one at a time until the condition holds.
    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, separate from the looper's simulated clock, so a
        // condition that never holds fails after ten seconds.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // When no task is due, sleeping lets the WebSocket threads deliver messages and post
            // new work; otherwise one task runs, so the condition is checked between tasks.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
    }

    /**
     * Drains the peer's queue, dropping messages of other types until one matches; with
     * [rtc_ringing, candidate] queued and type "candidate", rtc_ringing is discarded and candidate
     * returned. Polling stops once found, so later messages stay queued. The one-element array
     * lets the anonymous Callable store its result.
     */
    private JSONObject receive(final String type) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (JSONObject message; found[0] == null && (message = peer.received.poll()) != null; ) {
                    if (type.equals(message.optString("type"))) {
                        found[0] = message;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    // The other side of the call: a plain WebSocket client.
    private static class Peer extends WebSocketClient {
        /**
         * Filled on the WebSocket client's own thread and polled on the test thread, so a
         * concurrent queue is used.
         */
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        Peer(int port, String id) {
            // The server gets this side's identity from the name parameter, "rtc:" plus the id.
            super(URI.create("ws://localhost:" + port + "/ws.ashx?name=rtc:" + id));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                received.add(new JSONObject(message));
            } catch (JSONException e) {
                // A non-JSON message makes this throw on the WebSocket thread instead of being
                // queued.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
