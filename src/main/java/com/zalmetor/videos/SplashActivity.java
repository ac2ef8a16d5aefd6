/*
 * Runs the launch screen: after a short delay it fetches app details on first launch, silently
 * logs the saved user back in, or goes straight to content. The timer in onCreate calls
 * fetchAppDetails or loginUser, and the callbacks of their async tasks then call openNextScreen or
 * openContentScreen. Those two start another activity and finish this one. The other outcomes are
 * a blocking error dialog or, for one server code, only a status message. State is shared through
 * the UserPrefs flags for first open and auto-login, and through static AppConfig fields that hold
 * the logged-in user and any pending notification target.
 */
package com.zalmetor.videos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.diary.listener.AppDetailsCallback;
import app.diary.listener.LoginCallback;
import app.diary.model.Quote;
import com.zalmetor.models.UserInfo;
import app.diary.model.VideoItem;
import app.diary.task.AppDetailsTask;
import app.diary.task.LoginTask;

import com.google.firebase.auth.FirebaseAuth;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.utils.StartupManager;
import com.zalmetor.utils.UserPrefs;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {
    /**
     * Holds the first-open and auto-login flags, the login type, the auth id and the stored email
     * and password that the startup timer and loginUser read.
     */
    UserPrefs prefs;
    /**
     * Created and initialised first in onCreate; fetchAppDetails calls its refresh only after a
     * successful app-details reply.
     */
    StartupManager startupManager;

    ApiHelper uiHelper;

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Exit finishes the activity.
     * A Try again button that reruns fetchAppDetails is added only when the title is the
     * no-internet or server-error string, so the unauthorized-access dialog offers Exit alone.
     */
    private void showErrorDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        if (title.equals(getString(R.string.err_internet_not_conn)) || (title.equals(getString(R.string.err_server)))) {
            builder.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    fetchAppDetails();
                }
            });
        }
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Sends a user_login request with the stored email and password plus the given id, and
     * navigates from the task's callback. A status other than "1" goes to openNextScreen. Status
     * "1" always goes to openContentScreen, and only when success is also "1" does it first record
     * the user in AppConfig. So a rejected login still reaches content without a logged-in user.
     */
    private void loginUser(final String loginType, String id) {

        LoginCallback callback = new LoginCallback() {

            @Override
            public void onEnd(String status, String success, String message, String userId, String userName) {
                if (status.equals("1")) {
                    if (success.equals("1")) {
                        // The email comes from prefs rather than the reply, and the three empty
                        // strings fill fields the callback gives no values for.
                        AppConfig.currentUser = new UserInfo(userId, userName, prefs.getEmail(), "", "", "", loginType);
                        AppConfig.isLoggedIn = true;
                        uiHelper.showToast(getString(R.string.login_success));
                    }

                    openContentScreen();


                } else {

                    // This path is reached only after the startup timer saw isFirstOpen as false,
                    // so openNextScreen picks MainActivity unless the flag was set again
                    // meanwhile.
                    openNextScreen();
                }
            }

            @Override
            public void onStart() {

            }
        };



        // For normal logins id is the empty string passed by the caller; for facebook and google
        // it is the stored auth id.
        LoginTask task = new LoginTask(callback, uiHelper.buildRequest("user_login", 0, "", "", "", "", loginType, "", "", "", "", prefs.getEmail(), prefs.getPassword(), "", "", id, "", null, null));
        task.execute();

    }

    /**
     * When offline it shows the no-internet dialog, whose Try again button calls this method
     * again, so retries loop until a request is sent or the user exits.
     */
    private void fetchAppDetails() {
        if (uiHelper.isNetworkAvailable()) {

            AppDetailsCallback callback = new AppDetailsCallback() {
                @Override
                public void onEnd(String status, String code, String msg) {

                    if (status.equals("1")) {
                        // Code -2 only shows msg and leaves the user on the splash screen. Code -1
                        // blocks with the unauthorized dialog, which offers only Exit. Any other
                        // code counts as success.
                        if (code.equals("-1") || code.equals("-2")) {

                            if (code.equals("-2"))
                                uiHelper.showStatusMessage(msg);

                            else showErrorDialog(getString(R.string.error_unauth_access), msg);

                        } else {
                            // Refresh runs before openNextScreen, because that call finishes this
                            // activity.
                            startupManager.refresh();
                            openNextScreen();
                        }


                    } else {
                        // A failed status uses the server-error string as the title, and that
                        // title is what adds the retry button in showErrorDialog.
                        showErrorDialog(getString(R.string.err_server), getString(R.string.err_server));
                    }


                }

                @Override
                public void onStart() {

                }
            };

            AppDetailsTask task = new AppDetailsTask(callback, uiHelper.buildRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null));
            task.execute();
        } else
            showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.err_connect_net_try));


    }

    /**
     * On first launch the flag is cleared before LoginActivity opens, so later launches take the
     * auto-login or content path instead of fetching app details. Otherwise MainActivity opens.
     * Finishing keeps the splash out of the back stack.
     */
    private void openNextScreen() {
        Intent i;
        if (prefs.isFirstOpen()) {
            prefs.setFirstOpen(false);

            i = new Intent(SplashActivity.this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("from", "");
        } else {

            i = new Intent(SplashActivity.this, MainActivity.class);

        }
        startActivity(i);
        finish();
    }

    /**
     * Opens MainActivity unless AppConfig flags a notification, in which case notificationType
     * picks the screen. An unrecognised type falls back to MainActivity.
     */
    private void openContentScreen() {
        Intent i;

        if (!AppConfig.isNotification)
            i = new Intent(SplashActivity.this, MainActivity.class);

        else {
            switch (AppConfig.notificationType) {
                case "category":

                    i = new Intent(SplashActivity.this, QuotesByCategory.class);
                    i.putExtra("cid", AppConfig.notificationId);
                    i.putExtra("cname", AppConfig.notificationName);
                    i.putExtra("pos", 0);


                    break;


                case "image":
                    // The shared QuoteStore list is cleared and refilled with this one-item list,
                    // and the same list goes in the "arr" extra. Store and extra then agree that
                    // position 0 is the notified quote.
                    ArrayList<Quote> quotes = new ArrayList<>();
                    quotes.add(new Quote(AppConfig.notificationId));

                    i = new Intent(SplashActivity.this, QuoteDetailsImage.class);
                    QuoteStore.getInstance().getQuotes().clear();
                    QuoteStore.getInstance().getQuotes().addAll(quotes);
                    i.putExtra("pos", 0);
                    i.putExtra("arr", quotes);
                    break;

                case "video":

                    // Same seeding as the image case but on the video list; the item itself is
                    // also passed, and "user" is false.
                    ArrayList<VideoItem> video = new ArrayList<>();
                    video.add(new VideoItem(AppConfig.notificationId, AppConfig.notificationName));
                    QuoteStore.getInstance().getVideos().clear();
                    QuoteStore.getInstance().getVideos().addAll(video);

                    i = new Intent(SplashActivity.this, VideoDetails.class);

                    i.putExtra("pos", 0);
                    i.putExtra("item", video.get(0));

                    i.putExtra("arr", video);
                    i.putExtra("user", false);

                    break;

                // Same as the image case but opens the text detail screen.
                case "text":
                    ArrayList<Quote> quotes1 = new ArrayList<>();
                    quotes1.add(new Quote(AppConfig.notificationId));

                    i = new Intent(SplashActivity.this, QuoteDetailsText.class);
                    QuoteStore.getInstance().getQuotes().clear();
                    QuoteStore.getInstance().getQuotes().addAll(quotes1);
                    i.putExtra("pos", 0);
                    i.putExtra("arr", quotes1);
                    break;

                default:
                    i = new Intent(SplashActivity.this, MainActivity.class);
                    break;

            }
        }



        startActivity(i);

        finish();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Helpers are created before the timer is posted because its callbacks use prefs and
        // uiHelper.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        startupManager = new StartupManager(SplashActivity.this);
        startupManager.init();

        prefs = new UserPrefs(this);
        uiHelper = new ApiHelper(this);

        uiHelper.styleWindow(getWindow());

        hideSystemUi();

        ProgressBar progress = findViewById(R.id.progressbar_login);


        // After 500 ms the timer picks a path. First launch fetches app details. With auto-login
        // off it waits another 2000 ms and opens content. With auto-login on it tries to restore
        // the session.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                if (prefs.isFirstOpen()) {
                    fetchAppDetails();
                } else if (!prefs.isAutoLogin()) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openContentScreen();

                        }
                    }, 2000);

                } else {
                    if (uiHelper.isNetworkAvailable()) {
                        // A facebook or google login is retried only if that SDK still holds a
                        // session. If it does not, auto-login is switched off for future launches
                        // and this run falls through to openContentScreen. Any other login type is
                        // sent as a normal email-and-password login.
                        if (prefs.getLoginType().equals("facebook")) {
                            if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
                                loginUser("facebook", prefs.getAuthId());
                                // Returning skips openContentScreen below, since the login
                                // callback does the navigation.
                                return;
                            } else
                                prefs.setAutoLogin(false);
                        } else if (prefs.getLoginType().equals("google")) {

                            FirebaseAuth auth = FirebaseAuth.getInstance();
                            if (auth.getCurrentUser() != null) {
                                loginUser("google", prefs.getAuthId());
                                return;
                            } else
                                prefs.setAutoLogin(false);

                        } else {
                            loginUser("normal", "");
                            return;
                        }
                    }
                    // Reached when offline or when the social session was missing, so content
                    // opens without logging in.
                    openContentScreen();
                }


            }
        }, 500);

    }

    void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar while the splash shows.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


}
