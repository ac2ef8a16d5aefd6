// Stand-in for the Google Mobile Ads SDK (pre-20 API): loads no ad; every request reports the no-fill error.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Never instantiated: no ad is ever loaded.
 */
public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
