// Stand-in for com.halilibo.bettervideoplayer.BetterVideoPlayer (the library is not served by the
// registry): a view that plays its source with the platform VideoView and media controls, under a
// toolbar.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

public class BetterVideoPlayer extends RelativeLayout {

    private final VideoView videoView;
    private final Toolbar toolbar;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);
        videoView.setMediaController(new MediaController(context));
        toolbar = new Toolbar(context);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Plays the source as soon as it is prepared. */
    public void setSource(Uri source) {
        videoView.setVideoURI(source);
        videoView.start();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
