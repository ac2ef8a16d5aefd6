/*
 * Saves AppConfig.appDetails as Gson JSON under one key of the private "app_details" preferences,
 * and reads it back as an AdConfig. init restores the kept copy only when nothing is loaded, so
 * details already in memory win. refresh writes the current details over the kept copy.
 */
package com.zalmetor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalmetor.models.AdConfig;

/**
 * Keeps the app details last fetched from the server (AppConfig.appDetails) and restores them, so
 * that the About screen can show them offline.
 */
public class StartupManager {

    private final SharedPreferences prefs;

    public StartupManager(Context context) {
        prefs = context.getSharedPreferences("app_details", Context.MODE_PRIVATE);
    }

    /** At start: restores the kept details when none are loaded yet. */
    public void init() {
        if (AppConfig.appDetails == null) {
            loadAboutDetails();
        }
    }

    /** After a fresh fetch: keeps the new details. */
    public void refresh() {
        saveAboutDetails();
    }

    public void saveAboutDetails() {
        // With nothing loaded, the kept copy stays as it was.
        if (AppConfig.appDetails != null) {
            prefs.edit().putString("details", new Gson().toJson(AppConfig.appDetails)).apply();
        }
    }

    /** Returns true when kept details were found and put into AppConfig.appDetails. */
    public boolean loadAboutDetails() {
        String json = prefs.getString("details", null);
        if (json == null) {
            return false;
        }
        // Gson throws here when the kept text is not valid JSON.
        AppConfig.appDetails = new Gson().fromJson(json, AdConfig.class);
        return true;
    }
}
