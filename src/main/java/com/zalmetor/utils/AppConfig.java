/*
 * Holds application-wide mutable settings as static fields that any class reads and writes
 * directly, with no synchronization or change notification, so a value set by one screen is seen
 * by every other.
 */
package com.zalmetor.utils;

import android.net.Uri;

import com.zalmetor.models.AdConfig;
import com.zalmetor.models.UserInfo;

public class AppConfig {

    private static String baseUrl = "https://app-backend.example/apps/video-app/";
    /**
     * Computed once when the class is initialized, from the value baseUrl has at that moment.
     */
    public static final String imagesUrl = baseUrl + "images/";
    // When set (e.g. "http://127.0.0.1:54321"), every request goes to this server instead.
    public static String serverUrl;

    /**
     * These boxed Boolean flags can hold null, which would throw when unboxed in a condition.
     */
    public static Boolean showAds = false;
    public static Boolean isLoggedIn = false;
    public static Boolean showInterstitial = false;
    public static Boolean showRewarded = true;
    public static Boolean showNative = true;
    public static Boolean showListAds = true;

    public static String publisherId = "", subtitle = "", adUnitId = "", footer = "";
    public static String bannerAdNetwork = "admob", interstitialAdNetwork = "admob", nativeAdNetwork = "admob";
    public static int adInterval = 8, columnCount = 5;

    public static AdConfig appDetails;
    /**
     * Starts as a user built from empty strings with "normal" as the last argument, so it is not
     * null at startup.
     */
    public static UserInfo currentUser = new UserInfo("", "", "", "", "", "", "normal");

    public static String shareSource;
    public static Uri wallpaperUri;
    public static String selectedIndex = "0";
    public static String shareTitle = "", shareSubject = "", shareText = "";

    public static int defaultTab = 0;

    public static boolean isNotification = false;
    public static String notificationType, notificationId, notificationName;
}
