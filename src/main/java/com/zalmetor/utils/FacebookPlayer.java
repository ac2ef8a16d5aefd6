/*
 * Shows a Facebook video in a WebView whose page loads Facebook's JavaScript SDK, builds the
 * player and reports its events through a JavaScript bridge named FacebookPlayer. setAutoPlay must
 * come before initialize, and initialize must run once, because both values are formatted into the
 * page. Bridge calls are moved to the main thread, and dispatch turns each event name into a
 * listener call. A play() made before the player is ready is kept and replayed when the ready
 * event arrives.
 */
package com.zalmetor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * WebView that plays a Facebook video with Facebook's embedded video player and reports the
 * player's events to a PlayerEventListener on the main thread.
 */
public class FacebookPlayer extends WebView {

    public interface PlayerEventListener {
        void onPlaybackStarted();

        void onPlaybackPaused();

        void onPlayerReady();

        void onPlaybackFinished();

        void onPlayerError();
    }

    /**
     * Formatted with the app id, the video URL and the autoplay flag, in that order. The script
     * sends 'ready' once a video player is built, then forwards each of the four player events by
     * name.
     */
    private static final String PAGE = "<html><body style=\"margin:0;background:#000\"><div id=\"fb-root\"></div>"
            + "<script>window.fbAsyncInit=function(){FB.init({appId:'%s',xfbml:true,version:'v3.2'});"
            + "FB.Event.subscribe('xfbml.ready',function(msg){if(msg.type!=='video')return;window.player=msg.instance;"
            + "['startedPlaying','paused','finishedPlaying','error'].forEach(function(e){"
            + "player.subscribe(e,function(){FacebookPlayer.onEvent(e);});});FacebookPlayer.onEvent('ready');});};</script>"
            + "<script async src=\"https://connect.facebook.net/en_US/sdk.js\"></script>"
            + "<div class=\"fb-video\" data-href=\"%s\" data-width=\"auto\" data-autoplay=\"%b\" data-allowfullscreen=\"true\"></div>"
            + "</body></html>";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerEventListener listener;
    /**
     * ready turns true on the ready event; playRequested is set by every play() call and is never
     * cleared.
     */
    private boolean autoPlay, ready, playRequested;

    public FacebookPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initialize(String appId, String videoUrl, PlayerEventListener listener) {
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        // Lets autoplay and player.play() from script start playback without a tap on the page.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onEvent(final String event) {
                // Bridge methods run on a WebView background thread, not the main one, so the
                // event is posted to the main looper before the ready flag or the listener is
                // touched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(event);
                    }
                });
            }
        }, "FacebookPlayer");
        loadDataWithBaseURL("https://www.facebook.com/", String.format(PAGE, appId, videoUrl, autoPlay), "text/html", "utf-8", null);
    }

    /** Plays now when the player is ready, else as soon as it is. */
    public void play() {
        playRequested = true;
        if (ready) {
            evaluateJavascript("player.play();", null);
        }
    }

    private void dispatch(String event) {
        switch (event) {
            case "ready":
                ready = true;
                listener.onPlayerReady();
                if (playRequested) {
                    play();
                }
                break;
            case "startedPlaying":
                listener.onPlaybackStarted();
                break;
            case "paused":
                listener.onPlaybackPaused();
                break;
            case "finishedPlaying":
                listener.onPlaybackFinished();
                break;
            // Every other name, the player's 'error' event included, is reported as an error.
            // listener is set by initialize and must be in place before events arrive.
            default:
                listener.onPlayerError();
        }
    }
}
