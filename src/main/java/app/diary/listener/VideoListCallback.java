/*
 * Start and end callbacks for video list loading; onEnd carries the videos and a number.
 */
package app.diary.listener;

import java.util.ArrayList;

import app.diary.model.VideoItem;

public interface VideoListCallback {
    void onStart();

    void onEnd(String result, String success, String message, ArrayList<VideoItem> videos, int num);
}
