package com.zalmetor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalmetor.models.AdConfig;

/**
 * Keeps the app details last fetched from the server (AppConfig.adConfig) and restores them, so
 * that the About screen can show them offline.
 */
public class StartupManager {

    private final SharedPreferences prefs;

    public StartupManager(Context context) {
        prefs = context.getSharedPreferences("app_details", Context.MODE_PRIVATE);
    }

    /** At start: restores the kept details when none are loaded yet. */
    public void init() {
        if (AppConfig.adConfig == null) {
            loadAboutDetails();
        }
    }

    /** After a fresh fetch: keeps the new details. */
    public void refresh() {
        saveAboutDetails();
    }

    public void saveAboutDetails() {
        if (AppConfig.adConfig != null) {
            prefs.edit().putString("details", new Gson().toJson(AppConfig.adConfig)).apply();
        }
    }

    /** Returns true when kept details were found and put into AppConfig.adConfig. */
    public boolean loadAboutDetails() {
        String json = prefs.getString("details", null);
        if (json == null) {
            return false;
        }
        AppConfig.adConfig = new Gson().fromJson(json, AdConfig.class);
        return true;
    }
}
