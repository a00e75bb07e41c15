/*
 * Builds letter avatars whose colour is picked from a fixed palette by the text, so the same name
 * always gets the same colour. The bordered variant adds a white ring 2 dp wide, converted to
 * pixels once when the factory is created.
 */
package com.evmevik.messenger.utils;

import android.content.Context;
import android.graphics.Color;

import com.evmevik.messenger.widget.TextDrawable;

/** Round letter avatars: a coloured disc (picked by the text) with the text in white. */
public class TextDrawableFactory {

    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC, 0xFF90A4AE};

    private final int borderWidth;

    public TextDrawableFactory(Context context) {
        borderWidth = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    private static int colorFor(String text) {
        // The remainder is taken before abs, so a negative hashCode gives a value from -6 to 0
        // that abs turns into a valid index; a hash of -9 gives -2, so index 2.
        return COLORS[Math.abs(text.hashCode() % COLORS.length)];
    }

    public TextDrawable createRoundTextDrawable(String text) {
        return new TextDrawable(text, colorFor(text), Color.WHITE, 0, 0);
    }

    /** The same disc with a white ring. */
    public TextDrawable createBorderedRoundTextDrawable(String text) {
        return new TextDrawable(text, colorFor(text), Color.WHITE, Color.WHITE, borderWidth);
    }
}
