/*
 * Checks when ConsentManager calls its callback, the signal that lets ads start, for each consent
 * status and debug geography set on the shared ConsentInformation instance.
 * consentChangesAfterRequest builds a fresh manager, requests consent, runs the main looper and
 * counts the calls, so each case sets its state before asking.
 */
package com.zalmetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reset before each request so that only one manager's calls are counted.
     */
    private int changes;

    private int consentChangesAfterRequest() {
        changes = 0;
        new ConsentManager(context, () -> changes++).requestConsent();
        // Runs whatever the manager posted to the main looper, so callbacks delivered there are
        // counted too.
        shadowOf(Looper.getMainLooper()).idle();
        return changes;
    }

    @Test
    public void aKnownConsentOrAUserOutsideTheEeaLetsAdsStart() {
        ConsentInformation information = ConsentInformation.getInstance(context);
        // A NON_PERSONALIZED status is already a decision, so the callback runs once.
        information.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        assertEquals(1, consentChangesAfterRequest());

        information.setConsentStatus(ConsentStatus.UNKNOWN);
        // An unknown status outside the EEA also lets ads start at once.
        information.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        assertEquals(1, consentChangesAfterRequest());
        assertFalse(new ConsentManager(context, () -> { }).isInEea());
    }

    @Test
    public void anUnknownConsentInTheEeaAsksWithTheFormFirst() {
        ConsentInformation information = ConsentInformation.getInstance(context);
        information.setConsentStatus(ConsentStatus.UNKNOWN);
        information.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        assertTrue(new ConsentManager(context, () -> { }).isInEea());
        // the form cannot be loaded without the consent server, so no consent is given
        assertEquals(0, consentChangesAfterRequest());
        // a release build sets no debug geography: an unknown location counts as possibly in the EEA
        information.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
        assertTrue(new ConsentManager(context, () -> { }).isInEea());
    }
}
