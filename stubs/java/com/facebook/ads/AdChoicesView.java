// Stand-in for the Facebook Audience Network SDK: loads no ad; every request reports the no-fill error.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    /**
     * Ignores the ad; the SDK's view shows its AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
