/*
 * Stand-in for Manuel Peinado's NumericPageIndicator, which no served package holds: a text view
 * showing "page / pages" (e.g. "2 / 5") for a ViewPager. The text follows the pager's page
 * changes, and is also refreshed from the pager before every draw, which covers a listener set
 * afterwards (support-v4 19.1.0's ViewPager holds one, so it replaces this one) and changes of the
 * adapter's count.
 */
package com.manuelpeinado.numericpageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class NumericPageIndicator extends TextView {

    private final ViewTreeObserver.OnPreDrawListener refreshBeforeDraw = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // A changed text needs a new layout first, so this frame is skipped.
            return !refresh();
        }
    };
    private ViewPager viewPager;

    public NumericPageIndicator(Context context) {
        this(context, null);
    }

    public NumericPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        if (pager != null) {
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    refresh();
                }
            });
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(refreshBeforeDraw);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(refreshBeforeDraw);
        super.onDetachedFromWindow();
    }

    /** Returns whether the text changed. */
    private boolean refresh() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        String text = count > 0 ? (Math.min(viewPager.getCurrentItem(), count - 1) + 1) + " / " + count : "";
        if (text.contentEquals(getText())) {
            return false;
        }
        setText(text);
        return true;
    }
}
