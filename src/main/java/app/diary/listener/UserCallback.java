/*
 * Start and end callbacks for a user request; onEnd adds a user id.
 */
package app.diary.listener;

public interface UserCallback {
    void onStart();

    void onEnd(String result, String success, String message, String userId);
}
