// Stand-in for the Facebook Audience Network SDK: loads no ad; every request reports the no-fill error.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
