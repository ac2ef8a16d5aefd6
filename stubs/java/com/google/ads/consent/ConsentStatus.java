// Stand-in for the Google consent SDK (not served by Maven Central): the user's consent choice.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
