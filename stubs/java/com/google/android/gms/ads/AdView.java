// Stand-in for the Google Mobile Ads SDK (pre-20 API): a banner slot that loads no ad and stays empty;
// it takes no listener, so loadAd reports nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner slot that stays empty.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored, and unlike the SDK's, loadAd here never requires an ad size or unit id to be set.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No ad is served and no listener can be registered, so nothing is shown or reported.
     */
    public void loadAd(AdRequest request) {
    }
}
