// Stand-in for the Google consent SDK (not served by Maven Central). The form is a web page
// on the SDK's server, which cannot be had: loading it reports an error to the listener.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.listener = builder.listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onConsentFormError("Consent form could not be loaded: no consent server");
            }
        });
    }

    /**
     * Always reports this error, since load never succeeds; the SDK shows a loaded form.
     */
    public void show() {
        if (listener != null) {
            listener.onConsentFormError("Consent form is not ready to be displayed.");
        }
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored, as is withNonPersonalizedAdsOption.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
