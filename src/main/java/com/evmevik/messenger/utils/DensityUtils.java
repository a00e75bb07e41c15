/*
 * Converts density-independent pixels to whole pixels, rounding to the nearest; 10 dp at density
 * 1.5 gives 15 px.
 */
package com.evmevik.messenger.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {

    public static int dpToPx(int dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
