// Stand-in for Crashlytics: crash reporting is not rebuilt; this kit does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * No log methods here, unlike Crashlytics.
 */
public class Crashlytics extends Kit {
}
