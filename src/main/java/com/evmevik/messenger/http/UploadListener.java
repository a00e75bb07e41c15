/*
 * Callbacks fired at the points of an upload's life: start, progress, retry, reply, failure,
 * cancel and finish. The two setters let the listener record which headers and URI the request
 * used.
 */
package com.evmevik.messenger.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.URI;

/** Told about an upload (DownloadTask.post) as it runs, on the upload's own thread. */
public interface UploadListener {
    void sendStartMessage();

    /**
     * Progress is reported in bytes as ints, with the bytes written so far against the total.
     */
    void sendProgressMessage(int bytesWritten, int totalSize);

    /** The server's reply to a finished upload (2xx). */
    void sendResponseMessage(HttpResponse response) throws IOException;

    void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    void sendCancelMessage();

    /**
     * Receives the number of the retry being attempted.
     */
    void sendRetryMessage(int retryNo);

    void sendFinishMessage();

    void setRequestHeaders(Header[] headers);

    void setRequestURI(URI uri);
}
