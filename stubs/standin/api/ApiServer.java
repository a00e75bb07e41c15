// Stand-in for the app's backend API: a plain-HTTP server on this machine serving MyApiEndpointInterface, file uploads and uploaded files.
package standin.api;

import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.utils.AesCrypto;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.http.POST;

/**
 * Each API path takes a body encrypted with a user's key (or MyApiEndpointInterface.REGISTRATION_KEY for
 * Registration); the key that opens it names the caller, and the reply is encrypted with it.
 */
public class ApiServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    String xmppHost = "localhost", signallingHost = "localhost";
    int xmppPort = 5222, signallingPort = 8089;
    private final ApiBackend backend = new ApiBackend(this);
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer http;

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (Method m : MyApiEndpointInterface.class.getMethods()) {
            final String name = m.getName();
            http.createContext("/" + m.getAnnotation(POST.class).value(), ex -> serve(ex, name));
        }
        http.createContext("/Init/UploadFile", ex -> serve(ex, null));
        http.createContext("/Files/", this::file);
        http.createContext("/About/", this::about);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** Profile settings handed to the app: where its XMPP client connects. */
    public void setXmpp(String host, int port) {
        xmppHost = host;
        xmppPort = port;
    }

    /** Profile settings handed to the app: the call-signalling WebSocket (and TURN) host. */
    public void setSignalling(String host, int port) {
        signallingHost = host;
        signallingPort = port;
    }

    /** The PIN last "sent by SMS" to a number in international form (e.g. "+33612345678"), or null. */
    public String getPin(String number) {
        synchronized (backend) {
            String msisdn = ApiBackend.normalize(number, "");
            for (ApiBackend.User u : backend.users.values()) if (u.msisdn.equals(msisdn)) return u.pin;
            return null;
        }
    }

    /** Billing: only a test marks a user as having paid; then UpdatePackage accepts a paid package. */
    public void markPaid(String idUser) {
        synchronized (backend) {
            backend.users.get(idUser).paid = true;
        }
    }

    /** A post of the channel's page (MediaType 0 text, 1 image, 2 video); returns its FeedNumber. */
    public String addPost(String idChannel, int mediaType, String text, String mediaUrl) {
        return backend.addPost(idChannel, mediaType, text, mediaUrl);
    }

    private void serve(HttpExchange ex, String method) throws IOException {
        try {
            byte[] body = read(ex.getRequestBody());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            synchronized (backend) {
                String key = null;
                ApiBackend.User me = null;
                JsonObject reply;
                if (method == null) {
                    me = backend.users.get(String.valueOf(ex.getRequestHeaders().getFirst("iduser")));
                    if (me != null) key = me.key;
                    reply = me == null ? null : upload(me, ex, body, base);
                } else {
                    String text = new String(body, UTF8);
                    JsonObject request = open(MyApiEndpointInterface.REGISTRATION_KEY, text);
                    if (request != null) key = MyApiEndpointInterface.REGISTRATION_KEY;
                    for (ApiBackend.User u : backend.users.values()) {
                        if (request != null) break;
                        request = open(u.key, text);
                        if (request != null) {
                            key = u.key;
                            me = u;
                        }
                    }
                    boolean allowed = request != null && (me != null || method.equals("Registration"));
                    reply = allowed ? backend.handle(method, me, request, base) : null;
                }
                if (reply == null) {
                    send(ex, 401, "text/plain", "Unknown caller".getBytes(UTF8));
                } else {
                    String out = "\"" + AesCrypto.encrypt(key, reply.toString()) + "\"";
                    send(ex, 200, "application/json", out.getBytes(UTF8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private static JsonObject open(String key, String body) {
        if (key == null) return null;
        try {
            JsonElement e = JsonParser.parseString(AesCrypto.decrypt(key, body));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Multipart upload (file part "raw"); header profile_pic "0" makes it the user's photo, "1" clears the photo. */
    private JsonObject upload(ApiBackend.User me, HttpExchange ex, byte[] body, String base) {
        String flag = ex.getRequestHeaders().getFirst("profile_pic");
        if ("1".equals(flag)) {
            me.image = "0";
            return ApiBackend.status("0", "");
        }
        byte[] file = filePart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (file == null) return ApiBackend.status("-1", "No file received");
        String ext = ex.getRequestHeaders().getFirst("imageextension");
        String name = (files.size() + 1) + "_" + me.id + (ext == null ? "" : ext.replaceAll("[^.A-Za-z0-9]", ""));
        files.put(name, file);
        String link = base + "Files/" + name;
        if ("0".equals(flag)) me.image = link;
        JsonObject r = ApiBackend.status("0", "");
        r.addProperty("file_link", link);
        r.addProperty("file_thumb", link);
        return r;
    }

    private static byte[] filePart(byte[] body, String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] next = ("\r\n--" + boundary).getBytes(LATIN1);
        int pos = indexOf(body, ("--" + boundary).getBytes(LATIN1), 0);
        while (pos >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), pos);
            if (headEnd < 0) return null;
            String head = new String(body, pos, headEnd - pos, LATIN1);
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) return null;
            if (head.contains("filename=")) return Arrays.copyOfRange(body, headEnd + 4, end);
            pos = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/Files/".length());
        byte[] data = files.get(name);
        if (data == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(UTF8));
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, data);
        }
    }

    private void about(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/About/".length()).replaceAll("[^A-Za-z]", "");
        send(ex, 200, "text/html", ("<html><body><h1>" + page + "</h1></body></html>").getBytes(UTF8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
