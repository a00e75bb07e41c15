// Stand-in for the Facebook SDK: the sign-in service is not rebuilt; starting it does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
