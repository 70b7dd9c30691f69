/*
 * Builds a scrolling row of tab views from a ViewPager's adapter and paints a coloured bar beneath
 * the current tab. setCustomTabView must be called before setViewPager, because inflation reads
 * the stored layout and text ids. Tab clicks go to the pager, and the pager listener and the
 * initial placement all go through TabStrip.moveTo. moveTo stores the page and the scroll
 * fraction, scrolls the row and asks for a redraw, and onDraw then places the bar between two tabs
 * from those stored values.
 */
package com.calroren.discountprofitcalculator.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of one tab per ViewPager page, titled by the adapter's page titles. Tapping a tab shows
 * its page, and an indicator under the shown tab follows the pager while it scrolls. It listens
 * with addOnPageChangeListener, so a listener the activity sets on the pager afterwards does not
 * replace it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The scroll view's only child: it holds the tab views and paints the indicator over them.
     */
    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param layoutResId layout of one tab
     * @param textViewId  id of the title in it, or 0 when the layout's root is the TextView
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * The indicator takes the colours in turn, one per tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array must hold at least one colour, since onDraw picks colors[position %
        // colors.length].
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clearing first keeps a repeated call from leaving the earlier tabs in the strip.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            // With id 0 the inflated root itself is cast, so the layout's root must then be a
            // TextView.
            TextView title = tabViewTextViewId == 0 ? (TextView) tab : tab.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Weight 1 together with setFillViewport(true) spreads spare width evenly across the
            // tabs when they all fit.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Places the bar and the scroll on the pager's current page before any scroll event
        // arrives.
        tabStrip.moveTo(viewPager.getCurrentItem(), 0f);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.moveTo(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // While dragging or settling, onPageScrolled already tracks the pager, and
                // snapping to offset 0 here would jump ahead of it. Only a selection made while
                // idle, which has no scroll callbacks after it, moves the bar here.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    tabStrip.moveTo(position, 0f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        /**
         * A bar 3 dp high in pixels: at density 2.0 it is 6 px.
         */
        private final int thickness = (int) (3 * getResources().getDisplayMetrics().density);
        private int[] colors = {0xFF33B5E5};
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void moveTo(int position, float offset) {
            this.position = position;
            this.offset = offset;
            View tab = getChildAt(position);
            if (tab != null) {
                // Keeps the current tab one tab width in from the left edge, sliding with the
                // offset. A 200 px tab at left 400 at offset 0.5 scrolls to 400 + 100 - 200 = 300.
                // HorizontalScrollView clamps a negative x, as for the first tab, to 0.
                SlidingTabLayout.this.scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - tab.getWidth(), 0);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            // Between pages both edges move linearly toward the next tab. With tabs spanning 0–100
            // and 100–250 at offset 0.4, the bar runs from 40 to 160.
            if (offset > 0f && next != null) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(colors[position % colors.length]);
            // The bar sits along the strip's bottom edge and is thickness pixels high.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
