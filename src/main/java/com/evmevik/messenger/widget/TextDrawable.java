/*
 * Fills the oval from ShapeDrawable's own paint with the given colour. draw then strokes an
 * optional ring and writes the text over it. The text size and position are worked out from the
 * current bounds on every draw, so the avatar scales with whatever size it is given.
 */
package com.evmevik.messenger.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/** A coloured disc with centred text and an optional ring (letter avatars). */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int borderWidth;

    public TextDrawable(String text, int color, int textColor, int borderColor, int borderWidth) {
        super(new OvalShape());
        this.text = text;
        this.borderWidth = borderWidth;
        getPaint().setColor(color);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (borderWidth > 0) {
            RectF ring = new RectF(r);
            // A stroke is centred on its path, so insetting by half its width keeps the whole ring
            // inside the bounds: a width of 4 insets by 2. A width of 0 or less skips the ring.
            ring.inset(borderWidth / 2f, borderWidth / 2f);
            canvas.drawOval(ring, borderPaint);
        }
        // Text height follows the drawable's size: 80×80 bounds give 40 px text.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // Shifting the baseline by minus half of descent plus ascent puts the middle of the glyph
        // box on the centre line, not the baseline.
        canvas.drawText(text, r.centerX(), r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
