// placeholder: owned by area 7 (details and players)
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
