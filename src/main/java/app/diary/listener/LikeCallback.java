/*
 * Start and end callbacks with result, flag and message, shared by several tasks.
 */
package app.diary.listener;

public interface LikeCallback {
    void onStart();

    void onEnd(String result, String success, String message);
}
