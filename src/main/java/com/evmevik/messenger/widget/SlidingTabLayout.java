/*
 * Keeps a single TabStrip, which is a LinearLayout, inside this horizontal scroller. setViewPager
 * builds one tab per adapter page and registers a page listener. The listener feeds every scroll
 * step into TabStrip.moveTo, which marks the selected child and stores the fractional offset;
 * TabStrip.onDraw then slides the indicator between the current tab and the next. The tab layout
 * ids and distributeEvenly are read only while the tabs are built, so set them before
 * setViewPager. The colorizer is read on every draw, so it can change at any time.
 */
package com.evmevik.messenger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of tabs for a ViewPager's pages, with a bar under the current one that follows the swipe. */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip strip;
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroller's width, which is what lets equal weights
        // fill the row when distributeEvenly is set.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /** Tabs are inflated from layoutResId; their title goes to textViewId, or to the tab itself when it is a TextView. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager pager) {
        // Drops the tabs of any previous pager before new ones are built.
        strip.removeAllViews();
        viewPager = pager;
        // A null pager leaves the strip empty and draws no indicator.
        if (pager != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    // offset runs from 0 toward 1 as the next page slides in, so the indicator
                    // moves smoothly between the two tabs.
                    strip.moveTo(position, offset);
                }

                @Override
                public void onPageSelected(int position) {
                    strip.moveTo(position, 0);
                    View tab = strip.getChildAt(position);
                    if (tab != null) {
                        // Scrolls so the selected tab is centred. With the tab's left edge at 400,
                        // a tab width of 100 and a scroller width of 300, it scrolls to 300, which
                        // shows 300 to 600 with the tab spanning 400 to 500.
                        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                    }
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have its adapter; tabs are built only here, from the page count
        // at this moment.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
                // A textViewId of 0 means the tab's root is the title. If the chosen view is not a
                // TextView, the tab is added without a title.
                View text = tabViewTextViewId != 0 ? tab.findViewById(tabViewTextViewId) : tab;
                title = text instanceof TextView ? (TextView) text : null;
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                // The default tab is a centred TextView with 12 dp of padding on every side.
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                title.setPadding(padding, padding, padding, padding);
                tab = title;
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            // Inflating with the strip as parent but not attaching gives LinearLayout params,
            // which are reused so the layout file's sizes are kept. Otherwise both dimensions wrap
            // content.
            LinearLayout.LayoutParams params = tab.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) tab.getLayoutParams()
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (distributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share of the strip's width.
                params.width = 0;
                params.weight = 1;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only changes the pager's page; the tab state and indicator then follow
                    // through the page listener.
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, params);
        }
        // Places the indicator under the pager's current page before any scroll event arrives.
        strip.moveTo(viewPager.getCurrentItem(), 0);
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        TabColorizer colorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this flag is cleared, and the indicator would never
            // appear without it.
            setWillNotDraw(false);
            indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void moveTo(int position, float offset) {
            this.position = position;
            this.offset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                // Sets the selected state so tab selectors can style the current tab. During a
                // swipe, position is the page on the left, so that page's tab stays selected until
                // onPageSelected.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A position with no tab, as with an empty strip, draws nothing.
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft(), right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && offset > 0) {
                // Interpolates toward the next tab: with tab 0 spanning 0 to 100, tab 1 spanning
                // 100 to 250 and an offset of 0.5, the bar spans 50 to 175.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // Without a colorizer the bar is opaque white.
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : 0xFFFFFFFF);
            // The bar runs along the strip's bottom edge and is 3 dp tall.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
