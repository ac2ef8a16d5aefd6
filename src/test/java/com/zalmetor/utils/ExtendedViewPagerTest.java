/*
 * Checks that ExtendedViewPager.canScroll asks a child that implements Scrollable whether it can
 * still scroll, going by its scrollBy answer, and treats a plain View as not scrollable.
 */
package com.zalmetor.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendedViewPagerTest {

  /** Pans left until it reaches its start. */
  static class PanView extends View implements Scrollable {
    int offset;

    PanView(Context context, int offset) {
      super(context);
      this.offset = offset;
    }

    @Override
    public boolean scrollBy(int dx) {
      // Answers whether panning by dx keeps the offset at or above 0; offset itself is never
      // changed.
      return offset + dx >= 0;
    }
  }

  @Test
  public void asksAScrollableChildBeforePaging() {
    Context context = RuntimeEnvironment.getApplication();
    ExtendedViewPager pager = new ExtendedViewPager(context);

    assertTrue(pager.canScroll(new PanView(context, 50), false, 20, 0, 0));
    assertFalse(pager.canScroll(new PanView(context, 10), false, 20, 0, 0));
    assertFalse(pager.canScroll(new View(context), false, 20, 0, 0));
  }
}
