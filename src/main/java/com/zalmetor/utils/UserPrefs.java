/*
 * Wraps the private "user_prefs" preferences. It holds a first-open flag that reads true until
 * set, an auto-login flag that reads false until set, and the last login's type, auth id, email
 * and password, each reading "" until saved. Writes use apply(), so reads in this process see a
 * new value at once while the disk write follows later.
 */
package com.zalmetor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The start-up flags and the saved login that SplashActivity replays.
 */
public class UserPrefs {

    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    public boolean isFirstOpen() {
        return prefs.getBoolean("first_open", true);
    }

    public void setFirstOpen(boolean firstOpen) {
        prefs.edit().putBoolean("first_open", firstOpen).apply();
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean("auto_login", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        prefs.edit().putBoolean("auto_login", autoLogin).apply();
    }

    /** Keeps a successful login for the next start and switches auto-login on. */
    public void saveLogin(String loginType, String authId, String email, String password) {
        // One editor writes all five values together, so auto-login is never on without the login
        // details it replays.
        prefs.edit().putString("login_type", loginType).putString("auth_id", authId)
                .putString("email", email).putString("password", password)
                .putBoolean("auto_login", true).apply();
    }

    public String getLoginType() {
        return prefs.getString("login_type", "");
    }

    public String getAuthId() {
        return prefs.getString("auth_id", "");
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }
}
