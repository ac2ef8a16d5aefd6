/*
 * Start and end callbacks for a video detail request, delivering the video and related videos.
 */
package app.diary.listener;

import java.util.ArrayList;

import app.diary.model.VideoItem;

public interface VideoDetailCallback {
    void onStart();

    void onEnd(String result, String success, String message, VideoItem video, ArrayList<VideoItem> related);
}
