// Stand-in for the Facebook Audience Network SDK: loads no ad; every request reports the no-fill error.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    /**
     * Keeps neither value, unlike the SDK's AdError.
     */
    public AdError(int errorCode, String errorMessage) {
    }
}
