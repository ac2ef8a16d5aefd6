/*
 * Start and end callbacks for AppDetailsTask, which reports result, success flag and message.
 */
package app.diary.listener;

public interface AppDetailsCallback {
    void onStart();

    void onEnd(String result, String success, String message);
}
