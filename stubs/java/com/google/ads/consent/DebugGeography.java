// Stand-in for the Google consent SDK (not served by Maven Central): where the SDK takes the
// user to be, for testing.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
