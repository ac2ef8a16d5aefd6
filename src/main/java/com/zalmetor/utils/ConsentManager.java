/*
 * Drives the ad-consent flow through the Google consent SDK. requestConsent asks for the current
 * status for AppConfig.publisherId, then either reports straight to the ConsentCallback or, for an
 * unknown status in the EEA or an unknown location, builds and loads a consent form. The form is
 * shown once it has loaded, and closing it reports to the callback. AppConfig.publisherId is read
 * at the moment requestConsent runs, so it must be set before then.
 */
package com.zalmetor.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.zalmetor.listeners.ConsentCallback;
import com.zalmetor.videos.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    private Context context;
    private ConsentCallback listener;
    private ConsentForm consentForm;

    public ConsentManager(Context context, ConsentCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    private void showLoadedForm() {
        if (consentForm != null)
            consentForm.show();
    }

    public void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {AppConfig.publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                Log.d("consentStatus", "" + consentStatus.toString());

                // Every outcome that needs no form ends in onConsentChanged, so callers can resume
                // their flow from that one callback.
                switch (consentStatus) {
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        listener.onConsentChanged();
                        break;
                    case UNKNOWN:
                        // The location check is read from the shared ConsentInformation instance
                        // after the update has completed.
                        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown())
                            showForm();
                        else
                            listener.onConsentChanged();
                        break;
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed update still reports back, so the caller is not left waiting.
                listener.onConsentChanged();
            }
        });
    }

    /**
     * This is the same check requestConsent uses to decide on the form, and it returns true for
     * unknown locations too.
     */
    public Boolean isInEea() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
            return true;
        }
        return false;
    }

    public void showForm() {
        URL privacyUrl = null;
        try {
            // A malformed resource URL is only printed, and the builder then receives null.
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form is stored in the field before load() is called, so showLoadedForm can find it
        // when the load callback arrives.
        consentForm = new ConsentForm.Builder(context, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Showing waits for this callback because load() at the end of showForm only
                // starts loading.
                showLoadedForm();
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Log.d("consentStatus_form", "" + consentStatus.toString());
                // The chosen status is only logged; the callback itself is given no arguments.
                listener.onConsentChanged();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                Log.d("errorDescription", errorDescription);
            }

            @Override
            public void onConsentFormOpened() {
            }
        })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }
}
