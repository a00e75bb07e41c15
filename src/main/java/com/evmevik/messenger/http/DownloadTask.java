/*
 * Runs one HTTP transfer on a shared cached thread pool and reports start, progress, result and
 * finish to the listener or handler it was given. post streams files from RequestParams as
 * multipart form data with a precomputed length, and get reads the reply into memory. cancel may
 * be called from another thread: it sets a volatile flag that the read and write loops check,
 * disconnects the live connection to unblock I/O, and sends the cancel notice once. Headers and
 * timeout apply to connections opened after they are set.
 */
package com.evmevik.messenger.http;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** One HTTP transfer on a background thread: a multipart upload (post) or a download (get). */
public class DownloadTask {

    /**
     * Shared by all instances; a cached pool starts a new thread when none is idle, so transfers
     * run in parallel.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /**
     * Sent on every connection this instance opens, in the order added; a repeated name keeps the
     * latest value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int timeout = 30000;
    private boolean active;
    /**
     * Nothing clears this flag, so after one cancel, later transfers on this instance stop at
     * their first check.
     */
    private volatile boolean cancelled;
    /**
     * Volatile so that cancel, running on the caller's thread, sees the connection the pool thread
     * opened.
     */
    private volatile HttpURLConnection connection;
    private Future<?> future;
    /**
     * Set by post or get before the task is queued, so a cancel right after still sends the
     * matching notice.
     */
    private Runnable cancelNotice;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setTimeout(int millis) {
        timeout = millis;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Uploads params' files as multipart/form-data; the reply goes to listener.sendResponseMessage. */
    public void post(Context context, final String url, final RequestParams params, final UploadListener listener) {
        cancelNotice = new Runnable() {
            @Override
            public void run() {
                listener.sendCancelMessage();
            }
        };
        future = POOL.submit(new Runnable() {
            @Override
            public void run() {
                upload(url, params, listener);
            }
        });
    }

    /** Downloads url into memory; handler.onSuccess gets the bytes. */
    public void get(Context context, final String url, final ResponseHandler handler) {
        cancelNotice = new Runnable() {
            @Override
            public void run() {
                handler.sendCancel();
            }
        };
        future = POOL.submit(new Runnable() {
            @Override
            public void run() {
                download(url, handler);
            }
        });
    }

    public void cancel(Context context, boolean mayInterruptIfRunning) {
        // A second cancel does nothing, so the notice is sent at most once.
        if (cancelled) return;
        cancelled = true;
        if (future != null) future.cancel(mayInterruptIfRunning);
        HttpURLConnection c = connection;
        // Disconnecting makes a blocked read or write on the pool thread fail, and since cancelled
        // is already set, that failure is not reported.
        if (c != null) c.disconnect();
        // The notice runs on the thread that called cancel, not on the pool.
        if (cancelNotice != null) cancelNotice.run();
    }

    public void cancelDownload(Context context, boolean mayInterruptIfRunning) {
        cancel(context, mayInterruptIfRunning);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        // Kept so that cancel and close can disconnect it.
        connection = c;
        return c;
    }

    private void upload(String url, RequestParams params, UploadListener listener) {
        listener.sendStartMessage();
        try {
            // A random boundary is very unlikely to appear inside the file bytes.
            String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            List<byte[]> heads = new ArrayList<>();
            // heads and files are both built by walking the same params.files map, so index i of
            // each refers to the same part.
            List<File> files = new ArrayList<>(params.files.values());
            long total = 0;
            for (Map.Entry<String, File> part : params.files.entrySet()) {
                byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + part.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
                heads.add(head);
                // Each part adds its head, the file's length and 2 for the CRLF after it. For
                // example, a 150-byte head and a 1000-byte file add 1152, and the 42-byte tail (a
                // 36-char boundary) brings one file's total to 1194.
                total += head.length + part.getValue().length() + 2;
            }
            byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
            total += tail.length;

            HttpURLConnection c = open(url);
            listener.setRequestURI(URI.create(url));
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed-length mode sends Content-Length up front and streams without buffering, so
            // exactly total bytes must be written; a file whose size changes after the sizes were
            // read breaks the request.
            c.setFixedLengthStreamingMode(total);
            long written = 0;
            OutputStream out = c.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int i = 0; i < files.size() && !cancelled; i++) {
                out.write(heads.get(i));
                written += heads.get(i).length;
                InputStream in = new FileInputStream(files.get(i));
                try {
                    int n;
                    while (!cancelled && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        written += n;
                        // Progress counts the bytes written so far, heads included, against total.
                        listener.sendProgressMessage((int) written, (int) total);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
                written += 2;
            }
            // A cancelled upload returns without writing the tail; finally still disconnects and
            // sends finish.
            if (cancelled) return;
            out.write(tail);
            out.close();
            // Reports the full total once the whole body, tail included, has been written.
            listener.sendProgressMessage((int) total, (int) total);

            int code = c.getResponseCode();
            Header[] replyHeaders = replyHeaders(c);
            // No progress is sent while reading an upload's reply; the progress events covered the
            // request body.
            byte[] body = readBody(c, code, null);
            if (cancelled) return;
            // Any 2xx code, for example 201, counts as success; other codes go to failure with the
            // reply body.
            if (code / 100 == 2) {
                // Wraps the reply as an Apache HttpResponse with an HTTP/1.1 status line, the
                // reply headers and the whole body as its entity.
                BasicHttpResponse response = new BasicHttpResponse(
                        new BasicStatusLine(HttpVersion.HTTP_1_1, code, c.getResponseMessage()));
                response.setHeaders(replyHeaders);
                response.setEntity(new ByteArrayEntity(body));
                listener.sendResponseMessage(response);
            } else {
                listener.sendFailureMessage(code, replyHeaders, body, new IOException("HTTP " + code));
            }
        } catch (Exception e) {
            // An exception without a status is reported with code 0 and null headers and body;
            // after a cancel it is dropped, since the disconnect caused it.
            if (!cancelled) listener.sendFailureMessage(0, null, null, e);
        } finally {
            // Runs on every exit, including the early cancelled returns, so finish is always sent
            // and the connection released.
            close();
            listener.sendFinishMessage();
        }
    }

    private void download(String url, ResponseHandler handler) {
        handler.sendStart();
        try {
            HttpURLConnection c = open(url);
            int code = c.getResponseCode();
            Header[] replyHeaders = replyHeaders(c);
            byte[] body = readBody(c, code, handler);
            if (cancelled) return;
            if (code / 100 == 2) {
                handler.sendSuccess(code, replyHeaders, body);
            } else {
                handler.sendFailure(code, replyHeaders, body, new IOException("HTTP " + code));
            }
        } catch (Exception e) {
            if (!cancelled) handler.sendFailure(0, null, null, e);
        } finally {
            close();
            handler.sendFinish();
        }
    }

    private byte[] readBody(HttpURLConnection c, int code, ResponseHandler progress) throws IOException {
        // Codes of 400 and above read the error stream; when that is null, an empty body is
        // returned.
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) return new byte[0];
        // -1 when the server sent no length, and that value is passed on as the progress total.
        int total = c.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            // A 0-byte read ends the loop just as end of stream does.
            while (!cancelled && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (progress != null) progress.sendProgress(out.size(), total);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static Header[] replyHeaders(HttpURLConnection c) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key; it is skipped so that only
            // real headers remain.
            if (h.getKey() == null) continue;
            // A header with several values becomes several Header objects.
            for (String value : h.getValue()) list.add(new BasicHeader(h.getKey(), value));
        }
        return list.toArray(new Header[0]);
    }

    private void close() {
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
        // Cleared so that a later cancel does not disconnect a connection this transfer has
        // finished with.
        connection = null;
    }
}
