// Stand-in for the BetterVideoPlayer library's player callback (the library is not served by the
// registry): the events a player reports, as DefaultPlayerListener implements them.
package com.halilibo.bettervideoplayer;

public interface PlayerListener {

    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBufferingChanged(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
