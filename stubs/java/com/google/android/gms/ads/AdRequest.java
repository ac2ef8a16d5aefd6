// Stand-in for the Google Mobile Ads SDK (pre-20 API): loads no ad; every request reports the no-fill error.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
