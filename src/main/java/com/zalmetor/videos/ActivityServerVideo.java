/*
 * Plays a video in a BetterVideoPlayer. The "id" extra is parsed as its URL, and the "title" extra
 * is shown on the player's own toolbar, whose back icon acts as the Back button. After creation, a
 * Handler hides the action bar and then, 300 ms later, applies immersive full-screen flags to the
 * player. The same timer can be restarted for three seconds.
 */
package com.zalmetor.videos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.zalmetor.utils.ApiHelper;

public class ActivityServerVideo extends AppCompatActivity {

    private BetterVideoPlayer videoPlayer;
    ApiHelper utils;

    private final Handler handler = new Handler();

    String videoTitle;
    String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_video);
        utils = new ApiHelper(this);
        utils.styleWindow(getWindow());


        Intent data = getIntent();
        // The "id" extra carries the video address itself and goes straight to Uri.parse, so it
        // must be set by the caller.
        videoUrl = data.getStringExtra("id");
        videoTitle = data.getStringExtra("title");

        videoPlayer = findViewById(R.id.bvp);

        videoPlayer.setSource(Uri.parse(videoUrl));


        // This is the player's built-in toolbar, separate from the activity's action bar that
        // hideControls hides.
        videoPlayer.getToolbar().setTitle(videoTitle);
        videoPlayer.getToolbar().setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        videoPlayer.getToolbar().setNavigationOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Hide the controls shortly after the activity is created.

        resetHideTimer(100);

    }

    // Schedules a call to hideControls() in delay milliseconds, canceling any
    // previously scheduled calls.
    private void resetHideTimer(int delay) {

        // Cancelling before posting keeps at most one pending hide, so the newest delay wins.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, delay);
    }

    private void hideControls() {
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        // Guarded because the activity may have no action bar.
        if (bar != null) bar.hide();
        handler.removeCallbacks(showActionBarRunnable);
        // The flags follow 300 ms after the bar hides, about 400 ms after onPostCreate.
        handler.postDelayed(hideSystemUiRunnable, 300L);
    }

    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Sticky immersive mode keeps the system bars hidden until the user swipes, then hides
            // them again.
            videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    private final Runnable showActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            androidx.appcompat.app.ActionBar bar = getSupportActionBar();
            if (bar != null) bar.show();
        }
    };

    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };


    View.OnTouchListener playerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Postpones hiding by three seconds per touch; returning false lets the view still
            // receive the event.
            resetHideTimer(3000);
            return false;
        }
    };


}
