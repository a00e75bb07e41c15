/*
 * Builds the nearby-search URL from the configured base and performs one blocking GET with
 * 15-second connect and read timeouts. It returns the body as text for the caller to parse. A
 * status other than 200, or any exception, gives null and only a log line, and the connection is
 * disconnected in every case. Call it off the main thread.
 */
package com.evmevik.messenger.chat.places;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Nearby search of the places service at R.string.places_search_url:
 * GET nearbysearch/json?location=lat,lng&radius=m[&type=t], answered with {"status", "results":[{name, vicinity, icon,
 * geometry:{location:{lat, lng}}}]}.
 */
public class PlaceSearchClient {

    /** The reply's JSON text, or null when the service can't be reached or answers with an error. */
    public String search(double latitude, double longitude, double radius, String type) {
        HttpURLConnection connection = null;
        try {
            // Locale.US keeps a dot as the decimal mark, and %f prints six decimals, so 51.5
            // becomes 51.500000. %.0f rounds the radius, so 1500.4 becomes 1500.
            String url = ApplicationContext.getContext().getString(R.string.places_search_url) + "nearbysearch/json"
                    + String.format(Locale.US, "?location=%f,%f&radius=%.0f", latitude, longitude, radius)
                    + (type == null ? "" : "&type=" + URLEncoder.encode(type, "UTF-8"));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                // The bytes are decoded only after all of them have arrived, so a multibyte UTF-8
                // character split across two reads stays intact.
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            AppLog.error("place search: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
