// Stand-in for the LinkedIn SDK's API helper (its obfuscated name): the service is not rebuilt; a profile read is answered from the signed-in member.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();
    private static final Pattern PROFILE_URL = Pattern.compile(".*/people/~:\\(([^)]*)\\)");

    private a_2() {
    }

    public static a_2 z(Context context) {
        return INSTANCE;
    }

    /** GET of "people/~:(field-a,field-b,...)": the member's fields under their camelCase names, later on the main thread. */
    public void a(Activity activity, final String url, final com.linkedin.platform.a.a listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject member = c.member();
                Matcher m = PROFILE_URL.matcher(url);
                if (member == null || !m.matches()) {
                    listener.a(new LIApiError(member == null ? "No LinkedIn session" : "Unsupported request: " + url));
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
                    listener.a(new LIApiError(e.getMessage()));
                    return;
                }
                listener.a(new com.linkedin.platform.a.b(answer));
            }
        });
    }
}
