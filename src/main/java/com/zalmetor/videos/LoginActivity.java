/*
 * One screen serves both login and registration: the link under the button swaps in the name and
 * phone fields and the labels. The button checks the fields and the network, then runs LoginTask
 * or UserTask. A successful registration logs straight in with the same email and password. A
 * successful login fills AppConfig, keeps the credentials in UserPrefs and loads the profile
 * before leaving. The skip button leaves without logging in.
 */
package com.zalmetor.videos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.diary.listener.LikeCallback;
import app.diary.listener.LoginCallback;
import app.diary.listener.UserCallback;
import app.diary.task.LoginTask;
import app.diary.task.UserProfileTask;
import app.diary.task.UserTask;

import com.zalmetor.models.UserInfo;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.UserPrefs;

/**
 * Email login and registration. Opened with "from" = "" (first start) it goes on to MainActivity;
 * with "from" = "app" it returns to the screen that sent the user.
 */
public class LoginActivity extends AppCompatActivity {

    ApiHelper helper;
    UserPrefs prefs;
    ProgressDialog progressDialog;
    EditText nameInput, emailInput, passwordInput, phoneInput;
    Button loginButton;
    TextView registerLink;
    /**
     * True while the registration form is shown; the button reads it to decide which request to
     * send.
     */
    boolean registering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);

        helper = new ApiHelper(this);
        prefs = new UserPrefs(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        nameInput = findViewById(R.id.et_login_name);
        emailInput = findViewById(R.id.et_login_email);
        passwordInput = findViewById(R.id.et_login_password);
        phoneInput = findViewById(R.id.et_login_phone);
        loginButton = findViewById(R.id.button_login);
        registerLink = findViewById(R.id.tv_login_register);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailInput.getText().toString().trim();
                // The password is not trimmed, so spaces in it count.
                String password = passwordInput.getText().toString();
                // Name and phone are required only in registration mode, and whitespace-only input
                // counts as empty.
                if (email.isEmpty() || password.isEmpty() || (registering && (nameInput.getText().toString().trim().isEmpty()
                        || phoneInput.getText().toString().trim().isEmpty()))) {
                    helper.showToast(getString(R.string.enter_all_fields));
                } else if (!helper.isNetworkAvailable()) {
                    helper.showToast(getString(R.string.err_internet_not_conn));
                } else if (registering) {
                    register(nameInput.getText().toString().trim(), email, password, phoneInput.getText().toString().trim());
                } else {
                    login(email, password);
                }
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between the two forms, and the fields keep their text across the
                // switch.
                registering = !registering;
                int visibility = registering ? View.VISIBLE : View.GONE;
                nameInput.setVisibility(visibility);
                phoneInput.setVisibility(visibility);
                loginButton.setText(registering ? R.string.register : R.string.login);
                registerLink.setText(registering ? R.string.have_account : R.string.create_account);
            }
        });

        findViewById(R.id.tv_login_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

        findViewById(R.id.button_login_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping leaves AppConfig.isLoggedIn as it was.
                openNextScreen();
            }
        });
    }

    /**
     * Sends the email and password with the user_login method, and the progress dialog covers the
     * request.
     */
    private void login(final String email, final String password) {
        new LoginTask(new LoginCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String result, String success, String message, String userId, String userName) {
                progressDialog.dismiss();
                // A result other than "1" is shown as a server error. With result "1", success "1"
                // means logged in, and anything else shows the server's message.
                if (!result.equals("1")) {
                    helper.showToast(getString(R.string.err_server));
                } else if (success.equals("1")) {
                    AppConfig.isLoggedIn = true;
                    // The user starts with id, name and email only, the other fields empty, and
                    // the login type "normal".
                    AppConfig.currentUser = new UserInfo(userId, userName, email, "", "", "", "normal");
                    // Kept as a "normal" login with no auth id, which also turns auto-login on for
                    // the next start.
                    prefs.saveLogin("normal", "", email, password);
                    loadProfile(userId);
                } else {
                    helper.showToast(message);
                }
            }
        }, helper.buildRequest("user_login", 0, "", "", "", "", "normal", "", "", "", "", email, password, "", "", "", "", null, null)).execute();
    }

    /**
     * Sends name, email, password and phone with user_register. The user id in the answer goes
     * unused, because the follow-up login returns its own.
     */
    private void register(String name, final String email, final String password, String phone) {
        new UserTask(new UserCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String result, String success, String message, String userId) {
                progressDialog.dismiss();
                if (!result.equals("1")) {
                    helper.showToast(getString(R.string.err_server));
                } else if (success.equals("1")) {
                    // A new user thus ends up exactly where a plain login would lead.
                    login(email, password);
                } else {
                    helper.showToast(message);
                }
            }
        }, helper.buildRequest("user_register", 0, "", "", "", "", "", "", "", "", "", email, password, name, phone, "", "", null, null)).execute();
    }

    /** Loads the full profile into AppConfig.currentUser, then goes on whatever the answer. */
    private void loadProfile(String userId) {
        new UserProfileTask(new LikeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message) {
                // The answer's fields are ignored: even a failed profile load reports success and
                // leaves, since the login itself already succeeded.
                helper.showToast(getString(R.string.login_success));
                openNextScreen();
            }
        }, helper.buildRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", userId, "", null, null)).execute();
    }

    private void openNextScreen() {
        // From the start path the app goes on to the main screen; from inside the app the user
        // returns to the screen that asked for the login.
        if (!"app".equals(getIntent().getStringExtra("from"))) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
        // finish() runs on both paths, so Back never returns to the login screen.
        finish();
    }
}
