/*
 * Scales dp to pixels by screen density without rounding; 4 dp at density 2.5 gives 10.0.
 */
package com.evmevik.messenger.utils;

import android.content.Context;

public class ScreenUtils {

    public static float dpToPixels(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
