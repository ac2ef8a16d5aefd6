// Stand-in for the Facebook Audience Network SDK: loads no ad; every request reports the no-fill error.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        if (listener != null) {
            // Called before loadAds returns, whereas the SDK reports after a network request.
            listener.onAdError(AdError.NO_FILL);
        }
    }

    /**
     * No ad was loaded, so there is none to hand out.
     */
    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
