// Stand-in for the LinkedIn SDK's APIHelper: the service is not rebuilt; a profile read is answered from the signed-in member.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APIHelper {

    private static final APIHelper INSTANCE = new APIHelper();
    private static final Pattern PROFILE_URL = Pattern.compile(".*/people/~:\\(([^)]*)\\)");

    private APIHelper() {
    }

    public static APIHelper getInstance(Context context) {
        return INSTANCE;
    }

    /** GET of "people/~:(field-a,field-b,...)": the member's fields under their camelCase names, later on the main thread. */
    public void getRequest(Activity activity, final String url, final ApiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject member = LISessionManager.member();
                Matcher m = PROFILE_URL.matcher(url);
                // Any other URL fails here, where the SDK would send the GET to LinkedIn.
                if (member == null || !m.matches()) {
                    listener.onApiError(new LIApiError(member == null ? "No LinkedIn session" : "Unsupported request: " + url));
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    for (String field : m.group(1).split(",")) {
                        StringBuilder key = new StringBuilder();
                        for (String word : field.trim().split("-")) {
                            key.append(key.length() == 0 || word.isEmpty() ? word
                                    : Character.toUpperCase(word.charAt(0)) + word.substring(1));
                        }
                        if (member.has(key.toString())) {
                            answer.put(key.toString(), member.get(key.toString()));
                        }
                    }
                } catch (JSONException e) {
                    listener.onApiError(new LIApiError(e.getMessage()));
                    return;
                }
                listener.onApiSuccess(new ApiResponse(answer));
            }
        });
    }
}
