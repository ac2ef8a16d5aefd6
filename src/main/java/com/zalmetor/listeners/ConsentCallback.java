/*
 * A single-method callback for a change in consent, which a lambda can implement.
 */
package com.zalmetor.listeners;

public interface ConsentCallback {
    void onConsentChanged();
}
