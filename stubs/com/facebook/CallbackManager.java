// Stand-in for the Facebook SDK's CallbackManager: the sign-in service is not rebuilt; the stand-in login answers without an activity result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK's manager handles results for registered logins.
                    return false;
                }
            };
        }
    }
}
