// Stand-in for the Facebook SDK's LoginManager: the sign-in service is not rebuilt; a login is cancelled unless a test has set the device's account.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;
    private static AccessToken accountToken;
    private static Profile accountProfile;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** For tests: the Facebook account a login signs in with (null: none). */
    public static synchronized void setAccount(AccessToken token, Profile profile) {
        accountToken = token;
        accountProfile = profile;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The SDK delivers the result through callbackManager's onActivityResult; this stub
        // ignores callbackManager and calls the callback itself.
        this.callback = callback;
    }

    /** Answers later on the main thread: success with the set account, else cancel. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        // No login screen opens, and activity and permissions are ignored, unlike the SDK; no
        // activity result is involved.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token;
                Profile profile;
                synchronized (LoginManager.class) {
                    token = accountToken;
                    profile = accountProfile;
                }
                if (target == null) {
                    return;
                }
                if (token == null) {
                    target.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(profile);
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
