/*
 * Shows a single WebView as the whole screen and loads YouTube's embed page for the "id" extra
 * with autoplay on.
 */
package com.zalmetor.youtube;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the YouTube video whose id arrives in the "id" extra, in YouTube's embedded player.
 */
public class YoutubePlay extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView player = new WebView(this);
        setContentView(player);
        // The embedded player runs on JavaScript.
        player.getSettings().setJavaScriptEnabled(true);
        // Lets the autoplay parameter start playback without waiting for a tap.
        player.getSettings().setMediaPlaybackRequiresUserGesture(false);
        player.setWebChromeClient(new WebChromeClient());
        player.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("id") + "?autoplay=1");
    }
}
