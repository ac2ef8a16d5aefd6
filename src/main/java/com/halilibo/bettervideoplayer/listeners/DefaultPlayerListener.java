/*
 * Gives a PlayerListener in which every callback does nothing, so a caller can subclass it and
 * override only the events it cares about.
 */
package com.halilibo.bettervideoplayer.listeners;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.PlayerListener;

/**
 * Passing an instance directly ignores all player events, since each method returns without side
 * effects.
 */
public class DefaultPlayerListener implements PlayerListener {

    @Override
    public void onStarted(BetterVideoPlayer player) {
    }

    @Override
    public void onPaused(BetterVideoPlayer player) {
    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {
    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {
    }

    @Override
    public void onBufferingChanged(int percent) {
    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {
    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {
    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {
    }
}
