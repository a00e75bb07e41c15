// Stand-in for Fabric: crash reporting is not rebuilt; starting it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /**
     * Returns nothing, where Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}
