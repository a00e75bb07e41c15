/*
 * Builds the Retrofit client for the backend and checks the status codes in its replies. The base
 * URL is the link stored through AppUtils, or the app's string resource when none is stored. It is
 * cached in apiBaseUrl, which other code such as the profile picture upload reads directly.
 * createApiEndpoint refreshes that cache every time it builds a client.
 */
package com.evmevik.messenger.connectivity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.model.ApiStatus;
import com.evmevik.messenger.utils.AppUtils;

import retrofit2.Retrofit;

public class ApiHelper {

    /**
     * Set when the class loads and again by every createApiEndpoint call; it is null if there was
     * no application context at load time.
     */
    public static String apiBaseUrl = baseUrl();

    /** The stored API link, else the string resource api_base_url; always ends with "/". */
    static String baseUrl() {
        Context context = ApplicationContext.getContext();
        if (context == null) return null;
        String link = AppUtils.getAppLink(context);
        if (link == null || link.isEmpty()) link = context.getString(R.string.api_base_url);
        // Retrofit rejects a base URL whose path lacks a trailing slash, and the relative endpoint
        // paths resolve under it, so a stored link without one gets "/" appended.
        return link.endsWith("/") ? link : link + "/";
    }

    public static MyApiEndpointInterface createApiEndpoint() {
        apiBaseUrl = baseUrl();
        return new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(new StringConverterFactory())
                // replies reach the callers on the main thread, as Retrofit does on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(MyApiEndpointInterface.class);
    }

    /** True for code "0"; otherwise shows the server's message and returns false. */
    public static boolean handleErrorCode(Activity activity, ApiStatus status) {
        // A null status counts as a failure and shows no message.
        if (status != null && "0".equals(status.getCode())) return true;
        String message = status == null ? null : status.getMessageToDisplay();
        if (activity != null && message != null && !message.isEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
