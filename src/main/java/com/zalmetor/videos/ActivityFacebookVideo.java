/*
 * Plays a video from the intent's "url" extra in a FacebookPlayer that autoplays and hides its
 * loading spinner once ready. After creation, a shared Handler schedules a chain of runnables. It
 * hides the action bar, then 300 ms later puts the player into immersive full-screen UI. Touches
 * can push the hide back by three seconds. Orientation changes swap the player's layout params,
 * adding side margins in landscape and removing them in portrait.
 */
package com.zalmetor.videos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.FacebookPlayer;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ActivityFacebookVideo extends AppCompatActivity {

    private FacebookPlayer player;
    ApiHelper utils;
    private CircularProgressBar progressBar;

    /**
     * Created with the constructing thread's looper, so every runnable posted through it runs on
     * the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Screen width divided by height, recomputed on each switch to landscape.
     */
    private float aspectRatio = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait change the layout; any other orientation value leaves the
        // player's params as they were.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                //screen switch to landscape model
                applyVideoLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //screen switch to vertical mode
                resetVideoLayout();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_video);

        utils = new ApiHelper(this);
        utils.styleWindow(getWindow());

        Intent data = getIntent();
        data.getStringExtra("id");
        data.getStringExtra("title");

        player = findViewById(R.id.fbPlayerView);
        progressBar = findViewById(R.id.pb);

        // Autoplay is set before initialize so that it applies to the video being loaded.
        player.setAutoPlay(true);

        // initialize receives the app id string, the video URL taken from the intent, and the
        // listener whose onPlayerReady hides the spinner.
        player.initialize("app_fb_id", getIntent().getStringExtra("url"), playerListener);
        player.play();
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

        // Removing first ensures that at most one hide is pending, so a later reset replaces the
        // earlier delay instead of adding another call.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, delay);
    }

    private void hideControls() {
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        // The activity may have no action bar, so the call is guarded.
        if (bar != null) bar.hide();
        // Cancels any pending show so the bar is not brought back after being hidden.
        handler.removeCallbacks(showActionBarRunnable);
        // The system UI is hidden 300 ms after the bar is hidden; with the 100 ms start delay, the
        // full-screen flags land about 400 ms after onPostCreate.
        handler.postDelayed(hideSystemUiRunnable, 300L);
    }

    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // IMMERSIVE_STICKY keeps the status and navigation bars hidden, and an edge swipe only
            // reveals them temporarily. The LAYOUT flags keep the content laid out as if the bars
            // were absent.
            player.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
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


    FacebookPlayer.PlayerEventListener playerListener = new FacebookPlayer.PlayerEventListener() {
        @Override
        public void onPlaybackStarted() {

        }

        @Override
        public void onPlaybackPaused() {

        }

        @Override
        public void onPlayerReady() {
            // The spinner is hidden once the player reports it is ready; the other player events
            // take no action.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPlaybackFinished() {

        }

        @Override
        public void onPlayerError() {

        }


    };

    View.OnTouchListener playerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Each touch restarts the countdown to three seconds. Returning false leaves the event
            // unconsumed, so the view still handles it.
            resetHideTimer(3000);
            return false;
        }
    };

    private void applyVideoLayout() {
        // Float division: for example, 1920 by 1080 gives about 1.78, which is below 5.3, so
        // margins are added.
        aspectRatio = (float) utils.getScreenWidth() / utils.getScreenHeight();
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        if (aspectRatio < 5.3) {
            // The margins are raw pixels, not dp, so they take a different share of the width on
            // different screen densities.
            playerParams.leftMargin = 150;
            playerParams.rightMargin = 150;
        }
        player.setLayoutParams(playerParams);
    }

    private void resetVideoLayout() {
        RelativeLayout.LayoutParams normalPlayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // Fresh params with no margins undo the side margins set for landscape.
        player.setLayoutParams(normalPlayerParams);
    }


}
