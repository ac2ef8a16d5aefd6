// Stand-in for the Facebook Audience Network SDK: loads no ad; every request reports the no-fill error.
package com.facebook.ads;

import android.view.View;

import java.util.List;

/**
 * Never instantiated: no ad is ever loaded.
 */
public abstract class NativeAd {

    public abstract String getAdvertiserName();

    public abstract String getAdBodyText();

    public abstract String getAdSocialContext();

    public abstract String getSponsoredTranslation();

    public abstract String getAdCallToAction();

    public abstract boolean hasCallToAction();

    public abstract void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                                    List<View> clickableViews);
}
