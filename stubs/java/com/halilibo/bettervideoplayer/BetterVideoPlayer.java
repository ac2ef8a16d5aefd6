// placeholder: owned by area 7 (details and players)
package com.halilibo.bettervideoplayer;

public class BetterVideoPlayer {
}
