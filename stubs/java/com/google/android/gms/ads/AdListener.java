// Stand-in for the Google Mobile Ads SDK (pre-20 API): loads no ad; every request reports the no-fill error.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
