/*
 * A ViewPager that applies its own page transformation. transformPage turns each page's position
 * into a translation, a scale and an alpha, set by the transition effect and the fade flag. Touch
 * handling is suppressed while paging is disabled, and findViewFromObject looks up a page through
 * the position-to-object map that the adapter fills with setObjectForPosition.
 */
package com.evmevik.messenger.chatGallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * The media pager. Paging can be switched off (while a photo is zoomed), pages are found again by
 * position, and a page change is animated: with Stack the next page waits under the current one,
 * growing from half size while the current one slides away; with fading the leaving page fades
 * out and the coming one fades in.
 */
public class JazzyViewPager extends ViewPager implements ViewPager.PageTransformer {

    public enum TransitionEffect {
        Standard,
        Stack
    }

    /**
     * The scale of a stacked page that is a full page away.
     */
    private static final float SCALE_MIN = 0.5f;

    private TransitionEffect transitionEffect = TransitionEffect.Standard;
    private boolean fadeEnabled;
    private boolean pagingEnabled = true;
    /**
     * Entries are replaced when a position is set again and are never removed, so a position can
     * still point at an object whose page is gone; findViewFromObject then returns null.
     */
    private final HashMap<Integer, Object> objects = new HashMap<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages to the right are drawn first, so the current page stays on top of the one it uncovers.
        setPageTransformer(true, this);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        transitionEffect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /** The adapter names the object it made for a position, so its page can be found again. */
    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /** The page showing position's object, or null when there is none. */
    public View findViewFromObject(int position) {
        Object object = objects.get(position);
        if (object == null || getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // isViewFromObject is the adapter's own test, so the search works for any kind of page
            // object.
            if (getAdapter().isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off, the pager neither intercepts nor handles touches, so they all reach
        // the page, such as a zoomed photo.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    /** position: 0 for the page in place, -1 one page to the left, 1 one page to the right. */
    @Override
    public void transformPage(View page, float position) {
        // Pages further away than one page are treated like those one page away.
        float offset = Math.max(-1f, Math.min(1f, position));
        // Only the incoming page on the right is stacked; the page leaving to the left moves
        // normally.
        boolean stacked = transitionEffect == TransitionEffect.Stack && offset > 0;
        // Scales from 1 in place to 0.5 one page away; at offset 0.5 it is 0.5 + 0.5 × 0.5 = 0.75.
        float scale = stacked ? SCALE_MIN + (1 - SCALE_MIN) * (1 - offset) : 1f;
        // Shifting by -offset × width cancels the pager's own slide, so the stacked page stays
        // under the current one instead of moving in from the side.
        page.setTranslationX(stacked ? -offset * page.getWidth() : 0f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // With fading, a page a quarter of a page away has an alpha of 0.75, and a page one page
        // or more away is invisible.
        page.setAlpha(fadeEnabled ? 1 - Math.abs(offset) : 1f);
    }
}
