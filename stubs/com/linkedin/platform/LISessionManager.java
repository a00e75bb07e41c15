// Stand-in for the LinkedIn SDK's session manager (its obfuscated name): the sign-in service is not rebuilt; sign-in fails unless a test has set the member.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class c {

    private static final c INSTANCE = new c();
    private static JSONObject member;

    private c() {
    }

    public static c A(Context context) {
        return INSTANCE;
    }

    /** For tests: the signed-in member's profile (keys id, firstName, lastName, pictureUrl, ...); null: none. */
    public static synchronized void setMember(JSONObject profile) {
        member = profile;
    }

    static synchronized JSONObject member() {
        return member;
    }

    /** Signs in: the listener hears later on the main thread. */
    public void a(Activity activity, com.linkedin.platform.b.a scope, final com.linkedin.platform.a.c listener, boolean showGoToAppStoreDialog) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (member() != null) {
                    listener.gZ();
                } else {
                    listener.a(new com.linkedin.platform.errors.b("No LinkedIn member is signed in"));
                }
            }
        });
    }

    /** The stand-in sign-in needs no activity result. */
    public void a(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
