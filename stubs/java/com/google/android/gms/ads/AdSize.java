// Stand-in for the Google Mobile Ads SDK (pre-20 API): loads no ad; every request reports the no-fill error.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
