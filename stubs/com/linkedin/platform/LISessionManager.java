// Stand-in for the LinkedIn SDK's LISessionManager: the sign-in service is not rebuilt; sign-in fails unless a test has set the member.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONObject;

public class LISessionManager {

    private static final LISessionManager INSTANCE = new LISessionManager();
    private static JSONObject member;

    private LISessionManager() {
    }

    public static LISessionManager getInstance(Context context) {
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
    public void init(Activity activity, Scope scope, final AuthListener listener, boolean showGoToAppStoreDialog) {
        // The activity, scope and store-dialog flag are ignored; the SDK hands off to the LinkedIn
        // app and finishes through onActivityResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (member() != null) {
                    listener.onAuthSuccess();
                } else {
                    listener.onAuthError(new LIAuthError("No LinkedIn member is signed in"));
                }
            }
        });
    }

    /** The stand-in sign-in needs no activity result. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
