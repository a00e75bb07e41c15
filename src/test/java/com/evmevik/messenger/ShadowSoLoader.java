/*
 * Robolectric shadow for SoLoader: any init call, whatever its context and flags, only switches
 * SoLoader into test mode, so its usual initialisation never runs under tests.
 */
package com.evmevik.messenger;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the device's part for Fresco: the host gives the app no native library folder, so SoLoader runs in test mode. */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
