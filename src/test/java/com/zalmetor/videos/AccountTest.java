/*
 * Runs the splash, login, register, forgot-password, about and drawer screens, built by
 * Robolectric, against a StubServer. It reads the activities they start, their toasts and dialogs,
 * and the login state they leave in AppConfig and UserPrefs. Requests here answer on real threads,
 * so waitFor alternates looper time with short sleeps until a condition holds, and nextStarted
 * waits the same way for a started activity. setUp resets the static AppConfig and records the
 * current network so that setOnline can go offline and back.
 */
package com.zalmetor.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;
import com.zalmetor.utils.LocalImages;
import com.zalmetor.models.UserInfo;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.quotes.ui.CategoryFragment;
import app.quotes.ui.CategoryFragment2;
import app.quotes.ui.CategoryPagerFragment;
import app.quotes.ui.CategoryTabsFragment;
import app.quotes.ui.CollectionsFragment;
import app.quotes.ui.HomeFragment;
import app.quotes.ui.MyUploadsFragment;
import app.quotes.ui.QuotesListFragment;
import stubserver.StubServer;

/** The start path and the account screens, through the real screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Drawer entry → the screen it opens (an Activity, or a Fragment shown in frame_layout). */
    private static final Object[][] DRAWER = {
            {R.id.nav_home, HomeFragment.class}, {R.id.nav_latest, QuotesListFragment.class},
            {R.id.nav_popular, CategoryFragment.class}, {R.id.nav_top_liked, CategoryFragment2.class},
            {R.id.nav_categories, CategoryPagerFragment.class}, {R.id.nav_favourites, CategoryTabsFragment.class},
            {R.id.nav_my_collection, CollectionsFragment.class}, {R.id.nav_my_uploads, MyUploadsFragment.class},
            {R.id.nav_upload, UploadQuotes.class}, {R.id.nav_about, AcitivityAbout.class},
    };

    private StubServer server;
    private Application app;
    /**
     * The network active at setUp; setOnline(true) puts this same object back.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AppConfig.serverUrl = server.url();
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = new UserInfo("", "", "", "", "", "", "normal");
        // Cleared so SplashActivity must fetch the app details again, as the first test checks.
        AppConfig.appDetails = null;
        AppConfig.selectedIndex = "0";
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        LocalImages.install();
        network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartFetchesAppDetailsAndReachesLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A first start sends an empty from, which leads on to MainActivity after login.
        assertEquals("", next.getStringExtra("from"));
        assertTrue(splash.isFinishing());
        // The first-open flag is cleared once the first start has run.
        assertFalse(new UserPrefs(app).isFirstOpen());
        assertFalse(AppConfig.appDetails.getAppName().isEmpty());
    }

    @Test
    public void firstStartOfflineOrServerDownOffersRetryAndExit() {
        setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 600 ms lets the offline check show its dialog; the positive button exits.
        idle(600);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // exit
        idle(0);
        assertTrue(splash.isFinishing());

        setOnline(true);
        server.stop();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getLatestDialog keeps returning the offline dialog until a new one shows, so this waits
        // for a different dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != dialog);
        AlertDialog serverError = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the server is down, the splash starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A new server, with its url, is started before retry so the retried request reaches it;
        // the negative button is retry.
        server = StubServer.start();
        AppConfig.serverUrl = server.url();
        serverError.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // retry
        idle(0);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyAndWrongCredentialsThenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("from", "")).setup().get();
        login.findViewById(R.id.button_login).performClick();
        // Empty fields are refused before any request is sent, so the toast is there at once.
        assertEquals(login.getString(R.string.enter_all_fields), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_email, "demo@example.com");
        type(login, R.id.et_login_password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        // The refusal of the wrong password arrives asynchronously; waiting for any toast other
        // than the empty-fields one catches it.
        waitFor(() -> !login.getString(R.string.enter_all_fields).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.isLoggedIn);
        assertFalse(new UserPrefs(app).isAutoLogin());

        type(login, R.id.et_login_password, "demo123");
        login.findViewById(R.id.button_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(AppConfig.isLoggedIn);
        assertEquals("1", AppConfig.currentUser.getId());
        UserPrefs prefs = new UserPrefs(app);
        assertTrue(prefs.isAutoLogin());
        assertEquals("demo@example.com", prefs.getEmail());
        assertEquals("normal", prefs.getLoginType());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerLogsTheNewUserInAndSkipFromAppReturns() {
        // With from "app", a successful login finishes the activity instead of starting
        // MainActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("from", "app")).setup().get();
        login.findViewById(R.id.tv_login_register).performClick();
        // The register link reveals the name field the registration form needs.
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_login_name).getVisibility());
        type(login, R.id.et_login_name, "New User");
        type(login, R.id.et_login_email, "new@example.com");
        type(login, R.id.et_login_password, "secret");
        type(login, R.id.et_login_phone, "5550199");
        login.findViewById(R.id.button_login).performClick();
        waitFor(login::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());   // from "app": back to the caller
        assertTrue(AppConfig.isLoggedIn);
        // The new account gets an id of its own, not the "1" of the account used above.
        assertNotEquals("1", AppConfig.currentUser.getId());
        assertFalse(AppConfig.currentUser.getId().isEmpty());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("from", "app")).setup().get();
        // Skip also finishes without starting anything when from is "app".
        again.findViewById(R.id.button_login_skip).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordRefusesEmptyAndAnswersKnownEmail() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_login_forgot).performClick();
        // Robolectric only records the started intent, so the forgot screen is built separately.
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        forgot.findViewById(R.id.button_forgot_send).performClick();
        assertEquals(forgot.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_forgot_email, "demo@example.com");
        forgot.findViewById(R.id.button_forgot_send).performClick();
        // The server's answer shows as a toast naming the address it was sent to.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("demo@example.com"));
    }

    @Test
    public void secondStartReLogsInSilentlyAndGoesToMain() {
        UserPrefs prefs = new UserPrefs(app);
        // A saved normal login with first-open cleared makes the splash sign in with the stored
        // credentials and go straight to MainActivity.
        prefs.setFirstOpen(false);
        prefs.saveLogin("normal", "", "demo@example.com", "demo123");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(AppConfig.isLoggedIn);
        assertEquals("1", AppConfig.currentUser.getId());
    }

    @Test
    public void socialLoginWithoutSessionSwitchesAutoLoginOff() {
        // A saved social login has an auth id but no session to restore here. The splash still
        // opens MainActivity, but turns auto-login off and leaves the user logged out.
        for (String type : new String[]{"facebook", "google"}) {
            UserPrefs prefs = new UserPrefs(app);
            prefs.setFirstOpen(false);
            prefs.saveLogin(type, "auth-id", "", "");
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertFalse(prefs.isAutoLogin());
            assertFalse(AppConfig.isLoggedIn);
        }
    }

    @Test
    public void aboutShowsDetailsOnlineAndTheKeptOnesOffline() {
        AcitivityAbout about = Robolectric.buildActivity(AcitivityAbout.class).setup().get();
        TextView name = about.findViewById(R.id.textView_about_appname);
        waitFor(() -> name.getText().length() > 0);
        String appName = name.getText().toString();
        ImageView logo = about.findViewById(R.id.iv_about_logo);
        // The logo is fetched through LocalImages from the stub server, so it also arrives
        // asynchronously.
        waitFor(() -> logo.getDrawable() != null);   // fetched from the stub server

        // With appDetails cleared and the network gone, the about screen must still show the name
        // from the earlier fetch, so the name comes from what the app kept rather than from
        // AppConfig.
        AppConfig.appDetails = null;
        setOnline(false);
        AcitivityAbout offline = Robolectric.buildActivity(AcitivityAbout.class).setup().get();
        assertEquals(appName, ((TextView) offline.findViewById(R.id.textView_about_appname)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        for (Object[] entry : DRAWER) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            NavigationView nav = main.findViewById(R.id.nav_view);
            nav.getMenu().performIdentifierAction((Integer) entry[0], 0);
            idle(0);
            Class<?> screen = (Class<?>) entry[1];
            // Activities are checked by their started intent, fragments by what frame_layout
            // holds.
            if (Activity.class.isAssignableFrom(screen)) {
                assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertTrue(screen.isInstance(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_layout)));
            }
        }
        // A selectedIndex of "9" makes MainActivity start the about screen as soon as it is
        // created.
        AppConfig.selectedIndex = "9";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AcitivityAbout.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, code that checks connectivity sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and the clock) until the condition holds; the tasks answer on real threads. */
    static void waitFor(BooleanSupplier condition) {
        // Fails after 1000 rounds; each round moves the looper clock 10 ms and sleeps 5 ms of real
        // time, so answers from other threads can land.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 1000);
            idle(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private Intent nextStarted() {
        // getNextStartedActivity takes the intent off the queue, so the one-element array keeps
        // the intent the lambda received.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
