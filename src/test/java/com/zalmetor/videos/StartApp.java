/*
 * Runs the whole app once as a user would, against a StubServer on this machine, and prints each
 * screen it reaches instead of asserting. follow builds each screen, idles it and prints its title
 * and visible texts. It then asks next for the following started intent, so the run passes from
 * splash to login to home with no list of screens written down. The app is run twice: a fresh
 * start where the demo user logs in, then a second start that relies on the saved login.
 */
package com.zalmetor.videos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.PicassoProvider;
import com.zalmetor.utils.LocalImages;
import com.zalmetor.models.UserInfo;
import com.zalmetor.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app: the stub server on this machine, then SplashActivity in Robolectric, following
 * the screens it opens and printing what each shows. Once on a fresh install (where the demo user
 * logs in on the login screen), once more after that saved login.
 *   mvn -q test -Dtest=StartApp
 * (not named *Test, so a plain `mvn test` does not run it)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The static AppConfig settings carry over from the first run to the second; only the login
     * state is reset in between, to stand for a new process.
     */
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        AppConfig.serverUrl = server.url();
        // Registers Picasso's content provider so Picasso can obtain its context under
        // Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        LocalImages.install();
        try {
            System.out.println("##### fresh install");
            Activity login = follow(SplashActivity.class, null);
            ((EditText) login.findViewById(R.id.et_login_email)).setText("demo@example.com");
            ((EditText) login.findViewById(R.id.et_login_password)).setText("demo123");
            System.out.println("(types demo@example.com / demo123 and taps " + ((TextView) login.findViewById(R.id.button_login)).getText() + ")");
            login.findViewById(R.id.button_login).performClick();
            // A null screen makes follow start from whatever the login tap opened.
            follow(null, null);

            System.out.println("##### next start, after the saved login");
            AppConfig.isLoggedIn = false;   // a new process: logged out until the silent re-login
            AppConfig.currentUser = new UserInfo("", "", "", "", "", "", "normal");
            follow(SplashActivity.class, null);
        } finally {
            server.stop();
        }
    }

    /** Shows the screen (or the next one started), then each screen it starts; returns the last. */
    private static Activity follow(Class<? extends Activity> screen, Intent intent) throws Exception {
        Activity shown = null;
        while (true) {
            // With no screen given, the next started intent decides which class to build; a null
            // intent ends the walk and returns the last screen shown.
            if (screen == null) {
                intent = next();
                if (intent == null) return shown;
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
            // The intent is null only for the first screen passed in, such as SplashActivity.
            shown = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Prefers the support action bar's title when there is one, since that is what the
            // user sees; otherwise uses the activity title.
            CharSequence title = shown instanceof AppCompatActivity && ((AppCompatActivity) shown).getSupportActionBar() != null
                    ? ((AppCompatActivity) shown).getSupportActionBar().getTitle() : shown.getTitle();
            System.out.println("=== " + screen.getName() + ", title \"" + title + "\"");
            dump(shown.getWindow().getDecorView());
            // Clearing the screen makes the next pass wait for whatever this screen starts.
            screen = null;
        }
    }

    /** The next screen started within a few seconds of app time, printing the toasts on the way. */
    private static Intent next() throws InterruptedException {
        // The count before waiting, so only toasts shown during this wait get printed.
        int toasts = ShadowToast.shownToastCount();
        // Up to 500 passes of 10 ms of looper time, about five seconds of app time, plus a 5 ms
        // real sleep each for background requests.
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("(toast \"" + ShadowToast.getTextOfLatestToast() + "\")");
            }
            if (intent != null) return intent;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        return null;
    }

    private static void dump(View v) {
        Rect r = new Rect();
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r)) return;   // on screen only
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field prints its hint instead, marked as a hint.
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + (t.getText().length() > 0 ? " \"" : " hint \"") + text + "\"");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
        }
    }
}
