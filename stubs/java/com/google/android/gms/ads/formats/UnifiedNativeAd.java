// Stand-in for the Google Mobile Ads SDK (pre-20 API): loads no ad; every request reports the no-fill error.
package com.google.android.gms.ads.formats;

/**
 * Never instantiated: no ad is ever loaded.
 */
public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
