/*
 * ViewPager that asks Scrollable children whether they can scroll before it takes a horizontal
 * drag.
 */
package com.zalmetor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof Scrollable) {
            // The child's answer replaces the default test, with dx negated before it reaches
            // scrollBy; a true result keeps the pager from taking the drag, and other views fall
            // through to the standard check.
            return ((Scrollable) v).scrollBy(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
