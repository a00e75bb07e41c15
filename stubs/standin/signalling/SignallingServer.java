// Stand-in for the call-signalling server: a WebSocket server at ws://127.0.0.1:PORT/ws.ashx?name=rtc:<id> that
// registers clients and relays offers, answers, candidates and hang-ups between them.
package standin.signalling;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SignallingServer {

    // Reasons sent to a caller whose call cannot be put through; the client reads "486 Busy Here" as busy.
    public static final String OFFLINE = "480 Temporarily Unavailable";
    public static final String BUSY = "486 Busy Here";

    private final Map<String, WebSocket> clients = new HashMap<>();
    private final Map<String, String> calls = new HashMap<>();
    private WebSocketServer server;

    public synchronized void start(int port) throws InterruptedException {
        final CountDownLatch started = new CountDownLatch(1);
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            // The client is registered before the handshake reply goes out, so it is reachable once it is open.
            @Override
            public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                                                                              ClientHandshake request)
                    throws InvalidDataException {
                ServerHandshakeBuilder reply = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
                opened(conn, request.getResourceDescriptor());
                return reply;
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                received(conn, message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                closed(conn);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                System.err.println("signalling: " + ex);
            }
        };
        server.setReuseAddr(true);
        server.start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("signalling server did not start");
        }
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() throws InterruptedException {
        server.stop(1000);
    }

    // "rtc:rtc:5" and "rtc:5" both name user 5.
    static String user(String uri) {
        while (uri.startsWith("rtc:")) {
            uri = uri.substring(4);
        }
        return uri;
    }

    private synchronized void opened(WebSocket conn, String resource) throws InvalidDataException {
        URI uri = URI.create(resource);
        if (!"/ws.ashx".equals(uri.getPath())) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Unknown path " + uri.getPath());
        }
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        for (String param : query.split("&")) {
            if (param.startsWith("name=")) {
                try {
                    register(conn, user(URLDecoder.decode(param.substring(5), "UTF-8")));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void register(WebSocket conn, String user) {
        if (!user.isEmpty()) {
            conn.setAttachment(user);
            clients.put(user, conn);
        }
    }

    private synchronized void received(WebSocket conn, String message) {
        JsonObject json = new JsonParser().parse(message).getAsJsonObject();
        String type = text(json, "type");
        String from = conn.getAttachment() != null ? conn.<String>getAttachment() : user(text(json, "localUri"));
        String to = user(text(json, "remoteUri"));
        if ("rtc_register".equals(type)) {
            register(conn, user(text(json, "localUri")));
            send(conn, reply("rtc_register_ack", "result", "OK", "localUri", "rtc:" + conn.getAttachment()));
        } else if ("rtc_unregister".equals(type)) {
            if (from != null && clients.get(from) == conn) {
                clients.remove(from);
            }
        } else if ("rtc_offer".equals(type)) {
            WebSocket callee = clients.get(to);
            if (callee == null || !callee.isOpen()) {
                send(conn, reply("rtc_hangup", "reason", OFFLINE));
            } else if (calls.containsKey(to) && !to.equals(calls.get(from))) {
                send(conn, reply("rtc_hangup", "reason", BUSY));
            } else {
                calls.put(from, to);
                calls.put(to, from);
                send(callee, message);
            }
        } else if ("rtc_answer".equals(type) || "candidate".equals(type)) {
            send(clients.get(to), message);
        } else if ("rtc_hangup".equals(type)) {
            endCall(from);
            send(clients.get(to), message);
        } else if ("rtc_ack_offer".equals(type)) {
            send(clients.get(calls.get(from)), reply("rtc_ringing"));
        } else if ("rtc_ack_answer".equals(type)) {
            send(clients.get(calls.get(from)), reply("rtc_ack_answer"));
        }
    }

    private synchronized void closed(WebSocket conn) {
        String user = conn.getAttachment();
        if (user != null && clients.get(user) == conn) {
            clients.remove(user);
            String peer = endCall(user);
            if (peer != null) {
                send(clients.get(peer), reply("rtc_hangup", "reason", "Connection lost"));
            }
        }
    }

    private String endCall(String user) {
        String peer = calls.remove(user);
        if (peer != null) {
            calls.remove(peer);
        }
        return peer;
    }

    private static void send(WebSocket conn, String message) {
        if (conn != null && conn.isOpen()) {
            conn.send(message);
        }
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : "";
    }

    private static String reply(String type, String... fields) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        for (int i = 0; i < fields.length; i += 2) {
            json.addProperty(fields[i], fields[i + 1]);
        }
        return json.toString();
    }
}
