/*
 * Shows information about the app: an app name, logo, version, description and optional email,
 * website, company and contact cards. When the network is up, onCreate requests fresh details
 * through AppDetailsTask behind a modal progress dialog. On success the callback fills the views
 * from the static AppConfig.appDetails and then persists them through StartupManager. When
 * offline, it instead tries StartupManager.loadAboutDetails and fills the views only if that
 * returns true. The views must be looked up before either path runs, since populateDetails writes
 * straight into them.
 */
package com.zalmetor.videos;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.StartupManager;
import com.squareup.picasso.Picasso;

import app.diary.listener.AppDetailsCallback;
import app.diary.task.AppDetailsTask;

public class AcitivityAbout extends AppCompatActivity {

    TextView appNameView, emailView, websiteView, contactView, appVersionView, companyView;
    ImageView logoView;
    CardView emailCard, websiteCard, contactCard, companyCard;
    Toolbar toolbar;
    WebView webView;
    StartupManager startupManager;
    ApiHelper utils;
    ProgressDialog progressDialog;
    /**
     * Fields that populateDetails copies out of AppConfig.appDetails before writing them to the
     * views.
     */
    String appName, logoUrl, descriptionHtml, companyText, contactText, emailText, websiteText, appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        startupManager = new StartupManager(this);
        utils = new ApiHelper(this);
        // Window flags and styling come from ApiHelper and are applied before the toolbar is set
        // up.
        utils.applyWindowFlags(getWindow());
        utils.styleWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the Up
        // arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot close the dialog while the request runs; only onEnd
        // dismisses it.
        progressDialog.setCancelable(false);

        webView = findViewById(R.id.webView);
        appNameView = findViewById(R.id.textView_about_appname);
        emailView = findViewById(R.id.textView_about_email);
        websiteView = findViewById(R.id.textView_about_site);
        companyView = findViewById(R.id.textView_about_company);
        contactView = findViewById(R.id.textView_about_contact);
        appVersionView = findViewById(R.id.textView_about_appversion);
        logoView = findViewById(R.id.iv_about_logo);
        emailCard = findViewById(R.id.ll_email);
        websiteCard = findViewById(R.id.ll_website);
        contactCard = findViewById(R.id.ll_contact);
        companyCard = findViewById(R.id.ll_company);

        // When offline and nothing was saved earlier (load returns false), populateDetails is
        // skipped and every view keeps its layout state.
        if (utils.isNetworkAvailable()) {
            fetchAppDetails();
        } else if (startupManager.loadAboutDetails()) {
            populateDetails();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the Up arrow enabled in onCreate, and it is treated the same as the
        // Back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchAppDetails() {

        // The callback brackets the request: onStart shows the progress dialog and onEnd always
        // dismisses it before looking at the result.
        AppDetailsTask task = new AppDetailsTask(new AppDetailsCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String code, String message) {

                progressDialog.dismiss();

                // Only status "1" is acted on. Code "-2" shows the message as a notice, "-1" shows
                // it as an unauthorised-access error, and any other code counts as success.
                // Other statuses only dismiss the dialog.
                if (status.equals("1")) {
                    if (code.equals("-1") || code.equals("-2")) {
                        if (code.equals("-2")) {
                            utils.showStatusMessage(message);
                        } else {
                            utils.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        // populateDetails reads AppConfig.appDetails, not the callback arguments.
                        // Saving comes after display, so what is stored is what was just shown.
                        populateDetails();
                        startupManager.saveAboutDetails();

                    }

                }
            }
        }, utils.buildRequest("get_app_details",
                0, "", "", "", "",
                "", "", "", "", "",
                "", "", "", "",
                "", "", null, null));
        // Runs the request; its result comes back only through the callback above.
        task.execute();


    }

    /**
     * Copies the details from AppConfig.appDetails into the views. None of the strings may be null,
     * since trim() is called on each. Each card is made visible only when its text is non-blank,
     * and is never hidden again here.
     */
    public void populateDetails() {
        appName = AppConfig.appDetails.getAppName();
        logoUrl = AppConfig.appDetails.getAppLogo();
        descriptionHtml = AppConfig.appDetails.getAppDescription();
        appVersion = AppConfig.appDetails.getAppVersion();
        companyText = AppConfig.appDetails.getAppCompany();
        contactText = AppConfig.appDetails.getAppContact();
        emailText = AppConfig.appDetails.getAppEmail();
        websiteText = AppConfig.appDetails.getAppWebsite();
        AppConfig.appDetails.getVersionCode();
        AppConfig.appDetails.getPackageName();

        appNameView.setText(appName);

        if (!emailText.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(emailText);
        }

        if (!websiteText.trim().isEmpty()) {
            websiteCard.setVisibility(View.VISIBLE);
            websiteView.setText(websiteText);
        }

        if (!companyText.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(companyText);
        }

        if (!contactText.trim().isEmpty()) {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contactText);
        }

        // A blank version leaves appVersionView with whatever text it already had.
        if (!appVersion.trim().isEmpty()) {
            appVersionView.setText(appVersion);
        }

        // A blank logo name hides the image entirely. Otherwise the URL prefix is
        // AppConfig.imagesUrl when serverUrl is null, or else serverUrl plus "/images/"; for
        // example, serverUrl "S" with logo "a.png" gives "S/images/a.png".
        if (logoUrl.trim().isEmpty()) {
            logoView.setVisibility(View.GONE);
        } else {
            Picasso.get().load((AppConfig.serverUrl == null ? AppConfig.imagesUrl : AppConfig.serverUrl + "/images/") + logoUrl).into(logoView);
        }

        String mime = "text/html";
        String encoding = "utf-8";
        // The description is inserted as raw HTML inside a page whose inline style forces black,
        // left-aligned body text, so any markup in it is rendered.
        String finalData = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>"
                + descriptionHtml + "</body></html>";

        // Before Lollipop, the page is loaded with loadData. From Lollipop on, it uses
        // loadDataWithBaseURL with an empty history URL. Both calls declare UTF-8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView.loadData(finalData, mime + ";charset=UTF-8", encoding);
        } else {
            webView.loadDataWithBaseURL("blarg://ignored", finalData, mime + ";charset=UTF-8", encoding, "");
        }
    }
}
