/*
 * A value object whose constructor sets all ten strings, with only getters after it. Because it is
 * Serializable, it can be put into an Intent extra or a Bundle.
 */
package com.zalmetor.models;

import java.io.Serializable;

/**
 * The app details the server sends for the About screen.
 */
public class AdConfig implements Serializable {

    /**
     * All of these are plain strings, including appLogo, appEmail and appWebsite, and nothing here
     * checks their format.
     */
    private String appName, appLogo, appDescription, appVersion, appCompany, appContact, appEmail, appWebsite;
    /**
     * versionCode is kept as a String rather than as a number.
     */
    private String versionCode, packageName;

    /**
     * Every parameter is a String, so the compiler cannot catch swapped arguments; callers must
     * match this exact order, with versionCode and packageName last.
     */
    public AdConfig(String appName, String appLogo, String appDescription, String appVersion, String appCompany,
                    String appContact, String appEmail, String appWebsite, String versionCode, String packageName) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appDescription = appDescription;
        this.appVersion = appVersion;
        this.appCompany = appCompany;
        this.appContact = appContact;
        this.appEmail = appEmail;
        this.appWebsite = appWebsite;
        this.versionCode = versionCode;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppCompany() {
        return appCompany;
    }

    public String getAppContact() {
        return appContact;
    }

    public String getAppEmail() {
        return appEmail;
    }

    public String getAppWebsite() {
        return appWebsite;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getPackageName() {
        return packageName;
    }
}
