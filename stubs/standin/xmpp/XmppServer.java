// Stand-in XMPP chat server: plain TCP (no TLS offered), SASL PLAIN, bind, session, empty roster, routing, offline queue.
package standin.xmpp;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users are the local part of their JID ("42" of "42@host/Smack"); any domain the client names is
 * accepted. A user counts as online once a session of it has sent its first available presence.
 * Messages for an offline user are queued and delivered a short while after its next first presence
 * (the app adds its packet listeners only after login and that presence). A message with a body and
 * an id is acknowledged to its sender with the server's Delivered extension (ClientStatus
 * SERVER_DELIVERED) once it is delivered or queued.
 */
public class XmppServer {

    static final long OFFLINE_FLUSH_DELAY_MS = 700;

    private ServerSocket serverSocket;
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, List<String>> offline = new HashMap<>();
    private int nextId;

    public synchronized void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket listening = serverSocket;
        Thread acceptor = new Thread("xmpp-accept") {
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        new Session(listening.accept()).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on port " + getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        List<Session> open;
        synchronized (this) {
            open = new ArrayList<>(sessions);
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : open) {
            s.close();
        }
        log("stopped");
    }

    static void log(String text) {
        System.out.println("xmpp: " + text);
    }

    static String node(String jid) {
        int at = jid == null ? -1 : jid.indexOf('@');
        return at <= 0 ? null : jid.substring(0, at).toLowerCase();
    }

    private synchronized void route(Session from, Element stanza) {
        String to = stanza.attrs.get("to");
        String node = node(to);
        stanza.attrs.put("from", from.jid);
        if (node == null) {
            return;
        }
        Session target = null;
        for (Session s : sessions) {
            if (s.available && node.equals(node(s.jid)) && (target == null || s.jid.equals(to))) {
                target = s;
            }
        }
        boolean message = stanza.name.equals("message");
        if (target != null) {
            target.send(stanza.toString());
        } else if (message) {
            List<String> queue = offline.get(node);
            if (queue == null) {
                offline.put(node, queue = new ArrayList<>());
            }
            queue.add(stanza.toString());
            log("queued message for " + node);
        } else if (stanza.name.equals("iq") && isRequest(stanza)) {
            from.send(error(stanza, from.jid));
        }
        String id = stanza.attrs.get("id");
        if (message && id != null && stanza.child("body") != null) {
            from.send("<message to=\"" + escape(from.jid) + "\" from=\"" + escape(node + "@" + from.domain) + "\" id=\"" + escape(id)
                    + "\"><Delivered xmlns=\"urn:xmpp:messageextension/deliveredtoserver\"><ClientStatus>SERVER_DELIVERED</ClientStatus></Delivered></message>");
        }
    }

    private synchronized void presence(Session from, Element presence) {
        boolean first = !from.available;
        from.available = !"unavailable".equals(presence.attrs.get("type"));
        presence.attrs.put("from", from.jid);
        for (Session s : sessions) {
            if (s != from && s.available) {
                s.send(presence.toString());
                if (first && from.available) {
                    from.send("<presence from=\"" + escape(s.jid) + "\"/>");
                }
            }
        }
        if (first && from.available) {
            final Session session = from;
            final List<String> queue = offline.remove(node(from.jid));
            if (queue != null) {
                new Thread("xmpp-offline") {
                    public void run() {
                        try {
                            Thread.sleep(OFFLINE_FLUSH_DELAY_MS);
                        } catch (InterruptedException ignored) {
                        }
                        for (String stanza : queue) {
                            session.send(stanza);
                        }
                        log("delivered " + queue.size() + " queued message(s) to " + session.jid);
                    }
                }.start();
            }
        }
    }

    private synchronized String bind(Session session, String node, String resource) {
        if (resource == null || resource.isEmpty()) {
            resource = "r";
        }
        String jid = node + "@" + session.domain + "/" + resource;
        for (int i = 0; i < sessions.size(); i++) {
            if (jid.equals(sessions.get(i).jid)) {
                jid = node + "@" + session.domain + "/" + resource + "-" + (++nextId);
                i = -1;
            }
        }
        session.jid = jid;
        sessions.add(session);
        log(jid + " signed in");
        return jid;
    }

    private void signOut(Session session) {
        synchronized (this) {
            if (!sessions.remove(session)) {
                return;
            }
        }
        if (session.available) {
            presence(session, new Element("presence").attr("type", "unavailable"));
        }
        log(session.jid + " signed out");
    }

    static boolean isRequest(Element iq) {
        String type = iq.attrs.get("type");
        return "get".equals(type) || "set".equals(type);
    }

