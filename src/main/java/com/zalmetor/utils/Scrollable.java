package com.zalmetor.utils;

/** A view inside an {@link ExtendedViewPager} that takes a horizontal pan before the pager does. */
public interface Scrollable {
    /** Whether the view can still scroll by dx pixels (negative: towards its start). */
    boolean scrollBy(int dx);
}
