/*
 * Sends a password-reset request for an email address typed by the user. The send button checks
 * first for a network connection and then for a non-blank email. Only then does it run
 * StatusPollTask with a "forgot_pass" request built by ApiHelper. A progress dialog is shown while
 * the request runs. The result is reported as a toast: the server's own message on status "1", or
 * a generic server error otherwise.
 */
package com.zalmetor.videos;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.diary.listener.LikeCallback;

import app.diary.task.StatusPollTask;

import com.zalmetor.utils.ApiHelper;

public class ForgotPasswordActivity extends AppCompatActivity {

    ApiHelper utils;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    Button sendButton;
    EditText emailInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgotpass);
        toolbar = findViewById(R.id.toolbar_forgostpass);

        utils = new ApiHelper(this);
        utils.styleWindow(getWindow());
        utils.applyWindowFlags(getWindow());

        toolbar.setTitle(getString(R.string.forgot_pass));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        // This dialog is left cancelable, so Back can close it while the request runs; onEnd still
        // dismisses it either way.
        progressDialog.setMessage(getString(R.string.loading));

        TextView titleText = findViewById(R.id.tv);
        TextView infoText = findViewById(R.id.tv1);
        TextView noteText = findViewById(R.id.tv2);
        sendButton = findViewById(R.id.button_forgot_send);
        emailInput = findViewById(R.id.et_forgot_email);


        // Passing the current typeface with BOLD keeps each view's font family and only adds the
        // bold style.
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        infoText.setTypeface(infoText.getTypeface(), Typeface.BOLD);
        sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the email, so an offline user sees the connection
                // toast even when the field is empty.
                if (utils.isNetworkAvailable()) {

                    // The trimmed check rejects whitespace-only input, but the text is sent
                    // untrimmed, so surrounding spaces reach the request as typed.
                    if (!emailInput.getText().toString().trim().isEmpty()) {
                        sendResetRequest(emailInput.getText().toString());
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_internet_not_conn),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendResetRequest(String email) {

        // The callback shows the dialog on start and always dismisses it on end before reporting
        // the result.
        StatusPollTask task = new StatusPollTask(new LikeCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String success, String message) {
                // Dismissal happens before the status check, so the dialog closes whatever the
                // outcome.
                progressDialog.dismiss();

                // Status "1" shows the server's message as a toast. Any other status shows a
                // generic server error.
                if (status.equals("1")) {
                    utils.showToast(message);
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, utils.buildRequest("forgot_pass",
                0, "", "", "",
                "", "", "", "", "", "",
                email, "", "", "", "", "", null, null));
        // Starts the request; the outcome reaches the user only through onEnd.
        task.execute();

    }
}
