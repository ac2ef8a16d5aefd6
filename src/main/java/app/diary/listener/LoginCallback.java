/*
 * Start and end callbacks for login; onEnd adds the user id and name.
 */
package app.diary.listener;

public interface LoginCallback {
    void onStart();

    void onEnd(String result, String success, String message, String userId, String userName);
}