    static String error(Element iq, String to) {
        Element reply = new Element("iq").attr("type", "error").attr("id", iq.attrs.get("id")).attr("to", to);
        if (iq.attrs.get("to") != null) {
            reply.attr("from", iq.attrs.get("to"));
        }
        reply.children.addAll(iq.children);
        Element error = new Element("error").attr("type", "cancel");
        error.children.add(new Element("service-unavailable").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"));
        reply.children.add(error);
        return reply.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One stanza as read: name, attributes (xmlns among them) and children (elements or text). */
    static final class Element {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Object> children = new ArrayList<>();

        Element(String name) {
            this.name = name;
        }

        Element attr(String key, String value) {
            attrs.put(key, value);
            return this;
        }

        Element child(String childName) {
            for (Object c : children) {
                if (c instanceof Element && ((Element) c).name.equals(childName)) {
                    return (Element) c;
                }
            }
            return null;
        }

        String text() {
            StringBuilder b = new StringBuilder();
            for (Object c : children) {
                if (c instanceof String) {
                    b.append(c);
                }
            }
            return b.toString();
        }

        static Element read(XmlPullParser p) throws Exception {
            Element e = new Element(p.getName());
            for (int i = 0; i < p.getAttributeCount(); i++) {
                e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
            }
            while (true) {
                int event = p.next();
                if (event == XmlPullParser.START_TAG) {
                    e.children.add(read(p));
                } else if (event == XmlPullParser.TEXT) {
                    e.children.add(p.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    return e;
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new EOFException();
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("<").append(name);
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                if (a.getValue() != null) {
                    b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
                }
            }
            if (children.isEmpty()) {
                return b.append("/>").toString();
            }
            b.append('>');
            for (Object c : children) {
                b.append(c instanceof String ? escape((String) c) : c.toString());
            }
            return b.append("</").append(name).append('>').toString();
        }
    }

    /** One client connection, read on its own thread. */
    final class Session extends Thread {
        final Socket socket;
        final Writer out;
        String domain = "localhost";
        String node;
        String jid;
        volatile boolean available;

        Session(Socket socket) throws IOException {
            super("xmpp-session");
            setDaemon(true);
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(String xml) {
            synchronized (out) {
                try {
                    out.write(xml);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        public void run() {
            try {
                XmlPullParser p = new MXParser();
                p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (int event = p.next(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
                    if (event == XmlPullParser.END_TAG) {
                        send("</stream:stream>");
                        break;
                    } else if (event != XmlPullParser.START_TAG) {
                        continue;
                    } else if (p.getName().equals("stream:stream")) {
                        openStream(p.getAttributeValue(null, "to"));
                    } else {
                        handle(Element.read(p));
                    }
                }
            } catch (Exception ignored) {
                // the client went away
            } finally {
                close();
                signOut(this);
            }
        }

        void openStream(String to) {
            if (to != null && !to.isEmpty()) {
                domain = to;
            }
            String features = node == null
                    ? "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>";
            send("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
                    + Integer.toHexString(System.identityHashCode(this)) + "\" from=\"" + escape(domain)
                    + "\" version=\"1.0\"><stream:features>" + features + "</stream:features>");
        }

        void handle(Element stanza) {
            if (stanza.name.equals("auth")) {
                authenticate(stanza);
            } else if (jid == null && stanza.name.equals("iq")) {
                signIn(stanza);
            } else if (jid == null) {
                close();
            } else if (stanza.name.equals("presence") && stanza.attrs.get("to") == null) {
                presence(this, stanza);
            } else if (stanza.name.equals("iq") && node(stanza.attrs.get("to")) == null) {
                answer(stanza);
            } else {
                route(this, stanza);
            }
        }

        /** SASL PLAIN: [authzid] NUL authcid NUL password; authcid may be "id" or "id@domain". */
        void authenticate(Element auth) {
            String[] parts = new String[0];
            try {
                parts = new String(Base64.getMimeDecoder().decode(auth.text().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
            } catch (IllegalArgumentException ignored) {
            }
            String user = parts.length == 3 ? parts[1] : "";
            String id = user.contains("@") ? node(user) : user.toLowerCase();
            if (!"PLAIN".equals(auth.attrs.get("mechanism")) || id == null || id.isEmpty() || parts[2].isEmpty()) {
                send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
                return;
            }
            node = id;
            send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
        }

        void signIn(Element iq) {
            Element bind = iq.child("bind");
            if (node != null && bind != null) {
                Element resource = bind.child("resource");
                String bound = bind(this, node, resource == null ? null : resource.text().trim());
                send("<iq type=\"result\" id=\"" + escape(iq.attrs.get("id")) + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>"
                        + escape(bound) + "</jid></bind></iq>");
            } else {
                send(error(iq, null));
            }
        }

        /** IQs for the server itself: session, roster (always empty) and ping are answered, others refused. */
        void answer(Element iq) {
            if (!isRequest(iq)) {
                return;
            }
            Element query = iq.child("query");
            String result = "<iq type=\"result\" id=\"" + escape(String.valueOf(iq.attrs.get("id"))) + "\" to=\"" + escape(jid) + "\"";
            if (iq.child("session") != null || iq.child("ping") != null) {
                send(result + "/>");
            } else if (query != null && "jabber:iq:roster".equals(query.attrs.get("xmlns")) && "get".equals(iq.attrs.get("type"))) {
                send(result + "><query xmlns=\"jabber:iq:roster\"/></iq>");
            } else {
                send(error(iq, jid));
            }
        }
    }
}
